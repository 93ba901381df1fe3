/*
 * Shows movies from the shared Constants.arrayListCinemas cache in a grid, starting a
 * CinemaAsyncTask with this fragment when the cache is empty and showing a retry prompt when
 * offline. setUpCinema, and updateUi on the UI thread, fill displayedMovies from the cache,
 * install a new MoviesAdapter and apply the ALL mode. The all, DBOX and PRIME buttons call
 * setState, which recolours them and then edits displayedMovies in place. It removes rows that do
 * not match and uses adicionarEmOrdem to insert missing ones in cache order, notifying the adapter
 * per item.
 */
package com.renmeren.shoppings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.MoviesAdapter;
import com.renmeren.shoppings.api.CinemaAsyncTask;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoviesFragment extends Fragment implements View.OnClickListener{

    private RecyclerView gridView;
    private GridLayoutManager lLayout;
    private ArrayList<Filme> displayedMovies;
    private MoviesAdapter moviesAdapter;

    private RelativeLayout mRelativeLayout;
    private ProgressBar progressBar;

    private Context mContext;

    private LinearLayout buttonLayout;
    private int STATE = 0;
    /**
     * Mode codes passed to setState by onClick and by the loaders.
     */
    private int ALL = 0, DBOX = 1, PRIME = 2;

    private Button allMovies, dboxMovies,primeMovies;


    public static MoviesFragment newInstance() {
        MoviesFragment fragment = new MoviesFragment();
        return fragment;
    }

    public MoviesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movies, container, false);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.moviesButtonLayout);

        // Without a theater, the button bar loses its padding.
        if (!getResources().getBoolean(R.bool.has_theater))
            buttonLayout.setPadding(0,0,0,0);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.moviesButtonLayout);
        // Every filter button starts hidden; checkRooms shows them again only when the cache has
        // both DBOX and PRIME movies.
        for(int i=0; i < linearLayout.getChildCount();i++)
        {
            linearLayout.getChildAt(i).setVisibility(View.GONE);
        }
        linearLayout.requestFocus();



        gridView = (RecyclerView) rootView.findViewById(R.id.recyclerGridView);
        mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeViewMovies);

        allMovies = (Button) rootView.findViewById(R.id.moviesButtonAll);
        dboxMovies = (Button) rootView.findViewById(R.id.moviesButtonDbox);
        primeMovies = (Button) rootView.findViewById(R.id.moviesButtonPrime);

        mContext = getContext();

        allMovies.setOnClickListener(this);
        dboxMovies.setOnClickListener(this);
        primeMovies.setOnClickListener(this);




        // The loading spinner is kept so setUpCinema and updateUi can remove it once the grid has
        // data.
        progressBar = ReusableLayouts.softLoading(mRelativeLayout,mContext,false);
        displayedMovies = new ArrayList<>();


        // The grid's column count is derived from the cover width dimension.
        int numColunas = Tools.getColumnNumber(mContext,getResources().getDimension(R.dimen.capa_width));
        lLayout = new GridLayoutManager(getActivity(), numColunas);
        lLayout.setSmoothScrollbarEnabled(true);



        gridView.setNestedScrollingEnabled(false);

        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(lLayout);


        // When offline the grid is not loaded; the error prompt's retry runs setUpCinema instead.
        if(!((MyApp) getActivity().getApplication()).isOnline()) {

            ReusableLayouts.errorPrompt(mRelativeLayout, new Runnable() {
                @Override
                public void run() {
                    setUpCinema();
                }
            }, getActivity(),"connection");
        } else {
            setUpCinema();
        }

        return rootView;
    }





    /**
     * Posts to the UI thread through mContext, which must be a MainActivity, and shows a "content"
     * error prompt whose retry runs setUpCinema.
     */
    public void failCinema(){
        ((MainActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReusableLayouts.errorPrompt(mRelativeLayout, new Runnable() {
                    @Override
                    public void run() {
                        setUpCinema();
                    }
                }, getActivity(),"content");
            }
        });
    }

    /**
     * With an empty cache only the async task is started and the spinner stays up; otherwise the
     * grid is built straight from the cache. Right after the fill, setState(ALL) inserts nothing
     * because every cached name is already shown.
     */
    public void setUpCinema(){
        if (Constants.arrayListCinemas.isEmpty()){
            new CinemaAsyncTask(getActivity(),this).execute();
        }else {
            checkRooms();
            displayedMovies.addAll(Constants.arrayListCinemas);
            moviesAdapter = new MoviesAdapter(getActivity(), displayedMovies);
            gridView.setAdapter(moviesAdapter);
            ReusableLayouts.killSoftLoading(mRelativeLayout,progressBar);
            setState(ALL);

        }
    }
    /**
     * Skips all work when the fragment has no activity or no grid view. The cache is copied before
     * use; an empty copy shows a "no_movie" prompt, and the grid is still built afterwards.
     */
    public void updateUi() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gridView != null) {

                        final List<Filme> listaFilmes = new ArrayList<>();
                        for (Filme f : Constants.arrayListCinemas) {
                            listaFilmes.add(f);
                        }

                        if(listaFilmes.isEmpty()){
                            ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ReusableLayouts.errorPrompt(mRelativeLayout, new Runnable() {
                                        @Override
                                        public void run() {
                                            setUpCinema();
                                        }
                                    }, getActivity(),"no_movie");
                                }
                            });
                        }
                        checkRooms();

                        displayedMovies.addAll(listaFilmes);
                        moviesAdapter = new MoviesAdapter(getActivity(), displayedMovies);
                        gridView.setAdapter(moviesAdapter);
                        ReusableLayouts.killSoftLoading(mRelativeLayout,progressBar);
                        setState(ALL);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.moviesButtonAll:
                setState(ALL);
                break;
            case R.id.moviesButtonDbox:
                setState(DBOX);
                break;
            case R.id.moviesButtonPrime:
                setState(PRIME);
                break;

        }
    }

    /**
     * Every button is greyed first, so only the chosen one is highlighted; a value other than ALL,
     * DBOX or PRIME leaves all of them grey and the list unchanged.
     */
    public void setState(int value){

        unselectAll();
        if (value == ALL){
            allMovies.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
            addRemoved();

        }else
        if (value == DBOX){
            dboxMovies.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
            onlyDbox();

        }else
        if (value == PRIME){
            primeMovies.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
            onlyPrime();

        }
    }

    /**
     * Only children that are Buttons are recoloured, so other views in the bar are left alone.
     */
    public void unselectAll(){

        for (int i=0; i<buttonLayout.getChildCount();i++){
            View v = buttonLayout.getChildAt(i);
            if (v instanceof Button)
                ((Button)buttonLayout.getChildAt(i)).setTextColor(getResources().getColor(R.color.cinza_claro));

        }
    }

    /**
     * Every cached movie is a candidate, at cache positions 0, 1, 2 and so on; common holds the
     * candidate names already on screen, so only the others are inserted.
     */
    public void addRemoved(){

        ArrayList<String> allMoviescinemas = new ArrayList<>();
        ArrayList<Integer> allMoviescinemasPos = new ArrayList<>();

        int pos = 0;
        for (Filme f : Constants.arrayListCinemas){
            allMoviescinemas.add(f.getNomeDoFilme());
            allMoviescinemasPos.add(pos);

            pos++;
        }

        ArrayList<String> displayedMoviescinemas = new ArrayList<>();
        for (Filme f : displayedMovies){
            displayedMoviescinemas.add(f.getNomeDoFilme());
        }

        ArrayList<String> common = new ArrayList<>();
        common.addAll(allMoviescinemas);
        common.retainAll(displayedMoviescinemas);

        adicionarEmOrdem(allMoviescinemas,allMoviescinemasPos,common);

    }

    /**
     * Builds the DBOX names and their cache positions, removes every non-DBOX row, then inserts
     * DBOX movies not yet shown.
     */
    public void onlyDbox(){
        ArrayList<String> allDBOXCinemas = new ArrayList<>();
        ArrayList<Integer> allDBOXCinemasPos = new ArrayList<>();

        int pos = 0;
        for (Filme f : Constants.arrayListCinemas){
            if (f.hasDBOX()) {
                allDBOXCinemas.add(f.getNomeDoFilme());
                allDBOXCinemasPos.add(pos);
            }
            pos++;
        }

        ArrayList<Integer> teste = new ArrayList<>();
        ArrayList<String> displayedDboxMoviecinemas = new ArrayList<>();


        pos = 0;
        for (Filme f : displayedMovies){
            if (!f.hasDBOX()){
                teste.add(pos);
            }else {
                displayedDboxMoviecinemas.add(f.getNomeDoFilme());
            }

            pos++;
        }


        // Removing from the highest index down keeps the lower indexes valid: for indexes [1, 3],
        // removing 3 first leaves item 1 where it was. The int loop variable makes remove drop by
        // index, not by value.
        Collections.reverse(teste);

        for (int posRemovida : teste){
            displayedMovies.remove(posRemovida);
            moviesAdapter.notifyItemRemoved(posRemovida);

        }

        // common is taken from the list after removals, so it holds only the DBOX names still on
        // screen.
        ArrayList<String> common = new ArrayList<>();
        common.addAll(allDBOXCinemas);
        common.retainAll(displayedDboxMoviecinemas);

        adicionarEmOrdem(allDBOXCinemas,allDBOXCinemasPos,common);

    }

    /**
     * Same steps as onlyDbox, with hasPRIME as the filter.
     */
    public void onlyPrime(){
        ArrayList<String> allPRIMECinemas = new ArrayList<>();
        ArrayList<Integer> allPRIMECinemasPos = new ArrayList<>();

        int pos = 0;
        for (Filme f : Constants.arrayListCinemas){
            if (f.hasPRIME()) {
                allPRIMECinemas.add(f.getNomeDoFilme());
                allPRIMECinemasPos.add(pos);
            }
            pos++;
        }

        ArrayList<Integer> teste = new ArrayList<>();
        ArrayList<String> displayedPrimeMoviecinemas = new ArrayList<>();


        pos = 0;
        for (Filme f : displayedMovies){
            if (!f.hasPRIME()){
                teste.add(pos);
            }else {
                displayedPrimeMoviecinemas.add(f.getNomeDoFilme());
            }

            pos++;
        }


        Collections.reverse(teste);

        for (int posRemovida : teste){
            displayedMovies.remove(posRemovida);
            moviesAdapter.notifyItemRemoved(posRemovida);

        }

        ArrayList<String> common = new ArrayList<>();
        common.addAll(allPRIMECinemas);
        common.retainAll(displayedPrimeMoviecinemas);

        adicionarEmOrdem(allPRIMECinemas,allPRIMECinemasPos,common);




    }

    /**
     * Walks the candidates in cache order; allMoviescinemasPos[i] is the cache index of candidate
     * i. Candidates whose name is in common are skipped. For any other candidate, no row on screen
     * has its name, so the scan's first j (j = i) already differs and the movie goes in at index
     * i. Example: cache [A, B, C], displayed [A, C], common {A, C}: at i = 1, B is inserted at
     * index 1, giving [A, B, C].
     */
    public void adicionarEmOrdem(ArrayList<String> todosDesteModelo,ArrayList<Integer> allMoviescinemasPos,ArrayList<String> common){
        for (int i = 0; i < todosDesteModelo.size(); i++) {

            Filme teste = Constants.arrayListCinemas.get(allMoviescinemasPos.get(i));
            if (i < displayedMovies.size()) {
                for (int j = i; j < displayedMovies.size(); j++) {
                    Filme testeDisplayed = displayedMovies.get(j);
                    if (!teste.getNomeDoFilme().equals(testeDisplayed.getNomeDoFilme()) ){

                        if (!common.contains(Constants.arrayListCinemas.get(allMoviescinemasPos.get(i)).getNomeDoFilme())){
                            displayedMovies.add(j, Constants.arrayListCinemas.get(allMoviescinemasPos.get(i)));
                            moviesAdapter.notifyItemInserted(j);
                            break;
                        }

                    }


                    
                }
            }else {
                // Past the end of the displayed list, a missing candidate is added at index i.
                if (!common.contains(Constants.arrayListCinemas.get(allMoviescinemasPos.get(i)).getNomeDoFilme())){
                    displayedMovies.add(i, Constants.arrayListCinemas.get(allMoviescinemasPos.get(i)));
                    moviesAdapter.notifyItemInserted(i);

                }

            }
        }

    }

    /**
     * The scan stops as soon as both room types have been seen.
     */
    public void checkRooms(){

        boolean temDbox = false,temPrime = false;

        for (Filme f : Constants.arrayListCinemas){

            if (!temDbox && f.hasDBOX())
                temDbox = true;

            if (!temPrime && f.hasPRIME())
                temPrime = true;

            if (temPrime && temDbox)
                break;
        }

        // If either type is missing the buttons keep their current visibility, hidden since
        // onCreateView.
        if (temDbox && temPrime){
            for (int i=0; i<buttonLayout.getChildCount();i++){
                buttonLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }


    }
}
