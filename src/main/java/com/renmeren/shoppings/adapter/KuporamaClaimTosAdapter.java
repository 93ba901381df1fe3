package com.renmeren.shoppings.adapter;

import java.util.List;

/**
 * The terms of use of the coupon being claimed, one line per row, shown as the instructions are.
 */
public class KuporamaClaimTosAdapter extends KuporamaClaimInstructionsAdapter {

    public KuporamaClaimTosAdapter(List<String> tos) {
        super(tos);
    }
}
