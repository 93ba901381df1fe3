/*
 * Shows the logged-in user's account details in an editable form, checks the entries and sends the
 * changes through the Kuporama singleton. onCreate attaches the listeners, then fills the form
 * either at once or after LojaFetchForUser reports that the store list has loaded, because the
 * interest choices are built from Constants.todasAsLojas. The update button runs a connectivity
 * ping, verifyData, an e-mail availability check when the address changed, and sendAccountEdit.
 * sendAccountEdit passes this activity to updateCurrentUser as the EditAccountInterface whose
 * success() and error() end the attempt. A loading indicator over kUserProfileRelativeLayout stays
 * up until fillData, a failed check or one of those callbacks removes it, and the phone field is
 * rewritten into a fixed eleven-slot mask as the user types.
 */
package com.renmeren.shoppings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Segmento;
import com.renmeren.shoppings.parser.AnalyticsHelper;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.parser.LojaFetchForUser;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.widget.KuporamaToolbarActivity;
import com.renmeren.shoppings.widget.MaskEditUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for both the store fetch (onFinishedObtainingData, errorFetchingStores) and
 * the account update (success, error), so each of those callbacks works on this instance's fields.
 */
public class KuporamaEditAccountActivity extends KuporamaToolbarActivity implements LojaFetchForUser.StoreFetchForKuporamaUser, Kuporama.EditAccountInterface {

    /**
     * Simple class name, passed with the screen name to AnalyticsHelper.logScreen.
     */
    public static final String TAG = KuporamaEditAccountActivity.class.getSimpleName();
    /**
     * Indicator returned by ReusableLayouts.softLoading; it is reassigned on every update attempt
     * so the later killSoftLoading call receives the most recent one.
     */
    private ProgressBar kUserProfileLoading;
    private RelativeLayout kUserProfileRelativeLayout;
    private EditText kUserProfileCPF, kUserProfileName, kUserProfileEmail, kUserProfileNumber, kUserProfileInterests, kUserProfileDateOfBirth;
    private TextInputEditText kUserProfilePassword;
    private TextView kUserProfileTopText, kUserProfileOptionalText, kUserProfileGenderText;
    private RelativeLayout kUserProfileInterestsButton, kUserProfileDobButton;
    private RadioGroup kUserProfileGenderChooser;
    /**
     * Set from Kuporama in onCreate only when logged in; fillData, setupInterests and
     * sendAccountEdit read it, and its password is reused when the password field is left empty.
     */
    private User currentUser;
    private Button kUserProfileUpdateButton, kUserProfileReturnButton;
    private RadioButton kUserProfileGenderChooserMale, kUserProfileGenderChooserFemale;
    /**
     * Categories derived from the stores by getCategories; categoryMap indexes the same objects by
     * name, and interestsList holds the user's chosen category names, rewritten when the interests
     * dialog is confirmed.
     */
    private List<Categoria> fullInterestList;
    private HashMap<String, Categoria> categoryMap;
    private List<String> interestsList;
    /**
     * Sized to fullInterestList in onFinishedObtainingData; showCategories builds its own local
     * array of the same name instead of reading this one.
     */
    private boolean[] selectedList;
    /**
     * Static, so it is shared by all instances; onCreate reassigns it from the application's
     * default tracker before sendScreenName uses it.
     */
    private static Tracker mTracker;

