/*
 * Collects credit card details as the last step of account creation, sends them encrypted to the
 * server, then signs the new user in to Parse and to the server before opening the account screen.
 * The flow starts when loadFlagsCreditCard receives a token and token type: it fills the
 * horizontal list of card brands and keeps the token for later requests. The finish button checks
 * the four fields and the chosen brand, shows a blocking progress dialog and calls
 * registerCreditCard. On success, registerParseUser runs a chain of Parse callbacks that ends in
 * attemptLogin, which stores the returned tokens through savePreferences. Server and login
 * failures reported through these callbacks dismiss the dialog and show errorAlert.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MobParkAccountManager;
import com.renmeren.shoppings.MobParkLoginOrCreateAccount;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.RecyclerViewHorizontalListAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.mobpark.FlagsCreditCard;
import com.renmeren.shoppings.models.mobpark.ListFlagObject;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.CreateAccountInterface;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.Mask;
import com.renmeren.shoppings.util.MobParkManager;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseSession;
import com.parse.ParseUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds the form fields, the server token pair and the progress dialog as instance state shared by
 * the setup code, the network callbacks and the login chain.
 */
public class MobParkCreateAccStepTree extends Fragment {


    private View view;

    private EditText nameCreditCard;
    private EditText numberCreditCard;
    private EditText maturityCreditCard;
    private EditText codeOfSecurity;
    /**
     * Access token and its type, set only by loadFlagsCreditCard and joined as "type token" for
     * the authorization value of later requests; they are also written to preferences on login.
     */
    private String mToken;
    private String mTokenType;
    private String mRefreshToken;
    private String mUserToken;
    /**
     * Brand code read from FlagsCreditCard when finish is pressed; null counts as no brand chosen
     * and blocks submission.
     */
    private String codeFlag;
    /**
     * Created anew on each valid submit and dismissed by whichever callback ends the flow, so the
     * progress callbacks assume setProgressBar ran first.
     */
    private ProgressDialog progress;
    /**
     * Supplies the e-mail, password and profile data gathered in earlier steps, and moves between
     * pages through toPage.
     */
    CreateAccountInterface createAccountInterface;
    private boolean mAccessToken;
    private RecyclerView recyclerViewFlags;
    private RecyclerViewHorizontalListAdapter adapter;
    /**
     * Points at the fragment whose view was last created, or null once that view is destroyed.
     */
    private static MobParkCreateAccStepTree sInstance;

    /**
     * Clears the static reference only if it still points to this fragment, so a newer fragment
     * that registered itself in between is not dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sInstance == this) sInstance = null;
    }

    /**
     * Passes the interface directly; a fragment re-created by the system has no such field set,
     * which onAttach covers.
     */
    public static MobParkCreateAccStepTree newInstance (CreateAccountInterface createAccountInterface) {

        MobParkCreateAccStepTree fragment = new MobParkCreateAccStepTree();

        fragment.createAccountInterface = createAccountInterface;

        return fragment;
    }

    /**
     * When no interface was passed in, the parent fragment must implement CreateAccountInterface,
     * or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (createAccountInterface == null)
            createAccountInterface = (CreateAccountInterface) getParentFragment();
    }

    /**
     * Returns null before any view has been created and after the registered view is destroyed, so
     * callers must check for null.
     */
    public static MobParkCreateAccStepTree getInstance() {

        return sInstance;
    }

    /**
     * Static, so it is reassigned from the application each time a view is created and shared by
     * all instances.
     */
    private static Tracker mTracker;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers the fragment statically only after setupInformation has bound every field, so
        // a caller of getInstance never sees unset views.
        view = inflater.inflate(R.layout.fragment_mob_park_create_acc_step_tree, container, false);

        setupInformation(view);
        sInstance = this;

        MyApp application = (MyApp) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        sendScreenName();

