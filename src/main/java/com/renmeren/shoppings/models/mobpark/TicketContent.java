/*
 * Holds a ticket's entry time, limit time and debit value as plain strings, each null until set
 * and returned unchanged.
 */
package com.renmeren.shoppings.models.mobpark;

public class TicketContent {
    private String dateTimeEntry;
    private String dateTimeLimit;
    /**
     * Kept as text; the amount is not parsed or rounded here.
     */
    private String debitValue;

    public String getDateTimeEntry() {
        return dateTimeEntry;
    }

    public void setDateTimeEntry(String dateTimeEntry) {
        this.dateTimeEntry = dateTimeEntry;
    }

    public String getDateTimeLimit() {
        return dateTimeLimit;
    }

    public void setDateTimeLimit(String dateTimeLimit) {
        this.dateTimeLimit = dateTimeLimit;
    }

    public String getDebitValue() {
        return debitValue;
    }

    public void setDebitValue(String debitValue) {
        this.debitValue = debitValue;
    }
}
