/*
 * Fills one grid cell per session with its room name and first time. For rooms whose name does not
 * contain 'teatro' in any case, it colors the time and adds a DUB or LEG tag from the dubbed flag.
 * Theater rooms get a black time and no tag.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.cinema.Horario;
import com.renmeren.shoppings.models.cinema.Sessao;

import java.util.List;

/**
 * Grid of session times, colored by dubbed or subtitled.
 */

public class GridViewSchedulesAdapter extends BaseAdapter {
    private Context context;

    /**
     * Elements are cast to Sessao, and each must have at least one Horario, because only the first
     * time is read.
     */
    private List list;


    public GridViewSchedulesAdapter(List list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cells are recycled: a view is inflated only when none is passed in, so each value set
        // below replaces what the previous item left.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.schedule_time_item, null);
        }
        TextView sala = (TextView) convertView.findViewById(R.id.sala);
        TextView hora = (TextView) convertView.findViewById(R.id.hora);
        TextView tecnologia = (TextView) convertView.findViewById(R.id.tecnologia);

        Sessao sessao = (Sessao) getItem(position);
        sala.setText(sessao.getNomeSala());
        hora.setText(sessao.getHorario().get(0).getHorario());

        if (!sessao.getNomeSala().toLowerCase().contains("teatro")) {

            // Only flag values 1 and 0 are handled. Any other value leaves the color and tag as
            // the recycled view last had them.
            if (sessao.getHorario().get(0).getDublado() == 1) {
                //dublado
                hora.setTextColor(context.getResources().getColor(R.color.shopping_theme_home_color));
                tecnologia.setTextColor(context.getResources().getColor(R.color.shopping_theme_home_color));
                tecnologia.setText("DUB");
            } else if (sessao.getHorario().get(0).getDublado() == 0) {
                //legendado
                hora.setTextColor(context.getResources().getColor(R.color.laranja_legendado));
                tecnologia.setTextColor(context.getResources().getColor(R.color.laranja_legendado));
                tecnologia.setText("LEG");
            }
        } else {
            // The tag is cleared for theater rooms, and both flag values give the same black time
            // color.
            tecnologia.setText("");
            if (sessao.getHorario().get(0).getDublado() == 1) {
                hora.setTextColor(context.getResources().getColor(R.color.black_color));
            } else if (sessao.getHorario().get(0).getDublado() == 0) {
                hora.setTextColor(context.getResources().getColor(R.color.black_color));
            }
        }

        return convertView;
    }
}
