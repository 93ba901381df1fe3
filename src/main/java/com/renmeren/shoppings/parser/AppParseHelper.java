/*
 * Holds the latest push notification in a singleton. setup parses a push payload into a message,
 * an image URL and an inbox id, while initialize, setMessage and reset keep the message in
 * SharedPreferences under "pushMessage". initialize must run first, since setMessage and reset
 * write through the preferences it stores. hasImage and isFromInbox report which optional keys the
 * last payload had.
 */
package com.renmeren.shoppings.parser;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AppParseHelper {

    public static final int NOTIFICATION_ID = 100;

    private static AppParseHelper mInstance;
    /**
     * This field is static, though initialize assigns it through an instance; every later
     * preference read or write goes through it.
     */
    public static SharedPreferences mPreferences;
    private String inboxObjectId = "";
    private String message = "";
    private String imageURL = "";
    private Boolean hasImage = false;
    private Boolean isFromInbox = false;

    private JSONObject data;

    private AppParseHelper() {
    }

    public void initialize(SharedPreferences preferences) {
        this.mPreferences = preferences;
        this.message = mPreferences.getString("pushMessage", "");
        Log.d("TAG",this.message);
    }

    public static AppParseHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AppParseHelper();
        }
        return mInstance;
    }

    /**
     * Clears data, the message and the stored "pushMessage" (synchronously through commit), so the
     * next MainActivity shows the push no more.
     */
    public void reset() {
        // imageURL, hasImage and inboxObjectId are left as they are.
        this.data = null;
        this.message = "";
        this.isFromInbox = false;
        this.mPreferences.edit().putString("pushMessage", "").commit();
    }

    public Boolean hasImage() {
        return hasImage;
    }

    public Boolean isFromInbox() {
        return isFromInbox;
    }

    /**
     * Returns true when either field is non-null; an empty message still counts, because the check
     * tests only for null.
     */
    public Boolean hasData() {
        return this.data != null || this.message != null;
    }

    /**
     * Each key is read on its own, so a missing key affects only its own field. A missing
     * "pushMedia" or "inboxObjectId" clears hasImage or isFromInbox but leaves the previous
     * imageURL or inboxObjectId in place. A null argument throws a NullPointerException at the
     * first read, and the JSONException handlers do not catch it.
     */
    public void setup(JSONObject _data) {

        this.data = _data;
        try {
            this.message = data.getString("alert");
        } catch (JSONException e) {
            this.message = "";
        }

        try {
            this.imageURL = data.getString("pushMedia");
            this.hasImage = true;
        } catch (JSONException e) {
            this.hasImage = false;
        }

        try {
            this.inboxObjectId = data.getString("inboxObjectId");
            this.isFromInbox = true;
        } catch (JSONException e) {
            this.isFromInbox = false;
        }

        Log.d("ParserHelper", "ParserHelper::message" + this.message);
        Log.d("ParserHelper", "ParserHelper::imageURL" + this.imageURL);
        Log.d("ParserHelper", "ParserHelper::inboxObjectId" + this.inboxObjectId);

    }

    public String getInboxObjectId() {
        return inboxObjectId;
    }

    public void setInboxObjectId(String inboxObjectId) {
        this.inboxObjectId = inboxObjectId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * commit writes synchronously and its boolean result is ignored, so memory and storage hold
     * the same message afterwards.
     */
    public void setMessage(String message) {
        this.message = message;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("pushMessage", this.message);
        editor.commit();
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
