/*
 * Shows the gastronomy stores as a sectioned, searchable list with a category spinner.
 * onCreateView builds the views and calls initializeStores, which either starts a LojasAsyncTask
 * with this fragment or, when offline, shows a retry prompt. updateUi waits for
 * Constants.terminouLojas, turns Constants.todasDeGastronomia into [name, category] rows with
 * letter headers, and installs the list and category adapters. fullList keeps the complete sorted
 * list; searchContent and searchCategory filter it, rebuild headers with getAdapterFriendly,
 * dedupe and sort with treatList, and push the result into the shared adapter. selfDestruction
 * hands a chosen store back to the host activity as its result.
 */
package com.renmeren.shoppings.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.renmeren.shoppings.adapter.FastListviewFoodAdapter;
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

/**
 * Acts as its own listener for spinner selection, search text and search focus, so these callbacks
 * work on the fields set in onCreateView and updateUi.
 */
public class FoodFragment extends CustomFragment implements AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener {

    /**
     * These views belong to this instance and are set in onCreateView.
     */
    private RelativeLayout rl;
    private ProgressBar progressBar;
    /**
     * Created in updateUi; the search and category callbacks reach it only after fullList is set,
     * and both are assigned in the same UI-thread step.
     */
    private FastListviewFoodAdapter adapter;
    private FastSearchListView listView;
    private SearchView searchView;
    private static Tracker mTracker;
    private Spinner spinner;
    private ArrayAdapter<Categoria> adapterCategory;
    private LinearLayout mSearchers;
    /**
     * Spinner positions index this list directly; entry 0 is the synthetic "all" category with
     * code "-1" added by treatCategoria.
     */
    private ArrayList<Categoria> categories;
    /**
     * Rows are two-element lists: [store name, category name] for stores, or [first letter,
     * "HEADER"] for section headers; stores is what is currently shown.
     */
    private ArrayList<List<String>> stores;
    /**
     * The unfiltered, sorted list built once in updateUi; searches always start from it rather
     * than from the current view.
     */
    private ArrayList<List<String>> fullList;
    private int escolher = 0;
    /**
     * Lets the first selection of the "all" entry pass without touching the list, since the
     * spinner reports its initial position once its adapter is set; later picks of that entry
     * restore fullList.
     */
    private boolean primeiraVez = true;
    private String TAG = "GASTRONOMIA";
    private View v;

    public static FoodFragment newInstance() {
        FoodFragment fragment = new FoodFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initializeStores looks up its views in it again, including when
        // a retry runs it later.
        v = inflater.inflate(R.layout.fragment_stores, container, false);
        listView = (FastSearchListView) v.findViewById(R.id.listView);
        spinner = (Spinner)v.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        mSearchers = (LinearLayout) v.findViewById(R.id.spinnerLLayout);
        addToolbar(v, R.id.linearLayout, TAG, true, false);
        rl = (RelativeLayout) v.findViewById(R.id.lojaRelative);
        // The indicator is created and removed straight away; initializeStores then shows its own,
        // which updateUi or the offline branch removes.
        progressBar = ReusableLayouts.softLoading(rl, getActivity().getApplicationContext(), false);
        ReusableLayouts.killSoftLoading(rl, progressBar);

        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) v.findViewById(R.id.lojaList_searchView);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        // The placeholder is real text, not a hint; onQueryTextChange ignores "BUSCAR", and
        // clearFocus leaves the field unfocused so the placeholder stays until the user taps it.
        searchAutoComplete.setText("BUSCAR");
        searchAutoComplete.setTextColor(Color.GRAY);
        searchView.clearFocus();
        searchView.setFocusableInTouchMode(true);

        initializeStores();

        // mTracker is static, so every instance writes the same field; sendScreenName below relies
        // on it being set here first.
        mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
        sendScreenName();

