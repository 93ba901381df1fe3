/*
 * Recovers a coupon account password. The text watcher keeps isEnabled equal to whether the whole
 * field is a valid email. The send button hides the keyboard and either starts a soft loading and
 * calls Kuporama.sendRecoveryMail with this activity as the callback, or shows an alert. Each
 * callback (mailSent, mailDoesNotExist, mailError) first removes the loading, then reports through
 * messageAlert, whose OK button runs an optional follow-up action. The screen view is logged once
 * per creation, to both the Google Analytics tracker and AnalyticsHelper.
 */
package com.renmeren.shoppings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.parser.AnalyticsHelper;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.PasswordRecoveryInterface;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.widget.KuporamaToolbarActivity;
import com.parse.ParseException;

/**
 * Coupon account password recovery: with a valid email, Kuporama.sendRecoveryMail asks Parse for
 * the reset mail and answers through the PasswordRecoveryInterface callbacks. MobParkRecoverPassword
 * is the same screen for the parking account.
 */
public class KuporamaRecoverPasswordActivity extends KuporamaToolbarActivity implements PasswordRecoveryInterface {

    /**
     * Passed to AnalyticsHelper.logScreen along with the screen name.
     */
    public static final String TAG = "KuporamaRecoverPassword";

    private RelativeLayout kRecoverPasswordRelativeLayout;
    private EditText kRecoverPasswordEmailfield;
    private ProgressBar kLoadingProgressBar;
    /**
     * It starts false, so an untouched field counts as invalid.
     */
    private boolean isEnabled;
    /**
     * Static, so it is shared by every instance and reassigned on each onCreate.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuporama_recover_password);

        kRecoverPasswordRelativeLayout = (RelativeLayout) findViewById(R.id.k_Recover_Password_RelativeLayout);
        TextView kRecoverPasswordTextView = (TextView) findViewById(R.id.k_Recover_Password_TextView);
        kRecoverPasswordEmailfield = (EditText) findViewById(R.id.k_Recover_Password_Emailfield);
        LinearLayout kRecoverPasswordButton = (LinearLayout) findViewById(R.id.k_Recover_Password_Button);
        TextView kRecoverButtonTextView = (TextView) findViewById(R.id.txt_send);

        kRecoverPasswordEmailfield.setTypeface(MyApp.klavika_bold_bold);
        kRecoverButtonTextView.setTypeface(MyApp.klavika_bold_bold);
        kRecoverPasswordTextView.setTypeface(MyApp.klavika_medium);

        setupToolbar(getString(R.string.screen_recover_password_title));

        // The whole text is checked on every edit, so clearing the field disables sending again.
        kRecoverPasswordEmailfield.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isEnabled = Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        kRecoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(KuporamaRecoverPasswordActivity.this).feedbackClickContext(v);
                // The keyboard is hidden through the decor view's window token, so it closes
                // whichever field has focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                if (isEnabled) {
                    // The indicator is stored so that whichever callback arrives can remove it.
                    kLoadingProgressBar = ReusableLayouts.softLoading(kRecoverPasswordRelativeLayout, KuporamaRecoverPasswordActivity.this, false);
                    // The text is sent exactly as typed; the answer comes back through the
                    // PasswordRecoveryInterface methods below.
                    Kuporama.getInstance().sendRecoveryMail(kRecoverPasswordEmailfield.getText().toString(), KuporamaRecoverPasswordActivity.this);
                } else {
                    // For an invalid address no request is made, and OK moves the focus back to
                    // the field.
                    messageAlert(getString(R.string.k_recover_password_invalid_email), focusEmail());
                }
            }
        });

        mTracker = ((MyApp) getApplication()).getDefaultTracker();
        sendScreenName();
    }

    /**
     * The same screen name goes to both analytics paths, so the two reports line up.
     */
    private void sendScreenName() {
        Log.i("Recover Password", "Setting screen name: " + Constants.kuporamaPasswordRecovery);
        mTracker.setScreenName(Constants.kuporamaPasswordRecovery);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AnalyticsHelper.getInstance().logScreen(Constants.kuporamaPasswordRecovery, TAG);
    }

    /**
     * A new Runnable on each call, used as the OK action of an alert.
     */
    private Runnable focusEmail() {
        return new Runnable() {
            @Override
            public void run() {
                kRecoverPasswordEmailfield.requestFocus();
            }
        };
    }

    @Override
    public void mailSent() {
        // Only here, after the success alert's OK, does the screen close.
        ReusableLayouts.killSoftLoading(kRecoverPasswordRelativeLayout, kLoadingProgressBar);
        messageAlert(getString(R.string.k_recover_password_success_string), new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void mailDoesNotExist() {
        ReusableLayouts.killSoftLoading(kRecoverPasswordRelativeLayout, kLoadingProgressBar);
        // An unknown email keeps the screen open, and OK refocuses the field for another try.
        messageAlert(getString(R.string.k_recover_password_no_email_found_error), focusEmail());
    }

    @Override
    public void mailError(ParseException e) {
        ReusableLayouts.killSoftLoading(kRecoverPasswordRelativeLayout, kLoadingProgressBar);
        // Shows Parse's own message after "Error: ". The null action means OK only closes the
        // alert.
        messageAlert("Error: " + e.getLocalizedMessage(), null);
    }

    /**
     * The neutral OK button dismisses the alert before it runs the action; a null action just
     * closes it.
     */
    private void messageAlert(String message, final Runnable runnable) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Recuperar Senha");
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (runnable != null)
                    runnable.run();
            }
        });
        // A callback can arrive after the activity has begun finishing, and then the alert is not
        // shown, since its window may be going away.
        if (!isFinishing()) {
            alert.show();
        }
    }
}
