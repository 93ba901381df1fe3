/*
 * Gathers a payment's card, paid-ticket, ticket and response data in one shared instance from
 * getmInstance. The fields start null and are only stored and returned by the accessors. Values
 * set by one caller are therefore seen by every later caller of getmInstance.
 */
package com.renmeren.shoppings.models.mobpark;

public class PayPaymentObject {

    private static PayPaymentObject mInstance;
    private CreditCardContent CreditCardContent;
    private PayTicketContent PayTicketContent;
    private TicketContent TicketContent;
    private ResponseData ResponseData;

    /**
     * Builds the instance on the first call and returns that same object afterwards.
     */
    public static PayPaymentObject getmInstance(){

        if(mInstance == null)
            mInstance = new PayPaymentObject();

        return mInstance;
    }


    public com.renmeren.shoppings.models.mobpark.ResponseData getResponseData() {
        return ResponseData;
    }

    public void setResponseData(com.renmeren.shoppings.models.mobpark.ResponseData responseData) {
        ResponseData = responseData;
    }

    public PayTicketContent getPayTicketContent() {
        return PayTicketContent;
    }


    public void setPayTicketContent(PayTicketContent payTicketContent) {
        this.PayTicketContent = payTicketContent;
    }

    public void getCreditCardContent(PayTicketContent payTicketContent) {
        this.PayTicketContent = payTicketContent;
    }


    public com.renmeren.shoppings.models.mobpark.CreditCardContent getCreditCardContent() {
        return CreditCardContent;
    }

    public void setCreditCardContent(com.renmeren.shoppings.models.mobpark.CreditCardContent creditCardContent) {
        CreditCardContent = creditCardContent;
    }

    public TicketContent getTicketContent() {
        return TicketContent;
    }

    public void setTicketContent(TicketContent ticketContent) {
        TicketContent = ticketContent;
    }
}
