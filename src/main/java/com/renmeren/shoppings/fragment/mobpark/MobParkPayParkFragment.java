/*
 * Looks up a parking ticket for the signed-in user and opens the payment screen for it, taking the
 * ticket number either from the text field or from a scanned barcode. Both paths read the tokens
 * saved under the "preferences" file, build an "appKey=…&userToken=…&idTicket=…" string, encrypt
 * it with the public key from ManagerRSA and pass it to MobPark.checkTicket with a "tokenType
 * token" header. On success, MobParkPaymentCardFragment replaces the contents of
 * container_pay_park and gets the card number and ticket values, and this fragment stays on the
 * back stack. On failure, the error text appears in a dialog. The finalize button logs out, wipes
 * the preferences and returns to the login activity.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.renmeren.shoppings.CaptureActivityAnyOrientation;
import com.renmeren.shoppings.MobParkLoginOrCreateAccount;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.mobpark.TicketContent;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;
import com.parse.ParseObject;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MobParkPayParkFragment extends Fragment {

    private Button btConsultCard;
    private LinearLayout btQrCode, btEndSection;
    private EditText consultCardText;
    /**
     * Holds the ticket number of the lookup in progress. It is set just before each checkTicket
     * call and read inside the success callback, so a second lookup started before the first
     * answers overwrites it, and the earlier callback then passes the newer number.
     */
    private String numberCardPark;
    private View view;
    /**
     * Serves as the back stack entry name, as the log tag of the typed-number path, and as the
     * value callers get from getTAG.
     */
    private static String TAG = "mobpark_paypark";
    /**
     * Set in onAttach. Used for the accessibility click feedback and as the builder context of the
     * error dialog.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_mobpark_paypark, container, false);
        setupInformation(view);
        return view;
    }

    private void setupInformation(View view) {
        btConsultCard = view.findViewById(R.id.mobpark_bt_consult_card);
        btQrCode = view.findViewById(R.id.mobpark_bt_qrcode);
        btEndSection = view.findViewById(R.id.mobpark_bt_finalize);

        consultCardText = (EditText) view.findViewById(R.id.mobpark_number_card);
        TextView authText = (TextView) view.findViewById(R.id.mobpark_text_auth);
        TextView finishSession = view.findViewById(R.id.txt_finish_session);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable loggedAs = getResources().getDrawable(R.drawable.ic_input_white);
            finishSession.setCompoundDrawablesWithIntrinsicBounds(loggedAs, null, null, null);
        }
        // Reads the name stored under "Username". If it is absent, the empty default leaves the
        // label as just the prefix.
        String txt = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("Username", "");
        SpannableString spannableString = new SpannableString("Autenticado com: " + txt);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.KUPORAMA_BACKGROUND_GRAY_DARK));
        // Offset 17 is the length of "Autenticado com: ", so the bold and colour spans cover only
        // the username that follows it. For example, "Autenticado com: ana" spans characters 17 to
        // 20.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 17, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(fcs, 17, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        authText.setText(spannableString);
        TextView[] arrayTextViews = {consultCardText};
        for (int i = 0; i < arrayTextViews.length; i++) {
            arrayTextViews[i].setTypeface(MyApp.klavika_bold_bold);
        }
        setupTextInputListeners();
        btConsultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(v);
                // Only an empty field is rejected here. Any non-empty text is sent as the ticket
                // id, whereas the scan path requires six characters.
                if (consultCardText.getText().length() != 0) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    String token = prefs.getString("token", "");
                    String tokenType = prefs.getString("token_type", "");
                    String userToken = prefs.getString("userToken", "");
                    // Forms the header value from the two stored parts. For example, type "Bearer"
                    // and token "abc" give "Bearer abc", and if both are missing the value is a
                    // single space.
                    String completeToken = tokenType + " " + token;

                    numberCardPark = consultCardText.getText().toString();
                    // The app key comes from resources and the user token from preferences. For
                    // example, card 123456 yields "appKey=K&userToken=U&idTicket=123456" before
                    // encryption.
                    String qrCodeString = "appKey=" + getContext().getString(R.string.appKey) + "&userToken=" + userToken + "&idTicket=" + numberCardPark;
                    String qrCodeStringEncrypted = "";
                    // Each checked exception is only printed. The lookup below still runs with
                    // whatever qrCodeStringEncrypted holds at that point.
                    try {
                        qrCodeStringEncrypted = ManagerRSA.encryptData(qrCodeString, ManagerRSA.getKeyPublic(getContext()));
                        Log.d(TAG, "DATA ENCRYPTED " + qrCodeStringEncrypted);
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
                    // Runs asynchronously. Exactly one of the two listeners passed here receives
                    // the outcome, either the ticket content or an error string.
                    MobPark.getInstance(getContext()).checkTicket(completeToken, qrCodeStringEncrypted, new MobParkManager.IGetCheckTicket() {
                        @Override
                        public void getCheckTicket(TicketContent ticketContent) {
                            // The callback can arrive after the fragment has left its activity,
                            // and the ticket is then dropped.
                            if (!isAdded()) return;
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Uses the root view's window token so the keyboard opened for the
                                // card field is closed before the screen changes.
                                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0); // to hide keyboard after click botton

                            }
                            String parkPrice = ticketContent.getDebitValue();
                            String dateHour = ticketContent.getDateTimeEntry();
                            String limitDateHour = ticketContent.getDateTimeLimit();

                            MobParkPaymentCardFragment fragment = new MobParkPaymentCardFragment();
                            // Hands the ticket number and the server values to the new fragment
                            // before it is attached, so it has them when its view is created.
                            fragment.dataPaymentTicket(numberCardPark, parkPrice, dateHour, limitDateHour);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Tagging with the payment fragment's own TAG lets code elsewhere find
                            // it through the fragment manager.
                            transaction.replace(R.id.container_pay_park, fragment, MobParkPaymentCardFragment.getTAG());
                            // Back navigation from the payment screen returns to this fragment.
                            // The activity may have saved its state already (it is stopped), so
                            // the change is allowed to be lost with that state.
                            transaction.addToBackStack(TAG);
                            transaction.commitAllowingStateLoss();
                        }
                    }, new MobParkManager.onFailure() {
                        @Override
                        public void getFailureData(String error) {
                            // Any failure text from the service ends up in the dialog built by
                            // errorAlert.
                            errorAlert(error);
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "Digite o número do cartão de estacionamento ou utilize o leitor de qr-code para escanear o código.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(view);
                // Binding the integrator to this fragment routes the scan result to this
                // fragment's onActivityResult rather than only to the activity's.
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(MobParkPayParkFragment.this);
                integrator.setPrompt(" Scan ");
                integrator.setBeepEnabled(true);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                // Uses the app's own capture activity, with orientation locked and the scanned
                // image kept, and accepts all barcode formats, not just QR codes.
                integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
                integrator.setOrientationLocked(true);
                integrator.setBarcodeImageEnabled(true);
                integrator.initiateScan();
            }
        });

        btEndSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(view);
                // Delegates the whole sign-out sequence to logoutAccount.
                logoutAccount();
            }
        });

    }

    private void setupTextInputListeners() {
        consultCardText.addTextChangedListener(new TextWatcher() {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for results that do not belong to the scanner's request
        // code, so other activity results pass through untouched.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            String scanFormat = result.getFormatName();
            Toast.makeText(getContext(), "Scan: " + scanFormat, Toast.LENGTH_SHORT).show();
            // The contents are null when the scan ends without a code, for example when the user
            // backs out; then nothing else happens beyond the format toast.
            if (result.getContents() != null) {
                String qrCodeData = result.getContents().toString();
                String qrCodeStringEncrypted = "";

                // A code of exactly six characters is taken whole as the card number.
                if (qrCodeData.length() == 6) { //Esta no formato correto
                    Log.d("NUMBER CARD", qrCodeData);
                    numberCardPark = qrCodeData;
                } else if(qrCodeData.length()> 7 ) {
                    // Longer codes carry the card number in the six characters before the last one
                    if (qrCodeData.length() > 6) {
                        // Keeps the last seven characters, and the next step keeps the first six
                        // of those. For example, "ABC1234567X" becomes "234567X" and then
                        // "234567".
                        qrCodeData = qrCodeData.substring(qrCodeData.length() - 7);
                    } else {
                        qrCodeData = "";
                    }
                    qrCodeData = qrCodeData.substring(0, 6);
                    Log.d("NUMBER CARD", qrCodeData);
                    numberCardPark = qrCodeData;
                }else{
                    // Codes of length 0 to 5, or exactly 7, end here with an error toast and no
                    // lookup.
                    Toast.makeText(getContext(), "Ocorreu um erro na tentativa de ler o código", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same header and token assembly as the typed-number path.
                SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                String token = prefs.getString("token", "");
                String tokenType = prefs.getString("token_type", "");
                String userToken = prefs.getString("userToken", "");
                String completeToken = tokenType + " " + token;

                // Built from qrCodeData, which here holds the same six characters as numberCardPark.
                String qrCodeString = "appKey=" + getContext().getString(R.string.appKey) + "&userToken=" + userToken + "&idTicket=" +    qrCodeData;
                try {
                    // As in the typed path, a failure here is only printed, and checkTicket below
                    // still runs.
                    qrCodeStringEncrypted = ManagerRSA.encryptData(qrCodeString, ManagerRSA.getKeyPublic(getContext()));
                    Log.d("PayParkFragment", "DATA ENCRYPTED " + qrCodeStringEncrypted);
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
                MobPark.getInstance(getContext()).checkTicket(completeToken, qrCodeStringEncrypted, new MobParkManager.IGetCheckTicket() {
                    @Override
                    public void getCheckTicket(TicketContent ticketContent) {
                        // As in the typed-number path: dropped once the fragment has left its
                        // activity, committed allowing state loss.
                        if (!isAdded()) return;
                        String parkPrice = ticketContent.getDebitValue();
                        String dateHour = ticketContent.getDateTimeEntry();
                        String limitDateHour = ticketContent.getDateTimeLimit();

                        MobParkPaymentCardFragment fragment = new MobParkPaymentCardFragment();
                        // Only the scan path records an analytics event, and only after the ticket
                        // was found.
                        logEvent(numberCardPark);
                        fragment.dataPaymentTicket(numberCardPark, parkPrice, dateHour, limitDateHour);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.container_pay_park, fragment, MobParkPaymentCardFragment.getTAG());
                        transaction.addToBackStack(TAG);
                        transaction.commitAllowingStateLoss();
                    }
                }, new MobParkManager.onFailure() {
                    @Override
                    public void getFailureData(String error) {
                        errorAlert(error);
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Keeps the attaching context for later use by the click handlers and errorAlert, which
        // run while the fragment is attached.
        context = activity;
    }

    /**
     * Signs out of MobPark, then clears every key in "preferences", not just the tokens. It then
     * finishes the current activity and opens the login screen.
     */
    public void logoutAccount() {

        MobPark.getInstance(getContext()).logOut();

        // commit writes synchronously, so the token, userToken and Username are already gone when
        // the login activity starts reading preferences.
        getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .commit();

        Intent intent = new Intent(getActivity(), MobParkLoginOrCreateAccount.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The intent is built from getActivity before finish is called. startActivity still works
        // afterwards because the fragment remains attached while the activity finishes.
        getActivity().finish();
        startActivity(intent);
    }

    private void errorAlert(String error) {
        // Built with the context saved in onAttach, rather than getActivity, which may already be
        // null when a late failure arrives.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("MobPark CheckTicket");
        alertDialog.setMessage(error);

        // The single neutral button only dismisses the dialog, so no retry or navigation follows
        // an error.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Showing a dialog over a finishing activity, or with none, would fail, so the error is
        // dropped in that case.
        if (getActivity() != null && !getActivity().isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Returns the shared static tag, which also names this fragment's back stack entry.
     */
    public static String getTAG() {
        return TAG;
    }


    private void logEvent(String ticket) {

        // Creates a record in the Parse class "MobParkEvents" carrying the event title and the
        // card number.
        ParseObject parseObject = new ParseObject("MobParkEvents");
        parseObject.put("title", "CheckTicket");
        parseObject.put("card", ticket);

        // The stored username is used as the user label. When it is missing, the description reads
        // "user: null".
        String email = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("Username", null);
        parseObject.put("description", "user: " + email);
        // Saves asynchronously without a callback, so the payment navigation does not wait for it
        // and a failed save goes unreported.
        parseObject.saveInBackground();
    }

}
