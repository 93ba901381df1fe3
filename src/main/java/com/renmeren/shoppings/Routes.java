/*
 * Holds the backend and website URLs for one shopping in a lazily created singleton.
 * initializeRoutes builds every URL from the shopping name and the website link. The getters only
 * return the stored strings, so they give null until that call has been made.
 */
package com.renmeren.shoppings;

public class Routes {

    private String nomeParaRotas;
    /**
     * The base ends with '/', so the segments appended to it start without one.
     */
    private String server = "https://api.backend.example/";
    private String websiteUrl;
    private String VISUALIZAR_ROTA_POR_PONTOS2;
    private String EVENTOS_LISTAR;
    private String FILMES_LISTAR;
    private String ESTACIONAMENTOS;
    private String ESTACIONAMENTOS_EN;
    private String TEATRO_LISTAR;
    private String LOJAS_LISTAR;
    private String SEGMENTOS_LISTAR;
    private String hasFood;
    private String NOVIDADES_LISTAR;
    private String BANNER_LISTAR;
    private String resource_lojas_interna_art_provisoria;

    public static Routes routes;

    /**
     * Creates the shared instance on the first call. getRoutes, in contrast, returns the field
     * without creating it.
     */
    public static Routes getInstance(){
        if(routes == null){
            routes = new Routes();
        }
        return routes;
    }

    /**
     * Server paths use the shopping name as their first segment: for shoppingName "abc" the stores
     * list is the server base plus "abc/lojas/listar". News and events are the website link plus
     * "/news" and "/eventos", so a link ending in '/' would give a double slash. Calling this
     * again overwrites every URL.
     */
    public void initializeRoutes(String shoppingName, String websiteLink){
        nomeParaRotas = shoppingName;
        websiteUrl = websiteLink;
        hasFood = server + nomeParaRotas + "/lojas/hasfood";
        TEATRO_LISTAR = server + nomeParaRotas + "/teatro/listar";
        FILMES_LISTAR = server + nomeParaRotas + "/filmes/listar";
        LOJAS_LISTAR = server + nomeParaRotas + "/lojas/listar";
        BANNER_LISTAR = server + nomeParaRotas + "/parse/getBanner";
        resource_lojas_interna_art_provisoria = server + "downloads/resource_lojas_interna_art_provisoria.png";
        ESTACIONAMENTOS = server + "downloads/estacionamentos.json";
        ESTACIONAMENTOS_EN = server + "downloads/estacionamentos_en.json";
        NOVIDADES_LISTAR = websiteUrl + "/news";
        VISUALIZAR_ROTA_POR_PONTOS2 = server + nomeParaRotas + "/listas/visualizarRotaPorPontos2/";
        SEGMENTOS_LISTAR = server + nomeParaRotas + "/segmentos/listar";
        EVENTOS_LISTAR = websiteUrl + "/eventos";

    }

    public String getResource_lojas_interna_art_provisoria() {
        return resource_lojas_interna_art_provisoria;
    }

    public static Routes getRoutes() {
        return routes;
    }

    public String getESTACIONAMENTOS() {
        return ESTACIONAMENTOS;
    }

    public String getESTACIONAMENTOS_EN(){ return ESTACIONAMENTOS_EN;
    }

    public String getFILMES_LISTAR(){ return FILMES_LISTAR;
    }

    public String getHasFood() {
        return hasFood;
    }

    public String getLOJAS_LISTAR() {
        return LOJAS_LISTAR;
    }

    public String getBANNER_LISTAR() {
        return BANNER_LISTAR;
    }

    public String getNomeParaRotas(){
        return nomeParaRotas;
    }

    public String getNOVIDADES_LISTAR() {
        return NOVIDADES_LISTAR;
    }

    public String getSEGMENTOS_LISTAR() {
        return SEGMENTOS_LISTAR;
    }

    public String getTEATRO_LISTAR() {
        return TEATRO_LISTAR;
    }

    public String getVISUALIZAR_ROTA_POR_PONTOS2() {
        return VISUALIZAR_ROTA_POR_PONTOS2;
    }

    public String getEVENTOS_LISTAR(){
        return EVENTOS_LISTAR;
    }

    public String getWEBSITE_URL(){
        return websiteUrl;
    }
}
