package com.renmeren.shoppings.api;

import retrofit2.Retrofit;

/**
 * The Retrofit client of the MobPark API. The endpoints return the raw ResponseBody, so no
 * converter is added.
 */
public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl))
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).build();
        return retrofit;
    }
}
