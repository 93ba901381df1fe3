package com.renmeren.shoppings.models.eventos;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * One period of an event's schedule ("obj_evento_data" entry): first and last day
 * ("dt_inicial", "dt_final", yyyy-MM-dd) and the times of each day in "horarios", as
 * "HH:mm,HH:mm" start-end pairs separated by ";".
 */
public class EventoData {

    private Date dataInicial, dataFinal;
    private String horarios;

    public EventoData(JSONObject o) {
        try {
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
            dataInicial = formato.parse(o.getString("dt_inicial"));
            dataFinal = formato.parse(o.getString("dt_final"));
            horarios = o.getString("horarios");
        } catch (Exception e) {
            Log.e("EventoData", e.toString());
        }
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public String getHorarios() {
        return horarios;
    }
}
