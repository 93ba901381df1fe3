/*
 * transform crops the source to its central square, then paints that square through a clamped
 * shader as a filled circle on a new ARGB bitmap. key gives Picasso one fixed cache name for this
 * step.
 */
package com.renmeren.shoppings.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a centred circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Example: a 300x200 source gives size 200 and offsets (50, 0), cutting out the middle
        // 200x200.
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // createBitmap can return the source itself when the crop covers the whole image, so this
        // check stops it from being recycled twice.
        if (squared != source)
            squared.recycle();
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        return "circle";
    }
}
