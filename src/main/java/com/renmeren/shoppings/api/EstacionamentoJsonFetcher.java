/*
 * Fetches parking areas, choosing the Portuguese or English route by device country, and adds each
 * parsed Estacionamento both to the shared Constants.areasEstacionamento and to a private list.
 * That private list records what this instance added. The next call can then take exactly those
 * items back out of the shared list before refetching, leaving entries from other sources in
 * place.
 */
package com.renmeren.shoppings.api;

import android.content.Context;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.models.estacionamento.Estacionamento;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EstacionamentoJsonFetcher {

	private static Context mContext;
	private ArrayList<Estacionamento> arrayListEstacionamentos = new ArrayList<Estacionamento>();

	public EstacionamentoJsonFetcher(Context ctx) {
		this.mContext = ctx;
	}

	public void getData() {

		try {
			// removeAll must come before clear, or it would remove nothing.
			Constants.areasEstacionamento.removeAll(arrayListEstacionamentos);
			arrayListEstacionamentos.clear();

			Communicator com = new Communicator(mContext);
			String tmp;
			if(MyApp.getDeviceLocale().getDisplayCountry().equals("Brasil")) {
				 tmp = com.executeHttpGet(Routes.getInstance().getESTACIONAMENTOS());
			} else {
				 tmp = com.executeHttpGet(Routes.getInstance().getESTACIONAMENTOS_EN());
			}

			JSONObject json = new JSONObject(tmp);

			JSONArray jsonarray = new JSONArray(json.getString("Estacionamentos"));

			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObj;
				jsonObj = (JSONObject) jsonarray.get(i);
				Estacionamento estacionamento = new Estacionamento(jsonObj);
				Constants.areasEstacionamento.add(estacionamento);
				arrayListEstacionamentos.add(estacionamento);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
