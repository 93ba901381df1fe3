/*
 * Signs a user in through the MobPark classes and offers links to create an account or recover a
 * password. A login starts from the Enter button or the keyboard's send action: it shows a
 * blocking progress dialog, asks MobPark for a client-credentials token, then sends the
 * RSA-encrypted credentials with that token to authenticate the user. The token fields set by the
 * first callback are read by the second step and by savePreferences, so the two requests must run
 * in that order. On success it opens the account screen, finishes, and stores the e-mail and
 * tokens in shared preferences. Any failure dismisses the dialog and shows an alert.
 */
package com.renmeren.shoppings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccountFragment;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;
import com.renmeren.shoppings.util.UserInterface;
import com.parse.ParseException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Also implements UserInterface, whose callbacks report a user lookup's outcome as alerts, or as a
 * result returned to the caller.
 */
public class MobParkLoginOrCreateAccount extends AppCompatActivity implements UserInterface {
    private LinearLayout createAcc;
    private Button btEnter;
    private TextView recoverPass;
    private EditText emailEditText;
    private EditText passwordEditText;
    /**
     * Created anew on each tap of the create-account link; it is tagged with its simple class name
     * when added.
     */
    private Fragment mobparkCreateAccountFragment;
    private String TAG = "PAGAR";
    private ImageView imageViewIcon;
    /**
     * Created by setProgressBar before every login attempt; the success and failure callbacks
     * dismiss it, so a login must never start without it.
     */
    private ProgressDialog progress;
    /**
     * Access token from newAccessToken; joined with mToken_type to form the authorization header
     * in authenticateUser, and saved by savePreferences.
     */
    private String mToken;
    private String mToken_type;
    private boolean mAccess_token;

    private static final String PREFS_NAME = "preferences";
    private static final String PREF_UNAME = "Username";
    private static final String PREF_PASSWORD = "Password";
    private final String DefaultUnameValue = "";
    private final String DefaultPasswordValue = "";

