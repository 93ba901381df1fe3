/*
 * Shows Filme posters in cell_layout cells of a RecyclerView. Each bind resets the cell and sets a
 * spoken film name and the release and 3D badges. It then loads the first image URL with Picasso,
 * writing the film name as text when no poster can be shown. Tapping the poster gives
 * accessibility feedback and opens MovieDetailActivity with the film as the "filme" extra.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MovieDetailActivity;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Filme;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PosterCinemaAdapter extends RecyclerView.Adapter<PosterCinemaAdapter.ViewHolder> {

    private ArrayList<Filme> galleryList;
    private Context context;

    public PosterCinemaAdapter(Context mainMenu, ArrayList<Filme> galleryList) {
        this.galleryList = galleryList;
        this.context = mainMenu;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // The pending load, scale type, image and name text are reset first because holders are
        // recycled; without the cancel an earlier film's load could land in this cell.
        Picasso.get().cancelRequest(viewHolder.img);
        viewHolder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.img.setImageResource(R.drawable.placeholder_poster);
        ConfigAccessibilityManager.getInstance(context).talkBack(viewHolder.img , "Filme: "+galleryList.get(position).getNomeDoFilme());

        viewHolder.txt.setText("");
        // Only the value 1 shows either badge; any other value hides it, and both states are set
        // explicitly for recycled cells.
        if (galleryList.get(position).getIsLancamento() != 1) {
            viewHolder.estreia.setVisibility(View.GONE);
        } else {
            viewHolder.estreia.setVisibility(View.VISIBLE);
        }

        if (galleryList.get(position).getIs3d() != 1) {
            viewHolder.tresd.setVisibility(View.GONE);
        } else {
            viewHolder.tresd.setVisibility(View.VISIBLE);
        }

        // The film name appears only when there are no images, the first has no URL or the load
        // fails.
        if (!galleryList.get(position).getImagem().isEmpty()) {
            if(galleryList.get(position).getImagem().get(0).getUrl()!=null&&!galleryList.get(position).getImagem().get(0).getUrl().isEmpty()){
                // centerInside fits the whole poster inside the measured cell instead of cropping
                // it.
                Picasso.get()
                        .load(galleryList.get(position).getImagem().get(0).getUrl())
                        .error(R.drawable.placeholder_poster)
                        .placeholder(R.drawable.placeholder_poster)
                        .fit()
                        .centerInside()
                        .into(viewHolder.img, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // Runs once the load fails, so the film name accompanies the error
                                // placeholder.
                                viewHolder.txt.setText(galleryList.get(position).getNomeDoFilme());
                            }
                        });
            } else {
                viewHolder.txt.setText(galleryList.get(position).getNomeDoFilme());
            }
        }else{
            viewHolder.txt.setText(galleryList.get(position).getNomeDoFilme());
        }

        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(viewHolder.img);
                Intent i = new Intent(context, MovieDetailActivity.class);
                i.putExtra("filme", galleryList.get(position));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored Context is not an
                // Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryList.size();
    }

    /**
     * Looks up each cell's child views once at inflation so binding only sets values; the casts
     * require the layout's views to have these types.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView tresd;
        private ImageView img;
        private RelativeLayout cinePos;
        private TextView txt;
        private ImageView estreia;

        public ViewHolder(View itemView) {
            super(itemView);
            tresd= (ImageView) itemView.findViewById(R.id.posterCinema3dTag);
            img = (ImageView) itemView.findViewById(R.id.img);
            cinePos = (RelativeLayout) itemView.findViewById(R.id.cinePosLayout);
            txt = (TextView) itemView.findViewById(R.id.nome_cell_item);
            estreia = (ImageView) itemView.findViewById(R.id.estreiaCell);
        }
    }
}
