/*
 * The constructor copies every key of the JSON object into a string map. optString stores numbers
 * and nested objects as their text form.
 */
package com.renmeren.shoppings.models.lojas;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The "Coordenadas" object of a Luc, kept as its key/value pairs.
 */
public class Coordenadas implements Serializable {
    private static final long serialVersionUID = 4620719581173348872L;
    private HashMap<String, String> valores = new HashMap<String, String>();

    public Coordenadas(JSONObject json) {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            valores.put(key, json.optString(key));
        }
    }
}