    /**
     * Codes accepted by applyError to pick which field to mark in red.
     */
    private final int PHONE=0, EMAIL=1, PASSWORD=3, CPF=4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kuporama_edit_account);

        // Container that hosts the loading indicator; it is passed to every softLoading and
        // killSoftLoading call.
        kUserProfileRelativeLayout = (RelativeLayout) findViewById(R.id.k_User_Profile_Loading);
        kUserProfileTopText = (TextView) findViewById(R.id.k_User_Profile_TopText);
        kUserProfileNumber = (EditText) findViewById(R.id.k_User_Profile_Number);
        kUserProfileEmail = (EditText) findViewById(R.id.k_User_Profile_Email);
        kUserProfilePassword = (TextInputEditText) findViewById(R.id.k_User_Profile_Password);
        kUserProfileOptionalText = (TextView) findViewById(R.id.k_User_Profile_OptionalText);
        kUserProfileName = (EditText) findViewById(R.id.k_User_Profile_Name);
        kUserProfileCPF = (EditText) findViewById(R.id.k_User_Profile_CPF);
        kUserProfileDateOfBirth = (EditText) findViewById(R.id.k_User_Profile_date_of_birth);
        kUserProfileDobButton = (RelativeLayout) findViewById(R.id.k_User_Profile_dob_button);
        kUserProfileGenderText = (TextView) findViewById(R.id.k_User_Profile_Gender_Text);
        kUserProfileGenderChooser = (RadioGroup) findViewById(R.id.k_User_Profile_Gender_Chooser);
        kUserProfileGenderChooserMale = (RadioButton) findViewById(R.id.k_User_Profile_Gender_Chooser_Male);
        kUserProfileGenderChooserFemale = (RadioButton) findViewById(R.id.k_User_Profile_Gender_Chooser_Female);
        kUserProfileInterests = (EditText) findViewById(R.id.k_User_Profile_Interests);
        kUserProfileInterestsButton = (RelativeLayout) findViewById(R.id.k_User_Profile_Interests_Button);
        kUserProfileUpdateButton = (Button) findViewById(R.id.k_User_Profile_Update_Button);
        kUserProfileReturnButton = (Button) findViewById(R.id.k_User_Profile_Return_Button);

        setupToolbar(getString(R.string.k_user_profile_title));

        // Applies the shared text color and bold typeface to the labelled fields and both radio
        // buttons; EditText, TextInputEditText and RadioButton are all TextView subclasses, so one
        // array covers them.
        for (TextView v : new TextView[]{kUserProfileTopText, kUserProfileNumber,
                kUserProfileEmail, kUserProfilePassword, kUserProfileOptionalText,
                kUserProfileName, kUserProfileCPF, kUserProfileDateOfBirth, kUserProfileGenderText,
                kUserProfileInterests, kUserProfileGenderChooserMale, kUserProfileGenderChooserFemale}) {
            v.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
            v.setTypeface(MyApp.klavika_bold_bold);
        }

        // Loading shows until fillData finishes, whether the stores were already cached or are
        // fetched below.
        kUserProfileLoading = ReusableLayouts.softLoading(kUserProfileRelativeLayout, this, false);

        // Listeners for date, CPF, phone and the two buttons are attached before the data arrives,
        // so they are in place whichever path fills the form.
        if(Kuporama.getInstance().isLoggedIn()) {
            currentUser = Kuporama.getInstance().getUser();
            setupDOBButton();
            setupCPF();
            setupPhone();
            setupConfirmLeaveButton();
            // Interests come from the stores' segments, so an empty store list is fetched first;
            // this activity is the callback that continues with onFinishedObtainingData or closes
            // on errorFetchingStores.
            if (Constants.todasAsLojas.isEmpty()) {
                LojaFetchForUser.getData(getApplicationContext(), this);
            } else {
                setupInterests();
                fillData();
            }
        } else {
            // finish() only schedules the close, so the tracker lines below still run for a
            // logged-out user.
            finish();
        }

        mTracker = ((MyApp)getApplication()).getDefaultTracker();


        sendScreenName();

    }

    /**
     * Reports the screen twice: to the Analytics tracker and to AnalyticsHelper with this class's
     * TAG.
     */
    private void sendScreenName() {
        Log.i("EDIT ACCOUNT", "Setting screen name: " + Constants.kuporamaEditAccount);
        mTracker.setScreenName(Constants.kuporamaEditAccount);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AnalyticsHelper.getInstance().logScreen(Constants.kuporamaEditAccount, TAG);
    }

    /**
     * Matches four or more non-space characters holding at least one digit, one lowercase and one
     * uppercase letter; "aB3d" passes while "ab3d" and "aB3 d" fail. verifyData applies its own,
     * stricter pattern.
     */
    public boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN =
                "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{4,}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }

    @Override
    public void onFinishedObtainingData() {
        // The interests button is set up once the stores are in, as when they were there already.
        setupInterests();
        if(fullInterestList==null)
            fullInterestList = new LinkedList<>();
        // An empty category list gives a zero-length array rather than null.
        selectedList = new boolean[fullInterestList.size()];
        fillData();
    }

    @Override
    public void errorFetchingStores() {
        // Without stores there are no interest choices, so the screen closes instead of showing a
        // partial form.
        finish();
    }

    /**
     * Copies currentUser into the form and then removes the loading indicator, so it runs after
     * setupInterests in both onCreate paths. A null name, CPF, birthday, interests or gender
     * leaves that field as laid out, while phone and e-mail are set as they are.
     */
    public void fillData() {

        String phone = currentUser.getPhone();
        String email = currentUser.getEmail();
        String name = currentUser.getName();
        String cpf = currentUser.getCPF();
        Date birthday = currentUser.getBirthday();
        List<String> interests = currentUser.getInterests();
        String gender = currentUser.getGender();


        kUserProfileNumber.setText(phone);
        kUserProfileEmail.setText(email);
        // Same pattern the birthday dialog writes and sendAccountEdit parses, so a shown date
        // round-trips: a 5 March 1990 birthday shows as "05/03/1990".
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        // The stored password is never shown; the field stays empty with a hint that is cleared
        // while it has focus, and an empty field later means keep the current password.
        kUserProfilePassword.setHint("Senha");
        kUserProfilePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    kUserProfilePassword.setHint("");
                } else {
                    kUserProfilePassword.setHint("Senha");
                }
            }
        });
        if (name != null) {
            kUserProfileName.setText(name);
        }
        if (cpf != null) {
            kUserProfileCPF.setText(cpf);
        }
        if (birthday != null) {
            kUserProfileDateOfBirth.setText(format.format(birthday));
        }
        // Joins with ", " and no trailing separator in the stored order, not sorted: ["A", "B",
        // "C"] becomes "A, B, C".
        if (interests != null) {

            StringBuilder interestsBuilder = new StringBuilder();

            for (int i = 0; i < interests.size(); i++) {

                interestsBuilder.append(interests.get(i));

                if (i != interests.size() - 1) {
                    interestsBuilder.append(", ");
                }
            }
            kUserProfileInterests.setText(interestsBuilder);
        }

        // Only an exact "M" or "F" checks a button; any other value leaves both unchecked, and
        // sendAccountEdit then builds an empty gender.
        if (gender != null) {

            if (gender.equals("M"))
            {
                kUserProfileGenderChooserMale.setChecked(true);
                kUserProfileGenderChooserMale.setHighlightColor(Color.BLACK);
            }

            if (gender.equals("F")) {
                kUserProfileGenderChooserFemale.setChecked(true);
                kUserProfileGenderChooserFemale.setHighlightColor(Color.BLACK);
            }
        }

        ReusableLayouts.killSoftLoading(kUserProfileRelativeLayout, kUserProfileLoading);
    }

    /**
     * Reads the user's interests and rebuilds the categories from Constants.todasAsLojas, which
     * must already be filled. The name list is sorted once here and captured by the click
     * listener, so the dialog's item indexes refer to this sorted list.
     */
    public void setupInterests() {
        interestsList = currentUser.getInterests();
        fullInterestList = getCategories();
        final LinkedList<String> categoriesNames = new LinkedList<>();
        categoryMap = new HashMap<>();

        for(Categoria cat : fullInterestList) {
            categoriesNames.add(cat.getNome());
            categoryMap.put(cat.getNome(), cat);
        }
        Collections.sort(categoriesNames);

        kUserProfileInterestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(KuporamaEditAccountActivity.this).feedbackClickContext(v);

                showCategories(categoriesNames);
            }
        });
    }

    /**
     * Takes one category per store: from the first segment's list, the entry at its 1-based
     * preferential flag. A flag of "2" picks index 1; "0" gives -1 and is caught like a
     * non-number. Categories already collected, as judged by contains, are not added again.
     */
    private ArrayList<Categoria> getCategories(){

        ArrayList<Categoria> lista = new ArrayList<>();

        Object[] oLista = Constants.todasAsLojas.toArray();
        // toArray returns Object[], so copyOf with Loja[].class gives a typed array to iterate.
        Loja[] lojas = Arrays.copyOf(oLista, oLista.length, Loja[].class);

        for(Loja l : lojas){
            List<Segmento> segmentos = l.getArrayListSeguimentos();
            // Stores with no segments, or a non-numeric or out-of-range flag, add nothing.
            if(!segmentos.isEmpty()){
                Segmento segL = segmentos.get(0);
                try {
                    int pref = Integer.parseInt(segL.getFlagPreferencial())-1;
                    if(!lista.contains(segL.getArrayListSegmento().get(pref)))
                        lista.add(segL.getArrayListSegmento().get(pref));
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }
            }
        }
       return lista;
    }

    /**
     * Offers every category name as a checkbox, pre-checking those already in interestsList, and
     * on OK replaces interestsList with the checked names.
     */
    private void showCategories(final LinkedList<String> names) {

        AlertDialog.Builder builder = new AlertDialog.Builder(KuporamaEditAccountActivity.this);
        CharSequence[] options = new CharSequence[names.size()];

        for (int i = 0; i < names.size(); i++) {
            options[i] = names.get(i);
        }
        // Indexes into names that are currently checked: the pre-checked ones first, then later
        // checks in the order they are made.
        final List<Integer> mSelectedItems = new ArrayList<>();
        // Initial checked state handed to the dialog; it shadows the field of the same name.
        final boolean[] selectedList = new boolean[names.size()];

        // An interest whose category is no longer among names (indexOf gives -1) is left
        // unchecked, so it is dropped if the user confirms the dialog.
        for(String interest : interestsList) {
            int index = names.indexOf(interest);
            if (index < 0) continue;
            selectedList[index] = true;
            mSelectedItems.add(index);
        }

        builder.setTitle("Categorias Disponíveis")
                .setMultiChoiceItems(options, selectedList, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Removal uses Integer.valueOf so List.remove(Object) deletes that index
                        // value; remove(int) would instead delete whatever sits at that position.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            mSelectedItems.add(which);
                        } else if (mSelectedItems.contains(which)) {
                            // Else, if the item is already in the array, remove it
                            mSelectedItems.remove(Integer.valueOf(which));
                        }
                    }
                })

                // Set the action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        LinkedList<String> selectedNames = new LinkedList<>();
                        int i = 0;
                        // interestsList is cleared and refilled in place, in mSelectedItems order,
                        // and sendAccountEdit later sends this list; Cancel leaves it untouched.
                        interestsList.clear();
                        for(Integer index : mSelectedItems){
                            interestsList.add(names.get(index));
                            selectedNames.add(names.get(index));
                        }
                        // Only the displayed text is sorted: checking C and then A shows "A, C"
                        // while interestsList holds C then A.
                        Collections.sort(selectedNames);

                        StringBuilder interestsBuilder = new StringBuilder();

                        for (i = 0; i < selectedNames.size(); i++) {

                            interestsBuilder.append(selectedNames.get(i));

                            if (i != selectedNames.size() - 1) {
                                interestsBuilder.append(", ");
                            }
                        }
                        kUserProfileInterests.setText(interestsBuilder);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                }).show();
    }

    private void setupDOBButton(){

        // Kept because inside the anonymous listener 'this' is the listener, not the activity that
        // AlertDialog.Builder needs.
        final KuporamaEditAccountActivity thisActivity = this;
        kUserProfileDobButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfigAccessibilityManager.getInstance(KuporamaEditAccountActivity.this).feedbackClickContext(v);

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.date_picker,null,false);

                final DatePicker myDatePicker = (DatePicker)layout.findViewById(R.id.userDatePicker);

                // Shows only the date spinner fields, without the calendar view.
                myDatePicker.setCalendarViewShown(false);

                // Skips the dialog when the activity is already closing, since a dialog needs a
                // live window.
                if(!isFinishing()) {
                    new AlertDialog.Builder(thisActivity)
                            .setView(layout)
                            .setTitle("Data de Nascimento")
                            .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    int userDay = myDatePicker.getDayOfMonth();
                                    // DatePicker months are 0-based, so March arrives as 2 and
                                    // becomes 3.
                                    int userMonth = myDatePicker.getMonth() + 1;
                                    int userYear = myDatePicker.getYear();

                                    String dayString = "" + userDay;
                                    String monthString = "" + userMonth;
                                    String yearString = "" + userYear;

                                    // Pads day and month to two digits so the text matches
                                    // dd/MM/yyyy: day 5, month 3, year 1990 gives "05/03/1990".
                                    if (userDay < 10) {
                                        dayString = "0" + userDay;
                                    }
                                    if (userMonth < 10) {
                                        monthString = "0" + userMonth;
                                    }

                                    kUserProfileDateOfBirth.setText(dayString + "/" + monthString + "/" + yearString);

                                    dialog.cancel();
                                }
                            })
                            .show();
                }

            }
        });
    }

    private void setupCPF(){
        // The mask pattern is 14 characters long, the only non-empty CPF length verifyData
        // accepts.
        kUserProfileCPF.addTextChangedListener(MaskEditUtil.mask(kUserProfileCPF, "###.###.###-##"));
    }

    private void setupPhone() {
        // Rewrites the text into the 15-character mask "(__) _____-____" holding up to 11
        // characters, and moves the cursor past the mask's punctuation. The setText call re-enters
        // this method; the re-entry sees the same count as previousString, so it does not set the
        // text again.
        kUserProfileNumber.addTextChangedListener(new TextWatcher() {
            // The text as last rewritten, with punctuation, spaces and '_' removed; comparing its
            // length with the new one tells whether a character was typed or deleted.
            String previousString ="";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any red left by applyError(PHONE) as soon as the text changes.
                KuporamaEditAccountActivity.this.kUserProfileNumber.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));

                String phoneFormat = "(__) _____-____";
                Character[] characters = new Character[11];
                int point = 0;

                // Removes only punctuation and spaces, keeping the '_' placeholders, so each
                // character keeps its slot among the 11.
                String str0 = s.toString().replace("(","");
                String str1 = str0.replace(")", "");
                String str2 = str1.replace("-","");
                String str3 = str2.replace(" ","");

                // A placeholder advances the slot without filling it, and anything beyond slot 11
                // is dropped. Typing '3' at index 3 of "(12) _____-____" gives "123" plus nine
                // '_', 12 characters; the last '_' is cut and the slots read 1, 2, 3, then empty.
                for(int i = 0; i < str3.length(); i++) {

                    Character character = str3.charAt(i);

                    if(point < 11) {

                        if(!character.equals('_'))
                            characters[point] = character;

                        point++;
                    }
                }

                // Empty slots become '_' so every slot holds a character for the rebuild.
                for(int i = 0; i < 11; i++) {
                    if(characters[i]==null)
                        characters[i]='_';
                }

                // View of the new text without punctuation, spaces or placeholders, used only to
                // tell whether the count grew, shrank or stayed the same.
                String str4 = s.toString().replace("(","");
                String str5 = str4.replace(")", "");
                String str6 = str5.replace("-","");
                String str7 = str6.replace("_","");
                String str8 = str7.replace(" ","");

                // Read before any setText, so it is where the user's edit left the cursor in the
                // unformatted text.
                int cursorPosition = KuporamaEditAccountActivity.this.kUserProfileNumber.getSelectionEnd();
                int correctDirection = 0;

                // Rewrites only when that count changed; an edit that only touches punctuation or
                // placeholders leaves the text as typed.
                if(previousString.length() != str8.length()) {
                    if(previousString.length() < str8.length())
                        correctDirection = 1;
                    else
                        correctDirection = -1;

                    previousString = str8;
                    StringBuilder sb = new StringBuilder();
                    point = 0;

                    // Walks the 15 mask positions, taking the next slot at each '_' and copying
                    // '(', ')', ' ' and '-' as they are; slots 1, 2, 3 give "(12) 3____-____".
                    for(int i = 0; i < 15; i++) {

                        if(Character.valueOf(phoneFormat.charAt(i)).equals('_')) {
                            if (characters[point] != null) {
                                sb.append(characters[point]);
                            } else {
                                sb.append('_');
                            }
                            point++;
                        } else {
                            sb.append(phoneFormat.charAt(i));
                        }
                    }

                    KuporamaEditAccountActivity.this.kUserProfileNumber.setText(sb.toString());
                }

                int correctPosition = 0;

                // After an insertion the cursor skips punctuation: in the example above it ends at
                // 4, just before the space, and case 4 moves it to 6, after the '3' at index 5.
                // Case 1 moves past '(' to follow a first digit, case 10 past '-'.
                if(correctDirection == 1) {

                    switch(cursorPosition) {
                        default:
                            correctPosition = cursorPosition;
                            break;
                        case 1:
                            correctPosition = 2;
                            break;
                        case 4:
                            correctPosition = 6;
                            break;
                        case 10:
                            correctPosition = 11;
                            break;
                    }

                } else if(correctDirection == -1) {

                    // After a deletion the cursor steps back over punctuation: deleting the '3'
                    // from "(12) 3____-____" leaves it at 5, and case 5 moves it to 3, right after
                    // "12".
                    switch(cursorPosition) {
                        default:
                            correctPosition = cursorPosition;
                            break;
                        case 1:
                            correctPosition = 0;
                            break;
                        case 5:
                            correctPosition = 3;
                            break;
                        case 10:
                            correctPosition = 9;
                            break;
                    }
                } else {

                    correctPosition = cursorPosition;
                }

                // The mask is 15 characters, so 15 is the last valid cursor position and anything
                // beyond is clamped to it.
                if(correctPosition<16) {
                    KuporamaEditAccountActivity.this.kUserProfileNumber.setSelection(correctPosition);
                } else {
                    KuporamaEditAccountActivity.this.kUserProfileNumber.setSelection(15);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Wires the two bottom buttons; both ping for connectivity first and show the same offline
     * alert when the ping fails.
     */
    private void setupConfirmLeaveButton() {

        final KuporamaEditAccountActivity thisActivity = this;

        kUserProfileUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfigAccessibilityManager.getInstance(KuporamaEditAccountActivity.this).feedbackClickContext(v);

                try {
                    // Exceptions from running the ping are only printed; the screen then stays as
                    // it was, without loading or alert.
                    if (isConnected()) {

                        // Hides the keyboard before the loading indicator and any alert appear.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);

                        // The indicator stays until verifyData fails, the e-mail check runs its
                        // error runnable, or success() or error() is called.
                        kUserProfileLoading = ReusableLayouts.softLoading(kUserProfileRelativeLayout, thisActivity, false);

                        if (verifyData()) {

                            Runnable error = new Runnable() {
                                @Override
                                public void run() {
                                    applyError(EMAIL);
                                    ReusableLayouts.killSoftLoading(kUserProfileRelativeLayout, kUserProfileLoading);
                                    errorAlert("Usuario com esse e-mail ja existe!", null);
                                    kUserProfileEmail.requestFocus();
                                }
                            };
                            Runnable success = new Runnable() {
                                @Override
                                public void run() {
                                    sendAccountEdit(thisActivity);
                                }
                            };

                            // The availability check runs only when the e-mail was changed; an
                            // unchanged address goes straight to sendAccountEdit. The error
                            // runnable, per its message, handles an address already in use by
                            // marking the field red and refocusing it.
                            if (!kUserProfileEmail.getText().toString().equals(currentUser.getEmail())) {

                                Kuporama.getInstance().verifyIfExists(kUserProfileEmail.getText().toString(), success, error);

                            } else {
                                sendAccountEdit(thisActivity);
                            }
                        } else {
                            ReusableLayouts.killSoftLoading(kUserProfileRelativeLayout, kUserProfileLoading);
                        }
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(KuporamaEditAccountActivity.this, AlertDialog.THEME_TRADITIONAL);
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("Verifique sua conectividade com a Internet e tente novamente");
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertDialog.create().show();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        });

        // Logs out and closes this screen, with no confirmation and no result set.
        kUserProfileReturnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfigAccessibilityManager.getInstance(KuporamaEditAccountActivity.this).feedbackClickContext(v);

                try {
                    if (isConnected()) {
                        Kuporama.getInstance().logOut();
                        finish();
                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(KuporamaEditAccountActivity.this, AlertDialog.THEME_TRADITIONAL);
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("Verifique sua conectividade com a Internet e tente novamente");
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertDialog.create().show();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();

                }

            }
        });
    }

    /**
     * Builds a User from the form and passes it, with eai as the callback, to updateCurrentUser.
     * An empty password field reuses currentUser's password, and gender is "M", "F" or empty when
     * neither button is checked. An unparseable date or any other exception is logged, and no
     * update is sent.
     */
    private void sendAccountEdit(Kuporama.EditAccountInterface eai) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        boolean emptyDateOfBirth = kUserProfileDateOfBirth.getText().toString().isEmpty();
        User user;

        // An empty date field selects the User constructor without a birthday argument instead of
        // parsing an empty string.
        if(emptyDateOfBirth) {
            try {

                user = new User(kUserProfileNumber.getText().toString(),
                        kUserProfileEmail.getText().toString(),
                        kUserProfilePassword.getText().toString().isEmpty() ?
                                currentUser.getPassword() : kUserProfilePassword.getText().toString(),
                        kUserProfileName.getText().toString(),
                        kUserProfileCPF.getText().toString(),
                        (kUserProfileGenderChooserMale.isChecked() ? "M" : "") + (kUserProfileGenderChooserFemale.isChecked() ? "F" : ""),
                        interestsList);

                Kuporama.getInstance().updateCurrentUser(user, eai);

            } catch (Exception ex) {

                Log.e("Edit Account", ex.getMessage());

            }
        } else {

            try {

                user = new User(kUserProfileNumber.getText().toString(),
                        kUserProfileEmail.getText().toString(),
                        kUserProfilePassword.getText().toString().isEmpty() ?
                                currentUser.getPassword() : kUserProfilePassword.getText().toString(),
                        kUserProfileName.getText().toString(),
                        kUserProfileCPF.getText().toString(),
                        (kUserProfileGenderChooserMale.isChecked() ? "M" : "") + (kUserProfileGenderChooserFemale.isChecked() ? "F" : ""),
                        format.parse(kUserProfileDateOfBirth.getText().toString()),
                        interestsList);

                Kuporama.getInstance().updateCurrentUser(user, eai);

            } catch (Exception ex) {

                Log.e("Edit Account", ex.getMessage());

            }
        }
    }

    /**
     * Update callback: removes the indicator and, once the user taps OK, returns RESULT_OK with a
     * "result" extra of true to the caller and closes.
     */
    @Override
    public void success() {
        ReusableLayouts.killSoftLoading(kUserProfileRelativeLayout, kUserProfileLoading);

        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("Kuporama");
        alertDialog.setMessage("Dados atualizados com sucesso!");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent i = new Intent();
                        i.putExtra("result",true);
                        setResult(RESULT_OK,i);
                        KuporamaEditAccountActivity.this.finish();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void error(Exception e) {
        // Shows the exception's localized message; the form keeps its contents for another try.
        ReusableLayouts.killSoftLoading(kUserProfileRelativeLayout, kUserProfileLoading);
        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Collects every failed rule at once rather than stopping at the first, pairing each message
     * with a Runnable that marks its field. The fields turn red only when the user taps OK on the
     * alert. Returns true only when no rule failed.
     */
    private boolean verifyData() {

        LinkedList<String> errorList = new LinkedList<>();
        final LinkedList<Runnable> reRun = new LinkedList<>();

        // An empty password passes here and later means keep the current one; 1 to 7 characters
        // fails.
        if(kUserProfilePassword.getText().length() < 8 && kUserProfilePassword.getText().length() != 0) {
            errorList.add("\n - Senhas devem ter pelo menos 8 digitos");
            reRun.add(new Runnable() { @Override public void run() { applyError(PASSWORD); } });
        }

        // This pattern allows only letters and digits, at least 8 of them, with at least one
        // lowercase, one uppercase and one digit. "Abcdef12" passes; "abcdef12" fails. An empty
        // field keeps the current password and is not checked.
        if (kUserProfilePassword.getText().length() != 0 && !kUserProfilePassword.getText().toString().matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,}$") ){

            errorList.add("\n - Senhas devem ser formadas com pelo menos uma letra maiúscula, uma letra minúscula e um número");
            reRun.add(new Runnable() { @Override public void run() { applyError(PASSWORD); } });

        }

        // Android's built-in address pattern; an empty e-mail fails, unlike an empty password or
        // CPF.
        if(!Patterns.EMAIL_ADDRESS.matcher(kUserProfileEmail.getText()).matches()) {
            errorList.add("\n - E-mail está num formato incorreto");
            reRun.add(new Runnable() { @Override public void run() { applyError(EMAIL); } });
        }

        // Strips the mask so "(11) 98765-4321" becomes "11987654321", 11 characters and valid,
        // while an untouched or partly filled mask is shorter and fails.
        String str0 = this.kUserProfileNumber.getText().toString().replace("(","");
        String str1 = str0.replace(")", "");
        String str2 = str1.replace("-","");
        String str3 = str2.replace(" ","");
        String str4 = str3.replace("_","");

        if(str4.length() != 11) {
            errorList.add("\n - Telefones devem ser formados por apenas números e possuir 11 digitos");
            reRun.add(new Runnable() { @Override public void run() { applyError(PHONE); } });
        }

        // 14 is the full length of the CPF mask; an empty field is accepted, and only the length
        // is checked.
        if(kUserProfileCPF.getText().toString().length() != 14 && kUserProfileCPF.getText().toString().length() != 0) {
            errorList.add("\n - CPF está em um formato invalido");
            reRun.add(new Runnable() { @Override public void run() { applyError(CPF); } });
        }

        StringBuilder sb;

        // Each message starts with a newline; all but the last end with ';' and the last with '.',
        // so two errors read as two lines before the closing advice.
        if(errorList.size() > 0) {
            sb = new StringBuilder();
            sb.append("Ocorreram os seguintes erros:");

            for(int i = 0; i < errorList.size(); i++) {

                sb.append(errorList.get(i));
                if(i==errorList.size()-1)
                    sb.append(".");
                else
                    sb.append(";");

            }
            sb.append("\n\nPor favor, verifique seus dados e tente novamente.");

            // The marking Runnables run from the alert's OK handler, just before it is dismissed.
            errorAlert(sb.toString(), new Runnable() {
                @Override
                public void run() {
                    for (Runnable r : reRun) {
                        r.run();
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Single-button alert; toRun, when given, runs on OK. Closing the dialog with Back or a touch
     * outside dismisses it without running toRun.
     */
    private void errorAlert(String messageWarning, final Runnable toRun) {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("Kuporama");
        alertDialog.setMessage(messageWarning);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(toRun!=null)
                            toRun.run();
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * True only when one ping to google.com exits with code 0. This blocks the calling thread, up
     * to the 1 s the ping waits for its reply, and throws IOException if the process cannot start.
     * The process is destroyed afterwards, which closes its streams.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        String command = "ping -c 1 -W 1 google.com";
        Process ping = Runtime.getRuntime().exec(command);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }

    /**
     * True when any network is active, without checking that the internet is reachable.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    /**
     * Static form of the same active-network check for any Context.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    /**
     * Requests the Google home page and reports true only for HTTP 200; any IOException, including
     * the 10-second connect timeout, gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean connectGoogle() {
        boolean con_status = false;

        URL url = null;
        HttpURLConnection urlc = null;

        try {

            url = new URL("http://www.google.com");
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(10000);

            urlc.connect();
            int httpStatus = urlc.getResponseCode();
            if(httpStatus==200)
            {
                con_status=true;

            }

        } catch (IOException e) {
            con_status=false;
        }

        return con_status;
    }

    /**
     * Colors the chosen field's text red; unknown codes do nothing. Only the phone field resets
     * its own color, in its text watcher.
     */
    private void applyError(int errorId) {

        switch(errorId) {
            case PHONE:
                kUserProfileNumber.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                break;
            case EMAIL:
                kUserProfileEmail.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                break;
            case PASSWORD:
                kUserProfilePassword.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                break;
            case CPF:
                kUserProfileCPF.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                break;
        }

    }
}