        return v;
    }

    private void sendScreenName() {
        Log.i("FoodFragment", "Setting screen name: " + Constants.foodActivity);
        mTracker.setScreenName(Constants.foodActivity);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Shows a loading indicator, then either starts the store download or, when offline, replaces
     * the indicator with a connection error prompt whose retry action runs this method again.
     */
    private void initializeStores() {
        rl = (RelativeLayout) v.findViewById(R.id.lojaRelative);
        progressBar = ReusableLayouts.softLoading(rl, getActivity(), false);
        if (((MyApp)getActivity().getApplication()).isOnline()) {
            // The task is given this fragment; nothing here waits for it, so the list stays empty
            // until updateUi fills it.
            LojasAsyncTask lojasAsyncTask = new LojasAsyncTask(getActivity(), this);
            lojasAsyncTask.execute();
        }
        else {
            ReusableLayouts.killSoftLoading(rl, progressBar);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    initializeStores();
                }
            };

            // The runnable is the retry action; the "connection" string is passed to errorPrompt
            // as given.
            ReusableLayouts.errorPrompt(rl, runnable, getActivity(), "connection");
        }
    }

    /**
     * Keeps rows whose first element contains the query, both stripped of accents and lower-cased,
     * so "cafe" matches "Café Brasil". Header rows take part in matching too, but
     * getAdapterFriendly then drops every one-character entry and builds new headers. An empty
     * query is contained in every name, so the whole list comes back.
     */
    public void searchContent(String busca) {
        ArrayList<List<String>> lojaAux = new ArrayList<>();
        for (List<String> loja : fullList) {
            if (Tools.removeAcentos(loja.get(0)).toLowerCase().contains(Tools.removeAcentos(busca).toLowerCase())) {
                lojaAux.add(loja);
            }
        }
        stores = getAdapterFriendly(lojaAux);
        // Headers must exist before sorting: treatList orders a single letter such as "C" before
        // longer names starting with it, so each header lands above its stores.
        stores = treatList(stores);
        adapter.setItemList(stores);
        adapter.notifyDataSetChanged();

    }

    /**
     * Compares the row's second element exactly with the category name; header rows carry "HEADER"
     * there and never match. Code "-1" marks the "all" entry.
     */
    public void searchCategory(Categoria category) {
        if (!category.getCodigo().equalsIgnoreCase("-1")) {
            ArrayList<List<String>> lojasTemp = new ArrayList<>();
            for (List<String> l : fullList) {
                if (l.get(1).equals(category.getNome())) {
                    lojasTemp.add(l);
                }
            }
            lojasTemp = getAdapterFriendly(lojasTemp);
            lojasTemp = treatList(lojasTemp);
            adapter.setItemList(lojasTemp);
            adapter.notifyDataSetChanged();
        }
        else {
            if (primeiraVez) {
                primeiraVez = false;
            }
            else {
                // fullList already has headers and sorting from updateUi, so it is shown as is;
                // stores and fullList then share one list object.
                stores = fullList;
                adapter.setItemList(stores);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Selections before updateUi has filled fullList are ignored; position i matches
        // categories because the spinner adapter serves that same list.
        if (fullList != null) {
            Categoria category = categories.get(i);
            searchCategory(category);
        }
    }

    // Waits until the food stores are loaded, then fills the list and the category spinner
    public void updateUi() {
        // Blocks the calling thread, polling every 500 ms, until the store fetch has ended; the
        // gastronomy list may then be empty.
        while (!Constants.terminouLojas) {
            try {
                Thread.sleep(500);
            }
            catch(InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // The fragment may have been detached during the wait; the view and adapter work then runs
        // on the main thread, as Android requires.
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stores = new ArrayList<>();
                    Loja[] lojas = Arrays.copyOf(Constants.todasDeGastronomia.toArray(), Constants.todasDeGastronomia.toArray().length, Loja[].class);
                    stores = getListaLoja(lojas);
                    // getListaLoja emits a new header whenever the first letter changes, so
                    // unordered input can give repeated headers; treatList drops repeats by name
                    // and sorts the rest.
                    stores = treatList(stores);
                    fullList = stores;
                    adapter = new FastListviewFoodAdapter(stores, getActivity(), FoodFragment.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    categories = new ArrayList<>();
                    // Categories come from the same preferred segment getListaLoja puts in each
                    // row, so spinner names match row values in searchCategory.
                    categories = getCategories();
                    categories = treatCategoria(categories);

                    // Every row, closed or in the dropdown, gets the app font and the category
                    // name taken from getItem.
                    adapterCategory = new ArrayAdapter<Categoria>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categories) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);
                            TextView savoy_std =(TextView) v.findViewById(android.R.id.text1);
                            MyApp app = ((MyApp)getActivity().getApplication());
                            savoy_std.setTypeface(MyApp.klavika_bold);
                            ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getNome());
                            return v;
                        }

                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = super.getDropDownView(position, convertView, parent);
                            TextView savoy_std =(TextView) v.findViewById(android.R.id.text1);
                            MyApp app = ((MyApp)getActivity().getApplication());
                            savoy_std.setTypeface(MyApp.klavika_bold);
                            ((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getNome());

                            return v;
                        }

                        @Override
                        public Categoria getItem(int position) {
                            // Reads the field rather than the constructor's list; both are the
                            // same object here, so getCount and getItem agree.
                            return categories.get(position);
                        }
                    };

                    adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinner.setAdapter(adapterCategory);
                    ReusableLayouts.killSoftLoading(rl, progressBar);
                    // Restores full opacity and normal touch handling on the search bar and
                    // spinner once the lists are in place.
                    activateButtons();
                }
            });
    }



    // Drops entries whose names repeat (ignoring accents and case) and sorts the rest
    public ArrayList<List<String>> treatList(ArrayList<List<String>> lojaAux) {
        ArrayList<List<String>> newList = new ArrayList<>();
        List<String> jaPassouDesses = new ArrayList<>();
        // Each name is recorded even when its row is dropped, and the check uses the accent-free
        // lower-cased form, so "Café" after "cafe" is dropped and the first occurrence wins.
        for (List<String> s : lojaAux) {
            if (!jaPassouDesses.contains(Tools.removeAcentos(s.get(0)).toLowerCase()))
                newList.add(s);
            jaPassouDesses.add(Tools.removeAcentos(s.get(0)).toLowerCase());
        }
        // Example order: "#", "1900", "A", "Açaí Mix": both non-letter rows come first, "#" before
        // "1" by character value, and "A" precedes "Acai Mix" because a prefix sorts first.
        Collections.sort(newList, new Comparator<List<String>>() {
            @Override
            public int compare(List<String> stringList, List<String> stringList2) {
                // A name that does not start with a letter, such as "#" or a digit, sorts before
                // every row that starts with a letter; rows of the same kind sort by name, ignoring
                // case, so a header comes before its stores. An empty name makes charAt throw.
                String nome1 = Tools.removeAcentos(stringList.get(0));
                String nome2 = Tools.removeAcentos(stringList2.get(0));
                boolean letra1 = Character.isLetter(nome1.charAt(0));
                boolean letra2 = Character.isLetter(nome2.charAt(0));
                if (letra1 != letra2)
                    return letra1 ? 1 : -1;
                return nome1.compareToIgnoreCase(nome2);
            }
        });
        return newList;
    }

    /**
     * Returns the store to the activity that started this one, under the extra "loja" with result
     * code 0, then closes it; nothing happens when the fragment is detached.
     */
    public void selfDestruction(Loja store) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("loja", store);
            getActivity().setResult(0, intent);
            getActivity().finish();
        }
    }

    public int getEscolher() {
        return escolher;
    }

    public void setEscolher(int escolher) {
        this.escolher = escolher;
    }

    // Removes duplicate categories, sorts them by name and puts the "all" entry first
    public ArrayList<Categoria> treatCategoria(ArrayList<Categoria> lojaAux) {
        ArrayList<Categoria> newList = new ArrayList<>();
        // The set drops duplicates by Categoria's equals and hashCode; its iteration order doesn't
        // matter because the list is sorted right after.
        Set<Categoria> auxSet = new HashSet<>();
        auxSet.addAll(lojaAux);
        newList.addAll(auxSet);
        Collections.sort(newList, new Comparator<Categoria>() {
            @Override
            public int compare(Categoria loja1, Categoria loja2) {
                // Plain compareTo, so case matters and uppercase names sort before lowercase ones.
                return loja1.getNome().compareTo(loja2.getNome());
            }
        });
        Categoria todos = new Categoria();todos.setNome("CATEGORIAS");todos.setCodigo("-1");
        // Inserted after sorting so the "all" entry always sits at index 0, the spinner's initial
        // position; searchCategory reads code "-1" as show everything.
        newList.add(0,todos);
        return newList;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Ignored until stores are loaded; returning true marks the query as handled, so
        // SearchView does not run its default search action.
        if (fullList!= null && !fullList.isEmpty()) {
            searchContent(query);
            searchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Skipping "BUSCAR" keeps the restored placeholder from filtering the list by that word;
        // an empty query still runs searchContent and so brings back every row.
        if (fullList!= null && !fullList.isEmpty() && !"BUSCAR".equals(newText)) {
            if (newText == null || newText.trim().isEmpty()) {
                searchContent(newText);
                return false;
            }
            searchContent(newText);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        SearchView sv = (SearchView) view;
        if (b == false && sv.getQuery().toString().equals("")) {
            // The "BUSCAR" placeholder is the query text itself, not a hint, and is put back when
            // focus leaves an empty field; onQueryTextChange leaves the list as it is for it.
            sv.setQuery("BUSCAR", false);
        } else if (b == true && sv.getQuery().toString().equalsIgnoreCase("BUSCAR")) {
            // Gaining focus over the placeholder empties the field; the text change reaches
            // onQueryTextChange with an empty string, which shows the whole list once loaded.
            sv.setQuery("", true);
        } else if (b == false) {
            sv.getQuery().equals("");
        }
    }

    // Builds [name, category] rows with a header row before each new initial letter
    private ArrayList<List<String>> getListaLoja(Loja[] lojas) {
        ArrayList<List<String>> lojaAux = new ArrayList<>();
        String jaPassou = "";
        for (Loja l : lojas) {
            String nome = l.getNome();
            String index = "";
            if (l.getArrayListSeguimentos().size() > 0)
                try {
                    // The category is the entry at the 1-based flagPreferencial in the first
                    // segment group, so flag "2" picks index 1; a non-numeric or out-of-range flag
                    // leaves the category empty and the row is still added.
                    index = l.getArrayListSeguimentos().get(0).getArrayListSegmento().get(Integer.parseInt(l.getArrayListSeguimentos().get(0).getFlagPreferencial()) - 1).getNome();
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }

            // The comparison uses the accent-free first character while the header keeps the raw
            // one, so "Ébano" after "Eva" joins the "E" section; an empty name makes substring
            // throw.
            if (Tools.removeAcentos(l.getNome().substring(0,1)).equalsIgnoreCase(jaPassou)) {
                lojaAux.add(Arrays.asList(nome, index));
            }
            else {
                lojaAux.add(Arrays.asList(l.getNome().substring(0,1), "HEADER"));
                lojaAux.add(Arrays.asList(nome, index));
                jaPassou = Tools.removeAcentos(l.getNome().substring(0,1));
            }
        }
        return lojaAux;
    }

    // Rebuilds the section headers for a filtered list; names starting with a digit go under "#"
    private ArrayList<List<String>> getAdapterFriendly(ArrayList<List<String>> lojaAux) {
        ArrayList<List<String>> newList = new ArrayList<>();
        String jaPassou = "";
        for (List<String> loja : lojaAux) {

            // One-character entries are taken as header rows and skipped, since headers are
            // rebuilt below; a store whose name is a single character is skipped as well.
            if (loja.get(0).length() == 1) {
                continue;
            }
            if (Tools.removeAcentos(loja.get(0).substring(0,1)).equalsIgnoreCase(jaPassou))
                newList.add(loja);
            else {
                if (Tools.isNumeric(loja.get(0).substring(0,1))) {
                    // All digit names share one "#" header: jaPassou stays "#", so "1900" then
                    // "24h" add a single header.
                    if (!jaPassou.equalsIgnoreCase("#")) {
                        newList.add(Arrays.asList("#", "HEADER"));
                    }
                    newList.add(loja);
                    jaPassou = "#";
                }
                else {
                    // Here the header is the accent-free letter, so "Ébano" gets header "E".
                    newList.add(Arrays.asList(Tools.removeAcentos(loja.get(0).substring(0,1)), "HEADER"));
                    newList.add(loja);
                    jaPassou = Tools.removeAcentos(loja.get(0).substring(0,1));
                }
            }

        }
        return newList;
    }

    private ArrayList<Categoria> getCategories() {
        ArrayList<Categoria> lista = new ArrayList<>();
        Loja[] lojas = Arrays.copyOf(Constants.todasDeGastronomia.toArray(), Constants.todasDeGastronomia.toArray().length, Loja[].class);
        for (Loja l : lojas) {
            List<Segmento> seguimento = l.getArrayListSeguimentos();
            if (!seguimento.isEmpty()) {
                Segmento s = seguimento.get(0);
                // Duplicates are detected only as far as Categoria's equals treats them as equal;
                // stores with no segments, or a non-numeric or out-of-range flag, contribute no
                // category.
                try {
                    int index = Integer.parseInt(s.getFlagPreferencial()) - 1;
                    if (!lista.contains(s.getArrayListSegmento().get(index))) {
                        lista.add(s.getArrayListSegmento().get(index));
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return lista;
    }

    private void deactivateButtons() {
        searchView.setAlpha(0.25f);
        spinner.setAlpha(0.25f);
        mSearchers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * The touch listener returns false, so touches on the search container go on to normal
     * handling.
     */
    private void activateButtons() {
        searchView.setAlpha(1.0f);
        spinner.setAlpha(1.0f);
        mSearchers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
    }
}
