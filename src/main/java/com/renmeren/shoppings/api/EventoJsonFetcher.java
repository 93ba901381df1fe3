package com.renmeren.shoppings.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.fragment.EventosFragment;
import com.renmeren.shoppings.models.eventos.Evento;
import com.renmeren.shoppings.util.MySingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventoJsonFetcher {
	/**
	 * Built when the instance is created, from Routes.routes plus the .json suffix.
	 */
	private String eventosUrl = Routes.routes.getEVENTOS_LISTAR() + ".json";
	private ArrayList<Evento> eventoList = new ArrayList<Evento>();
	private Context context;
	private Fragment callerFragment;

	public EventoJsonFetcher(Fragment fragment, Context ctx) {
		this.context = ctx;
		this.callerFragment = fragment;
		fetchEventos();
	}

	private void fetchEventos() {

		final Context thisCtx = context;

		AsyncTask asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] objects) {
				StringRequest stringRequest = new StringRequest(
						Request.Method.GET, eventosUrl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									// On a parse error, events read before it are kept and are
									// still sorted, stored and reported.
									JSONArray json = new JSONArray(response);
									for (int i = 0; i < json.length(); i++) {
										JSONObject anEvento = json
												.getJSONObject(i);
										Evento tmpevento = new Evento(anEvento);

										if (!tmpevento.getEventItemDate()
												.equals("N/A")) {
											eventoList.add(tmpevento);
										}

									}
								} catch (JSONException jse) {
									jse.printStackTrace();
								}

								Collections.sort(eventoList,
										new Comparator<Evento>() {
											@Override
											public int compare(Evento o1,
													Evento o2) {
												// Ascending by start
												if (o1.getSinceStarted() > o2
														.getSinceStarted()) {
													// For example, 5 against 3 returns 1, so the event
													// with 3 sorts first.
													return 1;
												} else if (o1.getSinceStarted() < o2
														.getSinceStarted()) {
													return -1;
												} else {
													return 0;
												}
											}
										});

								Constants.todosOsEventos.addAll(eventoList);

								// An empty list counts as failure, including a valid but empty
								// array or one where every event was N/A.
								if (!eventoList.isEmpty()) {
									((EventosFragment) callerFragment)
											.onFinishFetch();
								} else {
									((EventosFragment) callerFragment)
											.onFailedFetch();
								}

							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("Eventos Fetcher", error.toString());
								((EventosFragment) callerFragment)
										.onFailedFetch();
							}
						});
				MySingleton.getInstance(thisCtx).addToRequestQueue(stringRequest);
				return null;
			}
		};

		try {
			asyncTask.execute();
		} catch (Exception e) {
			Log.e("EventoFetcher", e.toString());
		}

	}

}
