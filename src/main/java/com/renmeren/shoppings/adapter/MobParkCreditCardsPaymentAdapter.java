package com.renmeren.shoppings.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.fragment.mobpark.MobParkPaymentCardFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The saved cards in the payment dialog's spinner: the same rows as the card list, without the
 * delete icon, for the closed spinner and its drop-down alike.
 */
public class MobParkCreditCardsPaymentAdapter extends MobParkCreditCardsAdapter {

    public MobParkCreditCardsPaymentAdapter(MobParkPaymentCardFragment fragment, ArrayList<HashMap<String, String>> cards) {
        super(fragment, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.delete_credit_card).setVisibility(View.GONE);
        return view;
    }
}
