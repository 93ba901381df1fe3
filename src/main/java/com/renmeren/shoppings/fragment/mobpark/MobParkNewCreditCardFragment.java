/*
 * Form that adds a credit card to the MobPark account. setupInformation wires four input fields,
 * masks on the number and expiry fields, a horizontal list of card-brand images from
 * ListFlagObject, and a save button. A tap on save reads the chosen brand code from the
 * FlagsCreditCard singleton and checks the field lengths. If a check fails, the button is
 * re-enabled and an alert lists the problems. Otherwise RegisterNewCreditCard cleans and splits
 * the input, RSA-encrypts it with the saved tokens, and sends it through MobPark.saveCreditCard.
 * On success the form is replaced by MobParkCreditCardsFragment. The toolbar back button and the
 * hardware back key both pop the back stack.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.RecyclerViewHorizontalListAdapter;
import com.renmeren.shoppings.models.mobpark.FlagsCreditCard;
import com.renmeren.shoppings.models.mobpark.ListFlagObject;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.Mask;
import com.renmeren.shoppings.util.MobParkManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Fragment that validates locally and then makes a single asynchronous save request per accepted
 * tap.
 */
public class MobParkNewCreditCardFragment extends Fragment {

    private ListFlagObject listFlags;
    /**
     * Adapter that shows the brand images keyed by brand code.
     */
    private RecyclerViewHorizontalListAdapter adapter;
    private static String TAG = "MOBPARK_NEW_CREDIT_CARD";

    private ProgressDialog progress;
    private RecyclerView flagRecyclerView;
    private Button btn_saveNewCreditCard;
    /**
     * Brand code read from FlagsCreditCard when save is tapped; null means no brand is selected.
     * It is checked by checkForErrorMessages and sent as creditCardFlagCod.
     */
    private String codeFlag;

    private EditText numberNewCreditCard;
    private EditText nameNewCreditCard;
    private EditText maturityNewCreditCard;
    private EditText codeOfSecurityNewCard;

