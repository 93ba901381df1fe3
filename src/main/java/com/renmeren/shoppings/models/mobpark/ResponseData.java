package com.renmeren.shoppings.models.mobpark;

/**
 * The ResponseData part of a MobPark reply: the error flag and its message.
 */
public class ResponseData {
    private boolean error;
    private String message;
}
