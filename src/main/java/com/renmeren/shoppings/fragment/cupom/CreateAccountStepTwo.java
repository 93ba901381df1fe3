/*
 * Second step of an account sign-up flow: it collects a password, name, CPF, birth date, gender
 * and interest categories, and hands them to a CreateAccountInterface listener that owns the flow.
 * The Next button only checks the password, passes it on and asks the listener for page 3. The
 * other fields are copied out separately through sendToActivity. Interest choices come from the
 * first segment of each store in the shared Constants.todasAsLojas list, which is fetched first
 * when empty, and the LojaFetchForUser callbacks report the fetch result. The picker dialog keeps
 * its state in pickedCategories and categoryMap, both built by setupInterests.
 */
package com.renmeren.shoppings.fragment.cupom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.cinema.Categoria;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Segmento;
import com.renmeren.shoppings.parser.LojaFetchForUser;
import com.renmeren.shoppings.util.CreateAccountInterface;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.widget.MaskEditUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CreateAccountStepTwo extends Fragment implements LojaFetchForUser.StoreFetchForKuporamaUser {
    /**
     * Receives every value this step collects and the page change. It is set by newInstance or,
     * failing that, by onAttach.
     */
    CreateAccountInterface createAccountInterface;
    private RelativeLayout kuporamaPageTwoRelativeLayout;
    private ProgressBar kuporamaLoading;
    /**
     * Static, so every instance shares it. It is assigned in onCreateView just before
     * sendScreenName uses it, and that order must hold.
     */
    private static Tracker mTracker;
    /**
     * Categories confirmed in the interests dialog. It stays null until setupInterests runs, then
     * is cleared and refilled on each OK press.
     */
    LinkedList<Categoria> pickedCategories;
    /**
     * Maps a category name to its Categoria, so dialog choices, which are positions in a sorted
     * name list, can be turned back into objects. A repeated name keeps only the last Categoria
     * put.
     */
    HashMap<String, Categoria> categoryMap;
    /**
     * Stores the listener directly, so onAttach leaves it alone.
     */
    public static CreateAccountStepTwo newInstance(CreateAccountInterface listener) {
        CreateAccountStepTwo fragment = new CreateAccountStepTwo();
        fragment.createAccountInterface = listener;
        return fragment;
    }

    EditText kuporamaCreateAccountdateofbirth;
    EditText kuporamaCreateAccountName;
    EditText kuporamaCreateAccountSurname;
    EditText kuporamaCreateAccountcpf;
    EditText kuporamaCreateAccountinterestsEditText;
    RelativeLayout kuporamaCreateAccountInterestsButton;


    RadioButton kuporamaCreateAccountGenderChooserMale;
    RadioButton kuporamaCreateAccountGenderChooserFemale;
    RadioGroup kuporamaCreateAccountGenderChooser;
    RelativeLayout getKuporamaCreateAccountDOBButton;


    TextView kuporamaCreateAccountStepTwoDescription;
    TextView kuporamaCreateAccountGenderText;
    TextInputEditText kuporamaCreateAccountPassword;
    Button kuporamaCreateTwoNextButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fallback for a fragment built without newInstance: the listener is taken from the parent
        // fragment. The cast gives null when there is no parent and throws ClassCastException if
        // the parent does not implement CreateAccountInterface.
        if(createAccountInterface == null)
            createAccountInterface = (CreateAccountInterface) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_create_account_step_two, container, false);

        //define variables
        kuporamaCreateAccountPassword = (TextInputEditText) view.findViewById(R.id.kuporama_Create_Account_Password);
        kuporamaPageTwoRelativeLayout = (RelativeLayout) view.findViewById(R.id.kuporama_Create_Account_Page_Two_RelativeLayout);
        kuporamaCreateTwoNextButton =  (Button) view.findViewById(R.id.kuporama_Create_Two_Next_Button);
        kuporamaCreateAccountInterestsButton = (RelativeLayout) view.findViewById(R.id.kuporama_Create_Account_Interests_Button);
        kuporamaCreateAccountinterestsEditText = (EditText) view.findViewById(R.id.kuporama_CreateAccount_interests);
        kuporamaCreateAccountGenderChooser = (RadioGroup) view.findViewById(R.id.kuporama_Create_Account_Gender_Chooser);
        kuporamaCreateAccountGenderChooserFemale = (RadioButton) view.findViewById(R.id.kuporama_Create_Account_Gender_Chooser_Female);
        kuporamaCreateAccountGenderChooserMale = (RadioButton) view.findViewById(R.id.kuporama_Create_Account_Gender_Chooser_Male);
        kuporamaCreateAccountGenderText = (TextView) view.findViewById(R.id.kuporama_Create_Account_Gender_Text);
        kuporamaCreateAccountdateofbirth = (EditText) view.findViewById(R.id.kuporama_CreateAccount_date_of_birth);
        kuporamaCreateAccountcpf = (EditText) view.findViewById(R.id.kuporama_CreateAccount_cpf);
        kuporamaCreateAccountSurname = (EditText) view.findViewById(R.id.kuporama_CreateAccount_Surname);
        kuporamaCreateAccountName = (EditText) view.findViewById(R.id.kuporama_CreateAccount_Name);
        kuporamaCreateAccountStepTwoDescription = (TextView) view.findViewById(R.id.kuporama_Create_Account_Step_Two_Description);
        getKuporamaCreateAccountDOBButton = (RelativeLayout) view.findViewById(R.id.kuporama_Create_Account_dob_button);


        //style text
        kuporamaCreateAccountPassword.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        kuporamaCreateAccountName.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        kuporamaCreateAccountcpf.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        kuporamaCreateAccountinterestsEditText.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        kuporamaCreateAccountdateofbirth.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
        kuporamaCreateAccountStepTwoDescription.requestFocus();
        // Buttons, radio buttons and edit texts are all TextView subclasses, so one array lets a
        // single loop give each of them the shared typeface held by MyApp.
        TextView[] textViews = {
                kuporamaCreateTwoNextButton,
                kuporamaCreateAccountinterestsEditText,
                kuporamaCreateAccountPassword,
                kuporamaCreateAccountGenderChooserFemale,
                kuporamaCreateAccountGenderChooserMale,
                kuporamaCreateAccountGenderText,
                kuporamaCreateAccountdateofbirth,
                kuporamaCreateAccountcpf,
                kuporamaCreateAccountSurname,
                kuporamaCreateAccountName,
                kuporamaCreateAccountStepTwoDescription};
        for(int i = 0; i < textViews.length; i++) {
            textViews[i].setTypeface(MyApp.klavika_bold_bold);
        }

        setupTextInputListeners();
        setupDOBButton();

        kuporamaCreateTwoNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password must have at least 8 characters, at least one lowercase letter, one
                // uppercase letter and one digit, and only ASCII letters and digits. Abcdefg1
                // passes, abcdefg1 fails for lack of an uppercase letter, and Abcdefg! fails
                // because of the symbol.
                if(kuporamaCreateAccountPassword.getText().length() >= 8 && kuporamaCreateAccountPassword.getText().toString().matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,}$") ) {
                    createAccountInterface.setPassword(kuporamaCreateAccountPassword.getText().toString());
                    // The password reaches the listener before the page change. The other fields
                    // of this step are not read here.
                    createAccountInterface.toPage(3);
                    if(getActivity() != null) {
                        // Hides the soft keyboard through the window token of whichever view holds
                        // focus. If no view is focused, the keyboard is left as it is.
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View focusedView = getActivity().getCurrentFocus();
                        if (focusedView != null)
                            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }

                } else {
                    // A failing password goes to the dialog path, and checkForErrorMessages runs
                    // the same two tests again to say which ones failed.
                    checkForErrorMessages();
                }
            }
        });
        // Interests need the shared store list. When it is empty, a loading overlay covers the
        // page and a fetch starts, and the interests button gets its listener only in
        // onFinishedObtainingData. Until then, or if the fetch fails, tapping that button does
        // nothing.
        if(Constants.todasAsLojas.isEmpty()) {
            kuporamaLoading = ReusableLayouts.softLoading(kuporamaPageTwoRelativeLayout, getContext(), false);
            LojaFetchForUser.getData(getActivity().getApplicationContext(), this);
        } else {
            setupInterests();
        }
        // Must come before sendScreenName, which reads mTracker.
        mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
        sendScreenName();
        return view;
    }

    /**
     * Logs the screen name and sends a screen-view hit under Constants.kuporamaNewAccount2 through
     * the shared tracker.
     */
    private void sendScreenName() {
        Log.i("Create Account step two", "Setting screen name: " + Constants.kuporamaNewAccount2);
        mTracker.setScreenName(Constants.kuporamaNewAccount2);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    private void setupTextInputListeners() {
        // The rule hint is cleared while the field has focus and restored when focus leaves, so it
        // shows only while the field is unfocused.
        kuporamaCreateAccountPassword.setHint("Senha (8 digitos, 1 maiuscula, 1 minuscula, 1 número)");
        kuporamaCreateAccountPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    kuporamaCreateAccountPassword.setHint("");

                } else {
                    kuporamaCreateAccountPassword.setHint("Senha (8 digitos, 1 maiuscula, 1 minuscula, 1 número)");
                }
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        EditText [] textViews = {kuporamaCreateAccountPassword, kuporamaCreateAccountinterestsEditText, kuporamaCreateAccountcpf, kuporamaCreateAccountName};
        for(int i = 0; i < textViews.length; i++) {
            textViews[i].addTextChangedListener(textWatcher);
        }
        //Apply input masks to date of birth and CPF
        kuporamaCreateAccountdateofbirth.addTextChangedListener(MaskEditUtil.mask(kuporamaCreateAccountdateofbirth, "##/##/####"));
        kuporamaCreateAccountcpf.addTextChangedListener(MaskEditUtil.mask(kuporamaCreateAccountcpf, "###.###.###-##"));



    }



    /**
     * Only changes the Next button's label. The click behaviour set in onCreateView stays the
     * same.
     */
    public void notJump() {
        kuporamaCreateTwoNextButton.setText("AVANÇAR");
    }

    /**
     * Collects each password problem for the dialog. A seven-character Abcde12 fails both checks,
     * because the pattern also demands eight characters, so both lines appear. Abcdefgh fails only
     * the pattern check.
     */
    private void checkForErrorMessages() {
        LinkedList<String> errorList = new LinkedList<>();

        final LinkedList<Runnable> runnables = new LinkedList<>();


        if(kuporamaCreateAccountPassword.getText().length() < 8) {
            errorList.add("\n - Senhas devem ter pelo menos 8 digitos");
        }
        if(!kuporamaCreateAccountPassword.getText().toString().matches("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d]{8,}$")) {
            errorList.add("\n - Senhas devem ser formadas com pelo menos uma letra maiúscula, uma letra minúscula e um número");
        }

        // Joins the errors after the heading and ends each one with a semicolon, except the last,
        // which gets a full stop. Two errors give the heading, then the first line ending in a
        // semicolon, then the second ending in a period. Nothing is shown when the list is empty.
        if(errorList.size() > 0) {
            String errormessage = "Ocorreram os seguintes erros:";
            for(int i = 0; i < errorList.size(); i++) {
                String temp = errormessage.concat(errorList.get(i));
                if(i == (errorList.size() - 1)) {
                    errormessage = temp.concat(".");
                } else {
                    errormessage = temp.concat(";");
                }
            }
            // The callback runs each queued Runnable in order when OK is pressed. With an empty
            // queue, OK just closes the dialog.
            errorAlert(errormessage + "\n\nPor favor, verifique seus dados e tente novamente.", new Runnable() {
                @Override
                public void run() {
                    for(Runnable runnable : runnables) {
                        runnable.run();
                    }
                }
            });
        }
    }
    /**
     * Shows a single-button dialog in which OK runs the given callback before dismissing. The
     * dialog is not shown while the host activity is finishing.
     */
    private void errorAlert(String errorMessage, final Runnable runnable) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                getContext()).create();
        alertDialog.setTitle("Kuporama Criar Conta");
        alertDialog.setMessage(errorMessage);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
                dialog.dismiss();
            }
        });

        if(!getActivity().isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Copies the name, CPF, birth date and interests to the listener as they stand, with no
     * validation. Nothing in this class calls it. The pickedCategories list itself is passed, and
     * it is null if setupInterests has not run.
     */
    public void sendToActivity() {
        createAccountInterface.setName(kuporamaCreateAccountName.getText().toString());
        createAccountInterface.setCPF(kuporamaCreateAccountcpf.getText().toString());
        createAccountInterface.setDOB(kuporamaCreateAccountdateofbirth.getText().toString());
        createAccountInterface.setInterests(pickedCategories);


        //Define gender
        int selectedId = kuporamaCreateAccountGenderChooser.getCheckedRadioButtonId();
        if(selectedId == R.id.kuporama_Create_Account_Gender_Chooser_Female) {
            createAccountInterface.setGender("F");
        } else if (selectedId == R.id.kuporama_Create_Account_Gender_Chooser_Male) {
            createAccountInterface.setGender("M");
        }

    }


    /**
     * Builds the sorted name list and the name-to-category map from getCategories, then wires the
     * interests button. It creates a new pickedCategories, so any earlier choice is dropped each
     * time it runs.
     */
    public void setupInterests() {
        //Pick whichever interests you enjoy
        pickedCategories = new LinkedList<>();
        final ArrayList<Categoria> categories = getCategories();
        final LinkedList<String> categoriesNames = new LinkedList<>();

        categoryMap = new HashMap<>();
        for(Categoria categoria : categories) {
            categoriesNames.add(categoria.getNome());
            categoryMap.put(categoria.getNome(), categoria);
        }


        // The dialog shows the names in this sorted order, and its indices are positions here, not
        // in categories. That is why lookups back to objects go through categoryMap by name.
        Collections.sort(categoriesNames);
         kuporamaCreateAccountInterestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategories(categoriesNames);
            }
        });

    }


    private ArrayList<Categoria> getCategories() {
        ArrayList<Categoria> arrayListCategorias = new ArrayList<Categoria>();
        // Copies the shared collection into a typed Loja array. Arrays.copyOf throws
        // ArrayStoreException if an element is not a Loja.
        Loja[] arrayLojas = Arrays.copyOf(Constants.todasAsLojas.toArray(), Constants.todasAsLojas.toArray().length, Loja[].class);
        for (Loja lj : arrayLojas) {
            List<Segmento> seguimentos = lj.getArrayListSeguimentos();
            // A store with no segments adds no category.
            if (!seguimentos.isEmpty()) {
                Segmento segmento = seguimentos.get(0);
                // Flag preferencial is a 1-based position in the segment's category list, so "1"
                // picks element 0. A non-numeric or out-of-range flag adds nothing. Only the first
                // Segmento of each store is read, and contains() relies on Categoria.equals to
                // drop repeats.
                try {
                    int escolhido = Integer.parseInt(segmento.getFlagPreferencial()) - 1;
                    if (!arrayListCategorias.contains(segmento.getArrayListSegmento().get(escolhido))) {
                        arrayListCategorias.add(segmento.getArrayListSegmento().get(escolhido));
                    }
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    // A bad flag only logs a stack trace, and the loop moves on to the next store.
                    ex.printStackTrace();
                }

            }
        }
        // The list keeps first-seen store order. Sorting happens later, on the names only.
        return arrayListCategorias;
    }


    /**
     * The birth-date button opens a DatePicker inside a dialog, with its calendar view hidden.
     * Only Confirmar writes a date into the field.
     */
    private void setupDOBButton() {
        getKuporamaCreateAccountDOBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View myView = inflater.inflate(R.layout.date_picker, null, false);
                final DatePicker myDatePicker = (DatePicker) myView.findViewById(R.id.userDatePicker);
                myDatePicker.setCalendarViewShown(false); // or true to include a calendar

                new android.app.AlertDialog.Builder(getActivity())
                        .setView(myView)
                        .setTitle("Data de Nascimento")
                        .setPositiveButton("Confirmar",
                                new DialogInterface.OnClickListener() {
                                    // Define a listener for what to do when this dialog closes
                                    public void onClick(final DialogInterface dialog,
                                                        int which) {
                                        int day = myDatePicker.getDayOfMonth(); // Keep the int format
                                        // DatePicker months count from 0, so March comes back as 2
                                        // and becomes 3.
                                        int month = myDatePicker.getMonth() + 1; // Copy the correct month format
                                        int year = myDatePicker.getYear();


                                        String dayString = day + "";
                                        String monthString = month  + "";
                                        String yearString = year  + "";
                                        // Day and month are zero-padded to two digits, but the
                                        // year is not. For 5 March 1990, getMonth gives 2, and the
                                        // field gets 05/03/1990.
                                        if(day < 10) {
                                            dayString = "0" + day;
                                        }
                                        if(month < 10) {
                                            monthString = "0" + month;
                                        }

                                        kuporamaCreateAccountdateofbirth.setText(dayString + "/" + monthString + "/" + yearString + "");
                                        dialog.cancel();
                                    }
                                }).show();

            }
        });

    }


    /**
     * Opens a multi-choice dialog over the sorted names with the previously confirmed categories
     * pre-checked. mSelectedItems starts from their positions and tracks each tick and untick
     * until OK.
     */
    private void showCategories(final LinkedList<String> categoriesNames) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        CharSequence[] arrCharSequence = new CharSequence[categoriesNames.size()];
        for(int i = 0; i < categoriesNames.size(); i++) {
            arrCharSequence[i] = categoriesNames.get(i);
        }

        final List<Integer> mSelectedItems = new ArrayList<Integer>();
        boolean [] checkedCategories = new boolean[categoriesNames.size()];
        for(Categoria categoria : pickedCategories) {

            // Each picked category's name must be present in categoriesNames for its position to
            // be found and pre-checked.
            int categoryIndex = categoriesNames.indexOf(categoria.getNome());
            checkedCategories[categoryIndex] = true;
            mSelectedItems.add(categoryIndex);
        }




        builder.setTitle("Categorias Disponíveis").setMultiChoiceItems(arrCharSequence, checkedCategories,
                new DialogInterface.OnMultiChoiceClickListener() {
                    // indexSelected contains the index of item (of which checkbox checked)
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected,
                                        boolean isChecked) {
                        // Ticking appends the position, so mSelectedItems holds picks in click
                        // order. Unticking removes the position by value, which is why
                        // Integer.valueOf is used instead of the remove-by-index overload.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            mSelectedItems.add(indexSelected);
                        } else if (mSelectedItems.contains(indexSelected)) {
                            // Else, if the item is already in the array, remove it
                            mSelectedItems.remove(Integer.valueOf(indexSelected));
                        }
                    }
                })
                // Set the action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id){

                        ArrayList<String> selectedCategoriesNames = new ArrayList<>();
                        // Cancel leaves pickedCategories untouched. Only OK replaces it, in click
                        // order, and builds an alphabetically sorted label from the same picks.
                        pickedCategories.clear();
                        for(int index : mSelectedItems) {
                            pickedCategories.add(categoryMap.get(categoriesNames.get(index)));
                            selectedCategoriesNames.add(categoriesNames.get(index));
                        }
                        Collections.sort(selectedCategoriesNames);
                        StringBuilder builderman = new StringBuilder();
                        for(int i = 0; i < selectedCategoriesNames.size(); i++) {
                            builderman.append(selectedCategoriesNames.get(i));
                            if(i != (selectedCategoriesNames.size() -1) ) {
                                builderman.append(", ");
                            }
                        }

                        String test = builderman.toString();
                        // A label longer than 37 characters is cut to 37 and given a three-dot
                        // ending, so a 50-character list shows as 40 characters.
                        if(test.length() > 37) {
                            test = test.substring(0, 37);
                            test = test + "...";
                        }
                        kuporamaCreateAccountinterestsEditText.setText(test);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    /**
     * On fetch failure this shows a long toast asking for an internet connection and removes the
     * overlay. setupInterests is not called, so the interests button stays without a listener.
     */
    @Override
    public void errorFetchingStores() {
        CharSequence text = "É necessário estar conectado à internet antes de prosseguir.";
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(getContext(), text, duration);
        toast.show();
        ReusableLayouts.killSoftLoading(kuporamaPageTwoRelativeLayout, kuporamaLoading);
    }

    @Override
    public void onFinishedObtainingData() {
        setupInterests();
        ReusableLayouts.killSoftLoading(kuporamaPageTwoRelativeLayout, kuporamaLoading);
    }
}
