/*
 * Runs the second step of account creation. It collects a password, first and last name, CPF, date
 * of birth and gender, checks them locally, then gets a client-credentials token and posts an
 * RSA-encrypted registration form. onCreateView binds the views and wires the input masks, the
 * date picker and the next button. The click handler then runs the chain newAccessToken,
 * tokenSuccess, registerUser and registerUserSuccess, which saves the tokens and moves the pager
 * to page 3. Field values go into the CreateAccountInterface, from which the email and phone are
 * also read back. The click handler, both registration callbacks, the back key and
 * notificationExistingUser all share one progress dialog.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MobParkLoginOrCreateAccount;
import com.renmeren.shoppings.MobParkRecoverPassword;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.MobParkCreateAccountViewPagerAdapter;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.CreateAccountInterface;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;
import com.renmeren.shoppings.util.UserInterface;
import com.renmeren.shoppings.widget.MaskEditUtil;
import com.parse.ParseException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * A fragment inside a pager of account-creation steps; it also implements UserInterface, whose
 * callbacks have empty bodies here.
 */
public class MobParkCreateAccStepTwo extends Fragment implements UserInterface {

    /**
     * Static, so every instance shares the tracker set in onCreateView; sendScreenName must not
     * run before that assignment.
     */
    private static Tracker mTracker;
    Button mobparkCreateTwoNextButton;
    TextInputEditText mobparkCreateAccountPassword;
    EditText mobparkCreateAccountName;
    EditText mobparkCreateAccountSurname;
    EditText mobparkCreateAccountLastName;
    EditText mobparkCreateAccountcpf;
    EditText mobparkCreateAccountdateofbirth;
    MobParkCreateAccountViewPagerAdapter adapterPager;
    /**
     * Receives each collected value and the page changes; it is set by newInstance or, failing
     * that, in onAttach.
     */
    CreateAccountInterface createAccountInterface;
    /**
     * The callback is stored in a plain field rather than in the fragment arguments, so a fragment
     * recreated by the system starts with it null and relies on onAttach.
     */
    public static MobParkCreateAccStepTwo newInstance(CreateAccountInterface createAccountInterface) {
        MobParkCreateAccStepTwo fragment = new MobParkCreateAccStepTwo();
        fragment.createAccountInterface = createAccountInterface;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getParentFragment returns null when the fragment sits directly in an activity, leaving
        // the field null; a parent that does not implement CreateAccountInterface makes this cast
        // throw ClassCastException.
        if (createAccountInterface == null)
            createAccountInterface = (CreateAccountInterface) getParentFragment();
    }
    /**
     * Assigned each time a view is created and never cleared, so getInstance returns null until
     * the first onCreateView and then the latest instance.
     */
    private static MobParkCreateAccStepTwo sInstance;

    public static MobParkCreateAccStepTwo getInstance() {
        return sInstance;
    }

    RadioGroup mobparkCreateAccountGenderChooser;
    RadioButton mobparkCreateAccountGenderChooserFemale;
    RadioButton mobparkCreateAccountGenderChooserMale;
    TextView mobparkCreateAccountGenderText;
    TextView mobparkCreateAccountStepTwoDescription;
    RelativeLayout getmobparkCreateAccountDOBButton;

    /**
     * mToken first holds the grant type "client_credentials" sent to newAccessToken, then the
     * token returned for it; savePreferences stores it together with mTokenType and mAccessToken.
     */
    String mToken;
    String mTokenType;
    boolean mAccessToken;

