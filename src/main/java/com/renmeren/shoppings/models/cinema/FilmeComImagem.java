/*
 * Pairs a movie code with an image code, read from the first two columns of a Cursor row or set
 * later through setters.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

public class FilmeComImagem implements Serializable {

	private String codigoFilme;
	private String codigoImagem;
	private Context mContext;
	private static final long serialVersionUID = -5619802287744063153L;
	
	
	/**
	 * Column 0 holds the movie code and column 1 the image code. The cursor must already be
	 * positioned on a row.
	 */
	public FilmeComImagem(Cursor c , Context context){
		setContext(context);
		this.setCodigoFilme(c.getString(0));
		this.setCodigoImagem(c.getString(1));
	}
	
	public FilmeComImagem(){
		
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

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
	
	
	
}
