/*
 * Links a movie code to a category code, both text. The link is built from the two values or from
 * the first two columns of a Cursor row.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

public class FilmeCategoria implements Serializable {
	
	/**
	 * Set only by the Cursor constructor, because the setter is private.
	 */
	private Context mContext;
	private static final long serialVersionUID = -4357643461046770394L;
	private String codigoFilme;
	private String codigoCategoria; 
	
	public FilmeCategoria(String codFilme, String codigoCategoria){
		this.codigoFilme = codFilme;
		this.codigoCategoria = codigoCategoria;
	}
	/**
	 * Column 0 holds the movie code and column 1 the category code, both read as strings. The
	 * cursor must already sit on a row.
	 */
	public FilmeCategoria(Cursor c , Context context){
		setContext(context);
		codigoFilme = c.getString(0);
		Log.d("MyApp-Relation-FilmeDiretor(Constructor)","Current Filme Codio Ator: " + getCodigoCategoria());
		codigoCategoria = c.getString(1);
		Log.d("MyApp-Relation-FilmeDiretor(Constructor)","Current Filme Codio Filme: " + getCodigoFilme());
	}
	public FilmeCategoria(){	
	}
	
	public String getCodigoFilme() {
		return codigoFilme;
	}
	public void setCodigoFilme(String codigoFilme) {
		this.codigoFilme = codigoFilme;
	}
	public String getCodigoCategoria() {
		return codigoCategoria;
	}
	public void setCodigoCategoria(String codigoCategoria) {
		this.codigoCategoria = codigoCategoria;
	}
	public Context getContext() {
		return mContext;
	}
	private void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
}
