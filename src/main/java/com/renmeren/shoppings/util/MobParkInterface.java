/*
 * Declares a Retrofit service whose methods each send a form-encoded POST to a path relative to
 * the client's base URL and return the raw ResponseBody wrapped in a Call, leaving parsing,
 * threading and closing of the body to the caller. All but one endpoint share one shape: an
 * Authorization header passed through verbatim and a single form field named container that
 * carries the whole request payload.
 */
package com.renmeren.shoppings.util;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface MobParkInterface {
    /**
     * Only the token request takes an arbitrary header map instead of a single Authorization
     * header, and its only form field is grant_type.
     */
    @FormUrlEncoded
    @POST("Token")
    Call<ResponseBody> token(@HeaderMap Map<String, String> headers, @Field("grant_type") String grant_type);

    @FormUrlEncoded
    @POST("checkTicket")
    Call<ResponseBody> checkTicket(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("RegisterUser")
    Call<ResponseBody> registerUser(@Header("Authorization") String auth, @Field("container") String container);

    /**
     * Method names do not always match their paths: this one posts to RemoveCard, oAuthUser posts
     * to AuthUser and payTicketCard posts to PayTicketSavedCard, each path sent exactly as
     * spelled.
     */
    @FormUrlEncoded
    @POST("RemoveCard")
    Call<ResponseBody> removeCreditCard(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("Recovercard")
    Call<ResponseBody> recoverCreditCard(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("AuthUser")
    Call<ResponseBody> oAuthUser(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("RecoveryPassword")
    Call<ResponseBody> recoverPassword(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("SendVoucher")
    Call<ResponseBody> sendVoucher(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("PaymentHistory")
    Call<ResponseBody> paymentHistory(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("SaveCreditCard")
    Call<ResponseBody> saveCreditCard(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("PayTicketSavedCard")
    Call<ResponseBody> payTicketCard(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("FlagList")
    Call<ResponseBody> flagList(@Header("Authorization") String auth, @Field("container") String container);

    @FormUrlEncoded
    @POST("TokenRenew")
    Call<ResponseBody> tokenRenew(@Header("Authorization") String auth, @Field("container") String container);
}
