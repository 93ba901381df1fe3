package com.renmeren.shoppings.models.mobpark;

/**
 * The ResponseData part of a MobPark reply: the error flag and its message.
 */
public class ResponseData {
    private boolean error;
    private String message;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