        return view;
    }

    private void sendScreenName() {
        Log.i("Create Account stepTree", "Setting screen name: " + Constants.mobparkNewAccount3);
        mTracker.setScreenName(Constants.mobparkNewAccount3);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Binds the form fields, attaches input masks, makes part of the terms sentence a link and
     * wires the finish button to validation and registration.
     */
    private void setupInformation (View it) {
        recyclerViewFlags = (RecyclerView) it.findViewById(R.id.idRecyclerViewHorizontalList);
        Button finishButton = (Button) it.findViewById(R.id.btn_advance_finish);
        final TextView termsOfUse = it.findViewById(R.id.terms_of_use);
        termsOfUse.setGravity(Gravity.CENTER);
        numberCreditCard = it.findViewById(R.id.register_number_creditcard);
        nameCreditCard = it.findViewById(R.id.register_name_creditcard);
        maturityCreditCard = it.findViewById(R.id.maturity_creditcard);
        codeOfSecurity = it.findViewById(R.id.code_of_security);


        // The trailing card icon is added only on API 21 and later, so older devices show the
        // field without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            numberCreditCard.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_credit_card_gray_24dp), null);
        }

        // The masks reformat the text as it is typed, so the card number holds spaces and the
        // expiry holds a slash, which registerCreditCard later strips or splits on.
        numberCreditCard.addTextChangedListener(Mask.insert(Mask.CREDIT_CARD_MASK, numberCreditCard));
        maturityCreditCard.addTextChangedListener(Mask.insert(Mask.MATURITY_CREDIT_CARD, maturityCreditCard));

        // Set a special click handler for the "Terms And Conditions" text
        SpannableString termsAndCondition = new SpannableString("Ao criar uma conta, eu aceito os Termos de Uso do MobPark.");
        // The clickable range 33 to 47 covers the words "Termos de Uso" in the sentence above;
        // changing the sentence means changing both offset pairs.
        termsAndCondition.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(textView);
                // Page 4 is the terms page in the flow run by the interface.
                createAccountInterface.toPage(4);
            }
        }, 33, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndCondition.setSpan(new ForegroundColorSpan(Color.BLUE), 33, 47, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsOfUse.setText(termsAndCondition);
        // Without LinkLovementMethod-style handling the span would draw but never receive clicks;
        // LinkMovementMethod routes touches to the ClickableSpan.
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);

                codeFlag = FlagsCreditCard.getInstance(getContext()).getCodeFlag();
                String numberCreditCardEdit = numberCreditCard.getText().toString();
                String nameCreditCardEdit = nameCreditCard.getText().toString();
                String maturityCreditCardEdit = maturityCreditCard.getText().toString();
                String codeOfSecurityEdit = codeOfSecurity.getText().toString();

                // Submits only when the number has at least 8 characters, the name at least 3, the
                // expiry at least 4, the code at least 3 and a brand is chosen; otherwise
                // checkForErrorMessages lists each failing field.
                if (numberCreditCardEdit.length() >= 8 && nameCreditCardEdit.length() > 2  && maturityCreditCardEdit.length() >= 4  && codeOfSecurityEdit.length() >= 3 && codeFlag != null) {
                    //Call register
                    setProgressBar();
                    registerCreditCard(numberCreditCard,nameCreditCard,maturityCreditCard, codeOfSecurity);
                } else {

                    checkForErrorMessages();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable spinner so the user cannot leave while a request is running; it is
     * not shown if the activity is already finishing.
     */
    private void setProgressBar(){
        progress = new ProgressDialog(getContext());
        progress.setMessage("Carregando...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        if (!getActivity().isFinishing()) {
            progress.show();
        }
    }

    /**
     * Builds an underscore-joined card record, wraps it with the user token, app key and brand
     * code into a form-style string, encrypts it with RSA and sends it through
     * MobPark.saveCreditCard.
     */
    private void registerCreditCard(EditText mainNumber, EditText nameCreditCard, EditText year, EditText cod){

        String dateAndYearCard = year.getText().toString();
        String numberCreditCardEdit = mainNumber.getText().toString();
        String nameOfCreditCard = nameCreditCard.getText().toString();

        //Construct the data
        String mainNumberCard = numberCreditCardEdit.replace(" ", "");
        // Removes every space from the holder name before URL encoding, so "AB CD" is sent as
        // "ABCD".
        String nameCard = nameOfCreditCard.replace(" ", "");
        String encoderCard = "";

        try {
            // UTF-8 is a charset every Java platform must support, so this catch block is not
            // expected to run; if it did, the name would be sent empty.
            encoderCard = URLEncoder.encode(nameCard, "utf-8");
        } catch (UnsupportedEncodingException e){
        }

        String date = "";
        // The month is the first two characters and the year whatever follows the slash at index
        // 2; for a five-character MM/YY value the year is the two characters at indexes 3 and 4.
        String yearCard = dateAndYearCard.length() > 3 ? dateAndYearCard.substring(3) : "";
        // A value shorter than 2 characters is used whole as the month, avoiding a substring out
        // of range.
        if (dateAndYearCard.length() < 2){
            date = dateAndYearCard;
        }else {
            date = dateAndYearCard.substring(0,2);
        }

        // Year is the four digits after "MM/"
        if (dateAndYearCard.length() >= 7){
            // Caps the year at four characters, so anything typed past MM/YYYY is dropped.
            yearCard = dateAndYearCard.substring(3,7);
        }

        // The user token comes from the private "preferences" file and is empty if none was
        // stored.
        SharedPreferences pref = (getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE));
        String userToken = pref.getString("userToken", "");

        String token = mTokenType + " " + mToken;

        // With number "1234 5678" and name "AB CD" this gives "12345678_code_MM_YYYY_ABCD", where
        // code is the security code as typed.
        String saveCardData = mainNumberCard +"_"+cod.getText().toString() + "_" + date + "_" + yearCard + "_" + encoderCard;
        String createCard = "userToken="+userToken + "&appKey=" + getContext().getString(R.string.appKey) + "&creditCardData="+saveCardData + "&creditCardFlagCod="+codeFlag ;

        String dataEncrypted = "";

        try {
            dataEncrypted = ManagerRSA.encryptData(createCard, ManagerRSA.getKeyPublic(getContext()));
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


        // Any of the caught crypto exceptions leaves the string empty; the method then stops here
        // with an alert instead of calling the server.
        if (dataEncrypted.isEmpty()) {
            progress.dismiss();
            errorAlert("Não foi possível processar os dados do cartão.");
            return;
        }

            // On success a toast shows the server message, the dialog is dismissed and the Parse
            // login chain starts; on failure only the dialog and alert are shown.
            MobPark.getInstance(getContext()).saveCreditCard(token, dataEncrypted, new MobParkManager.IGetSaveCreditCard() {
                @Override
                public void getSaveCreditCard(String msg) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                    registerParseUser();
                }
            }, new MobParkManager.onFailure() {
                @Override
                public void getFailureData(String msg) {
                    progress.dismiss();
                    errorAlert(msg);
                }
            });

    }



    /**
     * Public entry point that must be called with a token before the user can submit, because it
     * stores the token pair that registerCreditCard sends; it requests the brand list with an
     * encrypted app key.
     */
    public void loadFlagsCreditCard (String token, String type) {

        mToken = token;
        mTokenType = type;

        String tokenType = mTokenType + " " + mToken;
        String userToken = "appKey=" + getContext().getString(R.string.appKey);

        Log.d("MobParkStepTree", userToken);


        String dataEncrypted = "";

        try {
            dataEncrypted = ManagerRSA.encryptData(userToken, ManagerRSA.getKeyPublic(getContext()));

            Log.d("MobParkStepTree", "DATA ENCRYPTED " + dataEncrypted);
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
        //Get list of flags

        MobPark.getInstance(getContext()).listFlagCreditCard(tokenType, dataEncrypted, new MobParkManager.IGetFlagList() {
            @Override
            public void getFlagList(ListFlagObject flag) {
                List<String> list = new ArrayList<>();
                LinkedHashMap<String, String> listCodeIcon = new LinkedHashMap<>();
                // The LinkedHashMap keeps brands in server order keyed by code; a repeated code
                // replaces the earlier image URL but keeps its first position.
                for(int i = 0; i < flag.getFlagList().size(); i++){
                    list.add(flag.getFlagList().get(i).getUrlImage());
                    listCodeIcon.put(flag.getFlagList().get(i).getCodeFlag(), flag.getFlagList().get(i).getUrlImage());
                    Log.d("Lista de URL", list.toString());
                }
                // The adapter receives only the code-to-image map; the separate URL list is only
                // logged.
                recyclerViewFlags.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
                adapter = new RecyclerViewHorizontalListAdapter(listCodeIcon, getContext());
                LinearLayoutManager horizontalLayoutManagaer
                        = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                recyclerViewFlags.setLayoutManager(horizontalLayoutManagaer);
                recyclerViewFlags.setAdapter(adapter);
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String msg) {
                errorAlert(msg);
            }
        });
    }

    /**
     * Shows a single-button dialog with the given message; it is skipped when the activity is
     * finishing so no dialog is attached to a closing window.
     */
    private void errorAlert(String msg){

        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("MobPark Criar Conta");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!getActivity().isFinishing()) {
            alertDialog.show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Calls the Parse cloud function "logIn" with the e-mail as username and userId, adopts the
     * returned session token, tags the session with the device, copies profile fields to the
     * current user and then calls attemptLogin.
     */
    public void registerParseUser() {


        final ParseUser user = new ParseUser();
        user.setUsername(createAccountInterface.getEmail());
        user.setEmail(createAccountInterface.getEmail());
        user.setPassword(createAccountInterface.getPassword());
        final Map<String, String> params = new HashMap<String, String>();
        params.put("username", createAccountInterface.getEmail());
        params.put("userId", createAccountInterface.getEmail());
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

        // A null session token from the cloud function ends the chain with an alert; there is no
        // retry.
        ParseCloud.callFunctionInBackground("logIn", params, new FunctionCallback<String>() {

                    public void done(String sessionToken, ParseException e) {
                        if (sessionToken != null) {

                            // becomeInBackground makes the returned session the current user,
                            // which ParseUser.getCurrentUser relies on further down.
                            ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                                public void done(final ParseUser user, ParseException e) {
                                    if (user != null) { //logado com sucesso

                                        Log.d("ParseUser", user.toString());
                                        ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
                                            public void done(ParseSession object, ParseException e) {
                                                if (object != null) {
                                                    Log.d("ObjectSession", object.toString());
                                                    if (object.getObjectId() != null) {
                                                        String sessionToken = object.getObjectId();
                                                        // The session's object id is stored under the key
                                                        // "sessionToken" in the default shared preferences,
                                                        // a different file from the private "preferences"
                                                        // used elsewhere.
                                                        editor.putString("sessionToken", sessionToken);
                                                    }
                                                    // Adds a string such as model, product in
                                                    // parentheses and OS release to the session's
                                                    // "device" array and saves it without waiting.
                                                    object.add("device", Build.MODEL + " (" + Build.PRODUCT + ")" + Build.VERSION.RELEASE);

                                                    object.saveInBackground();

                                                    // Only non-null profile values from earlier steps
                                                    // are copied, so missing ones leave the user's
                                                    // existing fields unchanged.
                                                    Constants.usuario = ParseUser.getCurrentUser();
                                                    if (createAccountInterface.getName() != null)
                                                        Constants.usuario.put("name", createAccountInterface.getName());
                                                    if (createAccountInterface.getDOB() != null)
                                                        Constants.usuario.put("birthday", createAccountInterface.getDOB());
                                                    if (createAccountInterface.getCPF() != null)
                                                        Constants.usuario.put("cpf_cnpj", createAccountInterface.getCPF());
                                                    if (createAccountInterface.getGender() != null)
                                                        Constants.usuario.put("gender", createAccountInterface.getGender());
                                                    if (createAccountInterface.getEmail() != null)
                                                        Constants.usuario.put("email", createAccountInterface.getEmail());

                                                    // commit writes the preference synchronously before
                                                    // the server login starts.
                                                    editor.commit();
                                                    Constants.usuario.saveInBackground();

                                                    attemptLogin();
                                                } else {
                                                    progress.dismiss();
                                                    errorAlert("Não foi possível concluir o login. Tente novamente.");
                                                }
                                            }
                                        });

                                    } else {
                                        progress.dismiss();
                                        errorAlert("Não foi possível concluir o login. Tente novamente.");
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            progress.dismiss();
                            errorAlert("Não foi possível concluir o login. Tente novamente.");
                        }
                    }
                }

        );
    }

    /**
     * Checks each field again, collects a message for every failure and shows them all in one
     * alert.
     */
    private void checkForErrorMessages(){

        final LinkedList<String> errorMsgs = new LinkedList<String>();
        final LinkedList<Runnable> runnables = new LinkedList<Runnable>();

        if (numberCreditCard.getText().length() < 8){
            errorMsgs.add("\n"
                    + " - "
                    + "Digite n\u00fameros do cart\u00e3o de credito corretamente.");
        }

        if (nameCreditCard.getText().length() < 3) {
            String error = "Digite o nome impressso no cart\u00e3o corretamente.";

            error = "\n" + " - " + error;
            errorMsgs.add(error);
        }

        // The expiry needs at least 5 characters here, for example MM/YY.
        if (maturityCreditCard.getText().length() < 5) {
            String error = "Verifique o m\u00eas e o ano de validade do seu cart\u00e3o";

            error = "\n" + " - " + error;
            errorMsgs.add(error);
        }

        if (codeOfSecurity.getText().length() < 3) {
            String error = "Verifique o c\u00f3digo de seguran\u00e7a do seu cart\u00e3o";

            error = "\n" + " - " + error;
            errorMsgs.add(error);
        }

        if (codeFlag == null) {
            String error = "Selecione a bandeira do seu cart\u00e3o de cr\u00e9dito";

            errorMsgs.add("\n" + " - " + error);
        }


        //Check if there are any errors
        if (errorMsgs.size() > 0) {
            //Combine all errors to a single message
            String errorMsg = "Ocorreram os seguintes erros:";
            // Separates messages with semicolons and ends the last with a period, so two errors
            // read "...erros:" then " - first;" and " - second." on their own lines.
            for (int i = 0; i < errorMsgs.size(); i++) {
                errorMsg = errorMsg + errorMsgs.get(i);
                if (i == errorMsgs.size() - 1)
                    errorMsg = errorMsg + ".";
                else
                    errorMsg = errorMsg + ";";
            }

            // Adds a blank line and a closing request to check the data before the alert is shown.
            errorMsg = errorMsg + "\n" +"\n" +"Por favor, verifique seus dados e tente novamente.";

            //Combine all runnables for a common run
            Runnable runnable = new Runnable() {
                public void run() {
                    for (Runnable r : runnables) {
                        r.run();
                    }
                }
            };

            //Show an alert dialog with all the errors
            errorAlert(errorMsg);

        }
    }


    /**
     * Hides the keyboard, reads the stored token pair, encrypts the app key, credentials and app
     * version, and authenticates through MobPark.authUser; success opens the account screen.
     */
    private void attemptLogin () {

        // The keyboard is hidden only while the fragment is attached, because the window token
        // comes from the activity.
        if(getActivity() != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }

        String username = createAccountInterface.getEmail();
        String password = createAccountInterface.getPassword();
        SharedPreferences pref = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String at = "";
        String type = "";

        // Missing keys give empty strings, so the authorization value becomes a single space.
        if (pref != null) {
            at = pref.getString("token", "");
            type = pref.getString("token_type", "");
        }

        String tokenType = type + " " + at;
        String userPass = "appKey=" + getContext().getString(R.string.appKey) + "&email="+ username+ "&password="+password+ "&versionApp=2.9.0";


        String dataEncrypted = "";

        try {
            dataEncrypted = ManagerRSA.encryptData(userPass, ManagerRSA.getKeyPublic(getContext()));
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

        // On success the tokens are saved before the activity finishes and the account screen
        // starts, so the next screen can read them.
        MobPark.getInstance(getContext()).authUser(tokenType, dataEncrypted, new MobParkManager.IGetAuthUser() {
            @Override
            public void AuthUserSuccess(String token, String refreshToken) {
                progress.dismiss();
                savePreferences(token, refreshToken);
                Intent intent = new Intent(getActivity(), MobParkAccountManager.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                // MobParkAccountManager in the task instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().finish();
                getActivity().startActivity(intent);
                int count = getFragmentManager().getBackStackEntryCount();
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String msg) {
                progress.dismiss();
                errorAlert(msg);
            }
        });

    }


    /**
     * Stores the account e-mail and tokens; the password is not kept in the clear.
     *
     * @param token user token
     * @param refreshToken refresh token
     */
    private void savePreferences (String token, String refreshToken) {

        // Writes to the same private "preferences" file that attemptLogin and registerCreditCard
        // read.
        SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Username", createAccountInterface.getEmail());
        // Removes any stored password while saving the rest.
        editor.remove("Password");
        // Saves the token pair kept from loadFlagsCreditCard, not the tokens just returned by
        // authUser, which go under "userToken" and "refreshToken".
        editor.putString("token", mToken);
        editor.putString("token_type", mTokenType);
        editor.putString("userToken", token);
        editor.putString("refreshToken", refreshToken);
        // commit writes to disk synchronously, so the values are stored before the activity
        // finishes.
        editor.commit();
    }



}
