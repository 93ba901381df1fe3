/*
 * Shows news items from the shared Constants.todasAsNovidades cache in a vertical list, creating a
 * NewsJsonFetcher with this fragment when the cache is empty. When offline it shows a connection
 * prompt whose retry runs loadNews. Each view creation takes the application's default tracker,
 * sends a screen view to it and logs the screen through AnalyticsHelper. failNews clears the
 * spinner and shows a retry prompt on the UI thread.
 */
package com.renmeren.shoppings.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.HomeNewsAdapter;
import com.renmeren.shoppings.api.NewsJsonFetcher;
import com.renmeren.shoppings.models.novidades.Novidade;
import com.renmeren.shoppings.parser.AnalyticsHelper;
import com.renmeren.shoppings.util.CustomFragment;
import com.renmeren.shoppings.util.ReusableLayouts;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends CustomFragment  implements View.OnClickListener{

    public static final String TAG = "NewsFragment";

    // Shared analytics tracker.
    private static Tracker mTracker;

    private RecyclerView newsRecycelerView;
    private List<Novidade> novidades;
    private RelativeLayout rl;
    private ProgressBar softProgressBar;




    public static NewsFragment newInstance(){
        NewsFragment newsFragment = new NewsFragment();
        return newsFragment;
    }

    public NewsFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        rl = (RelativeLayout) rootView.findViewById(R.id.relativeViewNews);
        // A new view starts without a spinner, so the first loadNews creates one in this layout.
        softProgressBar = null;

        newsRecycelerView = (RecyclerView) rootView.findViewById(R.id.newsRecyclerView);

        addToolbar(rootView, R.id.linearLayout, "NOVIDADES", false, false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        newsRecycelerView.setHasFixedSize(true);

        newsRecycelerView.setNestedScrollingEnabled(false);

        newsRecycelerView.setLayoutManager(layoutManager);


        // When offline the list is not loaded; the prompt's retry runs loadNews.
        if(!((MyApp) getActivity().getApplication()).isOnline()) {

            ReusableLayouts.errorPrompt(rl, new Runnable() {
                @Override
                public void run() {
                    loadNews();
                }
            }, getActivity(),"connection");
        } else {
            loadNews();
        }


        // Obtain the shared Tracker instance.
        MyApp application = (MyApp) getActivity().getApplication();
        // The tracker is a static field, so sendScreenName must run after it has been assigned
        // here.
        mTracker = application.getDefaultTracker();
        sendScreenName();


        return rootView;

    }

    /**
     * Sets the screen name on the tracker before sending the screen-view hit, so the hit carries
     * that name; the same name is also logged through AnalyticsHelper.
     */
    private void sendScreenName(){
        Log.i("News List Activity", "Setting screen name: " + Constants.newsListActivity);
        mTracker.setScreenName(Constants.newsListActivity);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AnalyticsHelper.getInstance().logScreen(Constants.newsListActivity,TAG);
    }


    @Override
    public void onClick(View view) {

        view.getId();
    }

    public void loadNews() {
        // The spinner is created only when none is showing, so repeated calls reuse it instead of
        // stacking new ones.
        if (softProgressBar == null)
            softProgressBar = ReusableLayouts.softLoading(rl, getActivity().getApplicationContext(), false);

        // With an empty cache the spinner stays up while the fetch runs; otherwise it is removed
        // at once.
        if (Constants.todasAsNovidades.isEmpty())
            new NewsJsonFetcher(this,getContext());
        else {
            ReusableLayouts.killSoftLoading(rl, softProgressBar);

            // The adapter gets its own copy of the cache.
            final ArrayList<Novidade> listaNovidades = new ArrayList<>(Constants.todasAsNovidades);

            HomeNewsAdapter adapter = new HomeNewsAdapter(getContext(), listaNovidades);
            newsRecycelerView.setAdapter(adapter);
        }
    }

    public void failNews() {
        // The fetch may fail after the fragment has been detached.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is checked again because the fragment can be detached between
                // posting and running.
                if (getActivity() != null) {
                    ReusableLayouts.killSoftLoading(rl, softProgressBar);
                    // Cleared so that the retry's loadNews creates a fresh spinner.
                    softProgressBar = null;
                    ReusableLayouts.errorPrompt(rl, new Runnable() {
                        @Override
                        public void run() {
                            loadNews();
                        }
                    }, getActivity(), "content");
                }
            }
        });
    }

}
