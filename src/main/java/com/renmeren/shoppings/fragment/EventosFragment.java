package com.renmeren.shoppings.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.EventosAdapter;
import com.renmeren.shoppings.api.EventoJsonFetcher;
import com.renmeren.shoppings.util.CustomFragment;
import com.renmeren.shoppings.util.ReusableLayouts;


public class EventosFragment extends CustomFragment {

    private Context mContext;
    private RelativeLayout rl;
    private ProgressBar soft;
    private RecyclerView mRecycler;
    private EventosAdapter mAdapter;
    private Runnable mRetry;


    public static EventosFragment newInstance() {
        EventosFragment fragment = new EventosFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eventos, container, false);
        addToolbar(view, R.id.linearLayout, "EVENTOS", false, false);

        rl = (RelativeLayout) view.findViewById(R.id.eventosRelative);
        mRecycler = (RecyclerView) view.findViewById(R.id.eventosRecyclerview);
        mContext = getContext();

        // Kept in a field so that both error prompts can re-run the same cache check and fetch.
        mRetry = new Runnable() {
            @Override
            public void run() {
                initEvento();
            }
        };

        initEvento();
        return view;
    }

    private void initEvento() {
        if (Constants.todosOsEventos.isEmpty()) {
            boolean isConnected = ((MyApp) (mContext.getApplicationContext())).isOnline();
            if (isConnected) {
                EventoJsonFetcher eventoJsonFetcher = new EventoJsonFetcher(this, this.mContext);
                // soft keeps the spinner handle that onFinishFetch and onFailedFetch later pass to
                // killSoftLoading.
                soft = ReusableLayouts.softLoading(rl, mContext, false);
            } else {
                ReusableLayouts.errorPrompt(rl, mRetry, getActivity(), "connection");
            }
        } else {
            // A filled shared list skips the network entirely, so events are fetched at most once
            // while the list stays filled.
            fillEventos();
        }
    }

    public void onFinishFetch() {

        // The list is bound before the spinner is removed.
        fillEventos();
        ReusableLayouts.killSoftLoading(rl, soft);
    }

    public void onFailedFetch() {
        ReusableLayouts.killSoftLoading(rl, soft);
        ReusableLayouts.errorPrompt(rl, mRetry, getActivity(), "content");
    }

    public void fillEventos() {

        // The adapter reads the shared static list directly.
        mAdapter = new EventosAdapter(mContext, Constants.todosOsEventos);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);

        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setHasFixedSize(true);
        mRecycler.setNestedScrollingEnabled(false);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
