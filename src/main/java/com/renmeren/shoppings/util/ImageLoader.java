package com.renmeren.shoppings.util;

import android.content.Context;
import android.widget.ImageView;

import com.renmeren.shoppings.R;
import com.squareup.picasso.Picasso;

/**
 * Loads an image URL into an ImageView (through Picasso, which caches it).
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        Picasso.get().load(url).placeholder(R.drawable.placeholder_pequeno).into(imageView);
    }
}
