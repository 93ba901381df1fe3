/*
 * Wraps a parking payment REST API, plus a few account and network helpers, behind one object
 * shared across the process. Each API method enqueues a Retrofit call on the shared service, reads
 * the raw body as JSON and, in most cases, reports through either its own success listener or the
 * shared failure listener carrying a message. Some results are also stored in the ListFlagObject
 * and PayPaymentObject holders before any listener runs, so later calls can see them. Login state
 * comes from the Parse current user and is cached in currentUser until logOut clears it.
 * Connectivity checks pair the platform's active-network lookup with a live HTTP request.
 */
package com.renmeren.shoppings.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.api.ApiUtils;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccStepTwo;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.models.mobpark.FlagsCreditCard;
import com.renmeren.shoppings.models.mobpark.ListFlagObject;
import com.renmeren.shoppings.models.mobpark.PayPaymentObject;
import com.renmeren.shoppings.models.mobpark.PayTicketContent;
import com.renmeren.shoppings.models.mobpark.TicketContent;
import com.renmeren.shoppings.util.MobParkInterface;
import com.renmeren.shoppings.util.MobParkManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobPark extends AppCompatActivity {

    /**
     * Log tag used by most Log calls in this class; recoverCards also logs under two other tags.
     */
    private static String TAG = "mobpark";
    /**
     * Wrapper for the Parse current user. isLoggedIn builds it the first time, getUser_2 only
     * reads it, and logOut sets it back to null.
     */
    private User currentUser;
    /**
     * Application context, or null when the constructor got null. Used for the Toasts in
     * removeCreditCard and sendVoucher and for every FlagsCreditCard built in listFlagCreditCard.
     */
    private Context mContext;
    /**
     * Set once by getInstance and never cleared, so every later caller shares this one object and
     * its cached user.
     */
    private static MobPark instance;
    /**
     * Retrofit service taken from ApiUtils when the object is built; every API method below
     * enqueues its request on it.
     */
    private MobParkInterface service = ApiUtils.getMobParkAPI();

    /**
     * Keeps the application context rather than the one passed in, so the shared instance does not
     * hold on to an activity or view context; a null argument leaves mContext null.
     */
    public MobPark(Context mContext) {
        this.mContext = mContext == null ? null : mContext.getApplicationContext();
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * context, so Toasts and FlagsCreditCard objects always use that first context's application.
     */
    public static MobPark getInstance(Context context) {
        // The outer null check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (MobPark.class) {
                if (instance == null) {
                    instance = new MobPark(context);
                }
            }
        }
        return instance;
    }


    /**
     * Returns null until isLoggedIn has built the wrapper, and null again after logOut.
     */
    public User getUser_2() {
        return currentUser;
    }



    /**
     * Returns true only when Parse has a signed-in user and that user's wrapper has a non-null
     * email. A wrapper built here stays cached even when this returns false.
     */
    public boolean isLoggedIn() {
        if (ParseUser.getCurrentUser() != null) {
            if (currentUser == null) {
                currentUser = new User(ParseUser.getCurrentUser());
            }
            // A Parse session without an email counts as not logged in.
            if(currentUser.getEmail() != null) return true;
        }
        return false;
    }



    /**
     * Sends fieldMap with the authorization text to the token endpoint. On success the listener
     * gets the token string, the access_token flag and the token type.
     */
    public void newAccessToken(HashMap<String, String> fieldMap, String textAthorization, MobParkManager.IGetTokenSuccess mNewToken, MobParkManager.onFailure failure) {
        Call<ResponseBody> call = service.token(fieldMap, textAthorization);

        // Retrofit runs onResponse for any HTTP reply and onFailure only when no reply arrived.
        // Every path below ends in exactly one listener call.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Logs the status line and URL of every reply, including error statuses.
                Log.d(TAG, "onResponse: Server Response: " + response.toString());

                // isSuccessful covers status codes 200 to 299; any other status skips parsing and
                // gives the generic message.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body at once, and a body can be read only once,
                        // so it is kept in this String for the parse and the log.
                        String strJsonBody = response.body().string();

                        Log.d(TAG, "onResponse: json: " + strJsonBody);
                        JSONObject jsonBody = new JSONObject(strJsonBody);

                        // access_token is read as a boolean, while token carries the token text.
                        // These top-level keys are read before ResponseData, so an error body that
                        // lacks them lands in a catch and the user gets the generic message
                        // instead of the server's own message.
                        boolean accessToken = jsonBody.getBoolean("access_token");
                        String token = jsonBody.getString("token");
                        String tokenType = jsonBody.getString("token_type");

                        JSONObject responseDataObject = jsonBody.getJSONObject("ResponseData");
                        String messageData = responseDataObject.getString("error");
                        // The flag is compared as text. getString turns a JSON boolean false into
                        // "false", so both a boolean and a string false take the success branch,
                        // and any other value counts as an error.
                        if (messageData.equals("false")) {
                            mNewToken.tokenSuccess(token, accessToken, tokenType);
                        } else {
                            String messageError = responseDataObject.getString("message");
                            failure.getFailureData(messageError);
                        }


                    } catch (IOException e) {
                        // An unreadable body or a missing or mistyped key, which the get methods
                        // report as JSONException, ends in one of these catches. Failure runs
                        // then, and the same holds in every method below.
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    // A non-2xx status gives the generic message without reading the error body.
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs when no reply was obtained, for example on a connection failure or timeout.
                // The cause in t is not logged or passed on.
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }


        });


    }

    /**
     * Exchanges a user token for a session. On success the listener gets the userToken and
     * refreshToken from the UserResponseData object.
     */
    public void authUser(String textAthorization, String userToken, MobParkManager.IGetAuthUser mAuthUser, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.oAuthUser(textAthorization, userToken);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);
                        JSONObject responseContent = jsonBody.getJSONObject("UserResponseData");
                        String messageData = responseContent.getString("error");

                        // The token keys are read only on success, so an error body needs just
                        // error and message to reach the failure listener with the server's own
                        // text.
                        if (messageData.equals("false")) {
                            String tokenHeader = responseContent.getString("userToken");
                            String refreshToken = responseContent.getString("refreshToken");
                            mAuthUser.AuthUserSuccess(tokenHeader, refreshToken);
                        } else {
                            String messageError = responseContent.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });

    }

    /**
     * Registers a user and has three outcomes: the new token pair goes to the listener, an
     * existing account goes to the MobParkCreateAccStepTwo sheet, or any other error goes to the
     * failure listener with the server's message.
     */
    public void registerUser(String textAthorization, String tokenHeader, MobParkManager.IGetRegisterUser mRegisterUser, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.registerUser(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);

                        JSONObject responseContent = jsonBody.getJSONObject("UserResponseData");
                        String messageData = responseContent.getString("error");

                        if (messageData.equals("false")) {
                            String tokenId = responseContent.getString("userToken");
                            String refreshToken = responseContent.getString("refreshToken");
                            mRegisterUser.registerUserSuccess(tokenId, refreshToken);
                        } else if ((responseContent.getString("codeError").contains("10036"))) {
                            // Account already exists
                            MobParkCreateAccStepTwo bottomSheet = MobParkCreateAccStepTwo.getInstance();
                            // Neither listener runs on this path. The match uses contains, so any
                            // codeError text that includes 10036 lands here.
                            bottomSheet.notificationExistingUser();
                        } else {
                            // Reached only when codeError is present and lacks 10036. An error
                            // body without codeError throws at the check above, so it gets the
                            // generic message instead of this one.
                            String messageError = responseContent.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });

    }

    /**
     * Loads the card brands. Each FlagList entry becomes a FlagsCreditCard, and the list is stored
     * in the ListFlagObject holder before the error flag is read.
     */
    public void listFlagCreditCard(String textAthorization, String tokenHeader, MobParkManager.IGetFlagList mFlagList, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.flagList(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);
                        JSONArray listFlagObject = jsonBody.getJSONArray("FlagList");

                        // An empty FlagList gives an empty list, which is still stored and still
                        // reported as success when error is false.
                        ArrayList<FlagsCreditCard> elements = new ArrayList<>();

                        for (int index = 0; index < listFlagObject.length(); index++) {
                            // Each card object gets the application context held in mContext, or
                            // null if the constructor got null.
                            FlagsCreditCard flagsCreditCard = new FlagsCreditCard(mContext);

                            JSONObject flagObject = (JSONObject) listFlagObject.get(index);

                            flagsCreditCard.setCodeFlag(flagObject.getString("codeFlag"));
                            flagsCreditCard.setDescriptionFlag(flagObject.getString("descriptionFlag"));
                            flagsCreditCard.setUrlImage(flagObject.getString("urlImage"));

                            elements.add(flagsCreditCard);
                        }
                        // Replaces the stored list before ResponseData is checked, so the holder
                        // is updated even when the server then reports an error.
                        ListFlagObject.getmInstance().setFlagList(elements);

                        JSONObject jsonObjectRespose = jsonBody.getJSONObject("ResponseData");
                        // Unlike most methods here, the flag is read with getBoolean. The Android
                        // JSON classes also accept the text "true" or "false" for it, so a string
                        // flag still parses.
                        Boolean statusError = jsonObjectRespose.getBoolean("error");

                        if (!statusError) {
                            // The listener receives the shared ListFlagObject holder rather than
                            // the local list.
                            mFlagList.getFlagList(ListFlagObject.getmInstance());
                        } else {
                            String messageData = jsonObjectRespose.getString("message");
                            failure.getFailureData(messageData);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });
    }

    /**
     * Starts password recovery. Unlike the other calls, error and message are read from the top
     * level of the body, not from a nested object.
     */
    public void recoverPass(String textAthorization, String tokenHeader, MobParkManager.IGetRecoverPass mRecoverPass, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.recoverPassword(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        JSONObject jsonBody = new JSONObject(strJsonBody);
                        String messageData = jsonBody.getString("error");
                        if (messageData.equals("false")) {
                            // On success the server's message text is passed to the listener;
                            // messageError holds that success text here.
                            String messageError = jsonBody.getString("message");
                            mRecoverPass.getRecoverPass(messageError);
                        } else {
                            String messageError = jsonBody.getString("message");
                            failure.getFailureData(messageError);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });
    }

    /**
     * Saves a card. Success and failure both carry the message from the ResponseData object.
     */
    public void saveCreditCard(String textAthorization, String tokenHeader, MobParkManager.IGetSaveCreditCard mSaveCreditCard, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.saveCreditCard(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();

                        JSONObject jsonBody = new JSONObject(strJsonBody);
                        JSONObject jsonObjectResponse = jsonBody.getJSONObject("ResponseData");

                        String messageData = jsonObjectResponse.getString("error");
                        if (messageData.equals("false")) {
                            String messageError = jsonObjectResponse.getString("message");
                            mSaveCreditCard.getSaveCreditCard(messageError);
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });
    }

    /**
     * Renews the session. On success the listener gets the new userToken and refreshToken, the
     * same pair that authUser and registerUser return.
     */
    public void renewToken(String textAthorization, String tokenHeader, MobParkManager.IGetRenewToken mRenewToken, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.tokenRenew(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);
                        JSONObject jsonObjectResponse = jsonBody.getJSONObject("UserResponseData");
                        String messageData = jsonObjectResponse.getString("error");
                        if (messageData.equals("false")) {
                            String messageTokenId = jsonObjectResponse.getString("userToken");
                            // messageTokenTime holds the refreshToken value.
                            String messageTokenTime = jsonObjectResponse.getString("refreshToken");
                            mRenewToken.getRenewToken(messageTokenId, messageTokenTime);
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });
    }

    /**
     * Fetches the ticket's entry time, time limit and amount due. TicketContent is read before
     * ResponseData, so an error body without TicketContent gives the generic message.
     */
    public void checkTicket(String textAthorization, String tokenHeader, MobParkManager.IGetCheckTicket mCheckTicket, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.checkTicket(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);
                        JSONObject jsonObjectTicketContent = jsonBody.getJSONObject("TicketContent");
                        TicketContent ticketContent = new TicketContent();

                        if (jsonObjectTicketContent != null) {
                            ticketContent.setDateTimeEntry(jsonObjectTicketContent.getString("dateTimeEntry"));
                            ticketContent.setDateTimeLimit(jsonObjectTicketContent.getString("dateTimeLimit"));
                            ticketContent.setDebitValue(jsonObjectTicketContent.getString("debitValue"));
                            // Stores the ticket in the PayPaymentObject holder before the error
                            // flag is checked, so it is replaced even when the server then reports
                            // an error. paymentTicketCard later hands this same holder to its
                            // listener.
                            PayPaymentObject.getmInstance().setTicketContent(ticketContent);
                        }

                        JSONObject jsonObjectResponse = jsonBody.getJSONObject("ResponseData");
                        Boolean messageErro = jsonObjectResponse.getBoolean("error");

                        if (!messageErro) {
                            // The listener gets the local ticket object, which is the same one
                            // just stored in the holder.
                            mCheckTicket.getCheckTicket(ticketContent);
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });
    }

    /**
     * Lists saved cards as three parallel lists. Index i in each list refers to the same card, in
     * the order of the array.
     */
    public void recoverCards(String textAthorization, String tokenHeader, MobParkManager.IGetRecoverCards mRecoverCards, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.recoverCreditCard(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);
                        JSONArray listFlagObject = jsonBody.getJSONArray("ListCreditCardContent");

                        // Logs the card count under its own tag, not TAG.
                        Log.d("size obj", listFlagObject.length() + "");

                        List<String> hashCreditCard = new ArrayList<>();
                        List<String> cartaoLista = new ArrayList<>();
                        List<String> flagCard = new ArrayList<>();
                        for (int index = 0; index < listFlagObject.length(); index++) {

                            Log.d("OBJ JSON ", listFlagObject.get(index).toString());
                            JSONObject flagObject = listFlagObject.getJSONObject(index);

                            String hashCartao = flagObject.getString("hashCreditCard");
                            String cartaoUsuario = flagObject.getString("mask");
                            String flagCard2 = flagObject.getString("flag");

                            if (hashCartao != null && cartaoUsuario != null && flagCard2 != null) {
                                hashCreditCard.add(flagObject.getString("hashCreditCard"));
                                cartaoLista.add(flagObject.getString("mask"));
                                flagCard.add(flagObject.getString("flag"));
                            } else {
                                hashCreditCard.add("");
                                cartaoLista.add("");
                                flagCard.add("");
                            }

                        }

                        JSONObject jsonObjectResponse = jsonBody.getJSONObject("ResponseData");
                        String messageData = jsonObjectResponse.getString("error");
                        if (messageData.equals("false")) {
                            // The argument order is masks, flags, hashes, which differs from the
                            // order the lists were built in, so callers must match on position.
                            mRecoverCards.getRecoverCards(cartaoLista, flagCard, hashCreditCard);
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });

    }

    /**
     * Removes a card. The result is read from UserResponseData, and success passes the server's
     * message to the listener.
     */
    public void removeCreditCard(String textAthorization, String tokenHeader, MobParkManager.IGetRemoveCard mRemoveCard, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.removeCreditCard(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.d(TAG, "onResponse: Server Response: " + response.toString());

                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);

                        JSONObject jsonObjectResponse = jsonBody.getJSONObject("UserResponseData");
                        String messageData = jsonObjectResponse.getString("error");
                        if (messageData.equals("false")) {
                            String messageError = jsonObjectResponse.getString("message");
                            mRemoveCard.getRemoveCard(messageError);
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (JSONException e) {
                        // Both catches log under the same JSONException label, so an IOException
                        // shows up there with that label.
                        Log.e(TAG, "onResponse: JSONException: " + e.getMessage());
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (IOException e) {
                        Log.e(TAG, "onResponse: JSONException: " + e.getMessage());
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    // A non-2xx status shows a Toast with the application context instead of
                    // calling the failure listener, so the caller gets no callback in this case.
                    Toast.makeText(mContext, "Ocorreu um erro. Contate a PARKEXEMPLO.", Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });


    }

    /**
     * Fetches payment history and groups the payments by month. The listener gets a map from each
     * month text to the list of that month's payments, each payment as a map of ten string fields.
     */
    public void historyPayment(String textAthorization, String tokenHeader, MobParkManager.IGetHistoryPayment mHistoryPayment, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.paymentHistory(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.d(TAG, "onResponse: Server Response: " + response.toString());

                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jObject = new JSONObject(strJsonBody);


                        JSONObject jsonObjectHistoryPayment = jObject.getJSONObject("HistoryResponse");
                        JSONArray jsonArray = jsonObjectHistoryPayment.getJSONArray("PaymentHistory");


                        // LinkedHashMap keeps months in response order. If the same month appears
                        // twice, the later list replaces the earlier one but the key keeps its
                        // first position.
                        LinkedHashMap<String, List<Map<String, String>>> historyMap = new LinkedHashMap<>();
                        List<Map<String, String>> movimentList = new ArrayList<>();
                        Map<String, String> secondChildMap = new HashMap<>();

                        // Example: [{month:"A", Payment:[p1,p2]}, {month:"B", Payment:[]}] gives
                        // {A:[map of p1, map of p2], B:[]}, with each map holding p1's or p2's ten
                        // fields.
                        for (int index = 0; index < jsonArray.length(); index++) {

                            JSONArray paymentArray = jsonArray.getJSONObject(index).getJSONArray("Payment");
                            for (int index2 = 0; index2 < paymentArray.length(); index2++) {

                                JSONObject paymentObject = paymentArray.getJSONObject(index2);

                                secondChildMap.put("dateTimeEntry", paymentObject.getString("dateTimeEntry"));
                                secondChildMap.put("dateTimeLimit", paymentObject.getString("dateTimeLimit"));
                                secondChildMap.put("inputMachine", paymentObject.getString("inputMachine"));
                                secondChildMap.put("payDate", paymentObject.getString("payDate"));
                                secondChildMap.put("payedValue", paymentObject.getString("payedValue"));
                                secondChildMap.put("readID", paymentObject.getString("readID"));
                                secondChildMap.put("serialNumberRps", paymentObject.getString("serialNumberRps"));
                                secondChildMap.put("serialRps", paymentObject.getString("serialRps"));
                                secondChildMap.put("stay", paymentObject.getString("stay"));
                                secondChildMap.put("ticketID", paymentObject.getString("ticketID"));

                                // The map is added to the list and then a new map is made. Without
                                // that new map, every list element would be the same object
                                // holding the last payment's values.
                                movimentList.add(secondChildMap);
                                secondChildMap = new HashMap<>();
                            }

                            historyMap.put(jsonArray.getJSONObject(index).getString("month"), movimentList);
                            // A new list for each month, for the same reason: otherwise every
                            // month would share one list holding all the payments.
                            movimentList = new ArrayList<>();
                            // Logs the whole map after each month, so the log grows with every
                            // month processed.
                            Log.d(TAG, "HashMap Payment " + historyMap.toString());

                        }
                        // The error flag is checked only after the whole history has been parsed,
                        // so a malformed entry gives the generic message even when the server
                        // reported its own error.
                        JSONObject jsonObjectResponse = jObject.getJSONObject("ResponseData");
                        String messageData = jsonObjectResponse.getString("error");
                        if (messageData.equals("false")) {
                            mHistoryPayment.getHistoryPayment(historyMap);
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });

    }

    /**
     * Pays a ticket by card. The receipt fields are stored in the PayPaymentObject holder, and on
     * success the listener gets the whole holder, which also contains any TicketContent stored
     * earlier by checkTicket.
     */
    public void paymentTicketCard(String textAthorization, String tokenHeader, MobParkManager.IGetPaymentResult mpaymentResult, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.payTicketCard(textAthorization, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.d(TAG, "onResponse: Server Response: " + response.toString());

                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);

                        JSONObject jsonObjectPayTicketContent = jsonBody.getJSONObject("PayTicketContent");
                        PayTicketContent ticketContentPayTicket = new PayTicketContent();
                        if (jsonObjectPayTicketContent != null) {
                            ticketContentPayTicket.setDateTimeEntry(jsonObjectPayTicketContent.getString("dateTimeEntry"));
                            ticketContentPayTicket.setDateTimeLimit(jsonObjectPayTicketContent.getString("dateTimeLimit"));
                            ticketContentPayTicket.setPayedValue(jsonObjectPayTicketContent.getString("payedValue"));
                            ticketContentPayTicket.setTicketID(jsonObjectPayTicketContent.getString("ticketID"));
                            ticketContentPayTicket.setSerialNumberRps(jsonObjectPayTicketContent.getString("serialNumberRps"));
                            ticketContentPayTicket.setSerialRps(jsonObjectPayTicketContent.getString("serialRps"));
                            // Stored before the error flag is read, so a failed payment reply with
                            // a PayTicketContent object still replaces the stored receipt.
                            PayPaymentObject.getmInstance().setPayTicketContent(ticketContentPayTicket);
                        }

                        JSONObject jsonObjectResponse = jsonBody.getJSONObject("ResponseData");
                        Boolean messageData = jsonObjectResponse.getBoolean("error");
                        if (!messageData) {
                            mpaymentResult.getPaymentResult(PayPaymentObject.getmInstance());
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
            }

        });


    }

    /**
     * Sends a voucher. Success passes the server's message to the listener; the first argument is
     * sent where the other calls send the authorization text.
     */
    public void sendVoucher(String tokenId, String tokenHeader, MobParkManager.IGetSendVoucher mSendVoucher, MobParkManager.onFailure failure){
        Call<ResponseBody> call = service.sendVoucher(tokenId, tokenHeader);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Log.d(TAG, "onResponse: Server Response: " + response.toString());

                if (response.isSuccessful()) {
                    try {
                        String strJsonBody = response.body().string();
                        Log.d(TAG, "onResponse: json: " + strJsonBody);

                        JSONObject jsonBody = new JSONObject(strJsonBody);

                        JSONObject jsonObjectResponse = jsonBody.getJSONObject("ResponseData");
                        String messageData = jsonObjectResponse.getString("error");
                        if (messageData.equals("false")) {
                            String messageError = jsonObjectResponse.getString("message");
                            mSendVoucher.getsendVoucher(messageError);
                        } else {
                            String messageError = jsonObjectResponse.getString("message");
                            failure.getFailureData(messageError);
                        }

                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: JSONException: " + e.getMessage());
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    } catch (IOException e) {
                        Log.e(TAG, "onResponse: JSONException: " + e.getMessage());
                        failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");
                    }
                } else {
                    // As in removeCreditCard, a non-2xx status shows a Toast and calls no
                    // listener.
                    Toast.makeText(mContext, "Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.", Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                failure.getFailureData("Ocorreu um erro inesperado. Entre em contato com o setor responsável pelo estacionamento.");

            }

        });
    }

    /**
     * Looks up Parse users with exactly this username and runs noneDetected when there are none,
     * or userExists when at least one matches. If the query fails, neither Runnable runs.
     */
    public void verifyIfExists(String username, Runnable noneDetected,Runnable userExists){
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("username", username);

        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                if (e == null) {
                    if (users.isEmpty()) {
                        noneDetected.run();
                    } else {
                        userExists.run();
                    }
                }


            }
        });
    }

    /**
     * Clears the app-wide flags in Constants and the cached wrapper, then ends the Parse session,
     * so the next isLoggedIn call finds no user and returns false.
     */
    public void logOut(){
        Constants.userColubris = false;
        Constants.usuario=null;
        currentUser = null;
        ParseUser.logOut();
    }

    /**
     * Returns true only when a network is active and an HTTP probe gets status 200. If the first
     * probe fails, a second one is made and its result is returned, so a dead link can block for
     * two full probe timeouts. Android rejects network I/O on the main thread, so this must be
     * called from a background thread.
     */
    public boolean isInternetAvailable(Context context) {
        if (isNetworkAvailable(context)) {
            if (connectGoogle()) {
                return true;
            } else {
                return connectGoogle();
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true when the platform reports an active network. That does not mean the network
     * reaches the internet; getActiveNetworkInfo returns null when no network is active.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Requests a fixed public web page and returns true only for status 200. Any IOException,
     * including a timeout, returns false, and so does any other status code.
     */
    public static boolean connectGoogle() {
        boolean success;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://www.google.com");
            // openConnection only prepares the request; the socket is opened by connect below.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Test");
            // Asks the server not to keep the connection open, since it is closed in finally right
            // after the status is read.
            connection.setRequestProperty("Connection", "close");
            // Connect and read timeouts are 10 000 ms each.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            // getResponseCode reads the status line from the server; a redirect that is not
            // followed gives its own status code, so the result is false.
            success = (connection.getResponseCode() == 200);
        } catch (IOException e) {
            success = false;
        } finally {
            // connection stays null if building the URL or opening the connection threw before it
            // was assigned.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return success;
    }
}
