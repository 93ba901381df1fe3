/*
 * Activity that hosts the MobPark account screen. On creation it stamps today's date, builds the
 * toolbar and four tabs tied to a pager, and shows a blocking spinner. It then renews the access
 * token with an RSA-encrypted request built from values stored in the "preferences" file. On
 * success it saves the new tokens and either fetches card flags or closes the spinner; on failure
 * it wipes the preferences and returns to login. Fetched flags go both into CreditCardManager and
 * into a separate preferences file as JSON, while tab selection swaps fragments onto a back stack
 * that the back key unwinds first.
 */
package com.renmeren.shoppings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.renmeren.shoppings.adapter.MobParkPagerAdapter;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreditCardsFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkHelpFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkHistoricFragment;
import com.renmeren.shoppings.models.mobpark.CreditCardManager;
import com.renmeren.shoppings.models.mobpark.FlagsCreditCard;
import com.renmeren.shoppings.models.mobpark.ListFlagObject;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.CustomTabLayout;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * MobPark account Controller
 */

public class MobParkAccountManager extends AppCompatActivity {

    /**
     * Opened by setProgressBar before renewToken runs; every renewal outcome dismisses it, either
     * directly or through the listFlags callbacks.
     */
    private ProgressDialog progress;
    private String TAG = "PAGAR";
    private CustomTabLayout mTabLayout;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Today's date as year-month-day with hyphens, computed once in onCreate and written alongside
     * the tokens by savePreferences.
     */
    private String currentDate;
    /**
     * Set only by the renewal callback; mRefreshToken is first loaded from preferences and then
     * replaced by the renewed value.
     */
    private String mUserToken;
    private String mRefreshToken;
    /**
     * Both values are read from preferences in renewToken and reused by listFlags, so listFlags
     * builds its header from the token stored before renewal, not from mUserToken.
     */
    String tokenNumber;
    String typeToken;

    /**
     * Order matters: setProgressBar must run before renewToken, because the network callbacks call
     * progress.dismiss() and progress would otherwise still be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobpark_account_manager);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        this.currentDate = sdf.format(calendar.getTime());

        setupToolbar();
        setupInformation();
        setProgressBar();
        renewToken();
    }

    private void setProgressBar() {
        progress = new ProgressDialog(this);
        progress.setMessage("Carregando...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        // Skipping show() while the activity is finishing avoids attaching a window to an activity
        // that is going away.
        if(!isFinishing()) {
        progress.show();

        }
    }

    /**
     * Reads the stored token, token type and refresh token, encrypts the refresh request, and
     * hands success or failure to the callbacks below.
     */
    private void renewToken() {

        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        tokenNumber = prefs.getString("token", "");
        typeToken = prefs.getString("token_type", "");
        mRefreshToken = prefs.getString("refreshToken", "");

        // For example, type "Bearer" and token "abc" give "Bearer abc"; with nothing stored the
        // header is a single space.
        String authorization = typeToken + " " + tokenNumber;
        // Form-encoded plain text. Because it is encrypted whole, the server sees only the RSA
        // output.
        String data = "refreshToken=" + mRefreshToken + "&appKey=" + getString(R.string.appKey);
        Log.d("MOBPARKACCOUNTMANAGER", "DATA ENCRYPT");
        String data_encrypted = "";
        // Each crypto exception only prints its stack trace, so data_encrypted stays "" and the
        // request is still sent with it.
        try {
            data_encrypted = ManagerRSA.encryptData(data, ManagerRSA.getKeyPublic(this));
            Log.d("MOBPARKACCOUNTMANAGER", "DATA ENCRYPTED " + data_encrypted);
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

        MobPark.getInstance(this).renewToken(authorization, data_encrypted, new MobParkManager.IGetRenewToken() {
            @Override
            public void getRenewToken(String tokenNumber, String refreshToken) {
                mUserToken = tokenNumber;
                mRefreshToken = refreshToken;
                savePreferences();
                // Card flags are fetched only while CreditCardManager has no flag map (the card
                // screens read it); otherwise the renewal ends here and the spinner is closed.
                if (CreditCardManager.getmInstance(MobParkAccountManager.this).getListFlagUrl() == null)
                    listFlags();
                else
                    progress.dismiss();
            }
        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String errorMsg) {
                // Any renewal failure ends the session: the spinner closes and logoutAccount
                // clears stored credentials and opens the login screen.
                progress.dismiss();
                logoutAccount();
            }
        });
    }

