package com.renmeren.shoppings.fragment;

import android.app.Activity;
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
import com.renmeren.shoppings.adapter.FastListviewAdapter;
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
 * Lists the mall's stores with an A–Z index and filters them by name or category. Each row is a
 * two-item list: [name, category] for a store, or [letter, "HEADER"] for an index header.
 */
public class StoresFragment extends CustomFragment implements AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener {
    /*Ui Elements*/
    /*Lista de Lojas*/
    private FastSearchListView listView;
    /*Spinner de categorias*/
    private Spinner spinner;
    /*Search view para realizar busca*/
    SearchView searchView;

    /*Adapters*/
    /*Adapter fast listview*/
    private FastListviewAdapter adapter;
    /*Adapter para o spinner de categorias*/
    private ArrayAdapter<Categoria> adapterCategory;

    /*Utils*/
    private View v;
    /*Tracker*/
    private static Tracker mTracker;
    /*TAG usado para o Logcat*/
    private String TAG = "LOJAS";

    /*Linearlayout dos buttons de pesquisar e filtrar*/
    private LinearLayout mSearchers;
    /*RelativeLayout utilizado para montar a animação de tela de loading*/
    private RelativeLayout rl;
    /*ProgressBar usada na animação de loading*/
    private ProgressBar progressBar;
    /*Listas*/
    /*ArrayLists das lojas*/
    private ArrayList<List<String>> stores;
    /**
     * Holds the deduplicated, sorted list from the last load. It stays null until updateUi runs,
     * and both the search and the category filter do nothing while it is null or empty.
     */
    private ArrayList<List<String>> fullList;
    /*Lista de Categorias que é populada pelo Spinner*/
    private ArrayList<Categoria> categories;
    /*Indica que filtro deve ser escolhido*/
    private int escolher = 0;
    /*Define se está sendo escolhido primeira vez, loja ou categoria*/
    private boolean primeiraVez = true;
    /*Indica a activity instanciada*/
    private Activity mContext = null;
    private String previousSearch = "";

    public static StoresFragment newInstance() {
        return new StoresFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*Seta a view que foi inflada no Layout do fragment_stores*/
        v = inflater.inflate(R.layout.fragment_stores, container, false);
        /*Seta o listView que veio da Layout para atualizá-lo*/
        listView = v.findViewById(R.id.listView);
        /*Spinner (Lojas/Categorias)*/
        spinner = v.findViewById(R.id.spinner);
        /*Onde reside utilidades de filtros*/
        mSearchers = v.findViewById(R.id.spinnerLLayout);
        /*Barra superior*/
        addToolbar(v, R.id.linearLayout, "LOJAS", true, false);


        // inicia a animação de loading
        stores = new ArrayList<>();
        rl = v.findViewById(R.id.lojaRelative);
        progressBar = ReusableLayouts.softLoading(rl, getActivity(), false);
        adapter = new FastListviewAdapter(stores, getActivity(), this);

        //Define adapter para ListView
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        adapter.notifyDataSetChanged();
        /*Popula o spinner com as categorias*/
        if (categories == null || categories.isEmpty()) {
            // At first creation Constants.todasAsLojas may still be empty, leaving only the
            // "CATEGORIAS" placeholder. updateUi builds the real list later.
            categories = getCategories();
            categories = treatCategoria(categories);

            adapterCategory = new ArrayAdapter<Categoria>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categories) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View convertedView = super.getView(position, convertView, parent);
                    TextView txt = convertedView.findViewById(android.R.id.text1);
                    MyApp myTeam = (MyApp) getActivity().getApplication();
                    txt.setTypeface(MyApp.klavika_bold);
                    TextView tv = convertedView.findViewById(android.R.id.text1);
                    // Uses getNome() explicitly; ArrayAdapter would otherwise show
                    // Categoria.toString().
                    tv.setText(getItem(position).getNome());

                    return convertedView;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View convertedView = super.getDropDownView(position, convertView, parent);
                    TextView txt = convertedView.findViewById(android.R.id.text1);
                    MyApp myTeam = (MyApp) getActivity().getApplication();
                    txt.setTypeface(MyApp.klavika_bold);
                    TextView tv = convertedView.findViewById(android.R.id.text1);
                    tv.setText(getItem(position).getNome());

                    return convertedView;
                }

