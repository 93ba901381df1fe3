/*
 * Holds the nome, luc and localizacao values of a store linked to an event, read from a JSON
 * object of the same keys.
 */
package com.renmeren.shoppings.models.eventos;

import android.util.Log;

import org.json.JSONObject;

/**
 * Classe que irá conter as informações para os eventos que estão associados a lojas
 */
public class EventoLoja {

    private String nomeLoja;
    private String lucLoja;
    private String localizacaoLoja;

    public String getNomeLoja() {
        return nomeLoja;
    }

    public void setNomeLoja(String nomeLoja) {
        this.nomeLoja = nomeLoja;
    }

    public String getLucLoja() {
        return lucLoja;
    }

    public void setLucLoja(String lucLoja) {
        this.lucLoja = lucLoja;
    }

    public String getLocalizacaoLoja() {
        return localizacaoLoja;
    }

    public void setLocalizacaoLoja(String localizacaoLoja) {
        this.localizacaoLoja = localizacaoLoja;
    }

    /**
     * Any failure is logged and stops reading, so keys after the failing one leave their fields
     * null until they are set through the setters.
     */
    public EventoLoja(JSONObject o){
        try{
         nomeLoja =o.getString("nome");
         lucLoja = o.getString("luc");
         localizacaoLoja = o.getString("localizacao");
        }
        catch (Exception e){
            Log.e("EventoLoja", e.toString());
        }
    }
}
