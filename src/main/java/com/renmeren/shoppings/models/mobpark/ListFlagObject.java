/*
 * Pairs the list of card flags with response data and keeps one shared instance. getmInstance
 * builds it on the first call and returns that same object on every later call, so fields set
 * through it persist between callers.
 */
package com.renmeren.shoppings.models.mobpark;

import java.util.ArrayList;

public class ListFlagObject {
    private ArrayList<FlagsCreditCard> FlagList;
    private ResponseData ResponseData;
    private static ListFlagObject mInstance;
    public static ListFlagObject getmInstance(){
        if(mInstance == null){
            mInstance = new ListFlagObject();
        }
        return mInstance;
    }

    public ArrayList<FlagsCreditCard> getFlagList() {
        return FlagList;
    }

    public void setFlagList(ArrayList<FlagsCreditCard> flagList) {
        this.FlagList = flagList;
    }

    public ResponseData getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.ResponseData = responseData;
    }
}
