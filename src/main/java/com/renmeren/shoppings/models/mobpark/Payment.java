/*
 * Holds one payment entry of the history: entry and limit times, input machine, pay date, paid
 * value, read ID, two serial fields, stay and ticket ID. It carries the same ten String fields as
 * PayTicketContent and is grouped into lists by PaymentHistory. Nothing is parsed or checked, and
 * every value is null until set and returned exactly as stored.
 */
package com.renmeren.shoppings.models.mobpark;

public class Payment {

    private String dateTimeEntry;
    private String dateTimeLimit;
    private String inputMachine;
    private String payDate;
    /**
     * Kept as text, so sums or comparisons across payments need the caller to parse it first.
     */
    private String payedValue;
    private String readID;
    private String serialNumberRps;
    private String serialRps;
    /**
     * A plain string; no unit or format is applied here.
     */
    private String stay;
    private String ticketID;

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

    public String getInputMachine() {
        return inputMachine;
    }

    public void setInputMachine(String inputMachine) {
        this.inputMachine = inputMachine;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getPayedValue() {
        return payedValue;
    }

    public void setPayedValue(String payedValue) {
        this.payedValue = payedValue;
    }

    public String getReadID() {
        return readID;
    }

    public void setReadID(String readID) {
        this.readID = readID;
    }

    public String getSerialNumberRps() {
        return serialNumberRps;
    }

    public void setSerialNumberRps(String serialNumberRps) {
        this.serialNumberRps = serialNumberRps;
    }

    public String getSerialRps() {
        return serialRps;
    }

    public void setSerialRps(String serialRps) {
        this.serialRps = serialRps;
    }

    public String getStay() {
        return stay;
    }

    public void setStay(String stay) {
        this.stay = stay;
    }

    public String getTicketID() {
        return ticketID;
    }

    public void setTicketID(String ticketID) {
        this.ticketID = ticketID;
    }
}
