/*
 * Models a store persisted through Sugar ORM and built mainly from a JSON object. The JSON
 * constructor fills the scalar fields and turns each entry of the "Lucs" and "Segmentos" arrays
 * into Luc and Segmento objects held in two lists. Those lists are marked @Ignore, so Sugar does
 * not store them as columns; they hold only what the JSON constructor or the list setters put in.
 * getPisoNumber reads the floor name from the first Luc, so it depends on that list having been
 * filled.
 */
package com.renmeren.shoppings.models.lojas;

import android.content.Context;
import android.database.Cursor;

import com.renmeren.shoppings.util.Tools;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Loja extends SugarRecord implements Serializable {

    @Ignore
    private static final long serialVersionUID = 6259246861586620610L;

    private String codigo;
    private String nome;
    /**
     * In the JSON constructor this holds the "Poster" value from the "Imagens" object, not a brand
     * name; the long constructor stores its iconCode argument here.
     */
    private String marca;
    /**
     * telefone starts empty and tipo starts at "0"; the JSON constructor overwrites telefone but
     * never sets tipo.
     */
    private String telefone = "", tipo = "0";
    private String email;
    private String site;
    private String descricao;
    /**
     * Holds the "FanArt" value from "Imagens", or "" when that key is absent.
     */
    private String banner;

    /**
     * These keep "0" when the JSON lacks the matching optional key, so "0" rather than null marks
     * an absent link.
     */
    private String facebook = "0", instagram = "0", linkPdfCardapio = "0";
    private boolean servico = false;

    @Ignore
    public ArrayList<Luc> arrayListLucs = new ArrayList<>();

    @Ignore
    public ArrayList<Segmento> arrayListSeguimentos=new ArrayList<>();

    public Loja(Cursor cursor, Context context) {

    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public boolean isServico() {
        return servico;
    }

    public void setServico(boolean servico) {
        this.servico = servico;
    }

    /**
     * Needs at least one Luc, since get(0) on an empty list throws IndexOutOfBoundsException. Only
     * the first Luc's floor name is passed to Tools.nomePiso, which turns it into an int using the
     * context.
     */
    public int getPisoNumber(Context context) {
        return Tools.nomePiso(getArrayListLucs().get(0).getNomePiso(), context);
    }

    public String getLojaId() {
        return codigo;
    }

    /**
     * Writes codigo and returns the same string; this overload does not touch the Long id that
     * SugarRecord keeps for the row.
     */
    public String setId(String id) {
        this.codigo = id;
        return id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {

        this.site = site;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public Loja() {
        super();
    }

    /**
     * Fills only codigo, nome, marca (from iconCode), telefone, email, site and descricao; the
     * lists start empty and the link fields keep "0".
     */
    public Loja(String idLoja, String nome, String iconCode, String phone,
                String email, int floor, int superF, String webSite, String desc) {
        super();
        this.codigo = idLoja;
        this.nome = nome;
        this.marca = iconCode;
        this.telefone = phone;
        this.email = email;
        this.site = webSite;
        this.descricao = desc;

    }

    /**
     * Keys are read in order and the required ones are DescricaoAtividade, E-Mail, Codigo, Lucs,
     * Segmentos, Imagens, Nome, Telefone and Site. A missing one throws JSONException, which is
     * only printed, so earlier fields keep their values and later ones keep their defaults:
     * without "Nome", nome and site stay null and telefone stays "".
     */
    public Loja(JSONObject jsonObject) {

        try {
            descricao = jsonObject.getString("DescricaoAtividade");
            email = jsonObject.getString("E-Mail");

            codigo = jsonObject.getString("Codigo");
            JSONArray arrayLucJason = jsonObject.getJSONArray("Lucs");

            // A Luc whose own keys fail is still added, because Luc catches its exception and
            // leaves the unread fields null.
            for (int i = 0; i < arrayLucJason.length(); i++) {
                JSONObject lucJSON = (JSONObject) arrayLucJason.get(i);
                Luc luc = new Luc(lucJSON);
                arrayListLucs.add(luc);
            }

            JSONArray arraySegmentoJason = jsonObject.getJSONArray("Segmentos");
            for (int i = 0; i < arraySegmentoJason.length(); i++) {
                JSONObject segmentoJSON = (JSONObject) arraySegmentoJason.get(i);
                Segmento segmento = new Segmento(segmentoJSON);
                arrayListSeguimentos.add(segmento);
            }

            JSONObject objJSON = jsonObject.getJSONObject("Imagens");

            // Both branches end the same way for an empty value: marca is the Poster string, or ""
            // when the key is absent or empty.
            if (objJSON.has("Poster")) {
                if(!objJSON.getString("Poster").equals(""))
                    marca = objJSON.getString("Poster");
                else
                    marca = "";
            }
            else
                marca = "";

            if (objJSON.has("FanArt")) {
                if(!objJSON.getString("FanArt").equals(""))
                    banner = objJSON.getString("FanArt");
                else
                    banner = "";
            }
            else
                banner = "";

            nome = jsonObject.getString("Nome");

            telefone = jsonObject.getString("Telefone");
            site = jsonObject.getString("Site");

            // These three keys are optional; when absent the fields keep "0".
            if(jsonObject.has("Instagram"))
                instagram = jsonObject.getString("Instagram");

            if(jsonObject.has("Facebook"))
                facebook = jsonObject.getString("Facebook");

            if(jsonObject.has("PdfCardapio"))
                linkPdfCardapio = jsonObject.getString("PdfCardapio");


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public ArrayList<Luc> getArrayListLucs() {
		return arrayListLucs;
	}

	public void setArrayListLucs(ArrayList<Luc> arrayListLucs) {
		this.arrayListLucs = arrayListLucs;
	}

	public ArrayList<Segmento> getArrayListSeguimentos() {
		return arrayListSeguimentos;
	}

	public void setArrayListSeguimentos(ArrayList<Segmento> arrayListSeguimentos) {
		this.arrayListSeguimentos = arrayListSeguimentos;
	}

	/**
	 * Returns nome, which is null after the no-arg constructor or when the JSON lacked "Nome".
	 */
	@Override
    public String toString() {
        return nome;
    }

	public String getFacebook() {
		return facebook;
	}

	public String getInstagram() {
		return instagram;
	}

	public String getLinkPdfCardapio() {
		return linkPdfCardapio;
	}
}
