/*
 * Lets a user sign in with an email and password. onCreateView builds the screen and wires the
 * buttons to validation, account creation and password recovery. Input that passes validation goes
 * through attemptLogin to Kuporama's logInUser, with this fragment as the UserInterface callback.
 * Each callback removes the loading indicator kept in loadingLayout, and a successful one saves
 * the email to shared preferences and finishes the host activity with RESULT_OK. Text watchers on
 * both fields turn login clicks on or off depending on whether the email text matches Android's
 * address pattern.
 */
package com.renmeren.shoppings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.KuporamaLoginOrCreateAccActivity;
import com.renmeren.shoppings.KuporamaRecoverPasswordActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.UserInterface;
import com.parse.ParseException;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KuporamaLoginFragment extends Fragment implements UserInterface {

    /**
     * View references are assigned in onCreateView and used later by the listeners and login
     * callbacks, so nothing here may touch them before the view has been created.
     */
    RelativeLayout mainRelativeLayout;
    Button createAccountButton;
    TextView createAccountTextView;
    Button forgotPasswordButton;
    Button loginButton;
    TextInputEditText passwordEditText;
    EditText emailEditText;
    TextView logInMessageTextView;
    /**
     * Holds the indicator returned by softLoading; every callback hands it back to
     * killSoftLoading, so it must be set before a login request starts.
     */
    ProgressBar loadingLayout;
    ImageView backgroundKuporama;

    /**
     * Keys in the private preferences file that savePreferences writes and loadPreferences reads.
     */
    private static final String PREFS_NAME = "preferences"; //Preferences Name
    private static final String PREF_UNAME = "Username"; //Preferences User Name
    private static final String PREF_PASSWORD = "Password"; //Preferences Password
    private final String DefaultUnameValue = ""; //Default User Name Value
    private final String DefaultPasswordValue = ""; //Default Password Value
    private String UnameValue;  // To Save User Name
    private String PasswordValue;  // To Save Password
    /**
     * Static, so all instances share one tracker reference; it is reassigned each time
     * onCreateView runs.
     */
    private static Tracker mTracker;

    public KuporamaLoginFragment() {
    }

    /**
     * Attaches an empty argument bundle; no code in this class reads the arguments.
     */
    public static KuporamaLoginFragment newInstance(){
        KuporamaLoginFragment fragment = new KuporamaLoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView;
        rootView = inflater.inflate(R.layout.fragment_kuporama_login,container, false);

        mainRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_MAIN_RELATIVELAYOUT);
        createAccountButton = (Button) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CREATE_ACCOUNT_BUTTON);
        createAccountTextView = (TextView) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CREATE_ACCOUNT_MESSAGE_TEXTVIEW);
        forgotPasswordButton = (Button) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_FORGOT_PASSWORD_BUTTON);
        loginButton = (Button) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_LOGIN_BUTTON);
        passwordEditText = (TextInputEditText) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_PASSWORD_EDITTEXT);
        emailEditText = (EditText) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CELL_NUMBER_EDITTEXT);
        logInMessageTextView = (TextView) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_TOP_MESSAGE);
        TextView bottomTextview = (TextView) rootView.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_BOTTOM_TEXT);
        backgroundKuporama = (ImageView) rootView.findViewById(R.id.bg_kuporama);

        emailEditText.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        passwordEditText.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));

        // Scales the logo resource to 400 by 100 pixels for the header image, which also works as
        // a link.
        Picasso.get().load(R.drawable.kuporama_logo)
                .resize(400, 100)
                .into(backgroundKuporama);

            // Tapping the logo starts an ACTION_VIEW intent in the BROWSABLE category for a fixed
            // web address; startActivity throws ActivityNotFoundException if no app can handle it.
            backgroundKuporama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                    Intent visitUrl = new Intent();
                    visitUrl.setAction(Intent.ACTION_VIEW);
                    visitUrl.addCategory(Intent.CATEGORY_BROWSABLE);
                    visitUrl.setData(Uri.parse("https://www.appmaker.example"));
                    startActivity(visitUrl);
                }
            });

        // Gives the bold typeface to each widget in this array; the account-creation message gets
        // the medium face on its own line below.
        TextView[] textViewArray = {
                bottomTextview,
                createAccountButton,
                forgotPasswordButton,
                loginButton,
                passwordEditText,
                emailEditText,
                logInMessageTextView
        };

        for (int i=0; i<textViewArray.length; i++) {
            textViewArray[i].setTypeface(MyApp.klavika_bold_bold);
        }
        createAccountTextView.setTypeface(MyApp.klavika_medium);

        // The top message is a format string that takes the app name as its argument.
        String top_message = getString(R.string.kuporama_login_screen_top_message_string,
                getResources().getString(R.string.app_name));

        logInMessageTextView.setText(top_message);
        logInMessageTextView.requestFocus();

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                createAccount(); }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                forgotPassword(); }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);

                // The branches are tried in order. The first three cover a short password, an
                // empty email, or both; the fourth tests character classes only once length and
                // email pass. For example, "abc" with an email filled in gets the first toast,
                // "abcdefgh" gets the dialog because it has no digit and no uppercase letter, and
                // "Abcdefg1" reaches attemptLogin. The email format is not checked here; the text
                // watchers handle it by switching clicks off.
                if (passwordEditText.getText().length() < 8 && !emailEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Sua senha deve ter no mínimo 8 caracteres.", Toast.LENGTH_SHORT).show();
                } else if(passwordEditText.getText().length() >= 8 && emailEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Preencha seu e-mail para acessar.", Toast.LENGTH_SHORT).show();
                } else if(passwordEditText.getText().length() < 8 && emailEditText.getText().toString().isEmpty()){
                    Toast.makeText(getContext(), "Preencha seu e-mail e senha para acessar.", Toast.LENGTH_SHORT).show();
                } else if(!isValidPassword(passwordEditText.getText().toString().trim()) && passwordEditText.getText().length() >= 8 && !emailEditText.getText().toString().isEmpty()){

                    // The dialog cannot be cancelled, so the user has to press ok to close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder
                            .setMessage("Você precisa informar uma senha de no mínimo 8 caracteres, uma letra maiúscula,  uma minúscula e um número.")
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,final int id) {
                                    dialog.dismiss();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    attemptLogin();
                }
            }
        });

        // This must run after the field references above are assigned, because the listeners it
        // attaches use them.
        setupEditTexts();

        // Obtain the shared Tracker instance.
        MyApp application = (MyApp) getActivity().getApplication();
        // The tracker has to be assigned before sendScreenName, which calls methods on it
        // directly.
        mTracker = application.getDefaultTracker();

        sendScreenName();

        return rootView;
    }

    /**
     * Sends one screen-view hit under the shared login screen name and logs the name it sets.
     */
    private void sendScreenName() {
        Log.i("Login", "Setting screen name: " + Constants.kuporamaLoginScreenName);
        mTracker.setScreenName(Constants.kuporamaLoginScreenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * The regex requires at least one digit, one lowercase and one uppercase ASCII letter, no
     * whitespace, and four or more characters; the eight-character minimum comes only from the
     * callers' length checks. "Abcdefg1" matches and "Abc defg1" fails on the space. The pattern
     * is compiled again on every call.
     */
    public boolean isValidPassword(String password) {
        String PASSWORD_REGEX = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";
        Pattern pattern = Pattern.compile(PASSWORD_REGEX);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    private void setupEditTexts() {
        // The hint is cleared while the field has focus and restored when it loses focus.
        passwordEditText.setHint("Senha");

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwordEditText.setHint("");
                } else {
                    passwordEditText.setHint("Senha");
                }
            }
        });


        // The keyboard's send action logs in after the length check alone; this path skips the
        // empty-email and character-class checks that the login button applies. Returning true
        // marks the action as consumed, and other actions return false so the default handling
        // still runs.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    if (passwordEditText.getText().length() < 8) {
                        Toast.makeText(getContext(), "Sua senha deve ter no mínimo 8 caracteres.", Toast.LENGTH_LONG).show();
                    } else {
                        attemptLogin();
                    }

                    handled = true;
                }
                return handled;
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit tests the whole email text against Android's address pattern. Until
                // either field is first edited, the button keeps the clickable state it received
                // when its click listener was attached.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()){
                    setLoginClickable(false);
                } else {
                    setLoginClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Password edits test the email text again rather than the password, so the
                // password's content never affects whether the button can be clicked.
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()){
                    setLoginClickable(false);
                } else {
                    setLoginClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Hides the keyboard, shows the loading indicator, then either reports input errors or passes
     * the credentials to logInUser. In the error branch the indicator is removed here; otherwise
     * one of the UserInterface callbacks removes it.
     */
    private void attemptLogin() {
        //CLOSE KEYBOARD
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Using the decor view's root window token hides the keyboard whichever field had
            // focus.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }

        //RETRIEVING VALUES FROM AUTHENTICATION EDITEXTS
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        //START LOADING
        loadingLayout = ReusableLayouts.softLoading(mainRelativeLayout, getContext(), false);

        //CHECK VALIDITY OF INPUTS
        List<String> errorMessageList = getErrorMessages(email,password);
        //ERROR
        if (errorMessageList.size() != 0) {
            // No request starts on this branch, so the indicator has to be removed right away or
            // it would stay on screen.
            showErrorMessages(errorMessageList);
            ReusableLayouts.killSoftLoading(mainRelativeLayout, loadingLayout);
        }
        //SUCCESS
        else {
            //TRY TO LOG IN
            Kuporama.getInstance().logInUser(email,password,this);
        }
    }

    /**
     * Builds one bulleted message: each entry goes on its own "- " line, ending in ";" except the
     * last, which ends in ".". For example, ["a", "b"] produces the header, "\n- a;", "\n- b.",
     * then the closing advice after a blank line.
     */
    private void showErrorMessages(List<String> errorMessageList) {
        String message = "Não foi possível realizar o login devido aos seguintes problemas:";
        for (int i=0; i<errorMessageList.size(); i++) {
            message = message.concat("\n- " + errorMessageList.get(i));

            if (i == errorMessageList.size() - 1) {
                message = message.concat(".");
            } else {
                message = message.concat(";");
            }
        }
        message = message.concat("\n\nPor favor, verifique se os dados foram inseridos corretamente.");

        errorAlert(message);
    }

    /**
     * Does nothing when there is no host activity, and skips show() while the activity is
     * finishing, so no dialog is attached to a window that is going away.
     */
    private void errorAlert(String msg) {
        if (getActivity() == null) {
            return;
        }
        //Create Alert Builder
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        //Initialize DialogInterface
        DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dial, int which) {
                dial.dismiss(); //Closes Alert
            }
        };
        //Set Title
        alert.setTitle("Kuporama Login");
        //Set Message
        alert.setMessage(msg);
        //Set Button
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", dialog);
        //Show Alert
        if (!this.getActivity().isFinishing()) {
            alert.show();
        }
    }

    // No input checks are performed; the list is always empty.
    private List<String> getErrorMessages (String email, String password) {
        List<String> errorMessageList = new LinkedList<>();

        return errorMessageList;
    }

    /**
     * Opens the recovery screen as a separate activity; no result is expected back.
     */
    private void forgotPassword() {
        Intent intent = new Intent(getActivity(), KuporamaRecoverPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * The host must be KuporamaLoginOrCreateAccActivity; with any other host the cast throws
     * ClassCastException.
     */
    private void createAccount() {
        ((KuporamaLoginOrCreateAccActivity) getActivity()).createAccountViewPager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 with RESULT_OK starts a login. The credentials come from the "login"
        // and "password" extras and are sent without the checks the login button applies.
        if (requestCode == 1) { //allow to pass only when succesful
            if(resultCode == Activity.RESULT_OK){
                String login = intent.getStringExtra("login");
                String password = intent.getStringExtra("password");
                //START LOADING
                loadingLayout = ReusableLayouts.softLoading(mainRelativeLayout, getContext(), false);
                //TRY TO LOG IN
                Kuporama.getInstance().logInUser(login,password,this);
            }
        }
    }

    /**
     * Focusability is switched along with clickability, so keyboard navigation also cannot reach a
     * disabled button.
     */
    private void setLoginClickable (boolean clickable) {
        if (clickable) {
            loginButton.setClickable(true);
            loginButton.setFocusable(true);

        } else {
            loginButton.setClickable(false);
            loginButton.setFocusable(false);
        }
    }

    /**
     * Every failure callback shows its alert and then removes the indicator that was started
     * before the request.
     */
    @Override
    public void noneFound() {
        errorAlert("Nenhum usuário com esse e-mail encontrado.");
        ReusableLayouts.killSoftLoading(mainRelativeLayout, loadingLayout);
    }

    @Override
    public void logInError(ParseException e) {
        // OBJECT_NOT_FOUND gets a fixed message; any other Parse error is shown as "Erro <code>:
        // <message>.".
        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
            errorAlert("Nenhum usuário com esse e-mail/senha encontrado");
        } else {
            errorAlert("Erro " + e.getCode() + ": " + e.getMessage() + ".");
        }
        ReusableLayouts.killSoftLoading(mainRelativeLayout, loadingLayout);
    }

    @Override
    public void incorrectPassword() {
        errorAlert("Senha invalida");
        ReusableLayouts.killSoftLoading(mainRelativeLayout, loadingLayout);
    }

    /**
     * Returns early when detached, before any view or preference work. The result intent carrying
     * "result" = true is set before finish() so the calling activity receives it. savePreferences
     * reads the email field at that moment, so on the onActivityResult path it stores whatever the
     * field holds, not the "login" extra.
     */
    @Override
    public void foundUser(User user) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getContext(), "Log-in realizado com sucesso.", Toast.LENGTH_SHORT).show();
        ReusableLayouts.killSoftLoading(mainRelativeLayout, loadingLayout);
        Intent it = new Intent();
        it.putExtra("result",true);
        getActivity().setResult(Activity.RESULT_OK, it);
        savePreferences();
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes to the private "preferences" file; commit() writes synchronously, and its success
     * flag is not checked here.
     */
    private void savePreferences() {
        SharedPreferences settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        UnameValue = emailEditText.getText().toString();
        PasswordValue = passwordEditText.getText().toString();

        editor.putString(PREF_UNAME, UnameValue);
        // The password is not kept in the clear; one an earlier version kept is removed.
        editor.remove(PREF_PASSWORD);

        // Commit the edits!
        editor.commit();
    }

    /**
     * Fills UnameValue and PasswordValue from the same file and uses the defaults when a key is
     * missing; since savePreferences removes the password key, PasswordValue gets its default
     * after any successful login.
     */
    private void loadPreferences() {
        // Get from the SharedPreferences
        SharedPreferences settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        UnameValue = settings.getString(PREF_UNAME, DefaultUnameValue);
        PasswordValue = settings.getString(PREF_PASSWORD, DefaultPasswordValue);
    }
}
