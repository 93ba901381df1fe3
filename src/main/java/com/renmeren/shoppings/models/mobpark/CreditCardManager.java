/*
 * Keeps two string-to-string maps, one of flag URLs and one of flag codes, in a single shared
 * instance. Both maps stay null until their setters run, so callers of the getters must allow for
 * null.
 */
package com.renmeren.shoppings.models.mobpark;

import android.content.Context;

import java.util.HashMap;

public class CreditCardManager {

    private HashMap<String, String> listFlagUrl;
    private HashMap<String, String> listFlagCode;
    private Context context;
    private static CreditCardManager mInstance;

    private CreditCardManager(Context context)
    {
        this.context = context;
    }

    /**
     * Creates the instance on the first call with that context. The constructor is private, so
     * this is the only way to obtain one.
     */
    public static CreditCardManager getmInstance(Context context){
        if(mInstance == null)
            mInstance = new CreditCardManager(context);
        return mInstance;
    }

    public HashMap<String, String> getListFlagUrl() {
        return listFlagUrl;
    }

    public void setListFlagUrl(HashMap<String, String> listFlagUrl) {
        this.listFlagUrl = listFlagUrl;
    }

    public HashMap<String, String> getListFlagCode() {
        return listFlagCode;
    }

    public void setListFlagCode(HashMap<String, String> listFlagCode) {
        this.listFlagCode = listFlagCode;
    }
}
