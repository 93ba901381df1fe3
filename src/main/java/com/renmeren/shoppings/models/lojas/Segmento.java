/*
 * Holds one segment entry of a store, parsed from an element of the "Segmentos" array. The flag is
 * kept and the nested "Segmentos" array is turned into Categoria objects only when
 * FlagPreferencial equals 3. In that case it also adds the name of the nested entry at index 1 to
 * the static list Constants.arrayStringLoja, which is shared and grows across every parsed store.
 */
package com.renmeren.shoppings.models.lojas;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Segmento extends SugarRecord implements Serializable {


    @Ignore
    private static final long serialVersionUID = 7253886528586243279L;

    private String codigo;
    private String loja_id;
    private String flagPreferencial;

    @Ignore
    public ArrayList<Categoria> arrayListSegmento = new ArrayList<Categoria>();

    public Segmento() {
        super();
    }

    public Segmento(JSONObject json) {
        super();
        try {
            codigo = json.getString("Codigo");

            // When the flag is absent or not 3, only codigo is set: flagPreferencial stays null
            // and the list stays empty. A non-numeric flag makes getInt throw, and the exception
            // is caught below.
            if (json.has("FlagPreferencial")) {
                if (json.getInt("FlagPreferencial") == 3) {

                    flagPreferencial = json.getString("FlagPreferencial");

                    for(int t=0;t<json.getJSONArray("Segmentos").length();t++){

                        Categoria cat = new Categoria((JSONObject)json.getJSONArray("Segmentos").get(t));
                        // Only index 1 is added, and only if its name is not already present. For
                        // nested entries A, B and C, the shared list gains B once, even when many
                        // stores list it.
                        if(t==1){
                            if(!Constants.arrayStringLoja.contains(cat.getNome()))
                                Constants.arrayStringLoja.add(cat.getNome());
                        }
                        arrayListSegmento.add(cat);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoja_id() {
        return loja_id;
    }

    public void setLoja_id(String loja_id) {
        this.loja_id = loja_id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getFlagPreferencial() {
        return flagPreferencial;
    }

    public void setFlagPreferencial(String flagPreferencial) {
        this.flagPreferencial = flagPreferencial;
    }

    public ArrayList<Categoria> getArrayListSegmento() {
        return arrayListSegmento;
    }

    public void setArrayListSegmento(ArrayList<Categoria> arrayListSegmento) {
        this.arrayListSegmento = arrayListSegmento;
    }

    @Override
    public String toString() {
        return codigo;
    }

}