    private View v;
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_mob_park_create_acc_step_two, container, false);
        sInstance = this;
        mobparkCreateAccountPassword = (TextInputEditText) v.findViewById(R.id.kuporama_Create_Account_Password);
        mobparkCreateTwoNextButton = (Button)v.findViewById(R.id.kuporama_Create_Two_Next_Button);
        mobparkCreateAccountGenderChooser = (RadioGroup)v.findViewById(R.id.kuporama_Create_Account_Gender_Chooser);
        mobparkCreateAccountGenderChooserFemale = (RadioButton)v.findViewById(R.id.kuporama_Create_Account_Gender_Chooser_Female);
        mobparkCreateAccountGenderChooserMale = (RadioButton)v.findViewById(R.id.kuporama_Create_Account_Gender_Chooser_Male);
        mobparkCreateAccountGenderText = (TextView)v.findViewById(R.id.kuporama_Create_Account_Gender_Text);
        mobparkCreateAccountdateofbirth = (EditText)v.findViewById(R.id.kuporama_CreateAccount_date_of_birth);
        mobparkCreateAccountcpf = (EditText)v.findViewById(R.id.kuporama_CreateAccount_cpf);
        mobparkCreateAccountSurname = (EditText)v.findViewById(R.id.kuporama_CreateAccount_Surname);
        mobparkCreateAccountName = (EditText)v.findViewById(R.id.kuporama_CreateAccount_Name);
        mobparkCreateAccountLastName = (EditText)v.findViewById(R.id.kuporama_CreateAccount_lastname);
        mobparkCreateAccountStepTwoDescription = (TextView)v.findViewById(R.id.kuporama_Create_Account_Step_Two_Description);
        getmobparkCreateAccountDOBButton = (RelativeLayout)v.findViewById(R.id.kuporama_Create_Account_dob_button);


        mobparkCreateAccountPassword.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        mobparkCreateAccountName.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        mobparkCreateAccountLastName.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        mobparkCreateAccountcpf.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        mobparkCreateAccountdateofbirth.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));

        mobparkCreateAccountStepTwoDescription.requestFocus();
        TextView[] mobparkCreateAccountStepTwoTextViews = { mobparkCreateTwoNextButton,
                mobparkCreateAccountPassword,
                mobparkCreateAccountGenderChooserFemale,
                mobparkCreateAccountGenderChooserMale,
                mobparkCreateAccountGenderText,
                mobparkCreateAccountdateofbirth,
                mobparkCreateAccountcpf,
                mobparkCreateAccountSurname,
                mobparkCreateAccountName,
                mobparkCreateAccountLastName,
                mobparkCreateAccountStepTwoDescription };

        // Button, TextInputEditText, RadioButton, EditText and TextView all extend TextView, so
        // one array can hold them for the shared bold typeface.
        int a;
        for(a = 0; mobparkCreateAccountStepTwoTextViews.length > a; a++) {
            mobparkCreateAccountStepTwoTextViews[a].setTypeface(MyApp.klavika_bold_bold);
        }

        setupTextInputListeners();
        setupDOBButton();

        mobparkCreateTwoNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MobPark.getInstance(getContext()).isInternetAvailable(getContext())) {
                    // The typed text must meet all of these: a password of exactly 6 characters,
                    // first and last names of 3 or more, a checked gender, a date of 8 or more
                    // characters and a CPF of 11 or more; with the masks, "01/02/1990" is 10
                    // characters and "123.456.789-01" is 14.
                    if (mobparkCreateAccountPassword.getText().length() == 6 &&
                            mobparkCreateAccountName.getText().length() > 2 &&
                            mobparkCreateAccountLastName.getText().length() > 2 &&
                            mobparkCreateAccountGenderChooser.getCheckedRadioButtonId() != -1 &&
                            mobparkCreateAccountdateofbirth.getText().length() >= 8 &&
                            mobparkCreateAccountcpf.getText().length() >= 11) {
                        // The password reaches the interface before the network call, and
                        // registerUser sets it again from the same field.
                        createAccountInterface.setPassword(mobparkCreateAccountPassword.getText().toString());
                        mToken = "client_credentials";
                        HashMap<String, String> header = new HashMap<>();
                        header.put("Authorization", "Basic " + getContext().getString(R.string.apiKey));
                        // Disabled so a second tap cannot start a parallel token request; both
                        // callbacks below enable it again.
                        mobparkCreateTwoNextButton.setEnabled(false);
                        setProgressBar();
                        MobPark.getInstance(getContext()).newAccessToken(header,
                                mToken, new MobParkManager.IGetTokenSuccess() {
                                    @Override
                                    public void tokenSuccess(String token, boolean accessToken, String tokenType) {
                                        mToken = token;
                                        mTokenType = tokenType;
                                        mAccessToken = accessToken;
                                        // The step-three fragment gets the same token through its
                                        // static instance before registration begins.
                                        MobParkCreateAccStepTree.getInstance().loadFlagsCreditCard(mToken, mTokenType);
                                        registerUser(mToken, mAccessToken, mTokenType);
                                        // The button comes back as soon as registration is
                                        // dispatched; the progress dialog stays until a
                                        // registration callback dismisses it.
                                        mobparkCreateTwoNextButton.setEnabled(true);
                                    }
                                }, new MobParkManager.onFailure() {
                                    @Override
                                    public void getFailureData(String failureData) {
                                        errorAlert(failureData);
                                        mobparkCreateTwoNextButton.setEnabled(true);
                                        if (progress != null)
                                            progress.dismiss();
                                    }
                                });
                    } else {
                        // checkForErrorMessages repeats the length checks to build the message;
                        // gender is not among them, so a missing gender on its own produces no
                        // dialog.
                        checkForErrorMessages();
                    }
                }else{
                    Toast.makeText(getContext(), "Verifique sua conexão com a internet e tente novamente.",Toast.LENGTH_LONG).show();
                }
            }
        });

        // The root view has to be focusable and focused to receive key events through this
        // listener.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // A back press dismisses the progress dialog, and returning true consumes the
                // event, so back does not navigate while this view holds focus.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if (progress != null)
                        progress.dismiss();
                    return true;
                }
                return false;
            }
        } );
        // Assumes the host activity's Application is MyApp; the tracker must exist before
        // sendScreenName uses it.
        mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
        sendScreenName();

        return v;
    }

    /**
     * The screen name is set on the tracker first because the screen-view hit sent next takes that
     * name.
     */
    private void sendScreenName() {
        Log.i("Create Account step two", "Setting screen name: " + Constants.mobparkNewAccount2);
        mTracker.setScreenName(Constants.mobparkNewAccount2);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void registerUser(String token, boolean accessToken, String tokenType) {
        // First and last name are joined with no separator and every space is then removed, so
        // "Ana Maria" and "Silva" become "AnaMariaSilva".
        String name =  mobparkCreateAccountName.getText().toString() + mobparkCreateAccountLastName.getText().toString();
        name = name.replace(" ", "");
        createAccountInterface.setName(name);

        // Removes hyphens, commas and dots, turning the masked "123.456.789-01" into
        // "12345678901".
        String userCpf = mobparkCreateAccountcpf.getText().toString().replaceAll("[-,.]", "");
        createAccountInterface.setCPF(userCpf);

        String phone = createAccountInterface.getPhone();
        if(phone != null) {
            // Strips runs of the punctuation listed in the class; a null phone is stored in the
            // interface as an empty string while the local variable stays null.
            phone = phone.replaceAll("[-\\\\[\\\\]^/,'*:.!><~@#$%+=?|\\\"\\\\\\\\()]+", "");
            createAccountInterface.setPhone(phone);
        }else{
            createAccountInterface.setPhone("");
        }

        // The form gets the date without slashes ("01/02/1990" becomes "01021990"), while setDOB
        // receives the masked text.
        String datebirth = mobparkCreateAccountdateofbirth.getText().toString().replace("/","");
        createAccountInterface.setDOB(mobparkCreateAccountdateofbirth.getText().toString());

        String password = mobparkCreateAccountPassword.getText().toString();
        createAccountInterface.setPassword(password);

        int selectedGenderButton = mobparkCreateAccountGenderChooser.getCheckedRadioButtonId();
        if (selectedGenderButton == R.id.kuporama_Create_Account_Gender_Chooser_Female) {
            createAccountInterface.setGender("Fem");
        } else if (selectedGenderButton == R.id.kuporama_Create_Account_Gender_Chooser_Male) {
            createAccountInterface.setGender("Masc");
        }

        String gender = createAccountInterface.getGender();

        // Builds the header value from the token-response type and token, for example "Bearer
        // abc123".
        String authorization =  tokenType + " " + token;

        // A key=value form joined by "&" with idDevice fixed at 3; the values are concatenated as
        // they are, with no encoding.
        String data = ""
                + "appKey=" + getContext().getString(R.string.appKey)
                + "&name=" + name
                + "&email=" + createAccountInterface.getEmail()
                + "&userCpf=" + userCpf
                + "&phone=" + phone
                + "&password=" + mobparkCreateAccountPassword.getText()
                + "&idDevice=3"
                + "&sex=" + gender
                + "&datebirth=" + datebirth;

        // Each caught exception only prints a stack trace; registration is still called afterwards
        // with whatever dataEncrypt holds.
        String dataEncrypt = "";
        try
        {
            java.security.PublicKey keyPublic;
            keyPublic = ManagerRSA.getKeyPublic(getContext());
            dataEncrypt = ManagerRSA.encryptData(data, keyPublic);
            Log.d(MobParkCreateAccStepTwo.class.getName(), "DATA ENCRYPTED " + dataEncrypt);

        }catch(NoSuchAlgorithmException e) {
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

        // On success the dialog is closed, the tokens saved, the pager moved to page 3 and the
        // soft keyboard hidden; on failure the server's message is shown.
        MobPark.getInstance(getContext()).registerUser(authorization, dataEncrypt, new MobParkManager.IGetRegisterUser() {
            @Override
            public void registerUserSuccess(String token, String refreshToken) {
                if (progress != null)
                    progress.dismiss();
                savePreferences(token, refreshToken);
                createAccountInterface.toPage(3);
                // The callback can run after the fragment is detached, when getActivity returns
                // null, so the keyboard step is skipped then.
                if(getActivity() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getActivity().getCurrentFocus();
                    if (focusedView != null)
                        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String failureData) {
                if (progress != null)
                    progress.dismiss();
                errorAlert(failureData);
            }
        });
    }

    /**
     * Each call builds a new non-cancelable spinner and replaces the shared reference; it is shown
     * only while the activity is not finishing.
     */
    private void setProgressBar() {
        progress = new ProgressDialog(getContext());
        progress.setMessage("Carregando...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        if (!getActivity().isFinishing())
            progress.show();
    }

    /**
     * Writes to the private "preferences" file: the email as Username, the client token with its
     * flag and type, and the user and refresh tokens from registration; commit writes
     * synchronously.
     */
    private void savePreferences(String token, String refreshToken) {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Username", createAccountInterface.getEmail());
        editor.remove("Password"); // not kept in the clear
        editor.putString("token", mToken);
        editor.putBoolean("accessToken", mAccessToken);
        editor.putString("token_type", mTokenType);
        editor.putString("userToken", token);
        editor.putString("refreshToken", refreshToken);
        editor.commit();
    }

    /**
     * This method sets all of the listeners for the text input fields.
     */
    private void setupTextInputListeners() {
        // the password hint is hidden while the field has focus
        mobparkCreateAccountPassword.setHint("Senha de 6 dígitos");
        TextWatcher fieldValidatorTextWatcher;

        mobparkCreateAccountPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mobparkCreateAccountPassword.setHint("");
                } else {
                    mobparkCreateAccountPassword.setHint("Senha de 6 dígitos");
                }
            }
        });

        fieldValidatorTextWatcher = new TextWatcher() {

            // this is unused but has to be kept in
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // this is unused but has to be kept in
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // this is unused but has to be kept in
            @Override
            public void afterTextChanged(Editable arg0) {
            }
        };

        // this applies the TextWatcher to each of the fields
        EditText[] textFields = {mobparkCreateAccountPassword,
                mobparkCreateAccountcpf,
                mobparkCreateAccountName,
                mobparkCreateAccountLastName};

        int a;
        for(a = 0; a < textFields.length; a++) {
            textFields[a].addTextChangedListener(fieldValidatorTextWatcher);
        }

        // The masks format typed digits as dd/mm/yyyy (10 characters) and as ###.###.###-## (14
        // characters), which is why the checks compare against the shorter unmasked lengths.
        mobparkCreateAccountdateofbirth.addTextChangedListener(MaskEditUtil.mask(mobparkCreateAccountdateofbirth, "##/##/####"));
        mobparkCreateAccountcpf.addTextChangedListener(MaskEditUtil.mask(mobparkCreateAccountcpf, "###.###.###-##"));

    }

    /**
     * Builds one dialog from every failed check; with a 4-digit password and an empty CPF, for
     * example, it reads "Ocorreram os seguintes erros:" and then the password line ending in ";"
     * and the CPF line ending in ".", followed by the closing advice.
     */
    private void checkForErrorMessages() {
        final LinkedList<String> errorMessages = new LinkedList<>();
        final LinkedList<Runnable> errorRunnables = new LinkedList<>();

        if(mobparkCreateAccountPassword.getText().length() != 6) {
            errorMessages.add("\n - Senhas devem ter 6 digitos");
        }

        if(mobparkCreateAccountName.getText().length() <= 2) {
            errorMessages.add("\n - Você precisa informar um nome válido");
        }

        if(mobparkCreateAccountLastName.getText().length() <= 2) {
            errorMessages.add("\n - Você precisa informar um sobrenome válido");
        }

        if(mobparkCreateAccountdateofbirth.getText().length() < 8) {
            errorMessages.add("\n - Você precisa informar uma data de nascimento");
        }

        if(mobparkCreateAccountcpf.getText().length() < 11) {
            errorMessages.add("\n - Você precisa informar um CPF");
        }

        // When the list is empty no dialog is shown.
        if(errorMessages.size() > 0) {
            String comprehensiveErrorMessage = "Ocorreram os seguintes erros:";
            int a;
            for(a = 0; a < errorMessages.size(); a++) {
                comprehensiveErrorMessage = comprehensiveErrorMessage.concat(errorMessages.get(a));
                if(a == errorMessages.size() - 1) {
                    comprehensiveErrorMessage = comprehensiveErrorMessage.concat(".");
                } else {
                    comprehensiveErrorMessage = comprehensiveErrorMessage.concat(";");
                }
            }

            comprehensiveErrorMessage = comprehensiveErrorMessage.concat("\n\nPor favor, verifique seus dados e tente novamente.");

            Runnable errorShower = new Runnable() {
                @Override
                public void run() {
                    for (Runnable runnableToRun : errorRunnables) {
                        runnableToRun.run(); // run the runnables
                    }
                }
            };

            errorAlert(comprehensiveErrorMessage);
        }
    }

    /**
     * This method shows an AlertDialog with a given String as its error message.
     */
    private void errorAlert(String message) {
        // Every error, local or from the server, goes through this single neutral-button dialog,
        // which is shown only if the activity is not finishing.
        AlertDialog alert = new AlertDialog.Builder(getContext()).create();
        alert.setTitle("MobPark Criar Conta");
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!getActivity().isFinishing())
            alert.show();
    }

    /**
     * This method sets up the birthday button and makes it spawn a DatePicker to let users input their birthdays.
     */
    private void setupDOBButton() {
        // Builds a dialog around the date_picker layout with the calendar view hidden; on confirm
        // it writes dd/MM/yyyy into the date field.
        getmobparkCreateAccountDOBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dobDateFrame = inflater.inflate(R.layout.date_picker, null, false);
                final DatePicker myDatePicker = (DatePicker) dobDateFrame.findViewById(R.id.userDatePicker);
                myDatePicker.setCalendarViewShown(false);

                AlertDialog.Builder myDatePickerDialog = new AlertDialog.Builder(getActivity());

                myDatePickerDialog.setView(dobDateFrame).setTitle("Data de Nascimento").setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int day = myDatePicker.getDayOfMonth();
                        // DatePicker months start at zero, so picking 5 March 1990 gives day 5 and
                        // getMonth 2, which becomes "05/03/1990".
                        int month = myDatePicker.getMonth() + 1;
                        int year = myDatePicker.getYear();

                        String monthString;
                        String toDisplay;
                        if(day < 10) {
                            toDisplay = "0" + day + "/";
                        } else {
                            toDisplay = "" + day + "/";
                        }

                        if(month < 10) {
                            monthString = "0" + month + "/";
                            toDisplay = toDisplay.concat(monthString);
                        } else {
                            monthString = month + "/";
                            toDisplay = toDisplay.concat(monthString);
                        }

                        String yearString = "" + year;
                        toDisplay = toDisplay.concat(yearString);

                        // Setting the text also passes through the date mask watcher attached to
                        // this field.
                        mobparkCreateAccountdateofbirth.setText(toDisplay);

                        dialog.cancel();
                    }
                }).show();
            }
        });
    }

    /**
     * Expects setProgressBar to have run first, since progress is dismissed without a null check;
     * the dialog it opens cannot be cancelled and offers login, password recovery or closing the
     * dialog.
     */
    public void notificationExistingUser()
    {
        progress.dismiss();
        final Dialog dialogEmail = new Dialog(getActivity());
        dialogEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEmail.setCancelable(false);
        dialogEmail.setContentView(R.layout.dialog_notification_email);
        Button btLogin = (Button) dialogEmail.findViewById(R.id.bt_redirect_login);
        Button btRecoverPassword = (Button) dialogEmail.findViewById(R.id.bt_redirect_recoverpass);
        Button btCancel = (Button) dialogEmail.findViewById(R.id.bt_redirect_cancel);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MobParkLoginOrCreateAccount.class);
                // The login and recovery buttons both finish the current activity, then start the
                // target with FLAG_ACTIVITY_CLEAR_TOP so an existing copy of it in the task is
                // brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().finish();
                getActivity().startActivity(intent);
            }
        });
        btRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),MobParkRecoverPassword.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().finish();
                getActivity().startActivity(intent);
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogEmail.dismiss();
            }
        });
        dialogEmail.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The UserInterface callbacks do nothing on this screen.
     */
    @Override
    public void foundUser(User user) {

    }

    @Override
    public void noneFound() {

    }

    @Override
    public void incorrectPassword() {

    }

    @Override
    public void logInError(ParseException e) {

    }
}
