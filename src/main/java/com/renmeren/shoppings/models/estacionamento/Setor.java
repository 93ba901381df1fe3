/*
 * Describes one parking sector parsed from JSON: its name, floor, sub-sector names and an
 * entrances list expanded so that each corridor in a range gets its own copy of the entrance name.
 * The second constructor builds a name-only sector with floor "-1" and leaves both lists null.
 */
package com.renmeren.shoppings.models.estacionamento;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Setor implements Serializable {

    private String setor, piso;
    private ArrayList<String> subsetores, entradas;

    private static final long serialVersionUID = -5371728908179253610L;

    /**
     * Any exception is logged under the Parking tag and ends parsing, so fields not yet reached
     * stay null.
     */
    public Setor(JSONObject obj){
        try {
            setor = obj.getString("setor");
            JSONArray s = obj.getJSONArray("subsetores");
            ArrayList<String> subsetoresLista = new ArrayList<>();
            for(int i = 0; i < s.length(); i++) {
                subsetoresLista.add(s.getString(i));
            }
            subsetores = subsetoresLista;
            piso = obj.getString("piso");
            // A new list is assigned to the reused variable, so subsetores keeps its own list and
            // entradas gets this one.
            subsetoresLista = new ArrayList<>();
            JSONArray corredores = obj.getJSONArray("entradas");
            for(int i = 0; i < corredores.length(); i++){
                JSONObject e = corredores.getJSONObject(i);
                String entrada = e.getString("entrada");
                // corredores holds [first, last]. For [3, 5] with entrada "B" the loop adds "B"
                // three times, and a range whose last is below its first adds nothing. Ranges from
                // all entries are appended one after another.
                int [] faixa = new int[2];
                JSONArray faixaJson = e.getJSONArray("corredores");
                faixa[0] = faixaJson.getInt(0);
                faixa[1] = faixaJson.getInt(1);
                // uma entrada por corredor da faixa (inclusiva)
                for(int y = 0; y < (faixa[1]-faixa[0])+1; y++) {
                    subsetoresLista.add(entrada);
                }
            }
            entradas = subsetoresLista;
        }
        catch (Exception e){
            Log.e("Parking", e.toString());
        }
    }

    public Setor(String setor){
        this.setor = setor;
        this.piso = "-1";
    }

    public String getSetor() {
        return setor;
    }

    public ArrayList<String> getSubsetores() {
        return subsetores;
    }

    public String getPiso() {
        return piso;
    }

    public ArrayList<String> getEntradas(){return entradas;}

    public String getNome() {
        return setor;
    }
}
