/*
 * Holds the string fields codigo, horario, price and linkComprar plus the int dublado, filled from
 * constructor arguments, from setters, or parsed from a JSONObject with the keys Dublado, Horario,
 * LinkComprar and Price.
 */
package com.renmeren.shoppings.models.cinema;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Horario implements Serializable {

	private static final long serialVersionUID = 5843293735647204528L;
	private String codigo;
	private String horario;
	private int dublado;
	private String price;
	private String linkComprar;
	
	public Horario(String codigo, String horario, int dublado, String price, String linkComprar) {
		this.codigo = codigo;
		this.horario = horario;
		this.dublado = dublado;
		this.price = price;
		this.linkComprar = linkComprar;
	}
	/**
	 * codigo is never read from the JSON and stays null until setCodigo is called. Keys are read
	 * one after another, and the first missing or mistyped key throws a JSONException that is only
	 * printed, so the fields after it keep their defaults; for example, a missing LinkComprar
	 * leaves linkComprar and price null while dublado and horario are already set.
	 */
	public Horario(JSONObject json) {
		try {
			 setDublado(json.getInt("Dublado"));
	         setHorario(json.getString("Horario"));
	         setLinkComprar(json.getString("LinkComprar"));
	         setPrice(json.getString("Price"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getHorario() {
		return horario;
	}
	public void setHorario(String horario) {
		this.horario = horario;
	}
	public int getDublado() {
		return dublado;
	}
	public void setDublado(int dublado) {
		this.dublado = dublado;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getLinkComprar() {
		return linkComprar;
	}
	public void setLinkComprar(String linkComprar) {
		this.linkComprar = linkComprar;
	}
	public Horario() {
		super();
	}
	
	
}