                @Override
                public Categoria getItem(int position) {
                    // Reads the categories field rather than the list given to the constructor, so
                    // items come from whatever list the field currently holds.
                    return categories.get(position);
                }

            };
            //Define o layout options


            adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //Define adapter para Spinner
            spinner.setAdapter(adapterCategory);
            // onItemSelected ignores selections until fullList exists, so a selection reported
            // before the stores load changes nothing.
            spinner.setOnItemSelectedListener(this);
        }

        initializeSearch(v);
        /*Disable searchers*/
        deactivateButtons();
        // stores was just reset to empty, so every new view asks for the stores again when online.
        initializeStores();
        /*Analytics*/
        mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
        sendScreenName();

        return v;
    }

    /*Inicializar Analytics*/
    private void sendScreenName() {
        String name = Constants.storesActivity;
        Log.i("StoresFragment", "Setting screen name: " + name);
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void initializeStores() {
        if (stores.isEmpty()) {
            if (((MyApp) getActivity().getApplication()).isOnline()) {
                new LojasAsyncTask(getActivity(), this).execute();
            } else {
                ReusableLayouts.killSoftLoading(rl, progressBar);
                // The retry re-enters initializeStores, so connectivity is checked again before
                // the task is started.
                Runnable throwable = new Runnable() {
                    @Override
                    public void run() {
                        initializeStores();
                    }
                };
                ReusableLayouts.errorPrompt(rl, throwable, getActivity(), "connection");
            }
        }
    }

    /*Inicializar SearchView*/
    private void initializeSearch(View v) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = v.findViewById(R.id.lojaList_searchView);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        SearchView.SearchAutoComplete textView = searchView.findViewById(R.id.search_src_text);

        // "BUSCAR" is real query text, not a hint. fullList is still null here, so the change
        // callback this triggers returns false without filtering. onFocusChange swaps it out on
        // focus.
        textView.setText("BUSCAR");
        textView.setTextColor(Color.GRAY);
        // Drops focus so the placeholder stays visible until the user taps the field.
        searchView.clearFocus();
        searchView.setFocusableInTouchMode(true);
    }

    /*Método para procurar itens baseado na String de pesquisa*/
    /*Entrada:
     * String procurar => é a String vinda do SearchView*/
    public void searchContent(String procurar) {
        // Matches a substring of the store name, ignoring accents and case. For example, "cafe"
        // matches "Café Brasil". An empty query matches every name because contains("") is true.
        // Headers in fullList can match too, but getAdapterFriendly drops them and rebuilds the
        // headers from the matches.
        ArrayList<List<String>> temp = new ArrayList<>();
        String localItem = "";
        if (fullList != null && !fullList.isEmpty()) {
            for (List<String> loja : fullList) {
                localItem = Tools.removeAcentos(loja.get(0));
                // Pega o item e checa se está contido na string de pesquisa

                if (localItem.toLowerCase().contains(Tools.removeAcentos(procurar).toLowerCase())) {
                    // Caso sim, add no novo ArrayList
                    temp.add(loja);
                }
            }
            // From here stores holds the filtered list; fullList keeps the unfiltered one.
            stores = getAdapterFriendly(temp);
            stores = treatList(stores);
            // Retorna o adapter com o novo ArrayList
            adapter.setItemList(stores);
            // Atualiza o adapter
            adapter.notifyDataSetChanged();
        }

    }

    /*Método para procurar itens baseado numa categoria escolhida*/
    /*Entrada:
     * Categoria categoria => categoria escolhida (Objeto)*/
    public void searchCategory(Categoria categoria) {
        // Code "-1" is the placeholder added by treatCategoria and means "no category filter".
        if (!categoria.getCodigo().equalsIgnoreCase("-1")) {
            ArrayList<List<String>> listLoja = new ArrayList<>();

            for (List<String> loja : fullList) {
                // The comparison is exact and case-sensitive against the category name from
                // getListaLoja. Header rows carry "HEADER" in that slot, so they never match a
                // real category.
                if (loja.get(1).equals(categoria.getNome())) {
                    listLoja.add(loja);
                }
            }
            listLoja = getAdapterFriendly(listLoja);
            listLoja = treatList(listLoja);

            adapter.setItemList(listLoja);
            adapter.notifyDataSetChanged();

        } else {
            // The first placeholder selection after the stores load is skipped and the list is
            // left as it is. Any later one restores the full list.
            if (primeiraVez) {
                primeiraVez = false;
            } else {
                // Points at fullList itself, so later changes to stores also change fullList.
                stores = fullList;
                adapter.setItemList(stores);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /*Extensão da interface setOnItemSelectedListener
     * Responsável por receber um clique no item do spinner*/
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        /*Verifica se a Lista eh vazia*/
        if (fullList != null) {
            /*Faz a busca utilizando o conteudo da linha clicada no Spinner*/
            searchCategory(categories.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /*Atualiza o listview e o spinner com as lojas baixadas*/
    public void updateUi() {
        /*Espera até que as lojas sejam carregadas*/
        while (!Constants.terminouLojas) {
            // Polls every 500 ms until the store fetch has ended, with no timeout.
            // This blocks the calling thread, so updateUi must not be called on the UI thread
            // before the fetch has ended (LojasAsyncTask waits for it first).
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A detached fragment has no activity, so the update is simply dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && listView != null && spinner != null) {
                        stores = new ArrayList<>();
                        // Copies into a Loja[]. An element that is not a Loja makes Arrays.copyOf
                        // throw ArrayStoreException.
                        Loja[] lojas = Arrays.copyOf(Constants.todasAsLojas.toArray(), Constants.todasAsLojas.toArray().length, Loja[].class);

                        /*Pega a lista das lojas*/
                        stores = getListaLoja(lojas);

                        /*Corrige a lista*/
                        stores = treatList(stores);
                        // fullList and stores reference the same list after a load.
                        fullList = stores;

                        /*Insere no adapter e atualiza o adapter*/
                        adapter = new FastListviewAdapter(stores, getActivity(), StoresFragment.this);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        for (Loja l : lojas) {
                            if (l.arrayListLucs.size() != 0) {
                                int pisoNumber = l.getPisoNumber(getContext());
                                // Only logs stores whose floor index falls outside floors_titles.
                                // Nothing is filtered out here.
                                if (pisoNumber >= 0 && pisoNumber < getContext().getResources().getStringArray(R.array.floors_titles).length) {
                                    Log.d("Loja", l.getNome() + " Piso: " + pisoNumber);
                                } else {
                                    Log.e("Loja:", l.getNome() + " LUC: " + l.getArrayListLucs().get(0).getNome() + " Piso: " + pisoNumber);
                                }
                            }
                        }

                        /*Pega as categorias*/
                        categories = getCategories();

                        /*Corrige a lista*/
                        categories = treatCategoria(categories);

                        // A new adapter replaces the one built in onCreateView, because categories
                        // can only be derived once the stores exist.
                        adapterCategory = new ArrayAdapter<Categoria>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categories) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                View convertedView = super.getView(position, convertView, parent);
                                TextView txt = convertedView.findViewById(android.R.id.text1);
                                MyApp myTeam = (MyApp) getActivity().getApplication();
                                txt.setTypeface(MyApp.klavika_bold);
                                TextView tv = convertedView.findViewById(android.R.id.text1);
                                tv.setText(getItem(position).getNome());

                                return convertedView;
                            }

                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                                View convertedView = super.getDropDownView(position, convertView, parent);
                                TextView txt = convertedView.findViewById(android.R.id.text1);
                                MyApp myTeam = (MyApp) getActivity().getApplication();
                                txt.setTypeface(MyApp.klavika_bold);
                                TextView tv = convertedView.findViewById(android.R.id.text1);
                                tv.setText(getItem(position).getNome());

                                return convertedView;
                            }

                            @Override
                            public Categoria getItem(int position) {
                                return categories.get(position);
                            }

                        };
                        adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        /*Define o adapter para o Spinner*/
                        spinner.setAdapter(adapterCategory);

                        /*Retira a tela de loading*/
                        ReusableLayouts.killSoftLoading(rl, progressBar);
                        // Search and the spinner stay dimmed and blocked until this point, so
                        // filtering never runs against an unloaded list.
                        activateButtons();
                    }
                }
            });
        }
    }

    /*Método para corrigir a lista*/
    /*Entrada:
     ArrayList<List<String> listaLoja => Recebe a lista de lojas ou categorias na formatação errada*/
    /*Saida:
     * Retorna a lista corrigida*/
    public ArrayList<List<String>> treatList(ArrayList<List<String>> listaLoja) {
        // Duplicates are detected by first item with accents removed and lower-cased, and only the
        // first one is kept. Headers dedupe the same way: "É" and "E" both become key "e", so only
        // one header survives. A store named with a single letter collides with that letter's
        // header.
        ArrayList<List<String>> temp = new ArrayList<>();
        List<String> localLetter = new ArrayList<>();
        /*Verifica caso haja uma chave duplicata e remove a para não causar problema nos índices do adapter*/
        for (List<String> item : listaLoja) {
            if (!localLetter.contains(Tools.removeAcentos(item.get(0)).toLowerCase())) {
                temp.add(item);
            }
            /*Insere todas as chaves em uma lista para o adapter procurar*/
            localLetter.add(Tools.removeAcentos(item.get(0)).toLowerCase());
        }

        /*Ordena a lista em ordem alfabética*/
        Collections.sort(temp, new Comparator<List<String>>() {
            public int compare(List<String> list1, List<String> list2) {
                String lista1 = Tools.removeAcentos(list1.get(0));
                String lista2 = Tools.removeAcentos(list2.get(0));

                // The comparison ignores case, so "A" < "adidas" < "Zara". A header sorts before
                // its stores because its letter is a prefix of their names. Names starting with a
                // digit sort before names starting with a letter.
                return lista1.compareToIgnoreCase(lista2);
            }
        });

        /*Retorna a lista tratada*/
        return temp;
    }

    /*Método para corrigir a lista de categorias*/
    /*Entrada:
     * Recebe a lista de Categoria(Objeto) vinda da normalização das lojas*/
    /*Saida:
     * Retorna a lista corrigida*/
    public ArrayList<Categoria> treatCategoria(ArrayList<Categoria> listaCategoria) {
        ArrayList<Categoria> temp = new ArrayList<>();

        // Cria um set para remover duplicatas
        Set<Categoria> categoriaSet = new HashSet<>();
        // Duplicates collapse only as far as Categoria's equals and hashCode allow.
        categoriaSet.addAll(listaCategoria);
        temp.addAll(categoriaSet);
        // Ordena a lista em ordem alfabética
        Collections.sort(temp, new Comparator<Categoria>() {
            @Override
            public int compare(Categoria categoria1, Categoria categoria2) {
                return categoria1.getNome().compareTo(categoria2.getNome());
            }
        });

        /*Cria o categoria que o spinner usa como opção vazia*/
        Categoria categoria = new Categoria();
        // Inserted after sorting so the placeholder is always at position 0, whatever its name. An
        // empty input yields a list with just this entry.
        categoria.setNome("CATEGORIAS");
        categoria.setCodigo("-1");

        /*Insere a opção vazia no primeiro item da lista*/
        temp.add(0, categoria);

        /*Retorna a lista já tratada*/
        return temp;
    }

    /*Autodestruição do fragment passado na bundle para a MapsFragment*/
    /*Entrada:
     * Loja selecionada*/
    public void selfDestruction(Loja loja) {
        // The result code is RESULT_CANCELED even though a store is attached under "loja". A
        // caller that only reads the extra on RESULT_OK will not see the store.
        if (getActivity() != null) {
            Intent conclude = new Intent();
            conclude.putExtra("loja", loja);
            getActivity().setResult(Activity.RESULT_CANCELED, conclude);
            getActivity().finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (fullList != null && !fullList.isEmpty()) {
            searchContent(query);
            searchView.clearFocus();
        }
        // Returning true marks the submit as handled, so SearchView does not run its default
        // search action.
        return true;
    }

    /*Método que muda o conteudo da fullList de acordo com a pesquisa*/
    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false before the stores are loaded, or for the "BUSCAR" placeholder, leaves
        // the text change unhandled.
        if (fullList == null || fullList.isEmpty() || "BUSCAR".equals(newText)) {
            return false;
        }
        // Both branches filter the same way, with the raw text. Blank text restores every store,
        // but spaces are not trimmed, so "  " only matches names containing two spaces.
        if (newText != null && (!newText.trim().isEmpty())) {
            searchContent(newText);
        } else {
            searchContent(newText);
        }
        return true;
    }

    public int getEscolher() {
        return escolher;
    }

    public void setEscolher(int escolher) {
        this.escolher = escolher;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Assumes this listener is registered only on the SearchView.
        SearchView sv = (SearchView)v;
        if(!hasFocus && sv.getQuery().toString().equals("")) {
            sv.setQuery("BUSCAR", false);
        } else if(hasFocus && sv.getQuery().toString().equalsIgnoreCase("BUSCAR")) {
            sv.setQuery("", true);
        }else if(!hasFocus){
            sv.getQuery().equals("");
        }
    }

    /**
     * Builds rows from the stores in the given order and emits a header whenever the first letter,
     * without accents and ignoring case, changes. Unsorted input produces repeated headers, which
     * treatList removes later. Stores with no LUCs are left out.
     */
    private ArrayList<List<String>> getListaLoja(Loja[] lojas) {
        ArrayList<List<String>> listaLoja = new ArrayList<>();
        String ultimaLetra = "";
        for (Loja loja : lojas) {
            if (loja != null && loja.arrayListLucs.size() != 0) {
                String nomeLoja = loja.getNome();
                String categoria = "";

                /*Pega a categoria preferencial do primeiro segmento*/
                if (loja.getArrayListSeguimentos().size() > 0)
                    try {
                        Log.d(TAG, "getFlagPreferencial: " + loja.getArrayListSeguimentos().get(0).getFlagPreferencial());
                        // The preferential flag is a 1-based index into the segment list: "2"
                        // picks the second segment. A missing, non-numeric or out-of-range flag
                        // leaves the category as "".
                        categoria = loja.getArrayListSeguimentos().get(0).getArrayListSegmento().get(Integer.parseInt(loja.getArrayListSeguimentos().get(0).getFlagPreferencial()) - 1).getNome();
                    } catch (Exception ex){
                        Log.d(TAG, loja.toString());
                    }

                /*Pega a primeira Letra*/
                String localLetter = Tools.removeAcentos(loja.getNome().substring(0, 1));

                /*Procura e insere o header da letra ao lado na Lista*/
                if (localLetter.equalsIgnoreCase(ultimaLetra)) {
                    listaLoja.add(Arrays.asList(nomeLoja, categoria));
                } else {
                    listaLoja.add(Arrays.asList(loja.getNome().substring(0, 1), "HEADER"));
                    listaLoja.add(Arrays.asList(nomeLoja, categoria));
                    ultimaLetra = Tools.removeAcentos(loja.getNome().substring(0, 1));
                }
            }
        }
        return listaLoja;
    }

    /**
     * Removes every row whose first item is one character long, which takes out existing headers,
     * then inserts new headers between consecutive rows. Rows starting with a digit share one "#"
     * header. The input is expected to be sorted already: ["Café", "Cia"] becomes ["C" header,
     * "Café", "Cia"].
     */
    private ArrayList<List<String>> getAdapterFriendly(ArrayList<List<String>> lista) {
        ArrayList<List<String>> listaAmigavel = new ArrayList<>();
        String ultimaLetra = "";
        for (List<String> loja : lista) {
            if (loja.get(0).length() == 1) {
                continue;
            }
            // Pega a primeira Letra
            String localLetra = Tools.removeAcentos(loja.get(0).substring(0, 1));

            /*Procura e insere o header da letra ao lado na Lista*/
            if (localLetra.equalsIgnoreCase(ultimaLetra)) {
                listaAmigavel.add(loja);
            } else {
                if (Tools.isNumeric(loja.get(0).substring(0, 1))) {
                    if (!ultimaLetra.equalsIgnoreCase("#")) {
                        if (!loja.get(1).equals("HEADER")) {
                            listaAmigavel.add(Arrays.asList("#", "HEADER"));
                        }
                    }
                    listaAmigavel.add(loja);
                    ultimaLetra = "#";
                } else {
                    listaAmigavel.add(Arrays.asList(Tools.removeAcentos(loja.get(0).substring(0, 1)), "HEADER"));
                    listaAmigavel.add(loja);
                    ultimaLetra = Tools.removeAcentos(loja.get(0).substring(0, 1));
                }
            }
        }
        return listaAmigavel;
    }

    private ArrayList<Categoria> getCategories() {
        ArrayList<Categoria> listaCategoria = new ArrayList<>();
        Loja[] lojas = Arrays.copyOf(Constants.todasAsLojas.toArray(), Constants.todasAsLojas.toArray().length, Loja[].class);
        Segmento segmento;

        for (Loja loja: lojas) {
            List<Segmento> segmentos = loja.getArrayListSeguimentos();
            if (!segmentos.isEmpty()) {
                segmento = segmentos.get(0);
                Log.d(TAG, "segmento: " + segmento.getFlagPreferencial());
                // As in getListaLoja, a non-numeric or out-of-range flag is skipped.
                // Stores without LUCs are still counted, so a category can appear with no listed
                // stores.
                if(segmento.getFlagPreferencial()!=null) {
                    try {
                        int position = Integer.parseInt(segmento.getFlagPreferencial()) - 1;
                        if (!listaCategoria.contains(segmento.getArrayListSegmento().get(position))) {
                            listaCategoria.add(segmento.getArrayListSegmento().get(position));
                        }
                    } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                        Log.d(TAG, loja.toString());
                    }
                }
            }
        }
        return listaCategoria;
    }

    /*Desabilitar botão desligando o serviço de Click*/
    private void deactivateButtons() {
        /*Deixa os botões semitransparentes*/
        searchView.setAlpha(0.25f);
        // The dimming is only visual. The listener below returns true, consuming touches delivered
        // to mSearchers. activateButtons swaps in one that returns false.
        spinner.setAlpha(0.25f);
        /*Bloqueia a seleção*/
        mSearchers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /*Habilitar botão reativando o serviço de Click*/
    private void activateButtons() {
        searchView.setAlpha(1f);
        spinner.setAlpha(1f);
        mSearchers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent m) {
                return false;
            }
        });
    }
}
