/*
 * Hosts RouteFragment in R.id.container and titles the action bar with the route title in a custom
 * typeface. It also sends an analytics screen view on each onCreate.
 */
package com.renmeren.shoppings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.fragment.RouteFragment;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;

/**
 * An {@link android.app.Activity} which is used as a wrapper for the
 * {@link RouteFragment}.
 */
public class RouteActivity extends AppCompatActivity {

    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, RouteFragment.newInstance())
                    .commit();
        }

        // The span runs from 0 to the title's length, so every character uses the klavika_bold
        // typeface.
        SpannableString s = new SpannableString(getResources().getString(R.string.title_activity_route));
        s.setSpan(new CustomTypeFaceSpan(getResources().getString(R.string.title_activity_route), ((MyApp) getApplication()).klavika_bold), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(s);
        }

        // Get tracker.
        mTracker = ((MyApp) getApplication()).getDefaultTracker();

        // Set screen name.
        sendScreenName();

    }


    /**
     * Must run after mTracker is assigned in onCreate, since it calls the tracker directly.
     */
    private void sendScreenName() {
        Log.i("RouteActivity", "Setting screen name: Rotas");
        mTracker.setScreenName(Constants.routesActivity);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's home/up button closes this activity instead of navigating to a
            // parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
