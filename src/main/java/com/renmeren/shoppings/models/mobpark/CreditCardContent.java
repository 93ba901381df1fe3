/*
 * Holds a card's flag, hash and mask strings, and offers a shared instance through getInstance.
 * The getters and setters only store and return values, with nothing checked or derived.
 */
package com.renmeren.shoppings.models.mobpark;

import android.content.Context;

public class CreditCardContent {

    private Context mContext;
    public static CreditCardContent mInstance;
    private String flag;
    private String hashCreditCard;
    private String mask;

    /**
     * The first call creates the shared instance with its context. Later calls return that same
     * object and ignore their context argument.
     */
    public static CreditCardContent getInstance(Context context)
    {
        if(mInstance == null)
            mInstance = new CreditCardContent(context);

        return mInstance;
    }

    public CreditCardContent(Context mContext)
    {
        this.mContext = mContext;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getHashCreditCard() {
        return hashCreditCard;
    }

    public void setHashCreditCard(String hashCreditCard) {
        this.hashCreditCard = hashCreditCard;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
