/*
 * Holds codigo, url and two nullable Integer fields, foiExportado and classificacaoImagem, filled
 * by the four-argument constructor or by the setters and read back through matching getters.
 */
package com.renmeren.shoppings.models.cinema;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

public class Imagem implements Serializable {
	private static final long serialVersionUID = 7769058322237706408L;
	private String codigo;
	/**
	 * Boxed Integer, so an unset value is null rather than 0 and callers unboxing it must check
	 * for null first.
	 */
	private Integer foiExportado;
	private String url;
	private Integer classificacaoImagem;
	
	
	public Imagem(Cursor c, Context context) {
		super();
	}
	public Imagem() {
		super();
	}
	
	/**
	 * The classificacao argument is stored as classificacaoImagem; every argument may be null,
	 * because no checks are made.
	 */
	public Imagem(String codigo, Integer foiExportado, String url, Integer classificacao) {
		super();
		this.codigo = codigo;
		this.foiExportado = foiExportado;
		this.url = url;
		this.classificacaoImagem = classificacao;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public Integer getFoiExportado() {
		return foiExportado;
	}
	public void setFoiExportado(Integer foiExportado) {
		this.foiExportado = foiExportado;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setFilmeRelation(String primaryKey, String codigo) {
		FilmeComImagem json = new FilmeComImagem();
		json.setCodigoFilme(primaryKey);
		json.setCodigoImagem(codigo);
	}

	public Integer getClassificacaoImagem() {
		return classificacaoImagem;
	}

	public void setClassificacaoImagem(Integer classificacaoImagem) {
		this.classificacaoImagem = classificacaoImagem;
	}
	
	
}
