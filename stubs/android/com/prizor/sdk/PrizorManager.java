package com.prizor.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Prizor SDK, which no registry serves and whose own screens can't run here:
 * startPrizor checks the settings JSON for the keys the SDK is given and keeps it in started.
 */
public class PrizorManager {

    public enum Environment { PRODUCTION }

    /** The settings of the last startPrizor call. */
    public static JSONObject started;

    public static void startPrizor(Context context, String json) {
        try {
            JSONObject config = new JSONObject(json);
            Environment.valueOf(config.getString("environment"));
            for (String key : new String[]{"appId", "secret", "appName", "appLogo", "appBrand", "accentColor", "accentForegroundColor"})
                config.getString(key);
            config.getBoolean("testMode");
            JSONObject user = config.getJSONObject("user");
            for (String key : new String[]{"name", "documentNumber", "cellphone"})
                user.getString(key);
            started = config;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Prizor settings: " + e.getMessage(), e);
        }
    }
}
