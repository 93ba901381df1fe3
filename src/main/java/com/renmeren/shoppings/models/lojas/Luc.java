/*
 * Holds one store location entry with its code, name, floor code and floor name, coordinates, and
 * a loja_id that is set only through its setter. The JSON constructor fills it from one element of
 * a store's "Lucs" array, and Loja reads the floor name from the first such entry.
 */
package com.renmeren.shoppings.models.lojas;

import com.renmeren.shoppings.models.cinema.Categoria;
import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Luc extends SugarRecord implements Serializable {

    private static final long serialVersionUID = 7253886528586243279L;

    private String loja_id;
    private String codigo;
    private String nome;
    private String codigoPiso;
    private String nomePiso;
    private Coordenadas coordenadas;
    public ArrayList<Categoria> arrayListSegmento = new ArrayList<Categoria>();


    public Luc() {
        super();
    }

    /**
     * Reads CodigoLuc, NomeLuc, CodigoPiso, NomePiso and then the Coordenadas object, in that
     * order. A missing key stops parsing there, leaving that field and all later ones null. The
     * exception is only printed, so the caller still receives an object.
     */
    public Luc(JSONObject json) {
        super();
        try {
            codigo = json.getString("CodigoLuc");
            nome = json.getString("NomeLuc");
            codigoPiso = json.getString("CodigoPiso");
            nomePiso = json.getString("NomePiso");
            JSONObject objJSONObject = json.getJSONObject("Coordenadas");
            coordenadas = new Coordenadas(objJSONObject);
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

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCodigoPiso() {
        return codigoPiso;
    }

    public void setCodigoPiso(String codigoPiso) {
        this.codigoPiso = codigoPiso;
    }

    public String getNomePiso() {
        return nomePiso;
    }

    public void setNomePiso(String nomePiso) {
        this.nomePiso = nomePiso;
    }

    public Coordenadas getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(Coordenadas coordenadas) {
        this.coordenadas = coordenadas;
    }


}
