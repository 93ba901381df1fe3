/*
 * A RecyclerView adapter over a list of strings, one row per entry: onCreateViewHolder inflates
 * the claim-coupon item layout as a single TextView set in MyApp.klavika_regular, and
 * onBindViewHolder writes the entry at the row's position into it.
 */
package com.renmeren.shoppings.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;

import java.util.List;

/**
 * The usage instructions of the coupon being claimed, one line per row.
 */
public class KuporamaClaimInstructionsAdapter extends RecyclerView.Adapter<KuporamaClaimInstructionsAdapter.ViewHolder> {

    /**
     * Held by reference as passed; its size is the row count, so it must not be null once the
     * adapter is attached.
     */
    private List<String> instructions;

    public KuporamaClaimInstructionsAdapter(List<String> instructions) {
        this.instructions = instructions;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public ViewHolder(TextView view) {
            super(view);
            text = view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs the root of kuporama_claim_coupon_item to be a TextView; any other root
        // throws ClassCastException here.
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.kuporama_claim_coupon_item, parent, false);
        view.setTypeface(MyApp.klavika_regular);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(instructions.get(position));
    }

    @Override
    public int getItemCount() {
        return instructions.size();
    }
}
