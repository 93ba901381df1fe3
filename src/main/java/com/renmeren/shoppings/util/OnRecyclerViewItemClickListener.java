/*
 * Reports a clicked row's position and the view that received the click.
 */
package com.renmeren.shoppings.util;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(int position, View clickableView);
}
