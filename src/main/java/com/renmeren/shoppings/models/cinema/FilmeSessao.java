/*
 * Holds a serializable pair of string keys, codigoFilme and codigoSessao, set directly or read
 * from the current row of a database Cursor; the Cursor constructor also keeps the given Context
 * for getContext.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

public class FilmeSessao  implements Serializable {
	private static final long serialVersionUID = -4357643461046770394L;
	private String codigoFilme;
	private String codigoSessao;
	/**
	 * Marked transient, so serialization skips it and a deserialized instance returns null from
	 * getContext.
	 */
	private transient Context mContext;
	
	public FilmeSessao(String codigoFilme, String codigoSessao) {
		this.codigoFilme = codigoFilme;
		this.codigoSessao = codigoSessao;
	}
	
	/**
	 * Columns are read by index, so the query must put codigoFilme in column 0 and codigoSessao in
	 * column 1, with the cursor already on a row.
	 */
	public FilmeSessao(Cursor c, Context context) {
		super();
		setContext(context);  
		this.codigoFilme = c.getString(0);
		Log.d("MyApp-Relation-FilmeImagem(Constructor)", "Current Filme Codio Sessao: " + getCodigoSessao());
        this.codigoSessao = c.getString(1);
        Log.d("MyApp-Relation-FilmeImagem(Constructor)", "Current Filme Codio Filme: " + getCodigoFilme());
	}

	

	public String getCodigoFilme() {
		return codigoFilme;
	}
	public void setCodigoFilme(String codigoFilme) {
		this.codigoFilme = codigoFilme;
	}
	
	
	public String getCodigoSessao() {
		return codigoSessao;
	}
	
	public void setCodigoSessao(String codigoSessao) {
		this.codigoSessao = codigoSessao;
	}



	public Context getContext() {
		return mContext;
	}



	private void setContext(Context mContext) {
		this.mContext = mContext;
	}



	public FilmeSessao() {
		super();
	}
	
}
