/*
 * Builds the shared store lists in Constants from a JSON document whose "Loja" object maps index
 * keys to arrays of stores. getData clears those lists and reads the cached JSON. If the cache is
 * empty, unparsable, has no keys, was saved two or more days ago, or has no saved date, it starts
 * a background download and parses the bundled asset for this call instead. Each key, in sorted
 * order, goes to grabLojasAtKey, and the listener is told when parsing ends.
 */
package com.renmeren.shoppings.parser;

import android.content.Context;
import android.util.Log;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.api.Communicator;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Luc;
import com.renmeren.shoppings.models.lojas.Segmento;
import com.renmeren.shoppings.util.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LojaFetchForUser {

	private static String TAG = "LojaFetchForUser";

	public interface StoreFetchForKuporamaUser{
		public void onFinishedObtainingData();
		public void errorFetchingStores();
	}

	public static void getData(final Context ctx, final StoreFetchForKuporamaUser user) {

		final Calendar calendar = Calendar.getInstance();
		final String day = String.valueOf(calendar.get(Calendar.DATE));
		final String month = String.valueOf(calendar.get(Calendar.MONTH));
		final String year = String.valueOf(calendar.get(Calendar.YEAR));
		
		long conta = 0;
		final String data = MyApp.preferences.getString("Update", "");

		if(!data.equalsIgnoreCase("")){
			Calendar bcal1 = Calendar.getInstance();

			if(data.contains("-")) {
				bcal1.set(Calendar.DATE, Integer.parseInt(data.split("-")[0]));
				bcal1.set(Calendar.MONTH, Integer.parseInt(data.split("-")[1]));
				bcal1.set(Calendar.YEAR, Integer.parseInt(data.split("-")[2]));

				// bcal1 keeps the current time of day, so the difference is in whole days; the
				// division truncates, so a date saved three days ago gives conta 3.
				long diff = calendar.getTimeInMillis() - bcal1.getTimeInMillis();
				conta = (diff/(1000*60*60*24));
			}
		}

		// Clearing first keeps repeated calls from appending duplicates to the shared lists.
		Constants.arrayStringLoja.clear();
		if(MyApp.getDeviceLocale().getDisplayCountry().equals("Brasil"))
			Constants.arrayStringLoja.add(" Todas as Lojas");
		else
			Constants.arrayStringLoja.add(" All Stores");
		Constants.indexes = "";
		Constants.indexesSize = 0;
		Constants.indexesArray = new String[0];
		Constants.todasAsLojas.clear();
		Constants.alphaIndexer.clear();
		Constants.todasDeGastronomia.clear();
		String myJson = Tools.getJson(ctx);
		try {
			JSONObject myData = new JSONObject(myJson);//os dados

			JSONObject secondObject = new JSONObject(myData.getString("Loja"));
			Iterator<String> keysIterator  = secondObject.keys();

			// A "Loja" object with no keys is treated the same as having no cached data.
			if(!keysIterator.hasNext()){
				myJson = "";
			}
		} catch (Exception e) {
			myJson = "";
		}

		if(myJson.equalsIgnoreCase("") || conta>=2 || data.equalsIgnoreCase("")){
			if(((MyApp) ctx).isOnline()){
				// The download runs on its own thread and is not awaited, so this call never
				// parses its result; it only saves the JSON and the new date.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final String retornado =  new Communicator(ctx).executeHttpGet(Routes.getInstance().getLOJAS_LISTAR());
							Tools.saveJson(ctx, retornado);
							MyApp.editor.putString("Update", 
									day+"-"+month+"-"+year).commit();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}).start();	
			}
			try {
				StringBuilder returnString = new StringBuilder();
				InputStream fIn;
				BufferedReader input;
				fIn = ctx.getAssets().open("dataLoja.json");
				input = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
				String line = null;
				while (( line =input .readLine()) != null)
				{
					returnString.append(line);
				}
				myJson = returnString.toString();
				input.close();
			} catch (IOException e) {
				Log.e(TAG,e.getLocalizedMessage());
			}
		}

		try {
			JSONObject myData = new JSONObject(myJson);//os dados

			JSONObject secondObject = new JSONObject(myData.getString("Loja"));
			Iterator<String> keysIterator  = secondObject.keys();
			// JSONObject keys have no defined order; sorting keeps the index letters in
			// alphabetical order.
			keysIterator = sortKeys(keysIterator);

			while(keysIterator.hasNext()){
				final String key = keysIterator.next();

				Constants.indexes = Constants.indexes+key.toUpperCase()+",";

				// The array is looked up and stored under the upper-cased key.
				JSONArray array = secondObject.getJSONArray(key.toUpperCase());
				grabLojasAtKey(key.toUpperCase(), array);
			} //terminou as lojas e os lucs

		} catch (JSONException e) {
			Log.e(TAG,e.getLocalizedMessage());
		} 
		// Drops the trailing comma, so "A,B," becomes "A,B" and indexesSize is 2.
		Constants.indexes = Constants.indexes.substring(0,Constants.indexes.length()-1);
		Constants.indexesSize = Constants.indexes.split(",").length;
		Constants.indexesArray = Constants.indexes.split(",");
		Collections.sort(Constants.arrayStringLoja);
		Constants.popularServicos(Constants.todasDeServicos);
		Constants.terminouLojas = true;
		user.onFinishedObtainingData();
	}
	
	/**
	 * Copies every key into a list, sorts it, and returns an iterator over that list.
	 */
	private static Iterator<String> sortKeys(Iterator<?> it) {
		ArrayList<String> myArray = new ArrayList<>();
	    while (it.hasNext())
	    	myArray.add((String) it.next() );

	    Collections.sort(myArray);
	    return myArray.iterator();
	}

	/**
	 * Parses each store, adding it to both todasAsLojas and this key's list, which is stored in
	 * alphaIndexer.
	 */
	private static void grabLojasAtKey(final String key, final JSONArray array) {
		final ArrayList<Loja> listaDeLocal = new ArrayList<>();
		int tamanho = array.length();

		for(int i = 0;i < tamanho;i++){

			// A store that fails to parse is skipped alone; the rest of the array is still read.
			try {
				JSONObject json = (JSONObject) array.get(i);
				Loja loja = new Loja(json);
				listaDeLocal.add(loja);
				Constants.todasAsLojas.add(loja);

				// Each Luc and segment gets its store's id, and each category gets its segment's
				// code, so they can be traced back after being added to the flat lists.
				for (Luc luc : loja.getArrayListLucs()) {
					luc.setLoja_id(loja.getLojaId());
				}

				for (Segmento seg : loja.getArrayListSeguimentos()) {

					for (Categoria temp : seg.getArrayListSegmento()) {
						// A store goes into todasDeGastronomia once if any category of its
						// segments has code "144".
						if(temp.getCodigo().equalsIgnoreCase("144") && !Constants.todasDeGastronomia.contains(loja)){
							Constants.todasDeGastronomia.add(loja);
						}

						temp.setCodigo_segmento(seg.getCodigo());

					}

					seg.setLoja_id(loja.getLojaId());

					Constants.arrayListSegmentoLojas.add(seg);

				}//terminou de adicionar as atividades

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} //todas as lojas

		Constants.alphaIndexer.put(key, listaDeLocal);
	}
}
