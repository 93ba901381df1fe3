/*
 * Pairs a history response with its response data. Both are null until set, and the getters return
 * the same objects that were stored.
 */
package com.renmeren.shoppings.models.mobpark;

public class HistoryObject {
    private HistoryResponse HistoryResponse;
    private ResponseData ResponseData;

    public HistoryResponse getHistoryResponse() {
        return HistoryResponse;
    }

    public void setHistoryResponse(HistoryResponse historyResponse) {
        this.HistoryResponse = historyResponse;
    }

    public ResponseData getResponseData() {
        return ResponseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.ResponseData = responseData;
    }
}
