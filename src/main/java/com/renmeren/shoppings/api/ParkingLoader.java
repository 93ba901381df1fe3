/*
 * Loads parking sectors from the bundled asset mapa/parking.json in the background, parses its
 * "Estacionamento" array into Setor objects, appends them to Constants.arrayListSetor and then
 * tells the calling ParkingFragment or ParkingDialogFragment that loading finished.
 */
package com.renmeren.shoppings.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.fragment.ParkingDialogFragment;
import com.renmeren.shoppings.fragment.ParkingFragment;
import com.renmeren.shoppings.models.estacionamento.Setor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkingLoader extends AsyncTask {

	private Fragment mCallingFragment;
	private Context mContext;

	public ParkingLoader(Fragment fragment, Context context) {
		mCallingFragment = fragment;
		mContext = context;

	}

	@Override
	protected Object doInBackground(Object[] params) {

		String jsonResponse = readParkingJSON();

		try {
			JSONObject setorParking = new JSONObject(jsonResponse);

			JSONArray setoresJsonArray = setorParking
					.getJSONArray("Estacionamento");

			// Sectors are gathered locally first, so a parse error partway leaves the shared list
			// untouched and skips the finished callback.
			ArrayList<Setor> setores = new ArrayList<Setor>();

			for (int i = 0; i < setoresJsonArray.length(); i++) {

				JSONObject setorJson = setoresJsonArray.getJSONObject(i);

				Setor setor = new Setor(setorJson);

				setores.add(setor);

			}

			Constants.arrayListSetor.addAll(setores);

			// Runs on the background thread, so the fragment's finishedLoading is called off the
			// UI thread.
			confirmFinishedLoading();

		} catch (Exception e) {
			Log.e("ParkJSONReader", e.toString());
		}

		return null;
	}

	private void confirmFinishedLoading() {

		if (mCallingFragment instanceof ParkingFragment) {
			((ParkingFragment) mCallingFragment).finishedLoading();
		}

		if (mCallingFragment instanceof ParkingDialogFragment) {
			((ParkingDialogFragment) mCallingFragment).finishedLoading();
		}

	}

	private String readParkingJSON() {
		// Stays null if the asset can't be read; the parse in doInBackground then throws and the
		// error is only logged.
		String json = null;
		try {
			InputStream is = mContext.getAssets().open("mapa/parking.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException e) {
			Log.e("ParkJSONReader", e.toString());
		}

		return json;
	}

}
