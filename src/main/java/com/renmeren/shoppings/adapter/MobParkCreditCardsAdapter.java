/*
 * A ListView adapter over a list of string maps, one map per card: getView reuses or inflates the
 * mobpark_credit_card_item row, then fills its title and flag from the map at that position. The
 * fragment only supplies the context for inflation, the list is read by reference, and item ids
 * are just the positions.
 */
package com.renmeren.shoppings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreditCardsFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The saved cards, one row each: the brand's image (from "flag_card", absent when the brand has
 * no image), the masked number ("title_card") and the delete_credit_card icon, whose listener the
 * fragment sets.
 */
public class MobParkCreditCardsAdapter extends BaseAdapter {

    private Fragment fragment;
    private ArrayList<HashMap<String, String>> cards;

    public MobParkCreditCardsAdapter(Fragment fragment, ArrayList<HashMap<String, String>> cards) {
        this.fragment = fragment;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set again on each call, not only when the row
        // is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.mobpark_credit_card_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.mobpark_card_title);
        ImageView flag = convertView.findViewById(R.id.mobpark_card_flag);

        title.setTypeface(MyApp.klavika_bold);
        // A map without the title key gives null, which the TextView shows as empty text.
        title.setText(getItem(position).get(MobParkCreditCardsFragment.KEY_TITLE_CARD));

        String flagUrl = getItem(position).get(MobParkCreditCardsFragment.KEY_FLAG_CARD);
        // On a recycled row, an earlier Picasso load may still be pending. Cancelling it and
        // clearing the drawable stops a brand image from an earlier position from showing on a
        // card that has none.
        if (flagUrl != null) {
            Picasso.get().load(flagUrl).into(flag);
        } else {
            Picasso.get().cancelRequest(flag);
            flag.setImageDrawable(null);
        }
        return convertView;
    }
}
