/*
 * Shows the user's parking payment history as an expandable list. onCreateView shows a blocking
 * spinner, then loadHistoryPayment reads the saved tokens from the "preferences" store,
 * RSA-encrypts a query holding the app key and user token, and passes it with an authorization
 * header to MobPark.historyPayment. The success listener builds the list adapter from the grouped
 * map it receives, and both listeners close the spinner, so setProgressBar has to run before the
 * request starts. The toolbar back button finishes the host activity and opens
 * MobParkAccountManager.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.MobParkAccountManager;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.ExpandableListAdapter;
import com.renmeren.shoppings.models.mobpark.HistoryObject;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Fragment whose list content arrives only through the history request's success listener.
 */
public class MobParkHistoricFragment extends Fragment {

    private HistoryObject historyObject;
    private LinkedHashMap<String, List<Map<String,String>>> hashMap ;

    /**
     * Static tag used in log lines and returned by getTAG.
     */
    private static String TAG = "MOBPARK_HISTORIC";
    /**
     * Created in setProgressBar and dismissed by whichever request listener runs.
     */
    private ProgressDialog progress;

    private ExpandableListView expandableListView;
    private ExpandableListAdapter adapterList;

    //shared
    private String tokenNumber;
    /**
     * Token values read from shared preferences in loadHistoryPayment each time the view is
     * created.
     */
    private String userToken;
    private String typeToken;
    private String refreshToken;

    public MobParkHistoricFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mobpark_historic, container, false);

        // Must be looked up before loadHistoryPayment, because the success listener configures
        // this view.
        expandableListView = view.findViewById(R.id.simple_expandable_listview);
        // The spinner is created and shown first, so the progress field is set before either
        // listener can dismiss it.
        setProgressBar();
        loadHistoryPayment();
        setupToolbar(view);

        return view;
    }

    private void setProgressBar() {
        // The dialog cannot be dismissed by the user; only a request listener closes it.
        progress = new ProgressDialog(getContext());
        progress.setMessage("Carregando...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        // Shows the dialog only while the host activity is not finishing.
        if(!getActivity().isFinishing())
        {
            progress.show();
        }
    }

    private void loadHistoryPayment() {

        // A missing key reads as "", so the request can still be built without a saved login.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tokenNumber = sharedPreferences.getString("token", "");
        typeToken = sharedPreferences.getString("token_type", "");
        userToken = sharedPreferences.getString("userToken", "");

        String data = "";
        String parkPrice = "";
        // Header value is the type and token joined by one space. For example, type "Bearer" and
        // token "abc" give "Bearer abc".
        String authorization = typeToken + " " + tokenNumber;

        // Plain text in query form, "appKey=<app key>&userToken=<user token>", which is encrypted
        // before sending.
        parkPrice = "appKey=" + getContext().getString(R.string.appKey) + "&userToken=" + userToken;

        try {

            // Encrypts with the public key from ManagerRSA. If any of the caught exceptions is
            // thrown, data keeps its empty value and the request below is still made with it.
            final String dataEncrypted = ManagerRSA.encryptData(parkPrice, ManagerRSA.getKeyPublic(getContext()));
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

        // The outcome comes back through one of the two listeners passed here: a grouped history
        // map, or a failure message.
        MobPark.getInstance(getContext()).
                historyPayment(authorization,
                        data,
                        new MobParkManager.IGetHistoryPayment() {
                            @Override
                            public void getHistoryPayment(LinkedHashMap<String, List<Map<String, String>>> groupHash) {

                                //create adapter
                                expandableListView.setGroupIndicator(null);
                                // Map keys become the group rows and each list of maps becomes
                                // that group's child rows. LinkedHashMap keeps the order in which
                                // the parser inserted the groups.
                                adapterList = new ExpandableListAdapter(getContext(),groupHash);
                                expandableListView.setAdapter(adapterList);

                                // Listview Group click listener
                                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                                    @Override
                                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                                int groupPosition, long id) {
                                        // Returning false leaves the tap unconsumed, so the list
                                        // still expands or collapses the group itself.
                                        return false;
                                    }
                                });

                                // Listview Group expanded listener
                                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                                    @Override
                                    public void onGroupExpand(int groupPosition) {

                                    }
                                });

                                // Listview Group collasped listener
                                expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                                    @Override
                                    public void onGroupCollapse(int groupPosition) {

                                    }
                                });

                                // Listview on child click listener
                                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                                    @Override
                                    public boolean onChildClick(ExpandableListView parent, View v,
                                                                int groupPosition, int childPosition, long id) {
                                        // Returning false marks the child tap as not handled.
                                        return false;
                                    }
                                });

                                // The spinner is closed only after the adapter is attached.
                                progress.dismiss();
                            }
                        },

                        new MobParkManager.onFailure() {

                            @Override
                            public void getFailureData(String message) {
                                // The spinner is closed before the alert, so the message is not
                                // shown behind it.
                                progress.dismiss();
                                errorAlert(message);
                            }
                        });
    }

    private void setupToolbar(View v) {

        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.MOBPARK_TOOLBAR);
        TextView mToolbarTitle = (TextView) v.findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView mBackButton = (ImageView) v.findViewById(R.id.MOBPARK_BACK_BUTTON);
        mBackButton.setVisibility(View.VISIBLE);
        mToolbarTitle.setText(R.string.mobpark_historic);
        mToolbarTitle.setTypeface(MyApp.klavika_bold_bold);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // The default title is hidden so that only the custom title TextView is visible.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current activity is finished and MobParkAccountManager is started in its
                // place, so back navigation does not return here.
                Intent intent = new Intent(getActivity(),MobParkAccountManager.class);
                getActivity().finish();
                startActivity(intent);
            }
        });
    }


    /**
     * Shows the message in a one-button alert. Nothing is shown if the fragment has left its
     * activity (the request can fail after the user left) or the activity is finishing.
     */
    public void errorAlert(String error) {
        if (getActivity() == null) return;

        // The one-button alert is built on the fragment's context.
        AlertDialog deleteError = new AlertDialog.Builder(getContext()).create();
        deleteError.setTitle("MobPark History Payment");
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
     * Exposes the static tag to other classes.
     */
    public static String getTAG() {
        return TAG;
    }
}
