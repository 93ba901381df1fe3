/*
 * Downloads the film list, keeps the entries allowed for the device's country, sorts them by
 * Filme's natural order and puts them into the shared Constants.arrayListCinemas. The list is
 * cleared first, so after a failure it stays empty. The boolean result is what CinemaAsyncTask
 * uses to pick its success or failure callback.
 */
package com.renmeren.shoppings.api;

import android.content.Context;
import android.util.Log;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.models.cinema.Filme;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class CinemaJsonFetcher {

	/**
	 * Static, so the last constructed instance's context is the one every instance uses.
	 */
	private static Context mContext;

	public CinemaJsonFetcher(Context ctx) {
		this.mContext = ctx;
	}

	public boolean getData() {
		try {
			Constants.arrayListCinemas.clear();

			// On failure executeHttpGet throws, or returns the URL, which does not parse as JSON;
			// either way this method returns false.
			String tmp = new Communicator(mContext).executeHttpGet(Routes.getInstance().getFILMES_LISTAR());
			JSONObject json = new JSONObject(tmp);

			JSONArray jsonarray = new JSONArray(json.getString("Cinema"));
			Log.d("TAG", Routes.getInstance().getFILMES_LISTAR());

			ArrayList<Filme> listFilmes = new ArrayList<Filme>();


			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObj;
				jsonObj = (JSONObject) jsonarray.get(i);
				// Entries without isBrasileiro are dropped; when the display country is Brasil all
				// others are kept, elsewhere only those where it is 0.
				if(jsonObj.has("isBrasileiro")) {
					if (MyApp.getDeviceLocale().getDisplayCountry().equals("Brasil")) {
						Filme filme = new Filme(jsonObj);
						listFilmes.add(filme);
					} else {
						if(jsonObj.getInt("isBrasileiro") == 0) {
							Filme filme = new Filme(jsonObj);
							listFilmes.add(filme);
						}
					}

				}
			}

			Collections.sort(listFilmes);

			// Appends to the shared list, which was cleared above.
			Constants.arrayListCinemas.addAll(listFilmes);

		} catch (Exception e) {
			Log.e("CinemaFetcher", e.toString());
			return false;
		}
		return true;

	}

}
