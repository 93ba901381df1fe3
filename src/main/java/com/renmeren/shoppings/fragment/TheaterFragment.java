/*
 * Shows the theater plays in a grid, reusing the movies layout with its button row hidden.
 * onCreateView sizes the grid to the screen width and starts the loading spinner. If the device is
 * offline it shows a connection error whose retry calls setUpTeatro; otherwise it calls
 * setUpTeatro directly. setUpTeatro reuses the shared Constants.arrayListTeatro when it already
 * holds plays, and otherwise starts TeatroAsyncTask with this fragment. updateUi and the cached
 * path both build a MoviesAdapter over that same shared list and remove the spinner.
 */
package com.renmeren.shoppings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.MoviesAdapter;
import com.renmeren.shoppings.api.TeatroAsyncTask;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class TheaterFragment extends Fragment implements View.OnClickListener {

    private RecyclerView gridView;
    /*Contexto usado para montar os elementos da tela*/
    private Context mContext;
    /*ProgressBar que fica rodando durante o loading*/
    private ProgressBar progressBar;

    /*ImageView usado no erro*/
    private ImageView imageview;
    private Button botaoTente;

    private RelativeLayout mRelativeLayout;

    private GridLayoutManager lLayout;
    private MoviesAdapter teatroAdapter;

    public static TheaterFragment newInstance() {
        return new TheaterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movies, container, false);

        LinearLayout llayout = v.findViewById(R.id.moviesButtonLayout);

        // Hides every child of the button row, so none of the movie screen's buttons show on this
        // screen.
        for(int i = 0; i < llayout.getChildCount(); i++){
            llayout.getChildAt(i).setVisibility(View.GONE);
        }

        gridView = v.findViewById(R.id.recyclerGridView);
        mRelativeLayout = v.findViewById(R.id.relativeViewMovies);
        /*Indica o contexto para montar as coisas utilizadas abaixo*/
        mContext = getContext();
        /*Para a animação de loading, ela é setada no hold e inicializada depois*/
        progressBar = ReusableLayouts.softLoading(mRelativeLayout, mContext, false);

        // colunas é calculado de acordo com o tamanho que foi predefinido e a largura do dispositivo
        int colunas = Tools.getColumnNumber(mContext, getResources().getDimension(R.dimen.capa_width));

        // The column count comes from the device width divided against the capa_width dimension,
        // so wider screens get more columns of covers.
        lLayout = new GridLayoutManager(getActivity(), colunas);
        lLayout.setSmoothScrollbarEnabled(true);
        gridView.setNestedScrollingEnabled(false);
        /*Prepara o gridview para uso*/
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(lLayout);

        MyApp myApp = (MyApp) getActivity().getApplication();
        // When offline, setUpTeatro is not called until the user taps retry in the error prompt,
        // and the retry itself does not check the connection again.
        if (!myApp.isOnline()) {
            RelativeLayout rl = v.findViewById(R.id.relativeViewMovies);
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    setUpTeatro();
                }
            };
            ReusableLayouts.errorPrompt(rl, run, getActivity(), "connection");
        } else {
            setUpTeatro();
        }
        return v;
    }

    public void setUpTeatro() {
        // An empty shared list means nothing has been loaded, so a fetch starts; a non-empty list
        // is shown at once without any network call, including on later openings of the fragment.
        if(Constants.arrayListTeatro.isEmpty()) {
            new TeatroAsyncTask(getActivity(), this).execute();
        } else {
            teatroAdapter = new MoviesAdapter(getActivity(), Constants.arrayListTeatro);
            gridView.setAdapter(teatroAdapter);
            ReusableLayouts.killSoftLoading(mRelativeLayout, progressBar);
        }
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; it does nothing
     * once the fragment has no activity or before onCreateView has set gridView.
     */
    public void updateUi() {
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(gridView != null ) {
                        // This copy is used only for the emptiness check; the adapter below is
                        // built from Constants.arrayListTeatro itself.
                        List<Object> theaterList = new ArrayList<>();
                        for (Filme filme: Constants.arrayListTeatro){
                            theaterList.add(filme);
                        }

                        // With no plays, the "no_play" prompt appears, but the adapter is still
                        // set and the spinner removed; its retry calls setUpTeatro, which starts a
                        // new fetch because the list is still empty.
                        if(theaterList.isEmpty()){
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    setUpTeatro();
                                }
                            };
                            ReusableLayouts.errorPrompt(mRelativeLayout, run, getActivity(), "no_play");
                        }
                        /*Instancia o adapter com a lista de peças*/
                        teatroAdapter = new MoviesAdapter(getActivity(), Constants.arrayListTeatro);
                        /*Atualiza o Adapter*/
                        gridView.setAdapter(teatroAdapter);
                        ReusableLayouts.killSoftLoading(mRelativeLayout, progressBar);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled, and only while online; offline taps do nothing.
        // updateUi then shows whatever the shared list holds right after getData returns.
        if (v.getId() == R.id.buttonTente) {
            MyApp myApp = (MyApp) getActivity().getApplication();
            if (myApp.isOnline()) {
                botaoTente.setVisibility(View.GONE);
                imageview.setVisibility(View.GONE);
                MyApp.teatroJsonFetcher.getData();
                updateUi();
            }
        }
    }


}
