/*
 * Fills a grid with items of one kind chosen at construction, movies (CINEMA) or plays (TEATRO),
 * both held as Filme objects. For movies, getView builds a poster card with the title, a singular
 * or plural next-session label, up to two session times from the first room's first session, a
 * release badge and a Picasso-loaded poster. A tap on the card opens the movie detail screen. For
 * plays, it shows the title and loads the cover through a Volley request queue behind a small
 * progress bar, and a tap on the cover opens the theater detail screen. The context must be an
 * Activity, since both branches cast it to one.
 */
package com.renmeren.shoppings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.renmeren.shoppings.MovieDetailActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.TheaterDetailActivity;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.DiaCinema;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.models.cinema.Horario;
import com.renmeren.shoppings.models.cinema.Imagem;
import com.renmeren.shoppings.models.cinema.Sessao;
import com.renmeren.shoppings.util.MySingleton;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid of movies or theater plays, depending on the given type.
 */

public class GridViewAdapter extends BaseAdapter {
    /**
     * Values for the constructor's type argument, which getItem and getView switch on.
     */
    public static final int TEATRO = 1;
    public static final int CINEMA = 0;
    private Context context;

    /**
     * Untyped list whose elements getView casts to Filme in both branches.
     */
    private List list;

    private int type;


    public GridViewAdapter(List list, Context context, int type) {
        this.list = list;
        this.type = type;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Both known types return the same element, and any other type yields null.
        switch (type) {
            case CINEMA:
                return list.get(position);
            case TEATRO:
                return list.get(position);
            default:
                return null;
        }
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
        // A fresh layout is inflated for each call, replacing the incoming convertView. For a type
        // matching neither constant, the switch does nothing and convertView is returned as passed
        // in.
        switch (type) {
            case CINEMA:

                convertView = vi.inflate(R.layout.cinema_item, null);
                TextView newsTitulo = (TextView) convertView.findViewById(R.id.newsTitulo);
                MyApp appNewsTitulo = (MyApp) ((Activity) context).getApplication();
                newsTitulo.setTypeface(MyApp.klavika_bold_bold);

                TextView proxSessoes = (TextView) convertView.findViewById(R.id.proxSessoes);
                MyApp appProxSessoes = (MyApp) ((Activity) context).getApplication();
                proxSessoes.setTypeface(MyApp.klavika_bold_bold);

                TextView sessoes = (TextView) convertView.findViewById(R.id.sessoes);
                MyApp appSessoes = (MyApp) ((Activity) context).getApplication();
                sessoes.setTypeface(MyApp.klavika_bold_bold);

                TextView text = (TextView) convertView.findViewById(R.id.proxSessoes);

                Filme filme = (Filme) getItem(position);

                // The label follows the time count in the first session of the first room: more
                // than one gives the plural text, exactly one the singular, and none hides it.
                // This assumes that a non-empty room list has a first room with at least one
                // session.
                if (!filme.getSalas().isEmpty()) {
                    if (filme.getSalas().get(0).getArrayListSessoes().get(0).getHorario().size() > 1) {
                        text.setText(R.string.proxSessoes);
                    } else if (filme.getSalas().get(0).getArrayListSessoes().get(0).getHorario().size() == 1) {
                        text.setText(R.string.proxSessao);
                    } else {
                        text.setVisibility(View.GONE);
                    }

                    Sessao sessaoSala = filme.getSalas().get(0).getArrayListSessoes().get(0);
                    String todosHorarios = "";
                    // With two or more times, the loop appends the first time, then on the second
                    // pass adds a separator and the second time and stops. For example, times
                    // 14:00, 16:30 and 19:00 give '14:00 | 16:30'.
                    if (sessaoSala.getHorario().size() > 1) {
                        int y = 0;

                        // shows at most the first two times
                        for (Horario horario : sessaoSala.getHorario()) {
                            if (y > 0) {
                                todosHorarios += " | ";
                            }
                            todosHorarios += horario.getHorario();
                            if (y > 0) {

                                break;
                            }
                            y++;
                        }
                    } else if (filme.getDataAtualizacao() != null && !sessaoSala.getHorario().isEmpty()) {
                        todosHorarios = filme.getDataAtualizacao().getDay() + "/" + filme.getDataAtualizacao().getMonth() + " | " + filme.getSalas().get(0).getArrayListSessoes().get(0).getHorario().get(0).getHorario();
                    }

                    TextView sessoesView = (TextView) convertView.findViewById(R.id.sessoes);

                    sessoesView.setText(todosHorarios);
                } else {
                    text.setVisibility(View.GONE);
                }

                RelativeLayout estreiaLayout = (RelativeLayout) convertView
                        .findViewById(R.id.estreiaLayout);
                LinearLayout estreitaLayout = (LinearLayout) convertView
                        .findViewById(R.id.estreitaLayout);

                ImageView cover = (ImageView) convertView.findViewById(R.id.capa);

                // An isLancamento value of 1 shows the release badge, and any other value hides
                // it.
                if (((Filme) getItem(position)).getIsLancamento() == 1) {
                    estreitaLayout.setVisibility(View.VISIBLE);

                } else {
                    estreitaLayout.setVisibility(View.GONE);
                }

                RelativeLayout cinRel = (RelativeLayout) convertView
                        .findViewById(R.id.cinRel);
                // Gives accessibility click feedback, then opens the movie detail screen with the
                // Filme as the 'filme' extra.
                cinRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfigAccessibilityManager.getInstance(context)
                                .feedbackClickContext(v);
                        Intent intent = new Intent(context, MovieDetailActivity.class);
                        intent.putExtra("filme", (Filme) getItem(position));
                        context.startActivity(intent);
                    }
                });

                TextView imgFrame = (TextView) convertView.findViewById(R.id.nomeItem);

                // The name label is cleared first and filled only when there is no poster URL, so
                // a movie without a poster still shows its name.
                imgFrame.setText("");

                // Reads the first image without a size check, so each movie needs at least one
                // image entry. A null or empty URL falls back to the name label.
                if (((Filme) getItem(position)).getImagem().get(0).getUrl() != null && !((Filme) getItem(position)).getImagem().get(0).getUrl().equals("")) {
                    // Picasso shows the poster placeholder while loading and on failure, scaling
                    // the image to fit inside the view. The callback does nothing in either case.
                    Picasso.get().load(((Filme) getItem(position)).getImagem().get(0).getUrl())
                            .placeholder(R.drawable.placeholder_poster)
                            .error(R.drawable.placeholder_poster)
                            .fit()
                            .centerInside()
                            .into(cover, new Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                } else {
                    imgFrame.setText(filme.getNomeDoFilme());
                }

                break;

            case TEATRO:
                convertView = vi.inflate(R.layout.teatro_item, null);
                final ImageView capaTeatro = (ImageView) convertView.findViewById(R.id.capa);
                TextView nomePeca = (TextView) convertView.findViewById(R.id.nomePeca);
                MyApp appNomePeca = (MyApp) ((Activity) context).getApplication();
                nomePeca.setTypeface(MyApp.klavika_bold);

                final RelativeLayout rlTeatro = (RelativeLayout) convertView.findViewById(R.id.teatroCapaRelative);
                // Progress bar placed in the cover container until the cover request finishes.
                final ProgressBar softTeatro = ReusableLayouts.softLoading(rlTeatro, context, false);

                capaTeatro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfigAccessibilityManager.getInstance(context)
                                .feedbackClickContext(v);
                        Intent i = new Intent(context, TheaterDetailActivity.class);
                        // Same 'filme' extra as for movies, plus the category 'teatro'.
                        i.putExtra("filme", (Filme) getItem(position));
                        i.putExtra("category", "teatro");
                        context.startActivity(i);
                    }
                });

                // Only the first image is requested. Both outcomes remove the progress bar, with a
                // failure also showing the trailer placeholder, and with no image the bar is
                // removed at once.
                if (((Filme) getItem(position)).getImagem().size() > 0) {
                    // Max width and height of 0 tell Volley to decode the bitmap without
                    // downscaling.
                    ImageRequest request = new ImageRequest(((Filme) getItem(position)).getImagem().get(0).getUrl(),
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    capaTeatro.setImageBitmap(bitmap);
                                    ReusableLayouts.killSoftLoading(rlTeatro, softTeatro);
                                }
                            }, 0, 0, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    capaTeatro.setImageResource(R.drawable.placeholder_trailer);
                                    ReusableLayouts.killSoftLoading(rlTeatro, softTeatro);
                                }
                            });
                    // Queued through MySingleton's request queue. The callbacks run later, which
                    // is why they use the final views captured above.
                    MySingleton.getInstance(context).addToRequestQueue(request);
                } else {
                    ReusableLayouts.killSoftLoading(rlTeatro, softTeatro);
                }

                nomePeca.setText(((Filme) getItem(position)).getNomeDoFilme());

        }
        return convertView;
    }
}
