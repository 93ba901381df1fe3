/*
 * Holds one parking area of the mall: its name, its CodigoLuc value and its sectors, built from a
 * JSON object whose Setores array becomes Setor objects in array order. entradaId and setorCodigo
 * are never read from JSON and change only through their setters. Both this class and Setor are
 * Serializable, so the whole object can be passed on as one value.
 */
package com.renmeren.shoppings.models.estacionamento;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe que irá armazenar os dados dos estacionamentos do shopping. Contém o nome
 * do estacionamento, o ID da entrada pela qual o cliente entrou e a lista de setores
 * do estacionamento.
 */
public class Estacionamento implements Serializable {

    private static final long serialVersionUID = 2882860915177681339L;
    private String nomeEstacionamento, entradaId, codigoLuc, setorCodigo;
    private ArrayList<Setor> setores = new ArrayList<>();

    public Estacionamento() {}

    /**
     * Reads NomeEstacionamento, CodigoLuc and Setores in that order. A JSONException prints its
     * stack trace and ends parsing, so fields read before it keep their values and setores may
     * hold only the sectors parsed up to that point.
     */
    public Estacionamento(JSONObject obj){
        try {
            nomeEstacionamento = obj.getString("NomeEstacionamento");
            codigoLuc = obj.getString("CodigoLuc");
            JSONArray a = obj.getJSONArray("Setores");
            for(int i = 0; i < a.length(); i++){
                JSONObject o = (JSONObject) a.get(i);
                Setor s = new Setor(o);
                setores.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNomeEstacionamento() {
        return nomeEstacionamento;
    }
    public void setNomeEstacionamento(String nomeEstacionamento) {
        this.nomeEstacionamento = nomeEstacionamento;
    }
    public String getEntradaId() {
        return entradaId;
    }
    public void setEntradaId(String entradaId) {
        this.entradaId = entradaId;
    }
    public String getCodigoLuc() {
        return codigoLuc;
    }
    public void setCodigoLuc(String codigoLuc) {
        this.codigoLuc = codigoLuc;
    }
    public ArrayList<Setor> getSetores() {
        return setores;
    }
    public void setSetores(ArrayList<Setor> setores) {this.setores = setores;}
    public String getSetorCodigo() {return setorCodigo;}
    public void setSetorCodigo(String setorCodigo) {this.setorCodigo = setorCodigo;}
}
