/*
 * Creates the MobPark API interface from RetrofitClient for one fixed base URL; the private
 * constructor leaves only static use.
 */
package com.renmeren.shoppings.api;

import com.renmeren.shoppings.util.MobParkInterface;

public class ApiUtils {

    public static final String BASE_URL = "https://apimobpark.mobilicidade.mobi/MobParkAPi/service.svc/";

    public static MobParkInterface getMobParkAPI() {
        return RetrofitClient.getClient(BASE_URL)
                .create(MobParkInterface.class);
    }

    private ApiUtils() {}
}
