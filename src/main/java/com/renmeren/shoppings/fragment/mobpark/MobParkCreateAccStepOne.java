/*
 * First step of a MobPark account creation flow, collecting an e-mail and a phone number. The
 * phone field's watcher rewrites whatever is typed into the mask "(__) _____-____" and moves the
 * cursor past the mask characters. Both watchers call canMoveToNext, which sends valid values to
 * the CreateAccountInterface taken from newInstance or from the parent fragment. The next button
 * checks connectivity and the fields, then calls allowedPages(4) and toPage(2). If the fields are
 * invalid, it instead shows an alert listing each error, and its OK button colours the bad fields
 * red. Views are wired in onResume rather than onCreateView, and the static sInstance exposes the
 * instance whose view currently exists.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.CreateAccountInterface;

import java.util.LinkedList;

public class MobParkCreateAccStepOne extends Fragment {

    private View rootView;
    /**
     * Set in onCreateView to the most recently created view and cleared when that view is
     * destroyed, so getInstance returns null before and after that.
     */
    private static MobParkCreateAccStepOne sInstance;
    CreateAccountInterface createAccountInterface;
    Button mobparkCreateOneNextButton;
    EditText mobparkCreateAccountEmail;
    EditText mobparkCreateAccountPhoneNumber;
    TextView mobparkCreateAccountStepOneDescription;
    RelativeLayout mobparkRelativeLayout;
    /**
     * True while the fields were valid at the last check. disableNext calls allowedPages(1) only
     * when this changes from true to false, not on every invalid keystroke.
     */
    private boolean isEnabled;
    private final int EMAIL = 0;
    private final int PHONE = 1;
    /**
     * Static, and replaced by the application's default tracker on every onCreateView before
     * sendScreenName uses it.
     */
    private static Tracker mTracker;

    /**
     * The interface is kept in a field, not in arguments. An instance the system rebuilds through
     * the default constructor takes it from its parent fragment in onAttach.
     */
    public static MobParkCreateAccStepOne newInstance(CreateAccountInterface createAccountInterface){
        MobParkCreateAccStepOne fragment = new MobParkCreateAccStepOne();
        fragment.createAccountInterface = createAccountInterface;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is cast directly. A parent that does not implement
        // CreateAccountInterface throws ClassCastException, and with no parent the field stays
        // null.
        if (createAccountInterface == null)
            createAccountInterface = (CreateAccountInterface) getParentFragment();
    }

    public static MobParkCreateAccStepOne getInstance(){
        return sInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mob_park_account_step_one, container, false);
        sInstance = this;
        mTracker = ((MyApp)getActivity().getApplication()).getDefaultTracker();
        sendScreenName();
        return rootView;
    }

    /**
     * Sends one screen-view hit under Constants.mobparkNewAccount1 each time the view is created.
     */
    private void sendScreenName() {
        Log.i("Create Account step one", "Setting screen name: " + Constants.mobparkNewAccount1);
        mTracker.setScreenName(Constants.mobparkNewAccount1);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Runs on every onResume. Each run re-reads the views, resets isEnabled to false and moves
     * focus to the description text.
     */
    private void setupInformation(View view){
        mobparkCreateOneNextButton = (Button) view.findViewById(R.id.kuporama_Create_One_Next_Button);

        mobparkCreateAccountEmail = (EditText) view.findViewById(R.id.kuporama_Create_Account_Email);
        mobparkCreateAccountPhoneNumber  = (EditText) view.findViewById(R.id.kuporama_Create_Account_Phone_Number);
        mobparkCreateAccountStepOneDescription = (TextView) view.findViewById(R.id.kuporama_Create_Account_Step_One_Description);
        mobparkRelativeLayout = (RelativeLayout) view.findViewById(R.id.kuporama_Create_Account_One_RelativeLayout);

        mobparkCreateAccountEmail.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        mobparkCreateAccountPhoneNumber.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));

        TextView[] views = {mobparkCreateOneNextButton, mobparkCreateAccountEmail, mobparkCreateAccountPhoneNumber,
                mobparkCreateAccountStepOneDescription};

        for(int i = 0; i < views.length; i ++){
            views[i].setTypeface(MyApp.klavika_medium);
        }

        setupTextInputListeners(mobparkCreateAccountEmail, mobparkCreateAccountPhoneNumber);

        mobparkCreateOneNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clearErrors runs first, so colours from a previous failed attempt never remain
                // after this click.
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                //clearanting os erros
                clearErrors();

                //Verificando se o email tem um padrão adequado
                if(MobPark.getInstance(getContext()).isInternetAvailable(getContext())) {
                    // Both checks are needed to move on. With no connection the fields are not
                    // checked at all and only a toast is shown.
                    if (fieldsValid()) {
                        createAccountInterface.allowedPages(4);
                        createAccountInterface.toPage(2);

                    } else {

                        checkForErrorMessages();
                    }
                } else {
                    Toast.makeText(getContext(), "Verifique sua conexão com a internet e tente novamente.", Toast.LENGTH_LONG).show();
                }

                // The keyboard is hidden after every click, whatever the outcome, using the window
                // token of the activity's root view.
                if(getActivity() != null) {
                    InputMethodManager mImmManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = getActivity().getWindow().getDecorView().getRootView();
                    mImmManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        });
        isEnabled = false;

        //fazendo o Layout Principal receber o foco
        mobparkCreateAccountStepOneDescription.requestFocus();
    }

    /**
     * The e-mail matches Patterns.EMAIL_ADDRESS and the phone holds exactly 11 digits once "(",
     * ")", "-", spaces and "_" are stripped.
     */
    private boolean fieldsValid() {
        return Patterns.EMAIL_ADDRESS.matcher(mobparkCreateAccountEmail.getText()).matches() && mobparkCreateAccountPhoneNumber.getText().toString().replace("(", "")
                .replace(")", "").replace("-", "").replace(" ","").replace("_", "").length() == 11;
    }

    private void checkForErrorMessages(){
        // Messages and actions are added in matching pairs. The actions are deferred until the
        // user presses OK in the alert.
        LinkedList<String> errorMessages = new LinkedList<String>();
        final LinkedList<Runnable> errorActions = new LinkedList<Runnable>();

        if(!Patterns.EMAIL_ADDRESS.matcher(mobparkCreateAccountEmail.getText()).matches()) {
            errorMessages.add("\n - E-mail está num formato incorreto");
            errorActions.add(new Runnable () {

                @Override
                public void run() {
                    applyError(EMAIL);
                }
            });
        }

        if(mobparkCreateAccountPhoneNumber.getText().toString().replace("(", "").replace(")", "")
                .replace("-", "").replace(" ","").replace("_", "").length() !=11) {
            errorMessages.add("\n - Telefones devem ser formados por apenas números e possuir 11 digitos");
            errorActions.add(new Runnable () {

                @Override
                public void run() {
                    applyError(PHONE);
                }
            });
        }

        // Example with both fields invalid: the text becomes "Ocorreram os seguintes erros:", then
        // the e-mail line plus ";", then the phone line plus ".", and finally the closing request
        // to check the data.
        if(errorMessages.size() > 0) {
            String alertMessage = "Ocorreram os seguintes erros:";
            for(int i = 0; i < errorMessages.size(); i++) {
                alertMessage+=errorMessages.get(i);
                if(i == errorMessages.size()-1) //para o último add um "."
                    alertMessage+=".";
                else // para o restante add um ";"
                    alertMessage+=";";
            }

            alertMessage+="\n\nPor favor, verifique seus dados e tente novamente.";
            errorAlert(alertMessage, new Runnable () {

                @Override
                public void run() {
                    for(Runnable r : errorActions) {
                        r.run();
                    }
                }
            });
        }
    }

    /**
     * toRun runs before the dialog is dismissed. The dialog is not shown while the activity is
     * finishing, and in that case toRun never runs.
     */
    private void errorAlert(String message, final Runnable toRun) {
        AlertDialog alert = new AlertDialog.Builder(getContext()).create();
        alert.setTitle("MobPark Criar Conta");
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                toRun.run();
                dialog.dismiss();
            }
        });

        if(!getActivity().isFinishing()){
            alert.show();
        }
    }

    /**
     * Resets both fields to the normal text colour. It runs on each next-button click and whenever
     * canMoveToNext finds the fields valid.
     */
    private void clearErrors() {
        mobparkCreateAccountEmail.setTextColor(getContext().getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        mobparkCreateAccountPhoneNumber.setTextColor(getContext().getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
    }

    /**
     * Turns the field matching EMAIL or PHONE dark red. Any other value changes nothing.
     */
    private void applyError(int i) {
        switch (i) {
            case EMAIL:
                mobparkCreateAccountEmail.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
                break;

            case PHONE:
                mobparkCreateAccountPhoneNumber.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
                break;
        }
    }

    private void setupTextInputListeners(final EditText mail, final EditText phone) {
        phone.addTextChangedListener(new TextWatcher(){
            // Holds the digit-only text from the last change that altered the digit count.
            // Comparing against it tells insertion from deletion. It also stops recursion: the
            // setText below re-enters this method, but the digit count is then unchanged, so no
            // second rewrite happens.
            String previousString = "";
            public void onTextChanged(CharSequence s, int start, int before, int count){
                /*(00) 00000-0000*/
                int size = 11, cursorPosition;

                //Para que o usuário consiga apagar um digito usando o backspace do teclado, tivemos que fazer
                // com que conseguissemos pular os "-", "(", ")" e " ", para que ele continue apagando os números corretamente

                //criando uma lista de character, para limitar o tamanho
                Character[] charList = new Character[size];

                //retirando os "-", "(", ")" e " " do texto
                String s1 = s.toString().replace("(", "").replace(")", "").replace("-", "").replace(" ","");

                //substiruindo somente os números na lista de character
                int j = 0;
                // Keeps at most the first 11 characters. A "_" placeholder still advances j but
                // leaves its slot null, so typed digits keep their positions within the mask.
                for(int i = 0; i<s1.length(); i++){
                    Character c = s1.charAt(i);
                    if(j < charList.length){
                        if(!c.equals('_'))
                            charList[j] = c;

                        j++;
                    }
                }
                //substituindo os valores NULL por _, para que os mesmos apareçam na String
                for(int i = 0; i < charList.length; i++){
                    if(charList[i] == null)
                        charList[i] = '_';
                }

                String s2 = s.toString().replace("(", "").replace(")", "").replace("-", "").replace("_", "").replace(" ","");
                boolean apagando = false, inserindo = false;
                // Read before setText, because setText moves the selection to a new position.
                cursorPosition = phone.getSelectionEnd();
                if (previousString.length() != s2.length()){
                    if(previousString.length() < s2.length())
                        inserindo = true;
                    else
                        apagando=true;

                    previousString = s2;
                    StringBuilder stringBuilder = new StringBuilder();
                    j = 0;
                    // Walks the mask: each "_" in the mask takes the next slot of charList, and
                    // every other mask character is copied as it is.
                    for(int i = 0; i < "(__) _____-____".length(); i++){
                        if(("(__) _____-____".charAt(i)+"").equals("_")){
                            if(charList[j] != null)
                                stringBuilder.append(charList[j]);
                            else
                                stringBuilder.append('_');
                            j++;
                        } else
                            stringBuilder.append("(__) _____-____".charAt(i));
                    }
                    phone.setText(stringBuilder.toString());
                }

                // Example: typing "5" into an empty field gives text "5" with the cursor at 1.
                // This is rebuilt as "(5_) _____-____" and the cursor moves to 2, just after the
                // 5. Typing the third digit leaves the cursor at 4, which moves to 6, past ") "
                // and after that digit. A cursor at 10 skips the "-".
                if(inserindo) { //insercao
                    if(cursorPosition == 1)
                        cursorPosition = 2;
                    else if(cursorPosition == 4)
                        cursorPosition = 6;
                    else if(cursorPosition == 10)
                        cursorPosition+=1;
                } else if(apagando){ //remocao
                    // On deletion the cursor steps back over mask characters: from 1 to 0 before
                    // "(", from 5 to 3 before ") ", and from 11 to 10 before "-". This lets
                    // backspace keep removing digits.
                    if(cursorPosition == 1) {
                        cursorPosition = 0;
                    } else if(cursorPosition == 5){
                        cursorPosition = 3;
                    } else if(cursorPosition == 11){
                        cursorPosition = 10;
                    }
                }

                //deixando o slot aonde o usuário clicou sempre selecionado
                if(cursorPosition <= "(__) _____-____".length())
                    phone.setSelection(cursorPosition);
                else
                    phone.setSelection("(__) _____-____".length());

                // Validity is checked again after every phone edit.
                canMoveToNext();
            }

            public void afterTextChanged(Editable s){
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
        });

        mail.addTextChangedListener(new TextWatcher(){

            public void onTextChanged(CharSequence s, int start, int before, int count){
                canMoveToNext();
            }

            public void afterTextChanged(Editable s){
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
        });
    }


    /**
     * The phone is passed with its mask characters still in place, as the field shows it. Values
     * are sent only while both fields are valid.
     */
    public void canMoveToNext(){
        if(fieldsValid()) {
            clearErrors();
            enableNext();
            createAccountInterface.setPhone(mobparkCreateAccountPhoneNumber.getText().toString());
            createAccountInterface.setEmail(mobparkCreateAccountEmail.getText().toString());

        } else
            disableNext();
    }

    /**
     * Only sets the flag; pages are opened by the next button through allowedPages(4).
     */
    public void enableNext(){
        if(isEnabled == false) {
            isEnabled = true;
        }
    }

    public void disableNext(){
        if(isEnabled == true) {
            createAccountInterface.allowedPages(1);
            isEnabled = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView must already exist, since it is inflated in onCreateView, which runs before
        // onResume.
        setupInformation(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is cleared only when it still points to this instance, so a newer instance is
        // not cleared when an older view is destroyed.
        if (sInstance == this) {
            sInstance = null;
        }
    }
}
