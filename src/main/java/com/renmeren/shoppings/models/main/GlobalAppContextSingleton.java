package com.renmeren.shoppings.models.main;

import android.content.Context;

/**
 * Holds the context MainActivity gives at start, for code that has none of its own (the push
 * service shows its dialog on it).
 */
public class GlobalAppContextSingleton {

    private static final GlobalAppContextSingleton instance = new GlobalAppContextSingleton();
    private Context context;

    public static GlobalAppContextSingleton getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public Context getApplicationContext() {
        return context;
    }
}
