/*
 * Links a movie code to an actor id. The link is built from the two values or from the first two
 * columns of a Cursor row.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

public class FilmeAtor implements Serializable {
	
	/**
	 * Set only by the Cursor constructor, because the setter is private.
	 */
	private Context mContext;
	private static final long serialVersionUID = -4357643461046770394L;
	private String codigoFilme;
	private int codigoAtor; 
	
	public FilmeAtor(String codFilme, int codAtor){
		this.codigoFilme = codFilme;
		this.codigoAtor = codAtor;
	}
	/**
	 * Column 0 holds the movie code and column 1 the actor id. The cursor must already sit on a
	 * row.
	 */
	public FilmeAtor(Cursor c , Context context){
		
		setContext(context);
		codigoFilme = c.getString(0);
		Log.d("MyApp-Relation-FilmeAtor(Constructor)","Current Filme Codio Ator: " + getCodigoAtor());
		codigoAtor = c.getInt(1);
		Log.d("MyApp-Relation-FilmeAtor(Constructor)","Current Filme Codio Filme: " + getCodigoFilme());
	}
	public FilmeAtor(){
		
		
	}
	
	public String getCodigoFilme() {
		return codigoFilme;
	}
	public void setCodigoFilme(String codigoFilme) {
		this.codigoFilme = codigoFilme;
	}
	public int getCodigoAtor() {
		return codigoAtor;
	}
	public void setCodigoAtor(int codigoAtor) {
		this.codigoAtor = codigoAtor;
	}
	public Context getContext() {
		return mContext;
	}
	private void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
}
