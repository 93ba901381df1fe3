/*
 * onTouchEvent turns a touch release over the right compound drawable into a listener call and
 * consumes it. Every other touch goes to the normal edit-text handling.
 */
package com.renmeren.shoppings.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports a tap on its right compound drawable to a DrawableClickListener.
 */
public class CustomEditText extends AppCompatEditText {

    private DrawableClickListener clickListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables (left, top, right, bottom) is the right one.
        Drawable right = getCompoundDrawables()[2];
        // Only the x position is tested. Example: width 500, right padding 20 and a 40-wide
        // drawable make any release at x >= 440 a click.
        if (event.getAction() == MotionEvent.ACTION_UP && right != null && clickListener != null
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