    public MobParkNewCreditCardFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobpark_newcreditcard, container, false);

        // The toolbar is set up before the form, and neither step depends on the other.
        setupToolbar(view);
        setupInformation(view);

        return view;
    }

    private void setupToolbar(View v) {

        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.MOBPARK_TOOLBAR);
        TextView mToolbarTitle = (TextView) v.findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView mBackButton = (ImageView) v.findViewById(R.id.MOBPARK_BACK_BUTTON);

        mBackButton.setVisibility(View.VISIBLE);
        mToolbarTitle.setText(R.string.mobpark_new_card);
        mToolbarTitle.setTypeface(MyApp.klavika_bold_bold);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // The default title is hidden so that the custom title TextView is the only one shown.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar back button pops the back stack. The hardware back key (see
                // onViewCreated) does the same.
                MobParkNewCreditCardFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    private void setupInformation(View v) {

        // All views must be found here before the listeners below and flagNewCreditCard use them.
        flagRecyclerView = (RecyclerView) v.findViewById(R.id.idRecyclerViewHorizontalList);
        btn_saveNewCreditCard = (Button) v.findViewById(R.id.btn_save_card);

        //setup Edit text
        numberNewCreditCard = v.findViewById(R.id.register_number_creditcard);
        nameNewCreditCard = v.findViewById(R.id.register_name_creditcard);
        maturityNewCreditCard = v.findViewById(R.id.maturity_creditcard);
        codeOfSecurityNewCard = v.findViewById(R.id.code_of_security);

        // The number and expiry fields get TextWatchers from Mask.insert, so their raw text may
        // contain mask characters. RegisterNewCreditCard therefore strips every non-digit before
        // it measures or sends these values.
        numberNewCreditCard.addTextChangedListener(Mask.insert(Mask.CREDIT_CARD_MASK,numberNewCreditCard));
        maturityNewCreditCard.addTextChangedListener(Mask.insert(Mask.MATURITY_CREDIT_CARD, maturityNewCreditCard));

        // Fills the brand list now that flagRecyclerView is assigned.
        flagNewCreditCard();
        btn_saveNewCreditCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabling the button first blocks repeated taps. Every later path (failed
                // checks, empty encryption, success, failure) enables it again.
                btn_saveNewCreditCard.setEnabled(false);
                // Closes the soft keyboard through each field's window token before any alert can
                // appear.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(numberNewCreditCard.getWindowToken(),0);
                imm.hideSoftInputFromWindow(nameNewCreditCard.getWindowToken(),0);
                imm.hideSoftInputFromWindow(maturityNewCreditCard.getWindowToken(),0);
                imm.hideSoftInputFromWindow(codeOfSecurityNewCard.getWindowToken(),0);
                // The brand choice is read from the FlagsCreditCard singleton only at tap time, so
                // a brand picked in the list takes effect here.
                codeFlag = FlagsCreditCard.getInstance(getContext()).getCodeFlag();
                String validateNumberCreditCard = numberNewCreditCard.getText().toString();
                String validateNameCreditCard = nameNewCreditCard.getText().toString();
                String validateMaturityCreditCard = nameNewCreditCard.getText().toString();
                String validateCodeOfSecurity = codeOfSecurityNewCard.getText().toString();

                // Checks the raw field lengths, mask characters included: at least 8 characters
                // for the number, 3 for the name, 5 for the expiry and 3 for the security code,
                // plus a selected brand. The thresholds match those in checkForErrorMessages.
                if(  numberNewCreditCard.getText().length() < 8 ||
                        nameNewCreditCard.getText().length() <= 2 ||
                        maturityNewCreditCard.getText().length() < 5||
                        codeOfSecurityNewCard.getText().length() < 3 ||
                        codeFlag == null) {
                        btn_saveNewCreditCard.setEnabled(true);
                        // Builds the alert that lists each rule that failed; the button is already
                        // enabled again.
                        checkForErrorMessages();
                } else {
                    RegisterNewCreditCard();
                }
            }
        });
    }

    private void flagNewCreditCard() {

        ArrayList<FlagsCreditCard> flagList;
        List<String> listUrl;
        LinkedHashMap<String,String> listMapUrl;

        // Brand data comes from the ListFlagObject singleton, so it must be loaded before this
        // fragment is shown.
        flagList = ListFlagObject.getmInstance().getFlagList();
        listUrl = new ArrayList<>();
        listMapUrl = new LinkedHashMap<>();

        // Builds a brand-code-to-image-URL map in list order. If a code repeats, its URL is
        // replaced but its position stays where the code first appeared. listUrl is only logged.
        for (int i = 0; i < flagList.size(); i++) {

            listUrl.add(flagList.get(i).getUrlImage());
            listMapUrl.put(flagList.get(i).getCodeFlag(),flagList.get(i).getUrlImage());
            Log.d("Lista de URL", listUrl.toString());
        }

        //instante item devider
        DividerItemDecoration divider = new DividerItemDecoration(getContext(),DividerItemDecoration.HORIZONTAL);
        flagRecyclerView.addItemDecoration(divider);

        //create adapter
        adapter = new RecyclerViewHorizontalListAdapter(listMapUrl,getContext());

        // Setting the layout as linear layout for horizontal orientation
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false);
        flagRecyclerView.setLayoutManager(linearLayout);

        // Sending reference and data to Adapter
        flagRecyclerView.setAdapter(adapter);
    }

    private void RegisterNewCreditCard() {

        String tokenNumber;
        String userToken;
        String typeToken;
        String station;

        String fullCreditCard = numberNewCreditCard.getText().toString();;
        // Removes every run of non-digits. For example, "4111 1111 1111 1111" becomes
        // "4111111111111111".
        String creditCard = fullCreditCard.replaceAll("\\D+","");

        String fullName = nameNewCreditCard.getText().toString();
        String name = "";

        try {

            // URL-encodes the name so that spaces, "&" or "=" cannot break the query string. For
            // example, "ANA SILVA" becomes "ANA+SILVA".
            name =  URLEncoder.encode(fullName, "utf-8");

        } catch (UnsupportedEncodingException e) {

        }

        String maturity = maturityNewCreditCard.getText().toString();
        // Digits only. For example, "12/25" becomes "1225".
        String maturityCreditCard =  maturity.replaceAll("\\D+","");
        String securityCode = codeOfSecurityNewCard.getText().toString();

        // A second check on the cleaned values, which can reject input the tap handler accepted.
        // For example, "1234-567" has 8 characters but only 7 digits. On this branch the button is
        // re-enabled and no alert is shown.
        if(creditCard.length() < 8 || name.length() <= 2 ||
                maturityCreditCard.length() <= 3 || securityCode.length() < 3) {

            btn_saveNewCreditCard.setEnabled(true);

        } else {
            //Progress Bar
            progress = new ProgressDialog(getContext());
            progress.setMessage("Carregando...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            if (!getActivity().isFinishing()) {
                progress.show();
            }

            //Get UserToken, Token & Type Token
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            userToken = sharedPreferences.getString("userToken", "");
            tokenNumber = sharedPreferences.getString("token", "");
            typeToken = sharedPreferences.getString("token_type", "");
            String month;
            String year;

            // Month is the first two digits. For example, "1225" gives "12".
            if(maturityCreditCard.length() < 2) {
                month = maturityCreditCard;
            } else {
                month = maturityCreditCard.substring(0,2);
            }

            // Year is everything after the month digits. For example, "1225" gives "25", and
            // "122025" gives "2025".
            if(maturityCreditCard.length() < 4) {
                year = maturityCreditCard;
            } else {
                year = maturityCreditCard.substring(2,maturityCreditCard.length());
            }

            String data = "";
            String authorization = typeToken + " " + tokenNumber;
            // Underscore-joined card fields. For example, "4111111111111111_123_12_25_ANA+SILVA".
            String creditCardData = creditCard + "_" + securityCode + "_" + month + "_" + year + "_" + name;
            // Plain text in query form. The brand code is appended as is, so a null code would be
            // written as "null".
            station = "userToken=" + userToken + "&appKey=" + getContext().getString(R.string.appKey)
                    + "&creditCardData=" + creditCardData + "&creditCardFlagCod=" + codeFlag;

            // If encryption throws, data stays "" and the request is not sent.
            try {
                final String dataEncrypted = ManagerRSA.encryptData(station, ManagerRSA.getKeyPublic(getContext()));
                Log.d(TAG, "DATA ENCRYPTED " + dataEncrypted);
                data = dataEncrypted;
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

            // The spinner is closed before the alert, and the button is re-enabled so the user can
            // retry.
            if (data.isEmpty()) {
                progress.dismiss();
                btn_saveNewCreditCard.setEnabled(true);
                errorAlert("Não foi possível processar os dados do cartão.");
                return;
            }

            // The result arrives through one of the two listeners passed here.
            MobPark.getInstance(getContext()).
                    saveCreditCard(authorization,
                            data,
                            new MobParkManager.IGetSaveCreditCard() {

                                @Override
                                public void getSaveCreditCard(String message) {

                                    // On success the returned message is shown. This form is then
                                    // replaced by the card list inside mobpark_layout_creditcards,
                                    // and the change is added to the back stack.
                                    progress.dismiss();
                                    // The success message is shown through the same alert method
                                    // used for errors.
                                    errorAlert(message);
                                    btn_saveNewCreditCard.setEnabled(true);
                                    MobParkCreditCardsFragment mobParkCreditCardsFragment = new MobParkCreditCardsFragment();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.replace(R.id.mobpark_layout_creditcards,
                                            mobParkCreditCardsFragment, MobParkCreditCardsFragment.getTAG());
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            },

                            new MobParkManager.onFailure() {

                                @Override
                                public void getFailureData(String message) {

                                    // The button is re-enabled before the alert so the user can
                                    // retry at once.
                                    btn_saveNewCreditCard.setEnabled(true);

                                    errorAlert(message);
                                    progress.dismiss();
                                }
                            });

         }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root view must be focusable and hold focus, otherwise its key listener does not
        // receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts only on the key-up event, so one press pops the back stack once. The
                // key-down event returns false.
                if( keyCode == KeyEvent.KEYCODE_BACK )
                {
                    if( event.getAction() == KeyEvent.ACTION_UP ) {

                        getFragmentManager().popBackStack();

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Exposes the static tag, which other code can use as a fragment tag.
     */
    public static String getTAG() {
        return TAG;
    }

    /**
     * Shows a one-button alert titled for this screen, unless the host activity is finishing. It
     * is used for validation errors, request failures and the success message.
     */
    public void errorAlert(String error) {

        AlertDialog deleteError = new AlertDialog.Builder(getContext()).create();
        deleteError.setTitle("MobPark Novo Cartão");
        deleteError.setMessage(error);
        deleteError.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }

        });

        if(!getActivity().isFinishing())
        {
            deleteError.show();
        }

    }

    /**
     * Lists every failed rule, using the same thresholds as the tap handler. The name rule below,
     * fewer than 3 characters, matches the handler's "<= 2".
     */
    private void checkForErrorMessages()
    {
        List<String> errorMessages = new LinkedList<>();
        List<Runnable> errorResolveFocus = new LinkedList<>();

        if (this.numberNewCreditCard.getText().length() < 8)
        {
            errorMessages.add("\n - Digite números do cartão de credito corretamente.");
        }

        if(nameNewCreditCard.getText().length() < 3)
        {
            errorMessages.add("\n - Digite o nome impressso no cartão corretamente.");
        }

        if(maturityNewCreditCard.getText().length() < 5)
        {
            errorMessages.add("\n - Verifique o mês e o ano de validade do seu cartão");
        }

        if (codeOfSecurityNewCard.getText().length() < 3)
        {
            errorMessages.add("\n - Verifique o código de segurança do seu cartão");
        }

        if (this.codeFlag == null)
        {
            errorMessages.add("\n - Selecione a bandeira do seu cartão de crédito");

        }

        // The text is a header line, then each message in order, every message but the last ending
        // in ";" and the last ending in ".", then a closing line. For example, two failures
        // produce two lines joined by ";".
        if (errorMessages.size() > 0)
        {
            String errorMessageText = "Ocorreram os seguintes erros:";

            for (int i = 0; i < errorMessages.size(); i++)
            {
                errorMessageText = errorMessageText.concat(errorMessages.get(i));

                if (i == errorMessages.size() - 1)
                {
                    errorMessageText += ".";
                }
                else
                {
                    errorMessageText += ";";
                }
            }

            errorMessageText += "\n\nPor favor, verifique seus dados e tente novamente.";

            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    for (Runnable runnable : errorResolveFocus)
                    {
                        runnable.run();
                    }
                }
            };
            // Only the assembled text is shown, as one alert.
            errorAlert(errorMessageText);
        }
    }

}
