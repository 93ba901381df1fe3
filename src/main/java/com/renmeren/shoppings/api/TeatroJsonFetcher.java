package com.renmeren.shoppings.api;

import android.content.Context;
import android.util.Log;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.models.cinema.Filme;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the shared Constants.arrayListTeatro with the plays from the theater route.
 */
public class TeatroJsonFetcher {

	/**
	 * Static, so the last constructor call sets the context for every instance.
	 */
	private static Context mContext;


	// Construtor recebendo simplesmente o contexto
	public TeatroJsonFetcher(Context ctx) {
		super();
		mContext = ctx;
	}// Fim do construtor

	// Método para obter as informações do teatro através de uma requisição
	// http

	public void getData() {

		// Método para obter dados do JSON através da requisição http
		try {

			// Toda dahora na requisição de um novo fetcher ele tem de limpar a
			// lista

			Constants.arrayListTeatro.clear();

			Communicator comm = new Communicator(mContext);
			
			String jsonData = comm.executeHttpGet(Routes.getInstance().getTEATRO_LISTAR());

			JSONObject jsonObj = new JSONObject(jsonData);

			// Aqui vamos dar o parse no JSON

			JSONArray arrayFilmes = new JSONArray(jsonObj.getString("peças"));

			// Items without "isBrasileiro" are always skipped. When the country is displayed as
			// "Brasil" every flagged item is kept; otherwise only items with isBrasileiro 0 are
			// kept.
			for (int i = 0; i < arrayFilmes.length(); i++) {

				JSONObject filmeJson = (JSONObject) arrayFilmes.get(i);

				if (filmeJson.has("isBrasileiro")) {
					if (MyApp.getDeviceLocale().getDisplayCountry()
							.equals("Brasil")) {

						Filme filme = new Filme(filmeJson);
						Constants.arrayListTeatro.add(filme);

					} else {
						if (filmeJson.getInt("isBrasileiro") == 0) {
							Filme filme = new Filme(filmeJson);
							Constants.arrayListTeatro.add(filme);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only logged. Items added before the error stay in the list.
			Log.e("Erro: ", "teatro");
		}
	}// Fim do método para obter dados
}
