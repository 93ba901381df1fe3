/*
 * Requests the news list over HTTP with Volley as soon as an instance is built, appends the parsed
 * items to Constants.todasAsNovidades and reports the outcome to the calling fragment. The
 * listeners turn the response into Novidade objects, then call returnSuccess or returnFailed,
 * which dispatch on the fragment's type to HomeFragment or NewsFragment; a fragment of any other
 * type gets no callback. When the device is offline no request is sent and neither callback runs.
 */
package com.renmeren.shoppings.api;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.fragment.HomeFragment;
import com.renmeren.shoppings.fragment.NewsFragment;
import com.renmeren.shoppings.models.novidades.Novidade;
import com.renmeren.shoppings.util.MySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsJsonFetcher {
	
	/**
	 * Built when the object is created, so Routes.routes must already be set; both fetch methods
	 * request this same URL.
	 */
	private String newsUrl = Routes.routes.getNOVIDADES_LISTAR() + ".json";
	private Context mContext;
	private Fragment callerFragment;

	public NewsJsonFetcher(Fragment f, Context ctx) {
		this.mContext = ctx;
		this.callerFragment = f;
		// Starts the request from the constructor, so creating the object is the only call a
		// caller makes.
		fetchNews();
	}
	
	private void fetchNews() {
		
		// Collects this response's items; the listener fills it later, when the response arrives.
		final ArrayList<Novidade> news_List = new ArrayList<Novidade>();
		
				MyApp myApp = (MyApp) mContext.getApplicationContext();
				if (myApp.isOnline()) {
			
					StringRequest jsObjRequest = new StringRequest
							  (Request.Method.GET, newsUrl, new Response.Listener<String>() {
					 
							   @Override
							   public void onResponse(String response) {
								   // An empty body counts as a failure, not as an empty list.
								   if (!response.equals("")) {
								   
									   try {
									   		
									   		//PROCESSANDO AS NOTICIAS
										   
								   			JSONArray noticias = new JSONArray(response);
											
											for (int i = 0; i< noticias.length(); i++) {
												JSONObject mJsonObj = noticias.getJSONObject(i);
												Novidade novidade = new Novidade(mJsonObj);
												news_List.add(novidade);
											}
											
											// Appends rather than replaces, so items from earlier
											// fetches stay in the shared list and a repeated fetch
											// adds its items again after them.
											Constants.todasAsNovidades.addAll(news_List);
											
											// Tests the shared list, not this batch: a response
											// holding an empty array still reports success if
											// earlier fetches left items there.
											if(!Constants.todasAsNovidades.isEmpty()) {
												returnSuccess();
											} else {
												returnFailed();
											}
								   		} catch (JSONException e) {
								   			e.printStackTrace();
								   			returnFailed();
								   		}
								   } else {
									   returnFailed();
								   }
								      }
							 }, new Response.ErrorListener() {
								    @Override
							    public void onErrorResponse(VolleyError error) {
								    	Log.e("NewsFetcher", error.toString());
								    	Log.e("NewsFetcher", newsUrl);
								    	// Network and HTTP errors take the same failure path as an
								    	// empty or unparseable body.
								    	returnFailed();
							   error.printStackTrace();
							   }
							 });
							  // add it to the RequestQueue
					if (news_List.isEmpty()) {
						MySingleton.getInstance(mContext).addToRequestQueue(jsObjRequest);
					}
				}
		
	}
	
	// Duplicado para lidar com o JSON de guararapes
	
	private void fetchNewsGuararapes(){
		
		final ArrayList<Novidade> news_List = new ArrayList<Novidade>();
		
				MyApp myApp = (MyApp) mContext.getApplicationContext();
				if (myApp.isOnline()) {
			
				// Builds its own queue instead of the shared MySingleton one that fetchNews uses.
				RequestQueue queue = Volley.newRequestQueue(mContext);
				
				StringRequest jsObjRequest = new StringRequest
						  (Request.Method.GET, newsUrl, new Response.Listener<String>() {
				 
						   @Override
						   public void onResponse(String response) {
							   if (!response.equals("")) {
							   
								   try {
								   		
								   		//PROCESSANDO AS NOTICIAS
									   
										JSONObject jsonResponse = new JSONObject(response);
								   		
							   			// Unlike fetchNews, the body must be an object whose
							   			// "Noticia" field holds the array; a body that is a bare
							   			// array fails to parse and reports failure.
							   			JSONArray noticias = new JSONArray(jsonResponse.getString("Noticia"));
										
										for (int i = 0; i< noticias.length(); i++) {
											JSONObject mJsonObj = noticias.getJSONObject(i);
											Novidade novidade = new Novidade(mJsonObj);
											news_List.add(novidade);
										}
										
										Constants.todasAsNovidades.addAll(news_List);
										
										if(!Constants.todasAsNovidades.isEmpty()) {
											returnSuccess();
										} else {
											returnFailed();
										}
							   		} catch (JSONException e) {
							   			e.printStackTrace();
							   			returnFailed();
								   		}
							      } else {
							    	  returnFailed();
							      }
							      }
						 }, new Response.ErrorListener() {
							    @Override
						    public void onErrorResponse(VolleyError error) {
							    	Log.e("NewsFetcher", error.toString());
							    	Log.e("NewsFetcher", newsUrl);
							    	returnFailed();
						   error.printStackTrace();
						   }
						 });
						  // add it to the RequestQueue
				if (news_List.isEmpty()) {
					queue.add(jsObjRequest);
				}
			}
	}
	
	
	private void returnSuccess() {
		
		if(callerFragment instanceof HomeFragment) {
			((HomeFragment) callerFragment).activateNews();
		}
		
		if(callerFragment instanceof NewsFragment) {
			((NewsFragment) callerFragment).loadNews();
		}
		
	}
	
	private void returnFailed() {
		if ( callerFragment instanceof HomeFragment ) {
    		((HomeFragment) callerFragment).failNews();
		}
		
		if ( callerFragment instanceof NewsFragment ) {
			((NewsFragment) callerFragment).failNews();
		}
		
	}

}
