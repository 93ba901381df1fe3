/*
 * Wraps Firebase Analytics behind a lazily created singleton. setup must run with a Context before
 * logEvent or logScreen, because both call into mFirebaseAnalytics, which is null until then.
 * logEvent reports a select-content event and logScreen a view-item event tagged as a screen.
 */
package com.renmeren.shoppings.parser;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private static AnalyticsHelper        mInstance;

    private Context context;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AnalyticsHelper () {
    }

    public static AnalyticsHelper getInstance () {
        if (mInstance == null) {
            mInstance = new AnalyticsHelper ();
        }
        return mInstance;
    }

    public void setup(Context context){

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    public void logEvent(String id,String label, String description){

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, description);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

    }

    /**
     * The label argument is not used; only id goes into the event, as the item name.
     */
    public void logScreen(String id,String label){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, id);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }
}
