package com.renmeren.shoppings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renmeren.shoppings.api.LojasAsyncTask;
import com.renmeren.shoppings.fragment.RouteFragment;
import com.renmeren.shoppings.fragment.StoresFragment;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.widget.ShoppingToolbarActivity;

/**
 * Indoor map screen: hosts RouteFragment (tag "MAPA") once the stores are loaded, since the map
 * names every store's luc. Without an extra the map is shown as it is. With a Loja under "loja" (a
 * store, or the saved parking place) the user first picks the store where they are, in this screen
 * started again with "escolher" around StoresFragment, and RouteFragment traces the route from
 * there to it.
 */
public class MapActivity extends ShoppingToolbarActivity {

    private Loja mLoja;
    private ProgressDialog progress;
    private boolean mEscolhendo;
    private boolean mDestruida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Started by this screen to choose the route's origin: StoresFragment lists the stores and
        // hands the chosen one back under "loja".
        int escolher = getIntent().getIntExtra("escolher", 0);
        if (escolher != 0) {
            setCustomActionBar(getString(R.string.screen_map_where_are_you));
            if (savedInstanceState == null) {
                StoresFragment stores = StoresFragment.newInstance();
                stores.setEscolher(escolher);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, stores, "LOJAS")
                        .commit();
            }
            return;
        }

        mLoja = (Loja) getIntent().getSerializableExtra("loja");
        setCustomActionBar(mLoja != null ? mLoja.getNome() : getString(R.string.screen_map_title));

        // RouteFragment's floor buttons need its view, so they are added once the view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof RouteFragment) {
                    ((RouteFragment) f).activateFloorButtons(getResources().getStringArray(R.array.floors_titles).length);
                }
            }
        }, false);

        // After recreation the fragment manager restores RouteFragment itself once it was added, and
        // a chosen origin comes back through onActivityResult. Offline the map opens
        // without the store names (LojasAsyncTask would wait for them for ever).
        mEscolhendo = savedInstanceState != null && savedInstanceState.getBoolean("escolhendo");
        if (getSupportFragmentManager().findFragmentByTag(RouteFragment.TAG) == null && !mEscolhendo) {
            if (Constants.todasAsLojas.isEmpty() && ((MyApp) getApplication()).isOnline()) {
                progress = ProgressDialog.show(this, null, "Carregando...", true, false);
                new LojasAsyncTask(this).execute();
            } else {
                finishLoading();
            }
        }
    }

    /**
     * Called by LojasAsyncTask once Constants.todasAsLojas is filled, or at once when it already
     * was. With a Loja to reach, the user first chooses where they are.
     */
    public void finishLoading() {
        if (mDestruida) {
            return;
        }
        if (progress != null) {
            progress.dismiss();
        }
        if (mLoja == null) {
            showMap(null);
        } else {
            mEscolhendo = true;
            startActivityForResult(new Intent(this, MapActivity.class).putExtra("escolher", 1), 1);
        }
    }

    /**
     * StoresFragment returns the chosen store with RESULT_CANCELED, so the extra is read whatever
     * the result code; leaving the list without choosing shows the map alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            mEscolhendo = false;
            showMap(data != null ? (Loja) data.getSerializableExtra("loja") : null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("escolhendo", mEscolhendo);
    }

    @Override
    protected void onDestroy() {
        mDestruida = true;
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    /**
     * With an origin RouteFragment traces the route to mLoja; without one it shows the map alone.
     */
    private void showMap(Loja origem) {
        // RotaAssyncTask fills the steps of this route; no steps of an earlier one are shown.
        Constants.arrayListInstrucoes.clear();
        Bundle arguments = new Bundle();
        arguments.putSerializable("origem", origem);
        arguments.putSerializable("destino", mLoja);

        RouteFragment fragment = RouteFragment.newInstance();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, RouteFragment.TAG)
                .commit();
    }
}
