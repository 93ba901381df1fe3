/*
 * Lets the user request a password-recovery email. A text watcher on the email field sets
 * isEnabled whenever the text matches Patterns.EMAIL_ADDRESS. The send button reads that flag: if
 * it is set, it opens a progress dialog and requests a client-credentials access token. The token
 * callback builds an appKey/email payload, RSA-encrypts it and posts it with the token as
 * authorization. Each result dismisses the shared progress dialog and shows an alert or toast, and
 * sentMessage makes the alert's OK close the screen. The PasswordRecoveryInterface callbacks clear
 * a soft-loading overlay and show alerts, and the screen view is logged to analytics on creation.
 */
package com.renmeren.shoppings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.parser.AnalyticsHelper;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;
import com.renmeren.shoppings.util.PasswordRecoveryInterface;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.parse.ParseException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MobParkRecoverPassword extends AppCompatActivity implements PasswordRecoveryInterface {

    public static final String TAG = "MobParkRecoverPassword";

    // UI REFERENCES
    private RelativeLayout kRecoverPasswordRelativeLayout;
    private TextView kRecoverPasswordTextView;
    private EditText kRecoverPasswordEmailfield;
    private LinearLayout kRecoverPasswordButton;
    private ProgressBar kLoadingProgressBar;
    /**
     * True only while the current email text matches the email pattern. The button stays clickable
     * either way, and this flag decides whether a click sends the request or shows the
     * invalid-email alert.
     */
    private boolean isEnabled;

    /**
     * Replaced by showProgress on every valid click. Every getToken and recoverPass callback
     * dismisses it, so those callbacks rely on showProgress having run first.
     */
    private ProgressDialog dialog;

    /**
     * Set only by a successful recovery response. After that, pressing OK on any alert also
     * finishes the activity.
     */
    private boolean sentMessage = false;
    /**
     * Static and assigned in onCreate; sendScreenName reads it, so it must be assigned before that
     * call.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobpark_recover_password);

        kRecoverPasswordRelativeLayout = (RelativeLayout) findViewById(R.id.k_Recover_Password_RelativeLayout);
        kRecoverPasswordTextView = (TextView) findViewById(R.id.k_Recover_Password_TextView);
        kRecoverPasswordEmailfield = (EditText) findViewById(R.id.k_Recover_Password_Emailfield);
        kRecoverPasswordButton = (LinearLayout) findViewById(R.id.k_Recover_Password_Button);
        TextView kRecoverButtonTextView = (TextView) findViewById(R.id.txt_send);


        // Only these two views get the bold face; the explanatory text gets the medium face below.
        TextView[] views = {
                kRecoverPasswordEmailfield,
                kRecoverButtonTextView,

        };
        for (int i = 0; i < views.length; i++) {
            views[i].setTypeface(MyApp.klavika_bold_bold);
        }
        kRecoverPasswordTextView.setTypeface(MyApp.klavika_medium);


        // These setup methods use the view fields found above, so they must run after the
        // findViewById calls.
        setupToolbar();
        setupEmailField();
        setupRecoverPasswordButton();
        mTracker = ((MyApp) getApplication()).getDefaultTracker();

        sendScreenName();
    }

    private void sendScreenName() {

        // The same screen name is reported twice: to the Google Analytics tracker and to
        // AnalyticsHelper.
        Log.i("Recover Password", "Setting screen name: " + Constants.kuporamaPasswordRecovery);
        mTracker.setScreenName(Constants.kuporamaPasswordRecovery);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AnalyticsHelper.getInstance().logScreen(Constants.kuporamaPasswordRecovery, TAG);

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.MOBPARK_TOOLBAR);
        TextView titleTextView = (TextView) findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        titleTextView.setText(R.string.mobpark_recover_pass_title_string);
        titleTextView.setTypeface(MyApp.klavika_bold_bold);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, hence the guard. The home-as-up arrow it enables is
        // handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setupEmailField() {
        kRecoverPasswordEmailfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (Patterns.EMAIL_ADDRESS.matcher(charSequence).matches()) {
                    enableButton();
                } else {
                    disableButton();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    private void setupRecoverPasswordButton() {

        kRecoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives accessibility feedback first, then hides the keyboard using the root
                // window token so it does not cover the dialog or alert that follows.
                ConfigAccessibilityManager.getInstance(MobParkRecoverPassword.this).feedbackClickContext(v);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                // Relies on the flag kept by the text watcher rather than checking the text again
                // here.
                if(isEnabled) {
                    showProgress("Enviando solicitação...");
                    getToken();
                } else {
                    invalidEmailMessage();
                }
            }
        });
        // Starts false, so a click before any typing shows the invalid-email alert.
        isEnabled = false;
    }

    private void enableButton() {
        if (!isEnabled) {
            isEnabled = true;
        }
    }

    public void disableButton() {
        if (isEnabled) {
            isEnabled = false;
        }
    }

    /**
     * Pressing OK moves focus back to the email field so the user can correct it.
     */
    public void invalidEmailMessage() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                kRecoverPasswordEmailfield.requestFocus();
            }
        };
        messageAlert(getString(R.string.k_recover_password_invalid_email), r);
    }

    @Override
    public void mailDoesNotExist() {
        // Clears the soft-loading overlay before the alert; pressing OK refocuses the field.
        ReusableLayouts.killSoftLoading(kRecoverPasswordRelativeLayout, kLoadingProgressBar);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                kRecoverPasswordEmailfield.requestFocus();
            }
        };
        messageAlert(getResources().getString(R.string.k_recover_password_no_email_found_error), r);
    }

    @Override
    public void mailError(ParseException e) {
        ReusableLayouts.killSoftLoading(kRecoverPasswordRelativeLayout, kLoadingProgressBar);
        // With a null runnable, OK only dismisses the alert, or also finishes the activity once
        // sentMessage is true.
        messageAlert("Error: " + e.getLocalizedMessage(), null);
    }

    @Override
    public void mailSent() {
        // Pressing OK on the success alert finishes the activity through the runnable.
        ReusableLayouts.killSoftLoading(kRecoverPasswordRelativeLayout, kLoadingProgressBar);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        messageAlert(getResources().getString(R.string.k_recover_password_success_string), r);
    }


    /**
     * The OK handler runs the given runnable first, then dismisses the alert, and calls finish
     * when sentMessage is set.
     */
    private void messageAlert(String message,final Runnable runnable){
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Recuperar Senha");
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(runnable != null)
                    runnable.run();

                if (sentMessage){
                    dialog.dismiss();
                    finish();
                }else{
                    dialog.dismiss();
                }

            }
        });
        alert.show();
    }

    //GETTING A TOKEN
    private String tokenNumber;
    /**
     * Hold the latest token response; recoverPass receives the same values as arguments.
     */
    private String typeToken;
    private boolean accessToken;


    private void getToken() {

        HashMap<String, String> headerMap = new HashMap<>();
        // The API key string resource is sent as a Basic Authorization header for the token
        // request.
        headerMap.put("Authorization", "Basic " + getString(R.string.apiKey));

        // Requests the token with the "client_credentials" grant. Success passes straight into
        // recoverPass; failure dismisses the progress dialog and toasts the error text.
        MobPark.getInstance(this).newAccessToken(headerMap, "client_credentials", new MobParkManager.IGetTokenSuccess() {
            @Override
            public void tokenSuccess(String token, boolean status, String type) {
                tokenNumber = token;
                typeToken = type;
                accessToken = status;
                recoverPass(tokenNumber, typeToken, accessToken);
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String error) {
                dialog.dismiss();
                Toast.makeText(MobParkRecoverPassword.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void recoverPass(String token, String typeToken, boolean status) {

        // The token type and value joined by a space; for example, type "Bearer" and token "abc"
        // give "Bearer abc".
        String authToken = typeToken + " " + token;

        String data = "appKey=" + getString(R.string.appKey) + "&email=" + kRecoverPasswordEmailfield.getText().toString();

        Log.d("MobparkRecoverPass", "DATA ENCRYPT");

        // Stays "" if any crypto exception is thrown. Each catch dismisses the progress dialog and
        // prints the stack trace, and execution then continues to the request below.
        String dataEncrypted = "";
        try {
            dataEncrypted = ManagerRSA.encryptData(data, ManagerRSA.getKeyPublic(this));
            Log.d("MOBPARKACCOUNTMANAGER", "DATA ENCRYPTED " + dataEncrypted);
        } catch (NoSuchAlgorithmException e) {
            dialog.dismiss();
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            dialog.dismiss();
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            dialog.dismiss();
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            dialog.dismiss();
            e.printStackTrace();
        } catch (BadPaddingException e) {
            dialog.dismiss();
            e.printStackTrace();
        }

        // On success, sentMessage is set before the alert is shown, so its OK closes the screen.
        // On failure, the progress dialog is dismissed and the error is toasted.
        MobPark.getInstance(this).recoverPass(authToken, dataEncrypted, new MobParkManager.IGetRecoverPass() {
            @Override
            public void getRecoverPass(String msg) {

                sentMessage = true;

                //FECHA POP UP DE LOADING
                dialog.dismiss();
                messageAlert(msg, null);

            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String error) {
                dialog.dismiss();
                Toast.makeText(MobParkRecoverPassword.this, error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Builds a new non-cancelable dialog on each call, so the user cannot dismiss it while
     * waiting. Showing is skipped when the activity is finishing, because a dialog shown on a
     * closing window can fail.
     */
    private void showProgress(String msg) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow behaves the same as the back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
