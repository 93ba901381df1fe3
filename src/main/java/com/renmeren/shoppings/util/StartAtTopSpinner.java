/*
 * Spinner that reports position 0 as its selection only while performClick runs, so any code
 * reached from the click that reads the selection sees the first item; otherwise it returns the
 * real selection.
 */
package com.renmeren.shoppings.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class StartAtTopSpinner extends AppCompatSpinner {
    private boolean mToggleFlag = true;

    public StartAtTopSpinner(Context context) {
        super(context);
    }

    public StartAtTopSpinner(Context context, int mode) {
        super(context, mode);
    }

    public StartAtTopSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StartAtTopSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StartAtTopSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    public int getSelectedItemPosition() {
        return mToggleFlag ? super.getSelectedItemPosition() : 0;
    }

    @Override
    public boolean performClick() {
        // The flag is cleared only around super.performClick and set back right after, so callers
        // outside the click still see the true position.
        mToggleFlag = false;
        boolean result =  super.performClick();
        mToggleFlag = true;
        return result;
    }
}
