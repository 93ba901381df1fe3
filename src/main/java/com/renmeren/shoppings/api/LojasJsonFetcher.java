package com.renmeren.shoppings.api;

import android.content.Context;
import android.util.Log;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Luc;
import com.renmeren.shoppings.models.lojas.Segmento;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the store list on a background thread and fills the shared lists in Constants. Callers
 * wait on Constants.terminouLojas, which getData clears and sets again once the fetch and parse
 * have ended, whether or not they succeeded.
 */
public class LojasJsonFetcher {

	
	/**
	 * Static, like requestSource, so every instance shares the values from the most recent
	 * constructor call.
	 */
	private static Context mContext;
	private JSONObject jsonObject;
	private ArrayList<Loja> arrayListLojas = new ArrayList<Loja>();
	private String jsonData = null;
	private static int requestSource;

	// Construtor recebendo simplesmente o contexto
	public LojasJsonFetcher(Context ctx, int rSource) {
		super();
		this.setmContext(ctx);
		this.setRequestSource(rSource);
	}// Fim do construtor
	
 

	// Método para obter as informações das lojas através de uma requisição http
	
	public void getData() {
		
		// The date is taken before the request. Calendar.MONTH is zero-based, so March is stored
		// as month 2, and the read-back below uses the same convention.
		final Calendar c = Calendar.getInstance();
		final int day_month = c.get(Calendar.DATE);
		final int month = c.get(Calendar.MONTH);
		final int year = c.get(Calendar.YEAR);
		
		// Data da última atualização no formato dia-mês-ano
		String update = MyApp.preferences.getString("Update", "");
		long dayDifference = -1;
		
		// An empty preference means no update has been recorded, so dayDifference stays -1.
		if(!update.equalsIgnoreCase("")) {
			
			final Calendar now = Calendar.getInstance();
			Calendar lastUpdateDay = Calendar.getInstance();
			
			if(update.contains("-")) {
				
				lastUpdateDay.set(Calendar.DATE, Integer.parseInt(update.split("-")[0]));
				lastUpdateDay.set(Calendar.MONTH, Integer.parseInt(update.split("-")[1]));
				lastUpdateDay.set(Calendar.YEAR, Integer.parseInt(update.split("-")[2]));
				
				// Whole days since the stored date, truncated. For example, 36 hours gives 1.
				dayDifference = (now.getTimeInMillis() - lastUpdateDay.getTimeInMillis()) / (24 * 60 * 60 * 1000);
				
				
			}
		}
		
		Constants.arrayStringLoja.clear();
		// Only a country name displayed exactly as "Brasil" gets the Portuguese label. Every other
		// locale gets the English one.
		if (MyApp.getDeviceLocale().getDisplayCountry().equals("Brasil")) {
			Constants.arrayStringLoja.add(" Todas as Lojas");
			
		}else{
			Constants.arrayStringLoja.add(" All Stores");
			
		}

		try {
				// Reinicia os índices
				Constants.indexes = "";
				Constants.indexesSize = 0;
				Constants.indexesArray = new String[0];

			
				// Remove a lista anterior para não ficar tudo dobrado
				Constants.todasAsLojas.clear();
				Constants.alphaIndexer.clear();
				Constants.todasDeGastronomia.clear();
				Constants.terminouLojas = false;
			// mContext must be the MyApp application object. Otherwise the cast throws and the
			// catch below still sets terminouLojas.
			MyApp myApp = (MyApp) mContext;
			// When offline, nothing is fetched and terminouLojas is set at once.
			if (myApp.isOnline())
			{
			new Thread(new Runnable(){
				@Override
				public void run() {
					
					
					try {
						Communicator comm = new Communicator(getmContext());
						String jsonData = comm.executeHttpGet(Routes.getInstance().getLOJAS_LISTAR());
						
						LojasJsonFetcher.this.jsonData = jsonData;
						
						// The date is saved as soon as the response arrives, before any parsing,
						// so a later parse error still counts as updated.
						MyApp.editor.putString("Update", day_month + "-" + month + "-" + year).commit();
					
						LojasJsonFetcher.this.jsonObject = new JSONObject(LojasJsonFetcher.this.jsonData);
						// Aqui vamos dar o parse no JSON
							
						JSONObject lojasObj = new JSONObject(
								LojasJsonFetcher.this.jsonObject.getString("Loja"));
							
							Iterator<?> keys = lojasObj.keys();
							
							// JSONObject key order is undefined. Sorting makes Constants.indexes
							// alphabetical.
							Iterator<?> mIterator = sortKeys(keys);
							
							while (mIterator.hasNext()) {
								String key = (String) mIterator.next();
								
								Constants.indexes += key.toUpperCase() + ",";
								
								// The lookup uses the upper-cased key, so the JSON keys must
								// already be upper case. A missing key throws and aborts the whole
								// parse.
								JSONArray keyJSONArray = lojasObj.getJSONArray(key
										.toUpperCase());
								
								grabLojasAtKey(key.toUpperCase(), keyJSONArray);
							}
							
							// Remove a vírgula final da lista de índices
							Constants.indexes = Constants.indexes.substring(0, Constants.indexes.length()-1);
							
							// "A,B,C" gives a size of 3 and the array {A, B, C}.
							Constants.indexesSize = Constants.indexes.split(",").length;
							Constants.indexesArray = Constants.indexes.split(",");
							
							Collections.sort(Constants.arrayStringLoja);

						// Popula as lojas que têm serviços
						Constants.popularServicos(Constants.todasDeServicos);
						Constants.terminouLojas = true;	

					}catch(Exception e){
						e.printStackTrace();
						Constants.terminouLojas = true;
					}
					
					
					
				}//Fim run
			}).start();
			}//Fim if
			else Constants.terminouLojas = true;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Erro: ", "Lojas");;
			Constants.terminouLojas = true;
		}
	}// Fim do método para obter dados