    /**
     * Requests the list of card flags, using the app key as the encrypted payload and the header
     * built from the pre-renewal token.
     */
    private void listFlags() {

        String authorization = typeToken + " " + tokenNumber;
        String data = "appKey=" + getString(R.string.appKey);
        Log.d("MobParkAccountManager", "DATA ENCRYPT");
        String data_encrypted = "";
        try {
            data_encrypted = ManagerRSA.encryptData(data, ManagerRSA.getKeyPublic(this));
            Log.d("MobParkAccountManager", "DATA ENCRYPTED " + data_encrypted);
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

        MobPark.getInstance(this).listFlagCreditCard(authorization, data_encrypted, new MobParkManager.IGetFlagList() {
            @Override
            public void getFlagList(ListFlagObject listFlagObject) {
                // The spinner closes as soon as a reply arrives, even when the flag object is
                // null.
                progress.dismiss();
                // LinkedHashMap keeps the server's order. Both maps are keyed by flag description,
                // so a repeated description keeps its first position but takes the later URL and
                // code.
                LinkedHashMap<String, String> flagsUrl = new LinkedHashMap<>();
                LinkedHashMap<String, String> flagsCode = new LinkedHashMap<>();
                // With a null reply nothing is stored and the manager's URL map stays null, so the
                // next renewal fetches flags again.
                if (listFlagObject != null) {
                    for (int i = 0; i < listFlagObject.getFlagList().size(); i++) {
                        flagsUrl.put(listFlagObject.getFlagList().get(i).getDescriptionFlag(),
                                listFlagObject.getFlagList().get(i).getUrlImage());
                        flagsCode.put(listFlagObject.getFlagList().get(i).getDescriptionFlag(),
                                listFlagObject.getFlagList().get(i).getCodeFlag());
                    }
                    CreditCardManager ccm = CreditCardManager.getmInstance(MobParkAccountManager.this);
                    ccm.setListFlagUrl(flagsUrl);
                    // Only the URL map is persisted; the code map lives only in CreditCardManager.
                    insertToSP(flagsUrl);
                    ccm.setListFlagCode(flagsCode);
                }
            }

        }, new MobParkManager.onFailure() {
            @Override
            public void getFailureData(String errorMsg) {
                progress.dismiss();
                errorAlert(errorMsg);
            }
        });
    }

    /**
     * Gson turns the map into a JSON object string stored under "map" in the "HashMap" file;
     * commit() writes synchronously and replaces any earlier map.
     */
    private void insertToSP(HashMap<String, String> flags) {
        Gson gson = new Gson();
        String hashMapString = gson.toJson(flags);
        SharedPreferences pref = getSharedPreferences("HashMap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("map", hashMapString);
        editor.commit();
    }

    /**
     * Writes to the same "preferences" file that renewToken reads, so the next renewal picks up
     * the refresh token saved here.
     */
    private void savePreferences() {
        SharedPreferences prefs = getSharedPreferences("preferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("currentDate", currentDate);
        editor.putString("userToken", mUserToken);
        editor.putString("refreshToken", mRefreshToken);
        editor.commit();

    }

    /**
     * The title is shown in a custom TextView and the built-in title is hidden; enabling
     * home-as-up makes the arrow arrive in onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.MOBPARK_TOOLBAR);
        TextView title = findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        title.setText(R.string.park_payment_title_string);
        title.setTypeface(MyApp.klavika_bold_bold);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Builds four fixed tabs. The pager and the tab strip are linked in both directions by the
     * listeners below.
     */
    private void setupInformation() {

        mTabLayout = findViewById(R.id.park_account_tabs);
        mTabLayout.addTab(mTabLayout.newTab().setText(" PAGAR "));
        mTabLayout.addTab(mTabLayout.newTab().setText(" MEUS CARTÕES "));
        mTabLayout.addTab(mTabLayout.newTab().setText(" HISTÓRICO "));
        mTabLayout.addTab(mTabLayout.newTab().setText(" AJUDA "));
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.account_viewpager);
        adapter = new MobParkPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(adapter);

        // Swiping the pager moves the tab indicator, and selecting a tab moves the pager without
        // animation.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Positions 1 to 3 replace the container fragment and push the transaction on the
                // back stack. Position 0 has no case, so selecting it only moves the pager.
                // Re-tapping the current tab does nothing because onTabReselected is empty.
                switch (tab.getPosition()) {
                    case 1:
                        Fragment creditCardsFragment = new MobParkCreditCardsFragment();
                        MobParkCreditCardsFragment.getInstance(MobParkAccountManager.this);
                        transaction.replace(R.id.MOBPARK_LAYOUT_ACCMANAGER, creditCardsFragment, creditCardsFragment.getTag());
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;
                    case 2:
                        Fragment historicFragment = new MobParkHistoricFragment();
                        transaction.replace(R.id.MOBPARK_LAYOUT_ACCMANAGER, historicFragment, MobParkHistoricFragment.getTAG());
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;
                    case 3:
                        Fragment helpFragment = new MobParkHelpFragment();
                        transaction.replace(R.id.MOBPARK_LAYOUT_ACCMANAGER, helpFragment, MobParkHelpFragment.getTAG());
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows a one-button dialog titled for login. It is skipped when the activity is finishing,
     * since showing it then could fail.
     */
    public void errorAlert(String text) {
        AlertDialog alertDialog = new AlertDialog.Builder(MobParkAccountManager.this).create();
        alertDialog.setTitle("MobPark Login");
        alertDialog.setMessage(text);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * clear() removes every key in "preferences", including tokens and date, so the next visit
     * starts unauthenticated. CLEAR_TOP drops any activities above an existing login instance.
     */
    public void logoutAccount() {
        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();

        Intent it = new Intent(this, MobParkLoginOrCreateAccount.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(it);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow calls the superclass back handler directly, which skips the override below
        // and does not pop fragments first.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one tab fragment transaction; only when the stack is empty does
        // the activity close.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else
            super.onBackPressed();
    }
}
