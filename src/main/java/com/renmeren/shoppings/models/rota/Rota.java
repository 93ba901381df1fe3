/*
 * Builds one route between an origin and a destination point from a JSON object. That object has a
 * "Lista" summary, a "Ponto_Destino" object, an optional "Mapa_pino" URL and instruction arrays in
 * Portuguese and English. The constructor picks one instruction array by the device locale, turns
 * its visible entries into Etapa steps, and reads the destination pin position and floor. Any
 * JSONException ends parsing where it occurs and is only printed, so a Rota can come out partly
 * filled. The remaining methods are plain accessors.
 */
package com.renmeren.shoppings.models.rota;

import com.renmeren.shoppings.MyApp;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rota implements Serializable {


    private static final long serialVersionUID = -2590367940794469414L;
    private String idRelacao, pontoOrigemPrimaryKey, pontoOrigem, pontoDestinoPrimaryKey, pontoDestino, distanciaPercurso, mapaPinoUrl;
    /**
     * The JSON constructor fills only etapasPtBr, using steps from whichever language array it
     * chose; etapasEn changes only through setEtapasEn.
     */
    private ArrayList<Etapa> etapasPtBr = new ArrayList<>(), etapasEn = new ArrayList<>();
    private String pinoPosicaoX, pinoPosicaoY;
    /**
     * The raw destination object, kept so the constructor can later read the pin position and
     * floor from it.
     */
    private JSONObject destinoRota;
    private int piso_destino;

    public Rota() {

    }

    /**
     * Leaves the step lists empty and the pin position, destination object and floor unset, with
     * the floor at 0.
     */
    public Rota(String idRelacao, String pontoOrigemPrimaryKey, String pontoOrigem, String pontoDestinoPrimaryKey, String pontoDestino, String distanciaPercurso, String mapaPinoUrl) {
        this.idRelacao = idRelacao;
        this.pontoOrigemPrimaryKey = pontoOrigemPrimaryKey;
        this.pontoOrigem = pontoOrigem;
        this.pontoDestinoPrimaryKey = pontoDestinoPrimaryKey;
        this.pontoDestino = pontoDestino;
        this.distanciaPercurso = distanciaPercurso;
        this.mapaPinoUrl = mapaPinoUrl;
    }

    public Rota(JSONObject object) {
        try {
            // Both lookups throw when their key is absent, so a route without "Lista" or
            // "Ponto_Destino" stops here with every field unset.
            JSONObject jsonObjLista = object.getJSONObject("Lista");
            this.destinoRota = object.getJSONObject("Ponto_Destino");

            this.idRelacao = jsonObjLista.getString("primaryKey");
            this.pontoOrigemPrimaryKey = jsonObjLista.getString("ponto_primaryKey");
            this.pontoOrigem = jsonObjLista.getString("pontoOrigem");
            this.pontoDestinoPrimaryKey = jsonObjLista.getString("ponto_primaryKey2");
            this.pontoDestino = jsonObjLista.getString("pontoDestino");
            this.distanciaPercurso = jsonObjLista.getString("distanciaTotal");


            // A missing "Mapa_pino" gives an empty string rather than null, so callers can test
            // for an empty URL.
            if (object.has("Mapa_pino")) {
                this.mapaPinoUrl = object.getString("Mapa_pino");
            } else {
                this.mapaPinoUrl = "";
            }
            JSONArray jArrayEtapas;


            // getDisplayCountry renders the country name in the default display language, so the
            // Portuguese array is used only when that name reads exactly "Brasil". Any other name,
            // including "Brazil", selects the English array.
            if (MyApp.getDeviceLocale().getDisplayCountry().equals("Brasil")) {
                jArrayEtapas = object.getJSONArray("Instrucao_Portugues");
            } else {
                jArrayEtapas = object.getJSONArray("Instrucao_Ingles");
            }


            if (jArrayEtapas.length() >= 1) {

                for (int i = 0; i < jArrayEtapas.length(); i++) {
                    // Only entries whose "visible" key equals the string "1" become steps, and
                    // they keep their array order. For example, visible values "1", "0", "1" yield
                    // two steps, from the first and third entries.
                    if (jArrayEtapas.getJSONObject(i).has("visible")) {
                        if (jArrayEtapas.getJSONObject(i).getString("visible").equals("1")) {
                            Etapa etapaTemp = new Etapa(jArrayEtapas.getJSONObject(i));
                            etapasPtBr.add(etapaTemp);
                        }
                    }
                }
            }

            // A missing "Ponto_Destino" already ended parsing at the top, so this branch runs
            // whenever parsing reaches it. posicaoX and posicaoY stay strings, while
            // piso_primaryKey must be readable as an int.
            if (object.has("Ponto_Destino")) {
                this.setPinoPosicaoX(destinoRota.getString("posicaoX"));
                this.setPinoPosicaoY(destinoRota.getString("posicaoY"));
                this.setPiso_destino(destinoRota.getInt("piso_primaryKey"));
            }

            // Throws when the English instructions are missing
            object.getJSONArray("Instrucao_Ingles");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getIdRelacao() {
        return idRelacao;
    }

    public void setIdRelacao(String idRelacao) {
        this.idRelacao = idRelacao;
    }

    public String getPontoOrigemPrimaryKey() {
        return pontoOrigemPrimaryKey;
    }

    public void setPontoOrigemPrimaryKey(String pontoOrigemPrimaryKey) {
        this.pontoOrigemPrimaryKey = pontoOrigemPrimaryKey;
    }

    public String getPontoOrigem() {
        return pontoOrigem;
    }

    public void setPontoOrigem(String pontoOrigem) {
        this.pontoOrigem = pontoOrigem;
    }

    public String getPontoDestinoPrimaryKey() {
        return pontoDestinoPrimaryKey;
    }

    public void setPontoDestinoPrimaryKey(String pontoDestinoPrimaryKey) {
        this.pontoDestinoPrimaryKey = pontoDestinoPrimaryKey;
    }

    public String getPontoDestino() {
        return pontoDestino;
    }

    public void setPontoDestino(String pontoDestino) {
        this.pontoDestino = pontoDestino;
    }

    public String getDistanciaPercurso() {
        return distanciaPercurso;
    }

    public void setDistanciaPercurso(String distanciaPercurso) {
        this.distanciaPercurso = distanciaPercurso;
    }

    public ArrayList<Etapa> getEtapasPtBr() {
        return etapasPtBr;
    }

    public void setEtapasPtBr(ArrayList<Etapa> etapasPtBr) {
        this.etapasPtBr = etapasPtBr;
    }

    public ArrayList<Etapa> getEtapasEn() {
        return etapasEn;
    }

    public void setEtapasEn(ArrayList<Etapa> etapasEn) {
        this.etapasEn = etapasEn;
    }

    public int getPiso_destino() {
        return piso_destino;
    }

    public void setPiso_destino(int piso_destino) {
        this.piso_destino = piso_destino;
    }

    public String getMapaPinoUrl() {
        return mapaPinoUrl;
    }

    public void setMapaPinoUrl(String mapaPinoUrl) {
        this.mapaPinoUrl = mapaPinoUrl;
    }

    public String getPinoPosicaoX() {
        return pinoPosicaoX;
    }

    public void setPinoPosicaoX(String pinoPosicaoX) {
        this.pinoPosicaoX = pinoPosicaoX;
    }

    public String getPinoPosicaoY() {
        return pinoPosicaoY;
    }

    public void setPinoPosicaoY(String pinoPosicaoY) {
        this.pinoPosicaoY = pinoPosicaoY;
    }
}