    private String UnameValue;
    private String PasswordValue;
    /**
     * Static, so it is shared across instances; assigned in onCreate before sendScreenName reads
     * it.
     */
    private static Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobpark_login_or_create);

        setupToolbar();
        setupInformation();

        // Must come before sendScreenName, which uses the tracker without a null check.
        mTracker = ((MyApp) getApplication()).getDefaultTracker();
        sendScreenName();
    }

    private void sendScreenName(){
        Log.i("Login", "Setting screen name: " + Constants.mobparkLoginScreenName);
        // Sets the screen name on the tracker first, so the screen-view hit built next carries it.
        mTracker.setScreenName(Constants.mobparkLoginScreenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void setupInformation() {
        createAcc = (LinearLayout) findViewById(R.id.button_create_acc);
        btEnter = (Button) findViewById(R.id.MOBPARK_BUTTON_ENTER);
        recoverPass = (TextView) findViewById(R.id.recovered_password);
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
        final TextView txtCreateAccount = (TextView) findViewById(R.id.txt_create_account);

        // The mail, lock and add-person icons are only set as left compound drawables on Lollipop
        // and later; older devices show the fields without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            emailEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_mail), null, null, null);
            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_lock_gray_24dp), null, null, null);
            txtCreateAccount.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_person_add_white_24dp), null, null, null);
        }

        imageViewIcon = (ImageView) findViewById(R.id.LOGO_MOBPARK);
        imageViewIcon.setColorFilter(getResources().getColor(R.color.KUPORAMA_BACKGROUND_GRAY_DARK));
        // The logo opens the site in a browser through a VIEW intent marked BROWSABLE.
        imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(MobParkLoginOrCreateAccount.this)
                        .feedbackClickContext(view);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse("http://www.mobpark.com.br"));
                startActivity(intent);
            }
        });

        // Enter is a Button, a TextView subclass, so it can share the bold typeface loop with the
        // other three views.
        TextView[] txts = new TextView[] {recoverPass, btEnter, emailEditText, passwordEditText};
        for (int i = 0; i < txts.length; i++) {
            txts[i].setTypeface(MyApp.klavika_bold_bold);
        }

        btEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(MobParkLoginOrCreateAccount.this)
                        .feedbackClickContext(view);
                String emptyCheck = emailEditText.getText().toString();
                if(!emptyCheck.isEmpty() && passwordEditText.getText().length() >= 6) {
                    // The dialog is shown before attemptLogin because the callbacks started there
                    // dismiss it.
                    setProgressBar();
                    attemptLogin();
                } else{
                    Toast.makeText(MobParkLoginOrCreateAccount.this,
                            "Preencha seu e-mail e senha para acessar.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        recoverPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(MobParkLoginOrCreateAccount.this)
                        .feedbackClickContext(view);
                Intent myIntent = new Intent(MobParkLoginOrCreateAccount.this, MobParkRecoverPassword.class);
                startActivity(myIntent);
            }
        });

        createAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(MobParkLoginOrCreateAccount.this)
                        .feedbackClickContext(view);
                mobparkCreateAccountFragment = MobParkCreateAccountFragment.newInstance();
                // Replacing the container and adding to the back stack lets onBackPressed see a
                // non-zero entry count while the create-account fragment is shown.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.menu_container_initial,
                                mobparkCreateAccountFragment,
                                mobparkCreateAccountFragment
                                        .getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            }
        });

        setupEditTexts();
    }

    private void setupToolbar() {
        Toolbar mDrawerToolbar = (Toolbar) findViewById(R.id.MOBPARK_TOOLBAR);

        TextView title = (TextView) findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        title.setText(R.string.park_payment_title_string);
        title.setTypeface(MyApp.klavika_bold_bold);

        setSupportActionBar(mDrawerToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void setupEditTexts() {
        passwordEditText.setHint("Senha");
        // The "Senha" hint is cleared while the field has focus and restored when focus leaves.
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEditText.setHint("");
                } else {
                    passwordEditText.setHint("Senha");
                }
            }
        });

        // Only the send action starts a login here; it needs at least 6 characters but, unlike the
        // Enter button, does not check the e-mail field.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if(passwordEditText.getText().length() < 6) {
                        Toast.makeText(MobParkLoginOrCreateAccount.this, "Sua senha " +
                                        "deve ter no m\u00ednimo 8 caracteres.",
                                Toast.LENGTH_LONG).show();
                    } else{
                        setProgressBar();
                        attemptLogin();
                    }
                    // Returning true consumes the send action, whether or not the password was
                    // long enough; any other action returns false and is left to the system.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void attemptLogin() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard using the root view's window token so the dialog and any alert
        // are not covered.
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        List<String> errorMessages = getErrorMessages(email, password);

        if (errorMessages.size() != 0) {
            showErrorMessages(errorMessages);
            return;
        } else {
            HashMap<String, String> headerGet = new HashMap<>();
            // The first request authenticates the app itself with a Basic header built from the
            // apiKey string resource.
            headerGet.put("Authorization", "Basic " + getString(R.string.apiKey));

            MobPark.getInstance(this).newAccessToken(headerGet, "client_credentials", new MobParkManager.IGetTokenSuccess() {
                @Override
                public void tokenSuccess(String token, boolean access_token, String token_type) {

                    // These fields must be set before authenticateUser runs, since it builds its
                    // header from them and savePreferences later stores them.
                    mToken = token;
                    mToken_type = token_type;
                    mAccess_token = access_token;
                    authenticateUser();

                }
            }, new MobParkManager.onFailure() {
                @Override
                public void getFailureData(String errorMessage) {
                    progress.dismiss();
                    errorAlert(errorMessage);
                }
            });
        }
    }

    private void authenticateUser() {
        // Header value is the token type, a space, then the token; for example type "T" and token
        // "X" give "T X".
        String token =  mToken_type + " " + mToken;
        String appKey = "appKey=" + getString(R.string.appKey);
        String email = "&email=" + emailEditText.getText();
        String password = "&password=" + passwordEditText.getText();
        String versionApp = "&versionApp=" + "2.9.0";
        String data = appKey + email + password + versionApp;
        String dataEncrypted = "";

        try {
            dataEncrypted = ManagerRSA.encryptData(data, ManagerRSA.getKeyPublic(this));
            Log.d(MobParkLoginOrCreateAccount.class.getName(), "DATA ENCRYPTED");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        MobPark.getInstance(this).authUser(token, dataEncrypted, new MobParkManager.IGetAuthUser() {
            @Override
            public void AuthUserSuccess(String userToken, String userRefreshToken) {

                // The fields are read again when the callback runs, so what is saved is the text
                // shown at that moment.
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                progress.dismiss();
                // Navigation comes before saving; finish only schedules the activity's end, so
                // savePreferences still runs in this callback.
                sendHomeAccount();

                savePreferences(userToken, userRefreshToken, email, password);
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String errorMessage) {
                progress.dismiss();
                errorAlert(errorMessage);
            }
        });
    }

    private void setProgressBar() {
        // A new dialog on every attempt, not cancelable by back or outside touch, so the user
        // waits for a callback that dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Verificando seus dados...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        // Showing a dialog on a finishing activity can fail to attach to its window, so it is
        // skipped then.
        if (!isFinishing())
            progress.show();
    }

    private void sendHomeAccount(){
        Intent it = new Intent(this, MobParkAccountManager.class);
        // CLEAR_TOP removes activities above an existing account screen in the task; this login
        // screen then finishes itself.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        MobParkLoginOrCreateAccount.this.finish();
    }

    public boolean isValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;

        // Requires at least one digit, one lowercase and one uppercase letter, no whitespace, and
        // at least 4 characters; "Abc1" matches, "abc1" does not.
        final String PASSWORD_PATTERN ="^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();
    }

    private List<String> getErrorMessages(String email, String password) {
        List<String> errorMessages = new LinkedList<>();
        return errorMessages;
    }

    private void showErrorMessages(List<String> errorMessages) {
        String message = "N\u00e3o foi poss\u00edvel realizar o login devido aos seguintes problemas:";

        // Each message becomes a "- " line ending with ";" except the last, which ends with ".";
        // for ["a", "b"] the body is "\n- a;\n- b.".
        for (int i = 0 ; i < errorMessages.size(); i++) {
            message = message.concat("\n- " + errorMessages.get(i));
            if (i == errorMessages.size() - 1)
                message = message.concat(".");
            else
                message = message.concat(";");
        }
        message=message.concat("\n\nPor favor, verifique se os dados foram inseridos corretamente.");
        errorAlert(message);
    }

    public void errorAlert(String message) {
        // One neutral OK button only dismisses the alert; like the progress dialog, it is not
        // shown once the activity is finishing.
        AlertDialog errorAlert = new AlertDialog.Builder(this).create();
        errorAlert.setTitle("MobPark Login");
        errorAlert.setMessage(message);
        errorAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!isFinishing())
            errorAlert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow also resets MainActivity's selected item to home before
            // leaving, matching the back key with an empty back stack.
            case android.R.id.home:
                MainActivity.getInstance().setHomeItem();
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void noneFound() {
        errorAlert("Nenhum usu\u00e1rio com esse e-mail encontrado.");
    }

    @Override
    public void logInError(ParseException e) {
        // A not-found Parse error gets a fixed message; any other code is shown with its number
        // and message, e.g. "Erro 100: msg.".
        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            errorAlert("Nenhum usu\u00e1rio com esse e-mail/senha encontrado");
        } else errorAlert("Erro " + e.getCode() + ": " + e.getMessage() + ".");
    }

    @Override
    public void incorrectPassword() {
        errorAlert("Senha invalida");
    }

    @Override
    public void foundUser(User mUser) {
        // Reports success to the caller through the result intent, with "result" set to true, and
        // closes this screen.
        Toast.makeText(this, "Log-in realizado com sucesso.", Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.putExtra("result", true);
        setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void savePreferences(String userToken, String userRefreshToken, String email, String password) {
        // Save the user's e-mail and tokens. The password is not kept in the clear, and one kept
        // before is removed. We need an Editor object to make changes.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // All edits go through one editor and are written together by commit.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_UNAME, email);
        editor.remove(PREF_PASSWORD);

        // These keys hold the app-level token from the first request, while userToken and
        // refreshToken hold the user's tokens from the second.
        editor.putString("token", mToken);
        editor.putString("token_type", mToken_type);
        editor.putBoolean("accessToken", mAccess_token);

        editor.putString("userToken", userToken);
        editor.putString("refreshToken", userRefreshToken);

        // Commit the edits!
        editor.commit();
    }

    // Load the saved user name and password
    private void loadPreferences() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);

        // Get value
        UnameValue = settings.getString(PREF_UNAME, DefaultUnameValue);
        PasswordValue = settings.getString(PREF_PASSWORD, DefaultPasswordValue);

    }

    @Override
    public void onBackPressed() {
        // A non-empty back stack means the create-account fragment is showing; going back is
        // handed to that fragment's static instance instead of popping here.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Let the create-account fragment handle going back.
            MobParkCreateAccountFragment.getInstance().backFragment();
        } else {
            MainActivity.getInstance().setHomeItem();
            super.onBackPressed();
        }
    }
}
