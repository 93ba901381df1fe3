/*
 * Holds a serializable pair of string keys, codigoFilme and codigoImagem, set directly or read
 * from the current row of a database Cursor, along with the Context passed to the Cursor
 * constructor.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

public class SessaoHorario implements Serializable {
	private static final long serialVersionUID = -4357643461046770394L;
	private String codigoFilme;
	private String codigoImagem;
	/**
	 * Transient, so the Context is not serialized and reads back as null once an instance is
	 * deserialized.
	 */
	private transient Context mContext;
	
	public SessaoHorario(String codigoFilme, String codigoImagem) {
		this.codigoFilme = codigoFilme;
		this.codigoImagem = codigoImagem;
	}
	
	/**
	 * Reads column 0 into codigoFilme and column 1 into codigoImagem by position, so the query's
	 * column order must match and the cursor must be positioned on a row.
	 */
	public SessaoHorario(Cursor c, Context context) {
		super();
		setContext(context);  
		this.codigoFilme = c.getString(0);
		Log.d("MyApp-Relation-FilmeImagem(Constructor)", "Current Filme Codio Ator: " + getCodigoImagem());
        this.codigoImagem = c.getString(1);
        Log.d("MyApp-Relation-FilmeImagem(Constructor)", "Current Filme Codio Filme: " + getCodigoFilme());
	}

	

	public String getCodigoFilme() {
		return codigoFilme;
	}
	public void setCodigoFilme(String codigoFilme) {
		this.codigoFilme = codigoFilme;
	}
	
	
	public String getCodigoImagem() {
		return codigoImagem;
	}
	public void setCodigoImagem(String codigoImagem) {
		this.codigoImagem = codigoImagem;
	}



	public Context getContext() {
		return mContext;
	}



	private void setContext(Context mContext) {
		this.mContext = mContext;
	}



	public SessaoHorario() {
		super();
	}
	
	
	

}