	/**
	 * Returns the keys in natural String order, which is case-sensitive.
	 */
	private Iterator<?> sortKeys(Iterator<?> iterator) {
		
		ArrayList<String> array = new ArrayList<String>();
		
		while(iterator.hasNext())
			array.add((String)iterator.next());
		
		Collections.sort(array);
		
		return array.iterator();
	}// Fim do método
	
	
	/**
	 * Adds each store both to todasAsLojas and to this key's bucket, and stamps child Lucs,
	 * Segmentos and Categorias with their parent ids. A malformed entry is skipped and the loop
	 * continues.
	 */
	private void grabLojasAtKey(String key, JSONArray json) {
		
		// Método extrair lojas da chave
		ArrayList<Loja> storesListTemporary = new ArrayList<Loja>();
		
		int lng = json.length();
		
		JSONObject lojaJson;
		
		for (int i = 0; i < lng; i++) {
			try {
				
				lojaJson = (JSONObject) json.get(i);
				Loja loja = new Loja(lojaJson);
				storesListTemporary.add(loja);
				
				Constants.todasAsLojas.add(loja);
				
				for (Luc luc : loja.getArrayListLucs())
					luc.setLoja_id(loja.getLojaId());
				
				for (Segmento segmento : loja.getArrayListSeguimentos()) {
					
					for (Categoria cat : segmento.getArrayListSegmento()) {
						
						Log.d("Teste", loja.getNome() + "-> " + cat.getCodigo());
						
						 // A store goes into todasDeGastronomia once if any category of its
						 // segments has code "144".
						 if (cat.getCodigo().equalsIgnoreCase("144") && !Constants.todasDeGastronomia.contains(loja)) {
							 Constants.todasDeGastronomia.add(loja);
							 
	                     }
						 
						 cat.setCodigo_segmento(segmento.getCodigo());
					}// Fim do for
					
					segmento.setLoja_id(loja.getLojaId());
				
					Constants.arrayListSegmentoLojas.add(segmento);
				}

				} catch (JSONException e) {
					e.printStackTrace();
				}// Fim do catch
		}
		// Replaces any earlier bucket stored under the same key.
		Constants.alphaIndexer.put(key, storesListTemporary);
	
	}// Fim do método

	public class SortBasedOnName implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			return arg0.toString().compareToIgnoreCase(arg1.toString());
		} 
	}

	// Getters e Setters
	public static Context getmContext() {
		return mContext;
	}

	public static void setmContext(Context mContext) {
		LojasJsonFetcher.mContext = mContext;
	}// Fim do método

	public ArrayList<Loja> getArrayListLojas() {
		return arrayListLojas;
	}// Fim do método

	public void setArrayListLojas(ArrayList<Loja> arrayListLojas) {
		this.arrayListLojas = arrayListLojas;
	}

	public static int getRequestSource() {
		return requestSource;
	}

	/**
	 * This instance setter writes the static field shared by all instances.
	 */
	public void setRequestSource(int requestSource) {
		LojasJsonFetcher.requestSource = requestSource;
	}
}
