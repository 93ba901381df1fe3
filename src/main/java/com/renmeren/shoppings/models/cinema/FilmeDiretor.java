/*
 * Links a movie code to a director id. The link is built from the two values or from the first two
 * columns of a Cursor row.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

public class FilmeDiretor implements Serializable {
	
	
	/**
	 * Set only by the Cursor constructor, because the setter is private.
	 */
	private Context mContext;
	private static final long serialVersionUID = -4357643461046770394L;
	private String codigoFilme;
	private int codigoDiretor; 
	
	public FilmeDiretor(String codFilme, int codDiretor){
		this.codigoFilme = codFilme;
		this.codigoDiretor = codDiretor;
	}
	/**
	 * Column 0 holds the movie code and column 1 the director id, read as an int. The cursor must
	 * already be positioned on a row.
	 */
	public FilmeDiretor(Cursor c , Context context){
		
		setContext(context);
		codigoFilme = c.getString(0);
		Log.d("MyApp-Relation-FilmeDiretor(Constructor)","Current Filme Codio Ator: " + getCodigoDiretor());
		codigoDiretor = c.getInt(1);
		Log.d("MyApp-Relation-FilmeDiretor(Constructor)","Current Filme Codio Filme: " + getCodigoFilme());
	}
	public FilmeDiretor(){
		
		
	}
	
	public String getCodigoFilme() {
		return codigoFilme;
	}
	public void setCodigoFilme(String codigoFilme) {
		this.codigoFilme = codigoFilme;
	}
	public int getCodigoDiretor() {
		return codigoDiretor;
	}
	public void setCodigoDiretor(int codigoDiretor) {
		this.codigoDiretor = codigoDiretor;
	}
	public Context getContext() {
		return mContext;
	}
	private void setContext(Context mContext) {
		this.mContext = mContext;
	}
	

}
