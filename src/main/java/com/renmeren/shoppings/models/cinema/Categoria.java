/*
 * Movie category record stored through SugarRecord. It is created empty, or from a JSON object
 * where the code and the name can each arrive under two key spellings. Equality compares names
 * ignoring case, while ordering compares them case-sensitively.
 */
package com.renmeren.shoppings.models.cinema;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Categoria extends SugarRecord implements Serializable, Comparable {
	@Ignore
	private static final long serialVersionUID = 7253886528586243279L;

	public Categoria(JSONObject json) {
		try {
			// When both spellings are present, the later check wins: primaryKey overrides Codigo,
			// and nome overrides Nome. A missing key leaves the field null.
			if (json.has("Codigo")) {
				this.codigo = json.getString("Codigo");
			}
			if (json.has("primaryKey")) {
				this.codigo = json.getString("primaryKey");
			}
			if (json.has("Nome")) {
				this.nome = json.getString("Nome");
			}
			if (json.has("nome")) {
				this.nome = json.getString("nome");
			}
		} catch (JSONException e) {

			// A bad value is only logged, and fields read before it stay set.
			e.printStackTrace();
		}
	}

	public Categoria() {

	}
	private String codigo_segmento;
	private String codigo;
	private String nome;
    
    
    public String getCodigo_segmento() {
		return codigo_segmento;
	}
	public void setCodigo_segmento(String codigo_segmento) {
		this.codigo_segmento = codigo_segmento;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	/**
	 * Names match ignoring case, so "Drama" equals "DRAMA". The argument must be a Categoria, and
	 * this object's name must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		String nome = this.getNome();
		String nome2 = ((Categoria)o).getNome();
		if(nome.equalsIgnoreCase(nome2)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Case-sensitive, so "Terror" sorts before "drama": uppercase letters order before lowercase
	 * ones.
	 */
	@Override
	public int compareTo(Object a) {
		return  this.getNome().compareTo(((Categoria)a).getNome());
	}

}
