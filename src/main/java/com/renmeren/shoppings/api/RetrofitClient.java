package com.renmeren.shoppings.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * The Retrofit client of the MobPark API. The endpoints return the raw ResponseBody, so no
 * converter is added. Callbacks run on the main thread, as Retrofit runs them on Android, also
 * where it can't tell the platform (the Robolectric host).
 */
public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl))
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();
        return retrofit;
    }
}
