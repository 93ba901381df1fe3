/*
 * Wraps the list of payment histories, which is held and returned as given and is null until set.
 */
package com.renmeren.shoppings.models.mobpark;

import java.util.ArrayList;

public class HistoryResponse {
    private ArrayList<PaymentHistory> PaymentHistory;

    public ArrayList<PaymentHistory> getPaymentHistory() {
        return PaymentHistory;
    }

    public void setPaymentHistory(ArrayList<PaymentHistory> paymentHistory) {
        this.PaymentHistory = paymentHistory;
    }
}
