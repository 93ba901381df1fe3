package com.renmeren.shoppings.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renmeren.shoppings.parser.Kuporama;

/**
 * Connection, emoji, colour and size helpers of the coupon screens.
 */
public class Util {

    public static boolean checarConexao(Context context) {
        return Kuporama.isNetworkAvailable(context);
    }

    /**
     * The character of a code point, e.g. 0x1F622 gives the crying face.
     */
    public static String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /**
     * Paints the view's background in the colour, keeping its shape.
     */
    public static void colorDrawable(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null)
            view.setBackgroundColor(color);
        else
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Height of a width:height image shown across the whole screen width.
     */
    public static int getFittingHeightBasedOnWidth(int width, int height, Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels * height / width;
    }
}
