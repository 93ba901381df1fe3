/*
 * Describes one card flag by its description, image URL and code, with plain getters and setters
 * and a shared instance from getInstance.
 */
package com.renmeren.shoppings.models.mobpark;

import android.content.Context;

public class FlagsCreditCard {
    //ATTRIBUTES
    private String descriptionFlag;
    private String urlImage;
    private String codeFlag;
    private Context mContext;
    public static FlagsCreditCard mInstance;

    //CONSTRUCTORS
    public FlagsCreditCard(String descriptionFlag, String urlImage, String codeFlag,Context mContext) {
        this.descriptionFlag = descriptionFlag;
        this.urlImage = urlImage;
        this.codeFlag = codeFlag;
        this.mContext = mContext;
    }

    /**
     * On the first call, builds the shared instance with the one-argument constructor, so its
     * three strings start null. Later context arguments are ignored.
     */
    public static FlagsCreditCard getInstance(Context context)
    {
        if(mInstance == null)
            mInstance = new FlagsCreditCard(context);

        return mInstance;
    }

    /**
     * Keeps the application context, or null when given null.
     */
    public FlagsCreditCard(Context mContext)
    {
        this.mContext = mContext == null ? null : mContext.getApplicationContext();
    }
    //GETTERS/SETTERS
    public String getDescriptionFlag() {
        return descriptionFlag;
    }

    public void setDescriptionFlag(String descriptionFlag) {
        this.descriptionFlag = descriptionFlag;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getCodeFlag() {
        return codeFlag;
    }

    public void setCodeFlag(String codeFlag) {
        this.codeFlag = codeFlag;
    }
}
