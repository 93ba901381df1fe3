/*
 * Builds the store-segment lists. It adds Todas to Constants.arrayStringLoja and downloads the
 * segments. For each segment it adds the Segmento to Constants.arrayListSegmentoLojas and the name
 * of its first inner entry to arrayStringLoja.
 */
package com.renmeren.shoppings.api;

import android.content.Context;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.models.lojas.Segmento;

import org.json.JSONArray;
import org.json.JSONObject;

public class LojaSeguimentoJsonFetcher {

	private static Context mContext;

	public LojaSeguimentoJsonFetcher(Context ctx) {
		this.mContext = ctx;
	}

	public void getData() {
		// Added before the request, so it is present even when the fetch fails.
		Constants.arrayStringLoja.add("Todas");
		try {
			Communicator com = new Communicator(mContext);
			String tmp = com.executeHttpGet(Routes.getInstance().getSEGMENTOS_LISTAR());
			JSONObject json = new JSONObject(tmp);

			// A missing or null Segmentos leaves only Todas added.
			if (!json.isNull("Segmentos")) {
				JSONArray jsonarray = new JSONArray(
						json.getString("Segmentos"));
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonObj;
					jsonObj = (JSONObject) jsonarray.get(i);
					Segmento segmento = new Segmento(jsonObj);
					Constants.arrayListSegmentoLojas.add(segmento);
					if (Constants.arrayStringLoja.size() < 0) {
						if (segmento.arrayListSegmento.get(0).getNome() != Constants.arrayStringLoja
								.get(Constants.arrayStringLoja.size())) {
							Constants.arrayStringLoja.add(segmento.arrayListSegmento.get(0).getNome());
						}
					} else {
						// Segments with an empty inner list add no name, so the two lists need not
						// line up by index.
						if (segmento.arrayListSegmento.size() > 0)
							Constants.arrayStringLoja.add(segmento.arrayListSegmento.get(0)
									.getNome());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
}
