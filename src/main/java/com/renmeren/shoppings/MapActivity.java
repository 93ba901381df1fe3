package com.renmeren.shoppings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renmeren.shoppings.api.LojasAsyncTask;
import com.renmeren.shoppings.fragment.RouteFragment;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Indoor map screen: hosts RouteFragment (tag "MAPA") once the stores are loaded, since the map
 * names every store's luc. Without an extra the map is shown as it is. With a Loja under "loja" (a
 * store, or the saved parking place) the user picks the store where they are, and RouteFragment
 * traces the route from there to it.
 */
public class MapActivity extends AppCompatActivity {

    private Loja mLoja;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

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

        // After recreation the fragment manager restores RouteFragment itself.
        if (savedInstanceState == null) {
            if (Constants.todasAsLojas.isEmpty()) {
                progress = ProgressDialog.show(this, null, "Carregando...", true, false);
                new LojasAsyncTask(this).execute();
            } else {
                finishLoading();
            }
        }
    }

    /**
     * Called by LojasAsyncTask once Constants.todasAsLojas is filled, or at once when it already
     * was.
     */
    public void finishLoading() {
        if (progress != null) {
            progress.dismiss();
        }
        if (mLoja == null) {
            showMap(null);
            return;
        }

        // Only stores with a luc can be a route's origin.
        final List<Loja> origens = new ArrayList<>();
        for (Loja loja : Constants.todasAsLojas) {
            if (!loja.getArrayListLucs().isEmpty()) {
                origens.add(loja);
            }
        }
        String[] nomes = new String[origens.size()];
        for (int i = 0; i < nomes.length; i++) {
            nomes[i] = origens.get(i).getNome();
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.screen_map_where_are_you)
                .setItems(nomes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showMap(origens.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showMap(null);
                    }
                })
                .show();
    }

    /**
     * With an origin RouteFragment traces the route to mLoja; without one it shows the map alone.
     */
    private void showMap(Loja origem) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("origem", origem);
        arguments.putSerializable("destino", mLoja);

        RouteFragment fragment = RouteFragment.newInstance();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, RouteFragment.TAG)
                .commit();
    }

    private void setCustomActionBar(String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypeFaceSpan(title, MyApp.klavika_bold), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Toolbar toolbar = findViewById(R.id.MOBPARK_TOOLBAR);
        TextView titleTextView = findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView backButton = findViewById(R.id.MOBPARK_BACK_BUTTON);

        backButton.setVisibility(View.VISIBLE);
        titleTextView.setText(s);
        titleTextView.setTypeface(MyApp.klavika_bold_bold);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
