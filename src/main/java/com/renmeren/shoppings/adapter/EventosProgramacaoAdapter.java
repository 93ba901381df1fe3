/*
 * Lists an event's schedule as one row per date. Each Pair holds a date label in first and that
 * date's start times in second. onBindViewHolder writes the label, joins the times one per line,
 * and hides the times block when the list is empty.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.R;

import java.util.ArrayList;

public class EventosProgramacaoAdapter extends RecyclerView.Adapter<EventosProgramacaoAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Pair<String, ArrayList<String>>> eventDateList;

    public EventosProgramacaoAdapter(Context context, ArrayList<Pair<String, ArrayList<String>>> eventDateList) {
        this.eventDateList = eventDateList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.eventdate_item, parent, false);

        return new ViewHolder(mainView);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Pair<String, ArrayList<String>> actualEventDate = eventDateList.get(position);

        holder.data.setText(actualEventDate.first);

        // Visibility is set in both branches because recycled holders may carry another date's
        // state. second must not be null.
        if (actualEventDate.second.size() == 0) {
            holder.frameOfHorario.setVisibility(View.GONE);
        } else {
            holder.frameOfHorario.setVisibility(View.VISIBLE);
        }

        // A newline goes before every item except the first, so ["10h", "14h"] becomes "10h\n14h".
        // An empty list leaves "", which is still set so that a recycled row loses its old times.
        String hourListString = "";
        for (int i = 0; i < actualEventDate.second.size(); i++) {
            hourListString += ((i == 0) ? "" : "\n") + actualEventDate.second.get(i);
        }

        holder.horario.setText(hourListString);

    }

    @Override
    public int getItemCount() {
        return eventDateList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView data;
        private TextView horario;
        private RelativeLayout frame;
        private LinearLayout frameOfHorario;

        public ViewHolder(View view) {

            super(view);

            data = (TextView) view.findViewById(R.id.eventoDetailDataTxt);
            horario = (TextView) view.findViewById(R.id.eventoDetailHoraTxt);
            frameOfHorario = (LinearLayout) view.findViewById(R.id.eventoDetailHourLayoutHolder);

        }

    }

}
