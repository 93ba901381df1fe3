/*
 * Binds a list of Novidade news items into RecyclerView cards showing date, title, short HTML
 * description and image. Each bind also sets a spoken accessibility description. It also attaches
 * a click that opens the full news screen with the item as the 'news' extra. Items are read from
 * the list by position both at bind time and again when clicked.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.NewsActivity;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.novidades.Novidade;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The held context serves the accessibility manager and the start of NewsActivity, while layouts
 * are inflated from the parent's context.
 */
public class HomeNewsAdapter extends RecyclerView.Adapter<HomeNewsAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Novidade> galleryList;

    public HomeNewsAdapter(Context context, ArrayList<Novidade> galleryList) {
        this.galleryList = galleryList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Inflated against the parent but not attached, since RecyclerView attaches holder views
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.homenews_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        String data = galleryList.get(position).getDtPublicacaoString();
        // Only the first ten characters of the date are shown, so a non-null string must be at
        // least that long. A null date is hidden with INVISIBLE, which keeps its space in the
        // card.
        if(data!=null){
            holder.data.setText(data.substring(0,10));
            holder.data.setVisibility(View.VISIBLE);
        }
        else {
            holder.data.setVisibility(View.INVISIBLE);
        }

        // The spoken description uses the same ten-character date, or nothing when it is missing,
        // followed by the title.
        ConfigAccessibilityManager.getInstance(context)
                .talkBack(holder.realtiveNoticias,
                        "Notícia: \n"+ (data != null ? data.substring(0,10) : "")
                                +"\nTítulo:\n"+galleryList.get(position).getTitulo());


        // Lets links inside the title respond to taps.
        holder.titulo.setMovementMethod(LinkMovementMethod.getInstance());
        holder.titulo.setText(galleryList.get(position).getTitulo());
        // The short text is parsed as HTML, so its tags are rendered rather than shown.
        holder.descricao.setText(Html.fromHtml(galleryList.get(position).getTextoCurto()));

        holder.data.setTypeface(MyApp.klavika_bold_bold);
        holder.titulo.setTypeface(MyApp.klavika_bold_bold);
        holder.descricao.setTypeface(MyApp.klavika_regulartf);

        // The click reads the item again by the position captured at bind time.
        holder.newsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(context)
                        .feedbackClickContext(v);
                Intent intent = new Intent(context, NewsActivity.class);
                intent.putExtra("news", galleryList.get(position));
                context.startActivity(intent);
            }
        });
        // Picasso shows the news placeholder while loading and when the load fails.
        Picasso.get().load(galleryList.get(position).getImagemURLCompleta())
                .error(R.drawable.placeholder_novidades)
                .placeholder(R.drawable.placeholder_novidades)
                .into(holder.img);

    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    /**
     * Looks up the card's views once per holder so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView titulo;
        private TextView descricao;
        private TextView data;
        private RelativeLayout frame;
        private RelativeLayout newsFrame;
        private RelativeLayout realtiveNoticias;

        public ViewHolder(View view) {
            super(view);

            img = (ImageView) view.findViewById(R.id.newsImage);
            titulo = (TextView) view.findViewById(R.id.newsTitulo);
            descricao = (TextView) view.findViewById(R.id.newsDescrip);
            data = (TextView) view.findViewById(R.id.newsDate);
            frame = (RelativeLayout) view.findViewById(R.id.newsImageLayout);
            newsFrame = (RelativeLayout) view.findViewById(R.id.newsLayout);
            realtiveNoticias = (RelativeLayout) view.findViewById(R.id.relative_noticias);
        }
    }
}
