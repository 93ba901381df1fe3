/*
 * Shows a list of Filme items as cells, each with an image and a title, and opens a detail screen
 * when the image is tapped. Each bind first clears the recycled cell, then loads only the first
 * Imagem through Picasso. The title is written once that load succeeds or fails, or at once when
 * there is nothing to load. The adapter keeps the caller's list by reference, so the item count
 * and every lookup read it directly.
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

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.TheaterDetailActivity;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Filme;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTheaterAdapter extends RecyclerView.Adapter<HomeTheaterAdapter.ViewHolder>  {
    /**
     * Used both for accessibility feedback and to start the detail activity.
     */
    private Context context;
    private ArrayList<Filme> galleryList;

    public HomeTheaterAdapter(Context context, ArrayList<Filme> galleryList){
        this.galleryList = galleryList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_theater_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder,  int position) {

        // Talkback
        ConfigAccessibilityManager.getInstance(context).talkBack(viewHolder.relativeTheater, "Peça: \n" + galleryList.get(position).getNomeDoFilme());

            // A recycled ImageView may still have a load pending from the row it showed before;
            // cancelling it keeps that older image from landing in this row.
            Picasso.get().cancelRequest(viewHolder.img);
            // Scale type, placeholder and an empty title are reset so nothing from the previous
            // row shows while this row's image loads.
            viewHolder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewHolder.img.setImageResource(R.drawable.placeholder_novidades);
            viewHolder.txt.setText("");

            // Only the first Imagem is shown. With no images or no usable URL the title is set at
            // once; otherwise it waits for the image load.
            if(!(galleryList.get(position).getImagem().isEmpty())) {

                // A null or empty URL skips Picasso entirely and falls through to setting the
                // title directly.
                if(galleryList.get(position).getImagem().get(0).getUrl() != null && !(galleryList.get(position).getImagem().get(0).getUrl().isEmpty())) {
                    // fit() waits until the ImageView is measured and resizes to its bounds, and
                    // centerInside keeps the whole image visible inside them.
                    Picasso.get().load(galleryList.get(position).getImagem().get(0).getUrl())
                            .error(R.drawable.placeholder_trailer)
                            .placeholder(R.drawable.placeholder_trailer)
                            .fit()
                            .centerInside()
                            .into(viewHolder.img, new Callback() {
                                // Both callbacks set the same title, so the name appears whether
                                // or not the image loads.
                                @Override
                                public void onSuccess() {
                                    viewHolder.txt.setText(galleryList.get(position).getNomeDoFilme());
                                }

                                @Override
                                public void onError(Exception e) {
                                    viewHolder.txt.setText(galleryList.get(position).getNomeDoFilme());
                                }
                            });
                } else {
                    viewHolder.txt.setText(galleryList.get(position).getNomeDoFilme());
                }
            } else {
                viewHolder.txt.setText(galleryList.get(position).getNomeDoFilme());
            }

        // Only the image reacts to taps, not the whole cell.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Talkback Feedback Click
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(view);

                Intent intent = new Intent(context, TheaterDetailActivity.class);
                // The whole Filme goes into the Intent, which requires it to be Serializable or
                // Parcelable.
                intent.putExtra("filme", galleryList.get(position));
                // Needed because the stored context may not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return  galleryList.size();
    }

    /**
     * Looks up the cell's child views once so that each bind can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout relativeTheater;
        private ImageView img;
        private RelativeLayout cinePos;
        private TextView txt;

        public ViewHolder(View itemView) {

            super(itemView);

            img = (ImageView)itemView.findViewById(R.id.img);
            cinePos = (RelativeLayout) itemView.findViewById(R.id.cinePosLayout);
            txt  = (TextView) itemView.findViewById(R.id.nome_cell_item);
            relativeTheater = (RelativeLayout) itemView.findViewById(R.id.relative_theater);
        }
    }
}
