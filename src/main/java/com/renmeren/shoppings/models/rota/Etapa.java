/*
 * Holds one step of a route: its order, message text, orientation image id and image, interaction
 * distance, visibility flag and completion marker. All values are strings except the int
 * completion marker. Steps are built either from explicit values or from one JSON object, and they
 * are Serializable so they can travel inside a Rota.
 */
package com.renmeren.shoppings.models.rota;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Etapa implements Serializable {

    private static final long serialVersionUID = 3534858254503226911L;
    private String ordem;
    private String mensagem;
    private String idImagemOrientacao;
    private String imagemOrientacao;
    private String distanciaInteracao;
    /**
     * Starts at 0 on every construction path, and only setEtapaConcluida changes it afterwards.
     */
    private int etapaConcluida = 0;
    /**
     * The five-argument constructor does not set this, so it stays null there; the JSON
     * constructor reads it from the "visible" key.
     */
    private String visible;

    public Etapa() {

    }

    public Etapa(String ordem, String mensagem, String idImagemOrientacao, String imagemOrientacao, String distanciaInteracao) {
        this.ordem = ordem;
        this.mensagem = mensagem;
        this.idImagemOrientacao = idImagemOrientacao;
        this.imagemOrientacao = imagemOrientacao;
        this.distanciaInteracao = distanciaInteracao;
    }

    /**
     * Keys are read in field order. A missing key makes getString throw, and the exception is
     * caught, so fields read before it keep their values and the rest stay null. The message comes
     * from "descricao" and the distance from "distancia".
     */
    public Etapa(JSONObject jsonObject) {
        try {
            this.ordem = jsonObject.getString("ordem");
            this.mensagem = jsonObject.getString("descricao");
            this.idImagemOrientacao = jsonObject.getString("idImagemOrientacao");
            this.imagemOrientacao = jsonObject.getString("imagemOrientacao");
            this.distanciaInteracao = jsonObject.getString("distancia");
            this.visible = jsonObject.getString("visible");
            this.etapaConcluida = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getOrdem() {
        return ordem;
    }

    public void setOrdem(String ordem) {
        this.ordem = ordem;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public String getIdImagemOrientacao() {
        return idImagemOrientacao;
    }

    public void setIdImagemOrientacao(String idImagemOrientacao) {
        this.idImagemOrientacao = idImagemOrientacao;
    }

    public String getImagemOrientacao() {
        return imagemOrientacao;
    }

    public void setImagemOrientacao(String imagemOrientacao) {
        this.imagemOrientacao = imagemOrientacao;
    }

    public String getDistanciaInteracao() {
        return distanciaInteracao;
    }

    public void setDistanciaInteracao(String distanciaInteracao) {
        this.distanciaInteracao = distanciaInteracao;
    }

    public int getEtapaConcluida() {
        return etapaConcluida;
    }

    public void setEtapaConcluida(int etapaConcluida) {
        this.etapaConcluida = etapaConcluida;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
