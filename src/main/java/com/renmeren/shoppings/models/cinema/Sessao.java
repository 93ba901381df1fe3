package com.renmeren.shoppings.models.cinema;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One room of a film's day ("Salas" entry of a DiaCinema) with its show times.
 */
public class Sessao implements Serializable {
    private static final long serialVersionUID = 2715532839428614733L;
    private String nomeSala;
    private ArrayList<Horario> horario = new ArrayList<Horario>();

    public Sessao() {
    }

    /**
     * Reads "NomeSala" and the "Horarios" array, each entry a Horario. A missing key stops the
     * parse and is only printed.
     */
    public Sessao(JSONObject json) {
        try {
            nomeSala = json.getString("NomeSala");
            JSONArray horarios = json.getJSONArray("Horarios");
            for (int i = 0; i < horarios.length(); i++)
                horario.add(new Horario(horarios.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNomeSala() {
        return nomeSala;
    }

    public void setNomeSala(String nomeSala) {
        this.nomeSala = nomeSala;
    }

    public ArrayList<Horario> getHorario() {
        return horario;
    }

    public void setHorario(ArrayList<Horario> horario) {
        this.horario = horario;
    }
}
