/*
 * Binds a list of Filme objects into cinema_item rows for a RecyclerView. Each row gets a poster
 * loaded through Picasso, badges driven by getIsLancamento and getIs3d, and a label plus an HTML
 * line of upcoming session times. getNextSessionsToday builds that line from the current clock and
 * the film's getSalas days. The Context given to the constructor is used at each step: it supplies
 * the strings and colors for that HTML and starts the detail screen. Tapping a row opens
 * MovieDetailActivity when the film has a non-null trailer URL and TheaterDetailActivity
 * otherwise, passing the film as the "filme" extra.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MovieDetailActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.TheaterDetailActivity;
import com.renmeren.shoppings.models.cinema.DiaCinema;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.models.cinema.Horario;
import com.renmeren.shoppings.models.cinema.Sessao;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.ViewHolder> {
    /**
     * Read by position in onBindViewHolder and sized in getItemCount, so a change to this list
     * needs the matching RecyclerView notify call to keep the rows in step.
     */
    private ArrayList<Filme> galleryList;
    /**
     * Used both for resource lookups inside getNextSessionsToday and for startActivity when a row
     * is tapped.
     */
    private Context context;

    public MoviesAdapter(Context mainMenu, ArrayList<Filme> galleryList) {
        this.galleryList = galleryList;
        this.context = mainMenu;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cinema_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder,int position) {

        // Typefaces are applied on every bind, so a recycled holder carries the same fonts
        // whatever row it showed before.
        viewHolder.estreia.setTypeface(MyApp.klavika_bold_bold);
        viewHolder.proxSessoes.setTypeface(MyApp.klavika_bold_bold);
        viewHolder.sessoes.setTypeface(MyApp.klavika_bold_bold);
        viewHolder.nomeItem.setTypeface(MyApp.klavika_bold_bold);


        final Filme filmeSelc = galleryList.get(position);

        // Computed before the branch because both branches show it; when getSalas is empty it is
        // the R.string.consulte text.
        String sessoesHoje = getNextSessionsToday(3, filmeSelc);

        if (!filmeSelc.getSalas().isEmpty()) {
            viewHolder.sessoes.setVisibility(View.VISIBLE);
            // The number of pieces after splitting on the literal pipe picks the label. Three
            // times joined by " | " give three pieces and the plural R.string.proxSessoes. A
            // single time, a dated time or the consulte fallback has no separator, gives one piece
            // and chooses R.string.proxSessao.
            if (sessoesHoje.split("\\|").length > 1) {
                viewHolder.proxSessoes.setText(R.string.proxSessoes);
                // Html.fromHtml turns the font tags into colored spans, which is why the SPANNABLE
                // buffer type is requested.
                viewHolder.sessoes.setText(Html.fromHtml(sessoesHoje), TextView.BufferType.SPANNABLE);
            } else if (sessoesHoje.split("\\|").length == 1) {
                viewHolder.proxSessoes.setText(R.string.proxSessao);
                viewHolder.sessoes.setText(Html.fromHtml(sessoesHoje), TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.proxSessoes.setVisibility(View.GONE);
                viewHolder.sessoes.setText(Html.fromHtml(sessoesHoje),TextView.BufferType.SPANNABLE);
            }
        } else {
            // With no days at all, the fallback text goes into the label itself and the times view
            // is hidden.
            viewHolder.proxSessoes.setText(sessoesHoje);
            viewHolder.sessoes.setVisibility(View.GONE);
        }

        // Only the value 1 shows the badge; each branch sets visibility explicitly so a recycled
        // row does not keep the previous film's state.
        if (filmeSelc.getIsLancamento() == 1) {
            viewHolder.estreiaImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.estreiaImage.setVisibility(View.GONE);
        }

        if (filmeSelc.getIs3d() == 1) {
            viewHolder.tresd.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tresd.setVisibility(View.GONE);
        }


        // The listener captures filmeSelc, so a tap opens the film bound at this moment; every
        // bind replaces the previous listener.
        viewHolder.cineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filmeSelc.getUrlTrailer() != null) {
                    Intent intent = new Intent(context, MovieDetailActivity.class);
                    intent.putExtra("filme", filmeSelc);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TheaterDetailActivity.class);
                    intent.putExtra("filme", filmeSelc);
                    context.startActivity(intent);
                }
            }
        });

        // Cleared first so a recycled row never shows an old title; the name is written back only
        // when there is no usable poster URL.
        viewHolder.nomeItem.setText("");
        // A URL counts as usable when the image list is non-empty and its first entry's URL is
        // non-null and not empty; only that first image is loaded.
        if (!filmeSelc.getImagem().isEmpty() && filmeSelc.getImagem().get(0).getUrl()!=null && !filmeSelc.getImagem().get(0).getUrl().equals("")) {
            Picasso.get().load(filmeSelc.getImagem().get(0).getUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_poster).error(R.drawable.placeholder_poster)
                    .into(viewHolder.capa, new Callback() {
                        @Override
                        public void onSuccess() {
                            // After Picasso finishes, capa has been laid out, so the badge
                            // container can be widened to the poster's width. onError does the
                            // same because the error placeholder still fills capa. The cast
                            // requires estreiaImage to sit inside a RelativeLayout.
                            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) viewHolder.estreiaImage.getLayoutParams();
                            relativeParams.width = viewHolder.capa.getWidth();
                            viewHolder.estreiaImage.setLayoutParams(relativeParams);
                        }

                        @Override
                        public void onError(Exception e) {
                            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) viewHolder.estreiaImage.getLayoutParams();
                            relativeParams.width = viewHolder.capa.getWidth();
                            viewHolder.estreiaImage.setLayoutParams(relativeParams);
                        }
                    });
        }
        else{
            // Cancelling any pending load for this recycled ImageView stops an earlier film's
            // poster from arriving after the placeholder is set.
            Picasso.get().cancelRequest(viewHolder.capa);
            viewHolder.capa.setImageResource(R.drawable.placeholder_poster);
            viewHolder.nomeItem.setText(filmeSelc.getNomeDoFilme());
        }
    }

    // Today's remaining sessions; otherwise the first one tomorrow; otherwise the first one in another month
    public String getNextSessionsToday(int limit, Filme mObjectFilm) {
        String[] hours;

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        // The local time is formatted with zero padding and cut at fixed positions into two-digit
        // month, day, hour and minute strings. The year is never read, so a day with the same day
        // and month in another year also matches.
        String month = formattedDate.substring(5, 7);
        String day = formattedDate.substring(8, 10);
        String hour = formattedDate.substring(11, 13);
        String min = formattedDate.substring(14, 16);

        ArrayList<DiaCinema> diaCinemas = mObjectFilm.getSalas();

        // Returning early here means the passes below always have at least one day to walk.
        if (diaCinemas.isEmpty()) {
            return context.getResources().getString(R.string.consulte);
        }

        // Collects HTML fragments; only while it is still empty do the second and third passes
        // run.
        String attributedString = "";

        int countSessions = 0;

        // First pass: walks the days in list order and enters only those whose day and month
        // strings equal today's, adding at most limit future times.
        dayFor:
        for (DiaCinema salas : diaCinemas) {
            if (countSessions < limit) {
                String data = salas.getData();
                // getData is read as text with the day in characters 0 and 1 and the month in 3
                // and 4. These are compared as strings, so both must be zero-padded like the
                // formatted clock.
                String dia = data.substring(0, 2);
                String mes = data.substring(3, 5);
                if (month.equals(mes)) {
                    if (day.equals(dia)) {

                        for (Sessao sessao : salas.getArrayListSessoes()) {
                            ArrayList<Horario> hora = sessao.getHorario();

                            horaFor:
                            for (Horario horario : hora) {
                                // getHorario is expected as hour and minute separated by a colon;
                                // both parts are parsed as integers, so a value without a colon or
                                // with non-digits throws.
                                hours = horario.getHorario().split(":");

                                // A time is kept only if it is strictly after now. With the clock
                                // at 14:05, 15:00 and 14:30 pass, while 14:05 and 13:50 reach the
                                // continue and are skipped. The empty branches fall through to the
                                // code after the if chain.
                                if (Integer.parseInt(hours[0]) > Integer.parseInt(hour)) {

                                } else if (Integer.parseInt(hours[1]) > Integer.parseInt(min) && Integer.parseInt(hours[0]) == Integer.parseInt(hour)) {

                                } else {
                                    continue horaFor;
                                }

                                // Times are joined with " | " in the order found, not sorted. Once
                                // limit have been added, the next candidate breaks out of every
                                // loop through the dayFor label.
                                if (countSessions < limit) {
                                    if (!attributedString.equals("")) {
                                        attributedString += " | ";
                                    }
                                    countSessions++;
                                    if (horario.getDublado() == 0) {
                                        // The color resource's string form is cut from index 3 to
                                        // 9, so an eight-digit #AARRGGBB value yields its RRGGBB
                                        // part for the font tag; a 14:30 time is written as 14h30.
                                        // getDublado values 0 and 1 pick different colors.
                                        attributedString += "<font color=\"#" + context.getResources().getString(R.color.laranja_legendado).substring(3, 9) + "\">" + hours[0] + "h" + hours[1] + "</font>";
                                    } else if (horario.getDublado() == 1) {
                                        attributedString += "<font color=\"#" + context.getResources().getString(R.color.shopping_theme_home_color).substring(3, 9) + "\">" + hours[0] + "h" + hours[1] + "</font>";
                                    }
                                } else {
                                    break dayFor;
                                }
                            }
                        }
                    }
                }
            } else {
                // Also stops the day loop when limit was reached exactly as a previous day's times
                // ran out, without the inner break.
                break;
            }
        }

        // Second pass, only when no time remains today: finds the first day in the list whose day
        // number is today's plus one in the same month and returns that day's first time, without
        // a date.
        if (attributedString.equals("")) {
            for (DiaCinema salas : diaCinemas) {
                String data = salas.getData();
                String dia = data.substring(0, 2);
                String mes = data.substring(3, 5);
                // Day numbers are compared here as integers, unlike the string match of the first
                // pass.
                if ((Integer.parseInt(dia) == Integer.parseInt(day) + 1) && month.equals(mes)) {
                    for (Sessao sessao : salas.getArrayListSessoes()) {
                        ArrayList<Horario> hora = sessao.getHorario();

                        for (Horario horario : hora) {
                            hours = horario.getHorario().split(":");
                            if (horario.getDublado() == 0) {
                                attributedString += "<font color=\"#" + context.getResources().getString(R.color.laranja_legendado).substring(3, 9) + "\">" + hours[0] + "h" + hours[1] + "</font>";
                            } else if (horario.getDublado() == 1) {
                                attributedString += "<font color=\"#" + context.getResources().getString(R.color.shopping_theme_home_color).substring(3, 9) + "\">" + hours[0] + "h" + hours[1] + "</font>";
                            }
                            // Returning inside the innermost loop limits this pass to one time; a
                            // session with an empty time list is passed over for the next session.
                            return attributedString;
                        }
                    }
                }
            }
        }

        // Third pass: the first day in any other month, earlier or later, supplies its first time,
        // prefixed by its own day and month joined with a slash. Both getDublado values use the
        // black_overlay color.
        if (attributedString.equals("")) {
            for (DiaCinema salas : diaCinemas) {
                String data = salas.getData();
                String dia = data.substring(0, 2);
                String mes = data.substring(3, 5);
                if (!month.equals(mes)) {
                    for (Sessao sessao : salas.getArrayListSessoes()) {

                        ArrayList<Horario> hora = sessao.getHorario();

                        for (Horario horario : hora) {
                            hours = horario.getHorario().split(":");
                            if (horario.getDublado() == 0) {
                                attributedString += "<font color=\"#" + context.getResources().getString(R.color.black_overlay).substring(3, 9) + "\">" + dia + "/" + mes + " " + hours[0] + "h" + hours[1] + "</font>";
                            } else if (horario.getDublado() == 1) {
                                attributedString += "<font color=\"#" + context.getResources().getString(R.color.black_overlay).substring(3, 9) + "\">" + dia + "/" + mes + " " + hours[0] + "h" + hours[1] + "</font>";
                            }
                            return attributedString;
                        }
                    }
                }
            }
        }

        // Reached with an empty string only when no pass found a time, so the consulte text is
        // returned.
        if (attributedString.equals("")) {
            return context.getResources().getString(R.string.consulte);
        } else {
            return attributedString;
        }
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    /**
     * Looks up each child view once per inflated row so binding only sets values; the casts
     * require the layout's views to have these types.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout cineLayout;
        private ImageView tresd;
        private RelativeLayout estreiaLayout;
        private LinearLayout estreiaImage;
        private TextView proxSessoes;
        private TextView sessoes;
        private TextView nomeItem;
        private ImageView capa;
        private TextView estreia;

        public ViewHolder(View itemView) {
            super(itemView);
            cineLayout = (RelativeLayout) itemView.findViewById(R.id.cinRel);
            tresd = (ImageView) itemView.findViewById(R.id.cinemaItem3dTag);
            estreiaLayout = (RelativeLayout) itemView.findViewById(R.id.estreiaLayout);
            estreiaImage = (LinearLayout) itemView.findViewById(R.id.estreitaLayout);
            estreia = (TextView) itemView.findViewById(R.id.textView2);

            proxSessoes = (TextView) itemView.findViewById(R.id.proxSessoes);
            sessoes = (TextView) itemView.findViewById(R.id.sessoes);
            nomeItem = (TextView) itemView.findViewById(R.id.nomeItem);
            capa = (ImageView) itemView.findViewById(R.id.capa);
        }
    }
}
