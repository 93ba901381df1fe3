/*
 * Lists the user's saved payment cards for the parking service and lets the user add or delete
 * one. onCreateView builds the toolbar and add button, shows a blocking spinner, then calls
 * recoverCreditCard. That method RSA-encrypts the user token and app key and asks MobPark for the
 * cards; its callback dismisses the spinner and fills the ListView with masked numbers and brand
 * images. Deleting goes through a confirmation dialog to removeCard, which posts the encrypted
 * card id and then loads the list again. Server messages and failures are shown through
 * errorAlert.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmeren.shoppings.MobParkAccountManager;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.MobParkCreditCardsAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.mobpark.CreditCardManager;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MobParkCreditCardsFragment extends Fragment {

    /**
     * Also used as the back-stack name when the add-card screen is pushed on top of this list.
     */
    private static String TAG = "MOBPARK_CREDIT_CARDS";
    /**
     * Shared instance handed out by getInstance; it stays in this static field once created.
     */
    private static MobParkCreditCardsFragment mInstance = null;
    private ListView list;

    private ProgressDialog progress;

    /**
     * Masks from the last successful load; the row loop runs over this list.
     */
    private List<String> listMask = new ArrayList<>();
    private Context mContext;
    private MobParkCreditCardsAdapter adapter;
    private HashMap<String, String> listFlag;
    /**
     * Row data for the adapter: one map per card holding KEY_TITLE_CARD and, when the brand has a
     * known image, KEY_FLAG_CARD. Rows are removed from it by position when a card is deleted.
     */
    private ArrayList<HashMap<String, String>> creditCardsList;

    /**
     * Keys the adapter uses to read the title and image URL out of each row map.
     */
    public static final String KEY_TITLE_CARD = "title_card";
    public static final String KEY_FLAG_CARD = "flag_card";
    private String tokenNumber;
    private String typeToken;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static MobParkCreditCardsFragment getInstance(Context context) {

        if (mInstance == null) {

            mInstance = new MobParkCreditCardsFragment();
        }

        return mInstance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for the RSA key lookup and the delete confirmation dialog, which both run from
        // callbacks.
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mobpark_creditcards, container, false);

        setupToolbar(view);

        list = view.findViewById(R.id.list);

        LinearLayout btAdd = view.findViewById(R.id.bt_add_new_card);

        // Pushes the add-card screen into the card container and puts this fragment's tag on the
        // back stack, so Back returns to this list.
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);

                MobParkNewCreditCardFragment newCreditCardFragment = new MobParkNewCreditCardFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.mobpark_layout_creditcards, newCreditCardFragment, MobParkNewCreditCardFragment.getTAG());
                transaction.addToBackStack(MobParkCreditCardsFragment.getTAG());
                transaction.commit();
            }
        });

        // Token values are read into fields here; recoverCreditCard reads its own copies from the
        // same preferences file.
        SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tokenNumber = prefs.getString("token", "");
        typeToken = prefs.getString("token_type", "");

        // The spinner must exist before recoverCreditCard runs, because both its success and
        // failure callbacks call progress.dismiss().
        setProgressBar();

        recoverCreditCard();

        return view;
    }

    /**
     * Builds a spinner that the user cannot cancel by tapping, and shows it only while the
     * activity is not finishing.
     */
    private void setProgressBar() {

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
     * Makes the layout's toolbar the support action bar and hides its built-in title, so only the
     * custom title view in the app font shows.
     */
    private void setupToolbar(View view) {

        Toolbar toolbar = view.findViewById(R.id.MOBPARK_TOOLBAR);
        TextView txtTitle = view.findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView btBack = view.findViewById(R.id.MOBPARK_BACK_BUTTON);
        btBack.setVisibility(View.VISIBLE);

        txtTitle.setText(R.string.mobpark_creditcard);
        txtTitle.setTypeface(MyApp.klavika_bold_bold);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Back leaves the screen by finishing the whole activity and starting the account manager
        // activity, not by popping the fragment back stack.
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
                Intent i = new Intent(getActivity(), MobParkAccountManager.class);
                getActivity().finish();
                startActivity(i);
            }
        });

    }

    /**
     * The auth header value is the token type and token joined by a space. For example, type
     * "Bearer" and token "abc" give "Bearer abc".
     */
    private void recoverCreditCard() {

        SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        String typeToken = prefs.getString("token_type", "");
        String userToken = prefs.getString("userToken", "");
        String tokenFormatado = typeToken + " " + token;

        // Form-style body with the user token and app key. It is RSA-encrypted with the public key
        // before sending.
        String dataString = "userToken=" + userToken + "&appKey=" + getContext().getString(R.string.appKey);

        // If encryption throws, the exception is only printed, dataEncrypt keeps its initial value
        // and the request below is still sent.
        String dataEncrypt = "";

        try{

            dataEncrypt = ManagerRSA.encryptData(dataString,ManagerRSA.getKeyPublic(mContext));
            Log.d(TAG,"DATA ENCRYPTED " + dataEncrypt);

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

        MobPark.getInstance(getContext()).recoverCards(tokenFormatado, dataEncrypt, new MobParkManager.IGetRecoverCards() {
            @Override
            public void getRecoverCards(List<String> listMask, List<String> listBrand, List<String> listIdCard) {

                // Dismissed first, so the spinner closes even when no cards come back.
                progress.dismiss();

                // All three lists must be non-empty for rows to be rebuilt; otherwise the ListView
                // keeps whatever adapter it had. The lists are read at the same index, so
                // listBrand and listIdCard need at least as many entries as listMask.
                if (!listMask.isEmpty() && !listBrand.isEmpty() && !listIdCard.isEmpty()) {

                    MobParkCreditCardsFragment.this.listMask = listMask;
                    creditCardsList = new ArrayList<>();
                    HashMap<String, String> creditCardsflags = CreditCardManager.getmInstance(getContext()).getListFlagUrl();

                    // The brand-to-image map comes from CreditCardManager and falls back to the
                    // copy that readFromSP loads from SharedPreferences.
                    if(creditCardsflags == null) {

                        creditCardsflags =  readFromSP();
                    }


                    for (int i = 0; i < MobParkCreditCardsFragment.this.listMask.size(); i++){

                        // Keeps only the last four characters after a fixed 20-character prefix.
                        // For example, "5555666677771234" becomes "**** **** **** **** 1234". An
                        // entry shorter than four characters makes substring throw.
                        String mask = "**** **** **** **** " + listMask.get(i).substring(listMask.get(i).length() - 4);
                        SpannableStringBuilder str = new SpannableStringBuilder(mask);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

                        // Indices 20 to 24 cover exactly the four trailing digits that follow the
                        // 20-character prefix.
                        str.setSpan(foregroundColorSpan, 20, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        str.setSpan(boldSpan, 20, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        Log.d("Lista Mascara Credit", MobParkCreditCardsFragment.this.listMask.get(i) + " " + listBrand.get(i) + " "+ mask);

                        HashMap<String, String> creditCards = new HashMap<>();
                        creditCards.put(KEY_TITLE_CARD, mask);

                        // A brand with no entry in the map gets a row without KEY_FLAG_CARD.
                        if(creditCardsflags.containsKey(listBrand.get(i))){

                            String imageUrl = creditCardsflags.get(listBrand.get(i));

                            Log.d("Image Credit Card", imageUrl);

                            creditCards.put(KEY_FLAG_CARD, imageUrl);
                        }

                        creditCardsList.add(creditCards);

                        // The adapter and item listener are set again on each pass, so the
                        // ListView ends with the last adapter, which holds every row.
                        adapter = new MobParkCreditCardsAdapter(MobParkCreditCardsFragment.this, creditCardsList);

                        list.setAdapter(adapter);

                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);

                                // The delete icon's listener is attached only from inside the row
                                // click handler, and it captures the position of the tapped row.
                                ImageView btRemoveCreditCard = view.findViewById(R.id.delete_credit_card);

                                btRemoveCreditCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);

                                        Log.d("BOTAO REMOVER", "CLICKED");

                                        new AlertDialog.Builder(mContext)
                                                .setTitle("Deletando Cartão")
                                                .setMessage("Tem certeza que deseja deletar esse cartão?")
                                                .setPositiveButton("sim", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // continue with delete

                                                        creditCardsList.remove(position);
                                                        // The row leaves the screen before the server
                                                        // answers. listIdCard is never shortened, so the
                                                        // same position still points at the card's id.
                                                        adapter.notifyDataSetChanged();

                                                        // removeCard reloads the list once the server answered
                                                        removeCard(token, typeToken, userToken, listIdCard.get(position));
                                                    }
                                                })
                                                .setNegativeButton("não", null)
                                                .show();
                                    }
                                });
                            }
                        });

                    }
                }
            }
        }, new MobParkManager.onFailure() {
            // A network or server failure closes the spinner and shows the error; the list is left
            // as it was.
            @Override
            public void getFailureData(String error) {

                progress.dismiss();

                errorAlert(error);
            }
        });
    }

    /**
     * Loads the brand-to-image map stored as JSON under "map" in the "HashMap" preferences file.
     * When nothing is stored, the default is an empty JSON object, so Gson returns an empty map
     * and no row gets an image.
     */
    private HashMap<String, String> readFromSP(){

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "HashMap", Context.MODE_PRIVATE);

        String defValue = new Gson().toJson(new HashMap<String, String>());

        String json = prefs.getString("map", defValue);
        TypeToken<HashMap<String, String>> token = new TypeToken<HashMap<String, String>>() {};

        HashMap<String, String> obj = new Gson().fromJson(json,token.getType());

        return obj;
    }

    /**
     * Sends the same encrypted body as the load, plus hashCreditCard with the card id. On success
     * the server message is shown through errorAlert. On failure only the error is shown, so a row
     * already removed locally stays off the screen until the next load.
     */
    private void removeCard(String tokenNumber, String typeToken, String userToken, String idCard) {

        String tokenFormatado = typeToken + " " + tokenNumber;

        String dataString = "userToken=" + userToken + "&appKey=" + getContext().getString(R.string.appKey) + "&hashCreditCard=" + idCard;

        String dataEncrypt = "";

        try{

            dataEncrypt = ManagerRSA.encryptData(dataString,ManagerRSA.getKeyPublic(mContext));
            Log.d(TAG,"DATA ENCRYPTED " + dataEncrypt);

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

        MobPark.getInstance(getContext()).removeCreditCard(tokenFormatado, dataEncrypt, new MobParkManager.IGetRemoveCard() {
            @Override
            public void getRemoveCard(String message) {

                errorAlert(message);
                recoverCreditCard();
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String error) {

                errorAlert(error);
            }
        });
    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Used for both errors and success messages. A single OK button closes it, and it is skipped
     * when the activity is finishing.
     */
    public void errorAlert(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .create();
        dialog.setTitle("MobPark Login");
        dialog.setMessage(msg);

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        if (!getActivity().isFinishing()) {

            dialog.show();
        }
    }



}
