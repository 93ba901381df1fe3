/*
 * Shows the values of a string map as a horizontal row of images, each loaded by ImageLoader from
 * the value at its position, and keeps one focused position. The focused row is drawn in color and
 * its map key is stored in the shared FlagsCreditCard instance when it binds. All other rows get a
 * zero-saturation filter. A tap on an image or a D-pad up or down key changes focusedItem, then
 * both the old and new rows are notified so that onBindViewHolder redraws them.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.mobpark.FlagsCreditCard;
import com.renmeren.shoppings.util.ImageLoader;
import com.renmeren.shoppings.util.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.FlagViewHolder> {

    private List<FlagsCreditCard> horizontalFlagList;
    public ArrayList<FlagsCreditCard> dataItems;
    private Context mContext;

    /**
     * Its insertion order fixes each item's position, since keys and values are both read from it
     * by index.
     */
    private LinkedHashMap<String,String> data;

    /**
     * -1 is not a valid position, so every row binds gray until a tap or key press sets a focus.
     */
    private int focusedItem = -1;
    private final ArrayList<Integer> selected;

    private ColorMatrix matrix;
    private ColorMatrixColorFilter filter;

    public ImageLoader imageLoader;

    public RecyclerViewHorizontalListAdapter(LinkedHashMap<String,String> data, Context context) {
        this.selected = new ArrayList<Integer>();
        this.data = data;
        this.matrix = new ColorMatrix();
        this.filter = new ColorMatrixColorFilter(matrix);
        this.mContext = context;
        imageLoader = new ImageLoader(context.getApplicationContext());
    }


    public FlagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_flags, parent, false);
        return new FlagViewHolder(v);
    }

    public void onBindViewHolder(final FlagViewHolder holder, final int position) {



        holder.itemView.setSelected(focusedItem == position);
        // Keys and values are copied into lists on every bind so the map can be indexed; with
        // {A=u1, B=u2} and position 1, key B and image u2 are used.
        List<String> listStrings = new ArrayList<String>(data.values());

        List<String> listKeys = new ArrayList<String>(data.keySet());

        ColorMatrix matrix;
        if (focusedItem == position) {
            matrix = new ColorMatrix();
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            convertToColorscale(holder.imageView);
            // The key is stored while binding, so the choice is recorded only once the focused row
            // is redrawn after notifyItemChanged.
            FlagsCreditCard.getInstance(mContext).setCodeFlag(listKeys.get(position));
        } else {
            convertToGrayscale(holder.imageView);
        }

        for(int i = 0; i < listStrings.size(); i++) {
            imageLoader.DisplayImage(listStrings.get(position), holder.imageView);

        }

    }


    private void convertToColorscale(ImageView imageView) {
        matrix.setSaturation(100);
        imageView.setColorFilter(filter);
    }

    private void convertToGrayscale(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filterInter = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(filterInter);
    }

    public class FlagViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

        public FlagViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.image_flag);
           imageView.setOnClickListener(new View.OnClickListener() {
                @Override
               public void onClick(View v) {
                   // The old row is notified before focusedItem changes, so it rebinds gray, and
                   // the new row then rebinds in color.
                   notifyItemChanged(focusedItem);
                   focusedItem = getLayoutPosition();
                   notifyItemChanged(focusedItem);

               }
           });

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only ACTION_DOWN of D-pad down and up is handled; returning false for any other key lets
        // the event go on to other handlers.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return tryMoveSelection(layoutManager, 1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return tryMoveSelection(layoutManager, -1);
                    }
                }
                return false;
            }
        });
    }

    /**
     * From -1, down gives 0 and moves; up gives -2 and fails. With 5 items and focus 4, down gives
     * 5, which is out of range, so false is returned and the key is not consumed.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = focusedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            notifyItemChanged(focusedItem);
            focusedItem = tryFocusItem;
            notifyItemChanged(focusedItem);
            lm.scrollToPosition(focusedItem);
            return true;
        }

        return false;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }
}
