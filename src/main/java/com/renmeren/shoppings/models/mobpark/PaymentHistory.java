/*
 * Groups the payments under one month label. The list is stored and returned as given and is null
 * until set.
 */
package com.renmeren.shoppings.models.mobpark;

import java.util.ArrayList;

public class PaymentHistory {
    /**
     * A free string; nothing checks it against the payment dates.
     */
    private String month;
    private ArrayList<Payment> Payment;

    public ArrayList<com.renmeren.shoppings.models.mobpark.Payment> getPayment() {
        return Payment;
    }

    public void setPayment(ArrayList<com.renmeren.shoppings.models.mobpark.Payment> payment) {
        Payment = payment;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
