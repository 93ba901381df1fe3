/*
 * Shows one parking ticket's number, amount and entry and limit times, and lets the user pay it
 * with a saved credit card. The host must call dataPaymentTicket before the view is created,
 * because onCreateView copies those fields into the views. Tapping pay either shows a zero-amount
 * dialog, or fetches the user's cards through MobPark.recoverCards and opens a payment dialog with
 * a card spinner and a CPF field. Choosing a card stores its hash, and confirming sends an
 * RSA-encrypted request through paymentTicketCard. The back key, the cancel drawable and
 * cancelling the confirmation dialog each replace the container with MobParkPayParkFragment, and
 * outcomes are saved as MobParkEvents Parse objects.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.MobParkCreditCardsPaymentAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.mobpark.CreditCardManager;
import com.renmeren.shoppings.models.mobpark.PayPaymentObject;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.CustomEditText;
import com.renmeren.shoppings.util.DrawableClickListener;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.Mask;
import com.renmeren.shoppings.util.MobParkManager;
import com.parse.ParseObject;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Implements OnItemSelectedListener so that the spinner built in dialogPayment reports the chosen
 * card to onItemSelected.
 */
public class MobParkPaymentCardFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private CustomEditText number_card_park;
    private TextView priceValue;
    private TextView dateEntryPark;
    private TextView dateLimitPark;
    /**
     * These four ticket fields are filled only by dataPaymentTicket and stay null until it runs.
     */
    private String numberCardPark;
    private String valuePark;
    private String dateEntryPk;
    private String dateLimitPk;
    private ProgressDialog progress;
    private Button payNumberCard;
    private Spinner spinner;
    private EditText cpfClient;
    /**
     * Static tag that getTAG returns, so callers can use it as this fragment's transaction tag.
     */
    private static String TAG = "mobpark_payment_card";
    private MobParkCreditCardsPaymentAdapter adapter;
    private List<String> listMask;
    /**
     * Hash of the selected card, set only in onItemSelected and sent as hashCreditCard in the
     * payment request.
     */
    private String mHashCreditCard;
    /**
     * Card hashes from recoverCards, in the same order as the spinner rows, so a spinner position
     * indexes straight into it.
     */
    private List<String> listHash;
    private Context mContext;
    private SharedPreferences.Editor ed;
    private SharedPreferences preferencias;
    private  String version;

    /**
     * Map keys for each spinner row: the flag image value and the masked number title that the
     * adapter reads.
     */
    public static final String KEY_FLAG_CARD = "flag_card";
    public static final String KEY_TITLE_CARD = "title_card";

    public MobParkPaymentCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_mobpark_paymentcard, container, false);

        // Kept so the recoverCards callback can reach CreditCardManager with a context.
        mContext = getContext();

        payNumberCard = (Button) view.findViewById(R.id.btn_pay_card_park);
        priceValue = (TextView) view.findViewById(R.id.text_price_park);
        dateEntryPark = (TextView) view.findViewById(R.id.text_input_park);
        dateLimitPark = (TextView) view.findViewById(R.id.text_output_park);
        TextView iconSchedule = (TextView) view.findViewById(R.id.txt_icon_schedule);
        number_card_park = (CustomEditText) view.findViewById(R.id.pay_number_card_park);

        // Only on Lollipop and above does the field get its left card icon and the right cancel
        // icon whose taps DrawableClickListener reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            number_card_park.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_card_park), null, getResources().getDrawable(R.drawable.ic_cancel_gray), null);
            iconSchedule.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_schedule_black), null, null, null);

        }

        // Reads the values from dataPaymentTicket; if it was not called first, the concatenation
        // prints "null" after the label.
        number_card_park.setText("Cartão Número: " + numberCardPark);
        priceValue.setText(valuePark);
        dateEntryPark.setText(dateEntryPk);
        dateLimitPark.setText(dateLimitPk);

        TextView array[] = {number_card_park};
        for (int x = 0; x < array.length; x++){
            array[x].setTypeface(MyApp.klavika_bold_bold);
        }

        setupTextInputListeners();


        // The root view must be focusable and hold focus, or the OnKeyListener below never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {

                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    // Consumes the key-down event so that navigation happens once, on release;
                    // returning true also stops the activity's own back handling.
                    if (event.getAction() != KeyEvent.ACTION_UP) return true;

                    MobParkPayParkFragment mpkPayPark = new MobParkPayParkFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Swaps in the pay-park screen and adds the swap to the back stack, so back
                    // from there returns here.
                    fragmentTransaction.replace(R.id.container_pay_park, mpkPayPark, MobParkPayParkFragment.getTAG());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    return true;
                }
                return false;
            }
        } );


        // The right cancel icon does the same navigation as the back key.
        number_card_park.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        Log.d("CLICOU", "CLICK IN DRAWABLE RIGHT");

                        MobParkPayParkFragment mpkPayPark = new MobParkPayParkFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container_pay_park, mpkPayPark, MobParkPayParkFragment.getTAG());
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        break;
                    default:
                        break;
                }


            }
        });


        payNumberCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                // A null amount means no ticket data was passed in, so payment is refused with a
                // toast and the message is logged.
                if (valuePark != null) {
                    // A zero amount is detected by text: "R$ 0,00" shows the no-debit dialog,
                    // while "R$ 10,00" does not contain that substring and goes on to payment.
                    if(valuePark.contains("R$ 0,00")){
                        final Dialog dialog = new Dialog(getContext());
                        dialog.setContentView(R.layout.dialog_debit_value);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        Button btDialog = (Button) dialog.findViewById(R.id.bt_close_dialog);
                        btDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                                dialog.dismiss();

                            }
                        });

                        dialog.show();
                        logEvents(valuePark);

                    }
                    else{
                        logEvents(valuePark);
                        // loadCardsPayment returns at once and its dialog opens later from a
                        // callback, so evaluationTrigger runs before the cards arrive.
                        loadCardsPayment();
                        evaluationTrigger();
                    }

                } else {
                    Toast.makeText(getContext(),"Erro: No momento não foi possível pagar o estacionamento pelo aplicativo. Por favor, dirija-se a um guichê.", Toast.LENGTH_LONG).show();
                    logEvents("Erro: No momento não foi possível pagar o estacionamento pelo aplicativo. Por favor, dirija-se a um guichê.");

                }
            }
        });

        return view;
    }

    /**
     * Shows the rating dialog at most once per versionName. The stored "version_payment" is
     * written as soon as the dialog is shown, whichever button is pressed. If the package lookup
     * fails, version becomes "", and that matches the default when nothing is stored, so no dialog
     * appears.
     */
    private void evaluationTrigger() {

        SharedPreferences preferencias;
        preferencias= getContext().getSharedPreferences(getString(R.string.rate_available),0);
        ed = preferencias.edit();

        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
            ed.commit();
        }

        // Ask for a store rating once per app version
        if (!version.equalsIgnoreCase(preferencias.getString("version_payment",""))) {

            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.layout_evaluate);
            Button buttonAvaliar = dialog.findViewById(R.id.buttonAvaliar);
            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);


            buttonAvaliar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the store app through the market scheme first, and falls back to
                        // the store's web page when no activity handles that scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }

                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            ed.putString("version_payment", version);
            ed.commit();
        }

    }

    private void setupTextInputListeners() {

        number_card_park.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    /**
     * Reads the token, token type and user token from the "preferences" file into fields, and
     * payTicketWithCreditCard reuses them later. That method can only run from the dialog this
     * request opens, so the fields are set before it reads them.
     */
    private void loadCardsPayment() {
        SharedPreferences preferencias = getActivity().getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        String encryptData = "";
        tokenNumber = preferencias.getString("token", "");
        typeToken = preferencias.getString("token_type", "");
        userToken = preferencias.getString("userToken","");

        // Authorization value built as "<token_type> <token>".
        String tokenCurrent = typeToken + " " + tokenNumber;

        String strParms = "userToken=" + userToken + "&appKey=" + getContext().getString(R.string.appKey);
        // If any crypto exception is thrown, encryptData stays an empty string and is still passed
        // to recoverCards.
        try {
            encryptData = ManagerRSA.encryptData(strParms, ManagerRSA.getKeyPublic(getContext()));
            Log.d(TAG,"DATA ENCRYPTED " +encryptData);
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

        // Success returns three parallel lists (masks, flags, hashes) with one entry per card;
        // failure shows its message through errorAlert.
        MobPark.getInstance(getContext()).recoverCards(tokenCurrent, encryptData, new MobParkManager.IGetRecoverCards() {
            @Override
            public void getRecoverCards(List<String> listMask, List<String> listFlag, List<String> listHash) {

                MobParkPaymentCardFragment.this.listMask = listMask;
                // dialogPayment must run before the spinner is filled, because it is the step that
                // assigns the spinner field used below.
                dialogPayment();

                if(MobParkPaymentCardFragment.this.listMask.size() > 0){
                    ArrayList<HashMap<String, String>> flagAndNumber = new ArrayList<>();
                    HashMap<String, String> list = new HashMap<>();

                    if (CreditCardManager.getmInstance(mContext) != null) {
                        list = CreditCardManager.getmInstance(mContext).getListFlagUrl();
                    }

                    // onItemSelected picks the hash that payTicketWithCreditCard sends.
                    MobParkPaymentCardFragment.this.listHash = listHash;
                    // Each mask needs at least four characters for substring; for example a mask
                    // ending in "7890" becomes "**** **** **** **** 7890".
                    for (int i = 0; i < MobParkPaymentCardFragment.this.listMask.size(); i++) {
                        String lastCardNumbers = "**** **** **** **** " + listMask.get(i).substring(listMask.get(i).length() - 4);
                        // Highlight the last four digits
                        SpannableStringBuilder str = new SpannableStringBuilder(lastCardNumbers);
                        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
                        StyleSpan bss = new StyleSpan(Typeface.BOLD);
                        str.setSpan(fcs, 20, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        str.setSpan(bss, 20, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        Log.d("Lista Mascara Credit", listMask.get(i) + " " + listFlag.get(i) + " " + lastCardNumbers);

                        HashMap<String, String> item = new HashMap<String, String>();
                        item.put(KEY_TITLE_CARD, lastCardNumbers);

                        // A flag image is added only when CreditCardManager knows that flag;
                        // otherwise the row has just the title.
                        if (list.containsKey(listFlag.get(i))) {
                            item.put(KEY_FLAG_CARD, list.get(listFlag.get(i)));
                        }

                        flagAndNumber.add(item);
                        // A new adapter is built on each pass over the growing row list, so after
                        // the loop the spinner shows every card in order.
                        adapter = new MobParkCreditCardsPaymentAdapter(MobParkPaymentCardFragment.this,flagAndNumber);

                        spinner.setAdapter(adapter);
                        spinner.setOnItemSelectedListener(MobParkPaymentCardFragment.this);
                    }

                }

            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String message) {
                errorAlert(message);
            }
        });

    }

    /**
     * Saves a CheckTicketResult event with the ticket number and a description that joins the
     * stored username with the given message.
     */
    private void logEvents(String message) {

        ParseObject events = new ParseObject("MobParkEvents");
        events.put("title","CheckTicketResult");
        events.put("card", numberCardPark);
        events.put("description",
                "user: "+getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("Username",null)+", " +
                        "message: "+
                        message);
        events.saveInBackground();


    }
    /**
     * Must be called before the view is created, because onCreateView, logEvents and the payment
     * request all read these fields.
     */
    public void dataPaymentTicket(String numberPark, String valuePk, String dateE, String dateL) {
        Log.d("DATA CONSULT TICKET", numberPark + " " + valuePk + " " + dateE + " " + dateL);
        this.numberCardPark = numberPark;
        this.valuePark = valuePk;
        this.dateEntryPk = dateE;
        this.dateLimitPk = dateL;
        Log.d("STRINGS CONSULT TICKET", numberCardPark + " " + valuePark + " " + dateEntryPk + " " + dateLimitPk);

    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Skips showing when the activity is finishing, because a dialog cannot be attached to a
     * closing window.
     */
    private void errorAlert(String Message) {
        AlertDialog adError = new AlertDialog.Builder(getContext()).create();
        adError.setTitle("MobPark PaymentTicket");
        adError.setMessage(Message);
        adError.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!getActivity().isFinishing()) {
            adError.show();
        }
    }


    /**
     * Assigns the spinner and cpfClient fields that the recoverCards callback and
     * payTicketWithCreditCard rely on. Cancelling the dialog by back or an outside touch just
     * closes it without paying.
     */
    private void dialogPayment() {

        final Dialog mDialog = new Dialog(getContext());

        mDialog.setContentView(R.layout.dialog_layout_payment);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        spinner = (Spinner) mDialog.findViewById(R.id.spinner);

        Button completePayment = (Button) mDialog.findViewById(R.id.btn_conclude_payment);
        cpfClient = (EditText) mDialog.findViewById(R.id.edt_cpf);
        cpfClient.setCursorVisible(false);
        // Formats the CPF as it is typed, and payTicketWithCreditCard strips the separators again
        // before sending.
        cpfClient.addTextChangedListener(Mask.insert(Mask.CPF_MASK, cpfClient));
        cpfClient.setTypeface(MyApp.klavika_bold_bold);


        // On KitKat and below the confirm button gets a plain green background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            completePayment.setBackgroundColor(Color.GREEN);
        }

        completePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                // The order is close the dialog, show the progress spinner, then send; both
                // payment callbacks dismiss the progress.
                mDialog.dismiss();
                setProgressBar();
                payTicketWithCreditCard();
            }
        });
        mDialog.show();
    }

    /**
     * A non-cancelable progress dialog stops the user from dismissing it while the request is
     * pending. It is still created when the activity is finishing, so the later dismiss calls have
     * an object to act on.
     */
    private void setProgressBar() {
        progress = new ProgressDialog(getContext());
        progress.setMessage("Realizando Pagamento...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        if (!getActivity().isFinishing()) {
            progress.show();
        }
    }

    private String userToken;

    private String tokenNumber;

    private String typeToken;

    private void payTicketWithCreditCard() {
        String encryptData = "";
        // An empty CPF is sent as "0"; otherwise '-', ',' and '.' are removed, so "123.456.789-09"
        // becomes "12345678909".
        String cpfIsNull = cpfClient.getText().toString();

        if (TextUtils.isEmpty(cpfIsNull)) {
            cpfIsNull = "0";
        } else {
            cpfIsNull = cpfIsNull.replaceAll("[-,.]", "");
        }

        String fTokenType = typeToken + " " + tokenNumber;


        // The ticket number is sent as idTicket and the spinner's selected hash as hashCreditCard,
        // and the whole string is RSA-encrypted in one piece.
        String strParms = "appKey=" + getContext().getString(R.string.appKey) + "&userToken="+ userToken +"&idTicket=" + numberCardPark + "&hashCreditCard=" + mHashCreditCard + "&userCpf=" + cpfIsNull;
        try {
            encryptData = ManagerRSA.encryptData(strParms, ManagerRSA.getKeyPublic(getContext()));
            Log.d(TAG,"DATA ENCRYPTED " +encryptData);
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

        MobPark.getInstance(getContext()).paymentTicketCard(fTokenType, encryptData, new MobParkManager.IGetPaymentResult() {
            @Override
            public void getPaymentResult(PayPaymentObject payPaymentObject) {

                // A null result logs a failure event and closes the progress without showing any
                // dialog.
                if (payPaymentObject != null) {
                    progress.dismiss();
                    String payedValue = payPaymentObject.getPayTicketContent().getPayedValue();
                    String dateTimeLimit = payPaymentObject.getPayTicketContent().getDateTimeLimit();
                    logEventsPayedTicket(numberCardPark,payedValue,dateTimeLimit);

                    final Dialog mDialog = new Dialog(getContext());
                    mDialog.setContentView(R.layout.dialog_layout_confirmation_payment);
                    mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        // Cancelling the confirmation navigates back to the pay-park screen;
                        // commitAllowingStateLoss lets the commit go ahead even if the state was
                        // already saved.
                        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                mDialog.dismiss();
                                MobParkPayParkFragment mpkPayPark = new MobParkPayParkFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.container_pay_park, mpkPayPark, MobParkPayParkFragment.getTAG());
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        });

                    // The confirmation shows the values returned by the server, not the ones
                    // passed to dataPaymentTicket.
                    TextView priceUserPark = (TextView) mDialog.findViewById(R.id.text_price_park_complete);
                    TextView numberCard = (TextView) mDialog.findViewById(R.id.text_number_card);
                    TextView dateEntry = (TextView) mDialog.findViewById(R.id.txt_date_entry);
                    TextView dateLimit = (TextView) mDialog.findViewById(R.id.txt_date_limit);

                    priceUserPark.setText(payPaymentObject.getPayTicketContent().getPayedValue());
                    numberCard.setText(payPaymentObject.getPayTicketContent().getTicketID());
                    dateEntry.setText(payPaymentObject.getPayTicketContent().getDateTimeEntry());
                    dateLimit.setText(payPaymentObject.getPayTicketContent().getDateTimeLimit());

                    mDialog.show();
                } else {
                    logEventsPayedTicket(null,null,null);
                    progress.dismiss();
                }
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String message) {
                progress.dismiss();
                errorAlert(message);
            }
        });
    }


    /**
     * Writes a success description only when both the paid value and the exit time are non-null;
     * any other case stores a fixed error text under the same PayTicketResult title.
     */
    private void logEventsPayedTicket(String idTicket, String value, String exitDate) {
        if(value!=null && exitDate!=null){
            ParseObject events = new ParseObject("MobParkEvents");
            events.put("title", "PayTicketResult");
            events.put("card", idTicket);
            events.put("description",
                    "user: " + getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("Username", null) + ", " +
                            "message: " + "Pago: " + value + " - Horário(saída): " + exitDate);
            events.saveInBackground();

        }else{
            ParseObject events = new ParseObject("MobParkEvents");
            events.put("title","PayTicketResult");
            events.put("card", idTicket);
            events.put("description","Erro: No momento não foi possível pagar o estacionamento pelo aplicativo. Por favor, dirija-se a um guichê.");
            events.saveInBackground();
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // position indexes listHash directly, which holds because the rows were added in the same
        // order as the hashes.
        mHashCreditCard = listHash.get(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
