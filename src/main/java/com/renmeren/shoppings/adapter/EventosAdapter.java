/*
 * Renders events as cards and opens an event's detail screen when a card is tapped.
 * onCreateViewHolder inflates the card layout, the ViewHolder looks up its child views once, and
 * onBindViewHolder fills them from the Evento at that position: a coloured date-and-name title, an
 * optional start time, an optional location, a cover image loaded by Picasso and a free-or-paid
 * label. The click handler casts the adapter's Context to MainActivity, so the adapter only works
 * when built with that activity. The event list is held by reference, so changes to it show only
 * after the caller notifies the adapter.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.fragment.EventosDetailFragment;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.eventos.Evento;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventosAdapter extends RecyclerView.Adapter<EventosAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Evento> eventoList;

    public EventosAdapter(Context context, ArrayList<Evento> eventoList) {
        this.eventoList = eventoList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);

        return new ViewHolder(mainView);

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        // final so that the click listener created below keeps the event that was bound at this
        // position.
        final Evento actualEvent = eventoList.get(position);

        viewHolder.titulo.setTypeface(MyApp.klavika_regulartf);
        viewHolder.horario.setTypeface(MyApp.klavika_regulartf);
        viewHolder.localizacao.setTypeface(MyApp.klavika_regulartf);
        viewHolder.preco.setTypeface(MyApp.klavika_regulartf);

        String eventName = actualEvent.getNome();

        String date = actualEvent.getEventItemDate();

        // Characters 3 to 8 of each colour resource string become the six hex digits after "#".
        // For a string shaped like #AARRGGBB, such as "#FF1A2B3C", that gives "1A2B3C", which
        // drops the alpha byte. The result is the date in the theme colour, a light-grey bar, and
        // then the plain event name.
        String tit = "<font color=\"#" + (context.getResources().getString(R.color.shopping_theme_home_color).substring(3, 9)) + "\">" + date + "</font> <font color=\"#" + (context.getResources().getString(R.color.cinza_claro).substring(3, 9)) + "\">|</font> " + eventName;
        viewHolder.titulo.setText(Html.fromHtml(tit), TextView.BufferType.SPANNABLE);

        String eventHour = actualEvent.getEventHour();
        // Both branches set the visibility because holders are recycled and may still show another
        // event's state. An empty hour hides the whole hour row with GONE, so the row takes no
        // space. getEventHour must not return null.
        if (!eventHour.equals("")) {
            String horario = "A partir das " + actualEvent.getEventHour();
            viewHolder.horario.setText(horario);
            viewHolder.horarioLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.horarioLayout.setVisibility(View.GONE);
        }

        String eventLocation = actualEvent.getEventLocal();
        // "N/A" marks a missing location. The parent row is set INVISIBLE rather than GONE, so the
        // card keeps its height. The cast requires the label's parent in event_item to be a
        // LinearLayout.
        if (!eventLocation.equals("N/A")) {
            viewHolder.localizacao.setText(eventLocation);
            ((LinearLayout) viewHolder.localizacao.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) viewHolder.localizacao.getParent()).setVisibility(View.INVISIBLE);
        }

        String url = actualEvent.getImageURL(Routes.routes.getWEBSITE_URL());
        // fit() waits until the ImageView is measured and then scales the image to its bounds. The
        // same placeholder drawable shows while the image loads and also if the load fails.
        Picasso.get().load(url).fit().centerCrop().placeholder(R.drawable.placeholder_novidades).error(R.drawable.placeholder_novidades).into(viewHolder.capa);

        String price = "Gratuito";
        boolean gratuito = actualEvent.isGratuito();

        // Any event not flagged as free gets the paid label instead.
        if (!gratuito) {
            price = "Ingresso";
        }

        viewHolder.preco.setText(price);

        viewHolder.frame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(viewHolder.frame);

                EventosDetailFragment fragment = EventosDetailFragment.newInstance(actualEvent);

                // Throws ClassCastException on the tap if the adapter was given any Context other
                // than MainActivity.
                MainActivity mainActivity = (MainActivity) context;

                mainActivity.useFragment(fragment, R.id.content_main, 0, "EVENTOS_DETALHE", true, null);

            }
        });

    }

    @Override
    public int getItemCount() {
        return eventoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView capa;
        private TextView titulo;
        private TextView horario;
        private TextView localizacao;
        private TextView preco;
        private RelativeLayout frame;
        private LinearLayout horarioLayout;

        public ViewHolder(View view) {

            super(view);

            capa = (ImageView) view.findViewById(R.id.eventoItemImage);
            titulo = (TextView) view.findViewById(R.id.eventoItemTitulo);
            horario = (TextView) view.findViewById(R.id.eventoItemHorario);
            horarioLayout = (LinearLayout) view.findViewById(R.id.eventoItemHorarioLayout);
            localizacao = (TextView) view.findViewById(R.id.eventoItemLocal);
            preco = (TextView) view.findViewById(R.id.eventoItemPreco);
            frame = (RelativeLayout) view.findViewById(R.id.eventoItemFrame);

        }

    }

}
