/*
 * One day of showtimes: the date, its long-form text and the Sessao entries, read from a JSON
 * object whose Salas array holds one object per entry. Filme builds one of these for each element
 * of its Dias array. hasDBOX and hasPRIME then walk the session lists.
 */
package com.renmeren.shoppings.models.cinema;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaCinema implements Serializable {
    private static final long serialVersionUID = -1657999345283678972L;
    private String data;
    private String dataExtenso;
    /**
     * The list starts empty, so getArrayListSessoes returns a list even when parsing fails.
     */
    private  ArrayList<Sessao> arrayListSessoes = new ArrayList<Sessao>();


    public DiaCinema() {
    }

    public DiaCinema(JSONObject json) {
        try {
            // Data and DataExtenso are read before any session. If either is missing, the day ends
            // with no sessions.
            this.data = json.getString("Data");
            this.dataExtenso = json.getString("DataExtenso");
            // Salas is looked up again on every pass. If it is missing, the exception stops
            // parsing before any entry is added.
            for (int i = 0; i < json.getJSONArray("Salas").length(); i++) {
                JSONObject salaObject = (JSONObject) json.getJSONArray("Salas").get(i);
                Sessao sala = new Sessao(salaObject);
                arrayListSessoes.add(sala);
            }
        } catch (JSONException e) {
            // The error is only logged, and sessions added before the failure remain.
            e.printStackTrace();
        }
    }


    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataExtenso() {
        return dataExtenso;
    }

    public void setDataExtenso(String dataExtenso) {
        this.dataExtenso = dataExtenso;
    }

    public ArrayList<Sessao> getArrayListSessoes() {
        return arrayListSessoes;
    }

    public void setArrayListSessoes(ArrayList<Sessao> arrayListSessoes) {
        this.arrayListSessoes = arrayListSessoes;
    }
}
