/*
 * Shows service listings as an alphabetical list whose rows are two-string lists, either [name,
 * category] or [letter, "HEADER"], with a search box and a category spinner above it. When
 * Constants.todasDeServicos is empty, onCreateView shows a loading indicator, disables both
 * controls and starts LojasAsyncTask. updateUi waits for Constants.terminouLojas and then builds
 * the list and categories on the UI thread. Otherwise inializarServicos builds them at once.
 * fullList keeps the unfiltered rows. searchContent and searchCategory filter it, regroup the
 * result with getAdapterFriendly and re-sort it with treatList before handing it to the adapter.
 */
package com.renmeren.shoppings.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.FastListviewServiceAdapter;
import com.renmeren.shoppings.api.LojasAsyncTask;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Segmento;
import com.renmeren.shoppings.util.CustomFragment;
import com.renmeren.shoppings.util.FastSearchListView;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ServiceFragment extends CustomFragment implements AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener,
		   View.OnFocusChangeListener {
	
	//Class Variable
	private FastListviewServiceAdapter adapter;
	private FastSearchListView listView;
	private Spinner spinner;
	private ArrayAdapter<Categoria> adapterCategory;
	private ProgressBar progressBar;
	/**
	 * Static, so every instance shares one tracker; each onCreateView replaces it with the
	 * application's default tracker before the screen-view hit is sent.
	 */
	private static Tracker mTracker;
	
	private SearchView searchView;
	private RelativeLayout rl;
	private ArrayList<Categoria> categories;
	
	/**
	 * fullList is the unfiltered source every search starts from; listaServicos holds the rows
	 * last given to the adapter.
	 */
	private ArrayList<List<String>>listaServicos, fullList;
	private int escolher = 0;
	/**
	 * Lets searchCategory ignore the first selection of the "CATEGORIAS" placeholder, which the
	 * spinner reports for position 0 once its adapter is set.
	 */
	private boolean primeiraVez = true;
	
	public ServiceFragment(){}

	public static ServiceFragment newInstance() {
		return new ServiceFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stores, container, false);
		
		listView = (FastSearchListView) view.findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		spinner = (Spinner)view.findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);
		listaServicos  = new ArrayList<List<String>>();
		addToolbar(view, R.id.linearLayout, "SERVIÇOS", false, false);
		
		
		// An adapter exists before any data arrives; updateUi only builds the list when adapter,
		// listView and spinner are all non-null.
		adapter = new FastListviewServiceAdapter(new ArrayList<List<String>>(), getActivity(), ServiceFragment.this);
		initializeSearch(view);
		// Uses the cached services when present; otherwise it loads them and the list is built
		// later by updateUi.
		if(Constants.todasDeServicos.isEmpty())
			carregarLojas(view);
		else
			inializarServicos(view);
		
		
		// Obtain the shared Tracker instance.
	    MyApp application = (MyApp) getActivity().getApplication();
	    mTracker = application.getDefaultTracker();
	    sendScreenName();
	    
		return view;
	}
	
	private void sendScreenName() {
		Log.i("ServiceActivity", "Setting screen name: " + Constants.serviceActivity);
	    mTracker.setScreenName(Constants.serviceActivity);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void inializarServicos(View view){
		// treatList first drops repeated names and sorts; getAdapterFriendly then discards
		// single-character rows and inserts fresh letter headers, with names that start with a
		// digit grouped under "#".
		ArrayList<List<String>> servicos = treatList(getListaServicos());
		adapter = new FastListviewServiceAdapter(getAdapterFriendly(servicos), getActivity(), ServiceFragment.this);
		
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Here fullList holds the regrouped rows, headers included, so later searches filter
		// those.
		fullList = servicos;

		
		// Categories are built only once; a later call reuses the existing list and spinner
		// adapter.
		if(categories == null || categories.isEmpty()){
			categories = getServicosCategories();
			Collections.sort(categories);
	        Categoria categoria2 = new Categoria();
	        categoria2.setNome("CATEGORIAS");
	        categoria2.setCodigo("-1");
			// The placeholder has code "-1" and sits at position 0; searchCategory treats it as
			// "show everything".
			categories.add(0, categoria2);
			
			adapterCategory = new ArrayAdapter<Categoria>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categories){	
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					((TextView) view.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_bold_bold);
					((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getNome());
					return view;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);
					TextView tv = (TextView) view.findViewById(android.R.id.text1);
					MyApp application = (MyApp) ServiceFragment.this.getActivity().getApplication();
					tv.setTypeface(MyApp.klavika_bold);
					((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getNome());
					return view;
				}
				
				// Reads the fragment's categories field rather than the adapter's own copy, so
				// both must stay the same list.
				@Override
				public Categoria getItem(int position) {
					return categories.get(position);
				}
			};
			
			adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapterCategory);
			spinner.setOnItemSelectedListener(ServiceFragment.this);
		}
		listView.setVisibility(View.VISIBLE);
	}
	
	private void carregarLojas(View view){
		rl = (RelativeLayout)view.findViewById(R.id.lojaRelative);
		// The progress bar is kept in a field so that updateUi can remove it from rl once loading
		// ends.
		progressBar = ReusableLayouts.softLoading(rl, getContext(), false);
		deactivateButtons();
		new LojasAsyncTask(getActivity(), ServiceFragment.this).execute();
	}
	
	/**
	 * Matches accent-stripped, lower-cased text against each row's first string. For example,
	 * "cafe" matches "Café Brasil". A one-letter query can also match header rows, but
	 * getAdapterFriendly drops those and rebuilds the headers for the rows that remain.
	 */
	public void searchContent(String text){
		ArrayList<List<String>> services = new ArrayList<List<String>>();
		for(List<String> lista : fullList){
			if(Tools.removeAcentos(lista.get(0)).toLowerCase().contains(Tools.removeAcentos(text).toLowerCase()))
				services.add(lista);
		}
		listaServicos = getAdapterFriendly(services);
		listaServicos  = treatList(listaServicos);
		adapter.setItemList(listaServicos);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps only rows whose second string equals the category's name, which excludes header rows,
	 * then regroups and sorts them.
	 */
	public void searchCategory(Categoria categoria){
		if(!categoria.getCodigo().equalsIgnoreCase("-1")){
				ArrayList<List<String>> services = new ArrayList<List<String>>();
				for(List<String> loja : fullList)
					if(loja.get(1).equals(categoria.getNome()))
						services.add(loja);
				ArrayList<List<String>> resultado = getAdapterFriendly(services);
				resultado  = treatList(resultado);
				adapter.setItemList(resultado);
				adapter.notifyDataSetChanged();
		}else if(primeiraVez){
			primeiraVez = false;
		}else{
			// Restores the full list by sharing fullList's reference rather than copying it.
			listaServicos = fullList;
			adapter.setItemList(listaServicos);
			adapter.notifyDataSetChanged();
		}
			
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			searchCategory(categories.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	/**
	 * Polls every 500 ms until the store fetch has ended, so it must not be called on the UI
	 * thread before that. It then reads todasDeServicos.
	 */
	public void updateUi(){
		// Blocks the calling thread until the fetch flag is set; only the list and spinner updates
		// are posted to the UI thread.
		while(!Constants.terminouLojas){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// Skips the whole update unless onCreateView has already set all three fields.
					if(adapter != null && listView != null && spinner != null){
						listaServicos = new ArrayList<List<String>>();
						listaServicos = getListaServicos();
						listaServicos  = treatList(listaServicos);
						fullList = listaServicos;
						// An empty service list ends the loading and leaves the list empty.
						if(listaServicos.isEmpty()){
							activateButtons();
							ReusableLayouts.killSoftLoading(rl, progressBar);
						}else{
						// These rows pass only through treatList, so their headers are those made
						// by getListaServicos, not rebuilt by getAdapterFriendly.
						adapter = new FastListviewServiceAdapter(listaServicos, getActivity(), ServiceFragment.this);
						
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// treatCategoria removes duplicates, sorts by name and prepends the
						// "CATEGORIAS" placeholder.
						categories = getServicosCategories();
						categories = treatCategoria(categories);
						adapterCategory = new ArrayAdapter<Categoria>(ServiceFragment.this.getActivity(), android.R.layout.simple_spinner_dropdown_item, categories){	
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								View view = super.getView(position, convertView, parent);
								((TextView) view.findViewById(android.R.id.text1)).setTypeface(MyApp.klavika_bold_bold);
								((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getNome());
								return view;
							}

							@Override
							public View getDropDownView(int position, View convertView, ViewGroup parent) {
								View view = super.getDropDownView(position, convertView, parent);
								TextView tv = (TextView) view.findViewById(android.R.id.text1);
								MyApp application = (MyApp) ServiceFragment.this.getActivity().getApplication();
								tv.setTypeface(MyApp.klavika_bold);
								((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getNome());
								return view;
							}
							
							@Override
							public Categoria getItem(int position) {
								return categories.get(position);
							}
						};
						adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapterCategory);
						// The only place that re-enables the search box and spinner after
						// carregarLojas disabled them.
						activateButtons();
						ReusableLayouts.killSoftLoading(rl, progressBar);
						}
					}
					
				}
			});
		}
			
	}
	
	/**
	 * Hands the store back to the host activity as the "loja" extra with RESULT_CANCELED, then
	 * finishes it; nothing happens once the fragment is detached.
	 */
	public void selfDestruction(Loja loja){
		if(getActivity() != null){
			Intent i = new Intent();
			i.putExtra("loja", loja);
			getActivity().setResult(Activity.RESULT_CANCELED, i);
			getActivity().finish();
		
		}
	}

	public int getEscolher() {
		return escolher;
	}

	public void setEscolher(int escolher) {
		this.escolher = escolher;
	}
	
	/**
	 * Dims the search box and spinner to 25% opacity and disables them while loading.
	 */
	private void deactivateButtons(){
		searchView.setAlpha(0.25f);
		searchView.setEnabled(false);
		spinner.setAlpha(0.25f);
		spinner.setEnabled(false);
	}
	
	private void activateButtons(){
		searchView.setAlpha(1f);
		searchView.setEnabled(true);
		spinner.setAlpha(1f);
		spinner.setEnabled(true);
	}
	
	/**
	 * Keeps the first row for each accent-stripped, lower-cased first string, headers included.
	 * For example, a later header "A" is dropped after "Á" because both reduce to "a". The
	 * comparator then puts a header such as "A" before "Arte", since a prefix compares as smaller.
	 */
	public ArrayList<List<String>> treatList(ArrayList<List<String>> lista){
		ArrayList<List<String>> nova = new ArrayList<List<String>>();
		List<String> sulista = new ArrayList<String>();
		for(List<String> text : lista){
			if(!sulista.contains(Tools.removeAcentos(text.get(0)).toLowerCase()))
				nova.add(text);
			sulista.add(Tools.removeAcentos(text.get(0)).toLowerCase());
		}
		Collections.sort(nova, new Comparator<List<String>>(){
		    @Override
		    public int compare(List<String> s1, List<String> s2) {
		    	String loja1 = Tools.removeAcentos(s1.get(0));
		    	String loja2 = Tools.removeAcentos(s2.get(0));
		    	// Rows whose name starts with a non-letter, headers included, sort before rows
		    	// that start with a letter; rows of the same kind sort by text, ignoring case.
		    	if(!Character.isLetter(loja1.charAt(0))){
		    		if(!Character.isLetter(loja2.charAt(0)))
		    			return loja1.compareToIgnoreCase(loja2);
		    		else 
		    			return -1;
		    	}else if(!Character.isLetter(loja2.charAt(0)))
		    		return 1;
		    	else
		    		return loja1.compareToIgnoreCase(loja2);
		    }   
		});
		return nova;
	}
	
	/**
	 * Removes duplicates through a HashSet, which loses the input order, so the list is re-sorted
	 * by name with case-sensitive comparison before the placeholder is added.
	 */
	public ArrayList<Categoria> treatCategoria(ArrayList<Categoria> lista){
		ArrayList<Categoria> nova = new ArrayList<Categoria>();
		Set<Categoria> hashset = new HashSet<Categoria>();
		hashset.addAll(lista);
		nova.addAll(hashset);
		
		Collections.sort(nova, new Comparator<Categoria>(){
		    @Override
		    public int compare(Categoria s1, Categoria s2) {
		    	return s1.getNome().compareTo(s2.getNome());
		    }   
		});
		
		Categoria categoria = new Categoria();
		categoria.setNome("CATEGORIAS");
		categoria.setCodigo("-1");
		nova.add(0, categoria);
		
		return nova;
	}
	
	/**
	 * Walks the stores in their stored order and opens a new header whenever the accent-stripped
	 * first letter differs, ignoring case, from the previous one. For example, "Ábaco" then "Arte"
	 * gives ["Á","HEADER"], ["Ábaco",cat], ["Arte",cat]. The header keeps the unstripped first
	 * character.
	 */
	private ArrayList<List<String>> getListaServicos(){
		 ArrayList<List<String>> adapterList = new ArrayList<List<String>>();

		 String letra = "";
		 for(Loja loja : Constants.todasDeServicos){
			 List<String> nomeLoja = new ArrayList<String>(); 
			 String nomeLojaItem = loja.getNome();
			 String codigocategoriaLoja = "";
			 // flagPreferencial is a 1-based index into the first segment group: "2" selects index
			 // 1. A store with no segments, or a non-numeric or out-of-range flag, gets the category "".
			 if(loja.getArrayListSeguimentos().size() > 0)
				 try {
					 codigocategoriaLoja = loja.getArrayListSeguimentos().get(0).getArrayListSegmento().get(Integer.parseInt(loja.getArrayListSeguimentos().get(0).getFlagPreferencial())-1).getNome();
				 } catch (NumberFormatException | IndexOutOfBoundsException ex) {
					 ex.printStackTrace();
				 }
			 
			 if(Tools.removeAcentos(loja.getNome().substring(0, 1)).equalsIgnoreCase(letra)){
				 nomeLoja.add(nomeLojaItem);
				 nomeLoja.add(codigocategoriaLoja);
				 adapterList.add(nomeLoja);
			 }else{
				 nomeLoja.add(nomeLojaItem.substring(0, 1));
				 nomeLoja.add("HEADER");
				 adapterList.add(nomeLoja);
				 List<String> nomeLojaItemList = new ArrayList<String>(); 
				 nomeLojaItemList.add(nomeLojaItem);
				 nomeLojaItemList.add(codigocategoriaLoja);
				 adapterList.add(nomeLojaItemList);
				 letra = Tools.removeAcentos(loja.getNome().substring(0, 1));
			 }
		 }
	    return adapterList;
	}
	
	private ArrayList<Categoria> getServicosCategories(){
        ArrayList<Categoria> categories = new ArrayList<Categoria>();
        
        // Converts the Object[] from toArray into a Loja[]; an element that is not a Loja would
        // throw ArrayStoreException.
        Loja[] array = Arrays.copyOf(Constants.todasDeServicos.toArray(), Constants.todasDeServicos.toArray().length, Loja[].class);
        for(Loja loja : array){
        	List<Segmento> segmentos = loja.getArrayListSeguimentos();
        	if(!segmentos.isEmpty()){
        		try {
        			int index = Integer.parseInt(segmentos.get(0).getFlagPreferencial()) - 1;
        			Categoria categoria = segmentos.get(0).getArrayListSegmento().get(index);
        			// Duplicate check relies on Categoria's equals.
        			if(!categories.contains(categoria))
        				categories.add(categoria);
        		} catch (NumberFormatException | IndexOutOfBoundsException ex) {
        			ex.printStackTrace();
        		}
        	}
        }
        
        return  categories;
    }

	/**
	 * For example, [["A","HEADER"],["Arte","Moda"],["3M","X"]] becomes
	 * [["A","HEADER"],["Arte","Moda"],["#","HEADER"],["3M","X"]]. A "#" header is added when
	 * Tools.isNumeric accepts the first character and the previous group was not "#".
	 */
	private  ArrayList<List<String>> getAdapterFriendly(ArrayList<List<String>> list){
		String letra = "";
		ArrayList<List<String>> adapterList = new ArrayList<List<String>>();
		
		
		for(List<String> lojaString : list){
			// Drops every row whose first string is a single character, which removes the old
			// headers and also any one-character name.
			if(lojaString.get(0).length() == 1)
				continue;
			if(Tools.removeAcentos(lojaString.get(0).substring(0, 1)).equalsIgnoreCase(letra)){
				 adapterList.add(lojaString);
			 }else{
				 if(Tools.isNumeric(lojaString.get(0).substring(0, 1))){
					 if(!letra.equalsIgnoreCase("#") && !lojaString.get(1).equals("HEADER")){
						 adapterList.add(Arrays.asList("#", "HEADER"));
					 }
					 adapterList.add(lojaString);
					 letra = "#";
				 }else{
					 adapterList.add(Arrays.asList(Tools.removeAcentos(lojaString.get(0).substring(0, 1)), "HEADER"));
					 adapterList.add(lojaString);
					 letra = Tools.removeAcentos(lojaString.get(0).substring(0, 1));
				 }
			 }
			
		}
		return adapterList;
	}
	
	//Metodo utilizado para deixar a caixa de busca expandida ao iniciar o fragment
	private void initializeSearch(View view){
		// Opens the search box expanded and shows "BUSCAR" in gray as a placeholder.
		// onQueryTextChange ignores that text, and onFocusChange swaps it with an empty query.
		SearchManager searchManager2 = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) view.findViewById(R.id.lojaList_searchView);
		searchView.setSearchableInfo(searchManager2.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(ServiceFragment.this);
        
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        theTextArea.setText("BUSCAR");
        theTextArea.setTextColor(Color.GRAY);
        searchView.clearFocus();
        searchView.setFocusableInTouchMode(true);
        // Zero width with weight 1 makes the search box take the remaining row width; the margins
        // are in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        lp.setMargins(15, 10, 15, 10);
        searchView.setLayoutParams(lp);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returns true even when nothing is loaded, so the submit counts as handled.
		if(fullList == null || fullList.isEmpty())return true;
		searchContent(query);
		searchView.clearFocus();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty query reaches searchContent and matches every row, since every string contains
		// "".
		if(fullList == null || fullList.isEmpty() || "BUSCAR".equals(newText))return false;
		if(newText == null || newText.trim().isEmpty()){
			searchContent(newText);
		}else
			searchContent(newText);
		
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		SearchView sv = ((SearchView)v);
		
		if(!hasFocus && sv.getQuery().toString().equals("")){
			sv.setQuery("BUSCAR", false);
		}else if(hasFocus && sv.getQuery().toString().equalsIgnoreCase("BUSCAR")){
			// Submitting the empty query runs onQueryTextSubmit, which shows all rows once
			// fullList is loaded.
			sv.setQuery("", true);
		}else if(!hasFocus && sv.getQuery().equals("")){
			
		}else{
			
		}
	}
}
