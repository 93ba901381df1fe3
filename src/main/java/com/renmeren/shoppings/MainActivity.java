/*
 * Hosts the app's main screen, with a toolbar, a left and a right drawer, a bottom navigation bar
 * and one content container (R.id.content_main). Fragments are added to that container once and
 * are then shown or hidden by tag. The bottom bar, the drawer menu and the back button all go
 * through useFragment. Each back-stack entry it creates is named after the tag that was visible
 * before, so onBackPressed can read the top entry and bring that fragment back. onCreate also
 * starts several independent jobs: a launch counter for a store-rating dialog, a promotion check
 * in an AsyncTask, a delayed banner lookup, display of push data, and a background Parse login
 * driven by a stored username.
 */
package com.renmeren.shoppings;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.renmeren.shoppings.api.Communicator;
import com.renmeren.shoppings.fragment.CollapsingFragment;
import com.renmeren.shoppings.fragment.EntertainmentFragment;
import com.renmeren.shoppings.fragment.EventosFragment;
import com.renmeren.shoppings.fragment.FoodFragment;
import com.renmeren.shoppings.fragment.HomeFragment;
import com.renmeren.shoppings.fragment.NewsFragment;
import com.renmeren.shoppings.fragment.ParkingFragment;
import com.renmeren.shoppings.fragment.ServiceFragment;
import com.renmeren.shoppings.fragment.StoresFragment;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.main.GlobalAppContextSingleton;
import com.renmeren.shoppings.parser.AnalyticsHelper;
import com.renmeren.shoppings.parser.AppParseHelper;
import com.renmeren.shoppings.util.BottomNavigationViewHelper;
import com.renmeren.shoppings.util.CurrentFragmentInformation;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.renmeren.shoppings.util.Tools;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener through onNavigationItemSelected. Static fields expose
 * the most recently created instance and its DrawerLayout.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used as the log tag, and passed to AnalyticsHelper.logScreen in sendScreenName.
     */
    public static final String TAG = "MainActivity";

    //Promocao
    private final static String TAG_STATUS = "status";
    /**
     * TAG_IMAGE and TAG_MENSAGEM are JSON keys read by checkPromotion, giving the promotion's
     * image link and message text. TAG_STATUS above holds the boolean flag.
     */
    private static final String TAG_IMAGE = "imagem";
    private static final String TAG_MENSAGEM = "mensagem";
    /**
     * Key in the default shared preferences where checkPromotion writes the latest status flag
     * from each parsed response.
     */
    public static String TAG_PROMOTION = "promocao";

    /**
     * IMAGE_URL and MESSAGE are written by checkPromotion. If a request fails, or the response
     * lacks a key, they keep whatever value they had before.
     */
    public static String IMAGE_URL;
    public static String MESSAGE;

    /**
     * Request code passed to ActivityCompat.requestPermissions by askForLocationPermissions.
     */
    public static int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private ActionBarDrawerToggle toggle;
    private NavigationView navigationView;

    /**
     * Package names filled in onCreate from string resources. They are used to check whether
     * another app is installed, to launch it, or to build its Play Store link.
     */
    private String mobparkApplicationId;
    private String easyPromoApplicationId;
    private String vivaRiomarApplicationId;

    /**
     * mStoresFragment receives search queries from handleIntent. mParkingFragment is the instance
     * the drawer's parking item passes to useFragment, and the one salvarEstacionamento and
     * getParkingFragment refer to.
     */
    private StoresFragment mStoresFragment;
    private ParkingFragment mParkingFragment;

    /**
     * Assigned only in handleIntent, just before sendScreenName uses it, when the launching intent
     * carries a clickNotification extra.
     */
    private static Tracker mTracker;
    /**
     * Set in onCreate, so getInstance returns null until the first creation and afterwards the
     * most recently created activity.
     */
    private static MainActivity instance;
    /**
     * Static so getDrawer can hand it out. It is looked up again in onBackPressed.
     */
    private static DrawerLayout drawer;

    protected FragmentTransaction mFragmentTransaction;
    /**
     * Tag most recently passed to useFragment. The next transaction names its back-stack entry
     * after it, and onSaveInstanceState persists it, with "NONE" meaning none yet.
     */
    protected String currentFragmentTag;
    /**
     * Passed as backstakable by the bottom-bar listener. It starts false, becomes true after the
     * first tab selection, and onBackPressed resets it to false before reselecting a tab so that
     * stepping back does not record a new entry.
     */
    private boolean backStackMovement = false;

    private BottomNavigationView bottomNavigationMenu;
    private TextView navigationVersionText;

    //Promocao
    private SharedPreferences PREFS;

    /**
     * Preference key that records the promotion dialog was already shown. Once true,
     * checkPromotion never opens the dialog again.
     */
    private String FIRST_TIME = "first_time";
    /**
     * Preferences file named by R.string.rate_available. evaluationTrigger keeps three keys in it:
     * "start" (launch counter), "version" (version at the last prompt) and "cancel" (whether the
     * user dismissed the prompt). prefsEditor below writes to the same file, including from the
     * dialogs' button listeners.
     */
    private SharedPreferences preferences;

    /**
     * versionName of the installed package, read by evaluationTrigger. It is "" when the lookup
     * fails.
     */
    private String version;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Spinner built by setProgressBar. The parking-payment tab handler dismisses it on both of its
     * paths.
     */
    private ProgressDialog progress;
    /**
     * Flag written by collapsingMenu(boolean) right before the options menu is invalidated.
     */
    boolean collapsingMenu = false;

    private CurrentFragmentInformation currentFragmentInformation;

    /**
     * checkParseUser runs before super.onResume, so the background login attempt can start on
     * every resume, not only at creation. checkPlayServices runs after it and may show its error
     * dialog again on each resume.
     */
    @Override
    public void onResume() {
        checkParseUser();
        super.onResume();
        checkPlayServices();
    }

    /**
     * Listener for the bottom bar. Each tab gives accessibility feedback on its own view and then
     * either places a fragment under a fixed tag or, for parking payment, opens an activity. Any
     * exception thrown inside the switch is swallowed.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            try {
                // Checked by hand because the method returns false. Per the BottomNavigationView
                // contract, false means the view does not apply the selection itself.
                item.setChecked(true);
                switch (item.getItemId()) {
                    case R.id.bottom_navigation_home:
                        View home = findViewById(R.id.bottom_navigation_home);
                        ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(home);

                        // backStackMovement decides whether re-showing an existing tab fragment
                        // records a back-stack entry. A tab whose fragment does not exist yet is
                        // always added with an entry.
                        useFragment(CollapsingFragment.newInstance(), R.id.content_main, 0, "HOME", backStackMovement, null);
                        break;
                    case R.id.bottom_navigation_gastronomia:
                        View gastronomia = findViewById(R.id.bottom_navigation_gastronomia);
                        ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(gastronomia);

                        useFragment(FoodFragment.newInstance(), R.id.content_main, 0, "GASTRONOMIA", backStackMovement, null);
                        break;
                    case R.id.bottom_navigation_stores:
                        View lojas = findViewById(R.id.bottom_navigation_stores);
                        ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(lojas);

                        useFragment(StoresFragment.newInstance(), R.id.content_main, 0, "LOJAS", backStackMovement, null);
                        break;


                    case R.id.bottom_navigation_parking_payment:
                        View pagar = findViewById(R.id.bottom_navigation_parking_payment);
                        ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(pagar);

                        // The spinner is shown and then dismissed in the same call, since
                        // checkRenewToken only reads preferences. A stored token younger than six
                        // days opens the account manager; otherwise the login-or-create screen
                        // opens. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of that
                        // activity in the task instead of stacking another one.
                        setProgressBar();
                        if (checkRenewToken()) {
                            progress.dismiss();
                            Intent i = new Intent(MainActivity.this, MobParkAccountManager.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            progress.dismiss();
                            Intent i = new Intent(MainActivity.this, MobParkLoginOrCreateAccount.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                        break;
                }
            } catch (Exception e) {

            }
            // After the first selection every later tab tap records an entry, until onBackPressed
            // sets the flag back to false for its own reselection.
            if (!backStackMovement) {
                backStackMovement = true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters in a few places. hideItem looks up the navigation view itself
        // because setNavigationView has not run yet, and the bottom bar is set up before the first
        // useFragment, which may touch bottomNavigationMenu.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //Hide Item Lazer
        try {
            // ParseConfig.get() fetches the remote configuration and throws ParseException on
            // failure. In that case the entertainment drawer item simply stays visible.
            boolean pandemia = ParseConfig.get().getBoolean("temPandemia");
            if (pandemia) {
                hideItem();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        AnalyticsHelper.getInstance().setup(this);

        checkPlayServices();

        // Counts this creation toward the rating prompt and may show the rating dialog
        // immediately.
        evaluationTrigger();
        // Runs the promotion check off the main thread. It may show the one-time promotion dialog.
        new checkPromotion().execute();
        this.checkTls();

        //Singleton to retrieve context
        instance = this;
        // Hands this activity to GlobalAppContextSingleton, together with the static instance set
        // just above.
        GlobalAppContextSingleton.getInstance().initialize(this);

        //Delay before loading the banner
        final Handler handler = new Handler();
        // The banner lookup runs on the main thread's looper 5000 ms after creation. If its
        // results array is non-empty, it opens WebViewActivity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerSetup();
            }
        }, 5000);

        // The first two package names are each built by concatenating a prefix resource and a
        // suffix resource. The third comes from a single resource.
        mobparkApplicationId = getString(R.string.mobilidade_mobpark_package_prefix) + getString(R.string.mobilidade_mobpark_package_sufix);
        easyPromoApplicationId = getString(R.string.easypromo_package_prefix) + getString(R.string.easypromo_sufix);
        vivaRiomarApplicationId = getString(R.string.vivaRioMarPrefix);

        final Toolbar toolbar;
        {
            toolbar = (Toolbar) findViewById(R.id.scrolling_toolbar);
        }
        {
            setSupportActionBar(toolbar);
        }
        {
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        {
            // Ties the left drawer to the toolbar's navigation icon. syncState below draws that
            // icon to match the drawer's current open or closed state.
            toggle = new ActionBarDrawerToggle(this,
                    drawer,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
        }

        toggle.syncState();

        // Created before handleIntent, so a search intent delivered at launch has a StoresFragment
        // to receive its query.
        mStoresFragment = StoresFragment.newInstance();
        mParkingFragment = ParkingFragment.newInstance();

        handleIntent(getIntent());
        setBottomNavigationView();
        setNavigationView();

        // invalidateOptionsMenu leads to onPrepareOptionsMenu, which reveals the kuporama drawer
        // item after a delay.
        if (Constants.kuporama) {
            invalidateOptionsMenu();
        }


        // On a fresh start, or when the saved tag is "NONE", the home fragment is placed under
        // "HOME" with a back-stack entry. Otherwise the saved tag is reused without an entry: if
        // the fragment manager already restored a fragment with that tag it is just shown, and if
        // not, the new HomeFragment is added under the saved tag.
        if (savedInstanceState == null) {
            useFragment(CollapsingFragment.newInstance(), R.id.content_main, 0, "HOME", true, null);
        } else {
            if (savedInstanceState.getSerializable("fragment").equals("NONE")) {
                useFragment(CollapsingFragment.newInstance(), R.id.content_main, 0, "HOME", true, null);
            } else {
                useFragment(HomeFragment.newInstance(), R.id.content_main, 0, (String) savedInstanceState.getSerializable("fragment"), false, null);
            }
        }

        // Displays any pending push content, either by opening the inbox or by showing a message
        // dialog, with or without an image.
        checkParsePush();
        askForLocationPermissions();
    }

    /**
     * Requests fine location only when it is not yet granted and the system does not ask for a
     * rationale. When a rationale is requested, typically after an earlier denial, nothing is
     * requested and no explanation is shown.
     */
    private void askForLocationPermissions() {
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    /**
     * Returns true when Play services report SUCCESS. Otherwise it returns false, and shows
     * Google's resolution dialog only when the error is one the user can resolve.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Launch counter behind the rating prompt. Each call adds one to "start". Example: on the 7th
     * creation "start" becomes 7, and if the installed version differs from the stored "version"
     * (e.g. "" on first use), the first dialog shows. The counter then resets to 0 and the current
     * version is saved. When the version matches, the second dialog shows only if the user pressed
     * cancel last time. The counter is reset only inside these two branches.
     */
    private void evaluationTrigger() {

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = this.getSharedPreferences(this.getString(R.string.rate_available), 0);
        prefsEditor = preferences.edit();

        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            prefsEditor.putInt("start", preferences.getInt("start", 0) + 1);
            prefsEditor.commit();


        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // Without a readable version the counter restarts at 0, so this creation cannot reach
            // the count of 7.
            version = "";
            prefsEditor.putInt("start", 0);
            prefsEditor.commit();

        }


        /**
         * Dialog para avaliacao da loja no GooglePlay.
         */
        if (preferences.getInt("start", 0) == 7 && !version.equalsIgnoreCase(preferences.getString("version", ""))) {
            // First prompt for this version: transparent window background, and touches outside
            // the dialog do not dismiss it. Counter and version are saved right after show(),
            // whatever button is pressed later.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.layout_evaluate);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final Button evaluateButton = (Button) dialog.findViewById(R.id.buttonAvaliar);
            Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
            evaluateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        // Tries the Play Store app through a market: URI first. If no activity
                        // handles it, falls back to the store's web page for the same package.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }

                    // "cancel" false after rating means the repeat prompt below will not fire for
                    // this version.
                    prefsEditor.putBoolean("cancel", false);
                    prefsEditor.commit();
                    dialog.dismiss();
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // "cancel" true makes the second branch eligible the next time the counter
                    // reaches 7 with the same version.
                    prefsEditor.putBoolean("cancel", true);
                    prefsEditor.commit();
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            prefsEditor.putInt("start", 0);
            prefsEditor.putString("version", version);
            prefsEditor.commit();

        }

        /**
         * Dialog para avaliacao da loja no GooglePlay se o usuario cancelou o dialog anterior.
         */
        else if (preferences.getInt("start", 0) == 7 && preferences.getBoolean("cancel", false)) {
            // Repeat prompt for a user who cancelled before. It uses the same layout and button
            // handling as the first, without the transparent background or the outside-touch
            // setting.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.layout_evaluate);
            final Button evaluateButton = (Button) dialog.findViewById(R.id.buttonAvaliar);
            Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
            evaluateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {
                        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }

                    prefsEditor.putBoolean("cancel", false);
                    prefsEditor.commit();
                    dialog.dismiss();
                }
            });


            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    prefsEditor.putBoolean("cancel", true);
                    prefsEditor.commit();
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Resets the counter and stores the version, so another 7 creations are needed before
            // either branch can match again.
            prefsEditor.putInt("start", 0);
            prefsEditor.putString("version", version);
            prefsEditor.commit();
        }
    }

    /**
     * Runs only below Lollipop. It asks Play services to update the security provider
     * asynchronously. Install failure is ignored, and any exception from starting the install is
     * only logged.
     */
    protected void checkTls() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                        SSLContext sslContext = null;
                        try {
                            // After the provider update, creates a TLSv1.2 SSLContext and an
                            // engine from it. Passing null to init selects the default key
                            // managers, trust managers and random source.
                            sslContext = SSLContext.getInstance("TLSv1.2");
                            sslContext.init(null, null, null);
                            sslContext.createSSLEngine();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "Username" from the private "preferences" file. A background login is attempted when a
     * username is stored and there is either no current Parse user or one without an email. A
     * current user that has an email only produces a log line. No stored username means nothing
     * happens.
     */
    private void checkParseUser() {
        SharedPreferences debugPrefs = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        final String usuario = debugPrefs.getString("Username", null);
        ParseUser.getCurrentUser();
        if (usuario != null) {
            if (ParseUser.getCurrentUser() != null) {
                if (ParseUser.getCurrentUser().getEmail() == null) {
                    // checkEmailColubris performs a blocking Parse count query, so the check and
                    // the login run on a new thread rather than on the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (checkEmailColubris(usuario)) {
                                loginUserColubris(usuario);
                            } else {
                                Log.d(TAG, "Não existe esse usuário no Colubris");
                            }
                        }
                    });
                    thread.start();
                } else {
                    Log.d(TAG, "Já existe usuário logado");
                }
            } else {
                // Same check-then-login path as above, taken when no Parse user is logged in at
                // all.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkEmailColubris(usuario)) {
                            loginUserColubris(usuario);
                        } else {
                            Log.d(TAG, "Não existe esse usuário no Colubris");
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Query to retrieve the banner data and displays the banner's WebView
     */
    private void bannerSetup() {
        // Blocking GET of the banner list route through Communicator. The response must be a JSON
        // object whose "results" string parses as an array. Any network or parse failure is caught
        // and logged, and no banner is shown.
        try {
            String retorno = new Communicator(this).executeHttpGet(Routes.getInstance().getBANNER_LISTAR());

            JSONObject o = new JSONObject(retorno);
            JSONArray results = new JSONArray(o.getString("results"));
            Log.d("BANNER", results.toString());

            // Only a non-empty list opens the banner screen. An empty array leaves the user where
            // they are.
            if (results.length() > 0) {
                Log.d("BANNER", "SHOW IN WEBVIEW");
                startActivity(new Intent(this, WebViewActivity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessor for the latest instance. It returns null before any MainActivity has been
     * created.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Target view for a pushed image. checkParsePush creates it before starting DownloadImage, and
     * show() places it inside the dialog.
     */
    ImageView dialogImage;

    /**
     * Consumes the push data held by AppParseHelper. Inbox pushes with an object id open
     * InboxActivity on that message. Non-inbox pushes show either an image with a message, after
     * an asynchronous download, or a message alone; an empty or null message shows nothing. The
     * data is reset when the dialog's OK is pressed.
     */
    private void checkParsePush() {
        if (AppParseHelper.getInstance().hasData()) {
            if (AppParseHelper.getInstance().isFromInbox()) {
                if (AppParseHelper.getInstance().getInboxObjectId() != null) {
                    Intent intent = new Intent(this, InboxActivity.class);
                    // flagPushOpenInbox and idMessage tell InboxActivity to open the single
                    // message with this object id.
                    intent.putExtra("flagPushOpenInbox", true);
                    intent.putExtra("idMessage", AppParseHelper.getInstance().getInboxObjectId());
                    startActivity(intent);
                    AppParseHelper.getInstance().reset();   // opened once, as the dialog's OK does
                }
            } else {
                if (AppParseHelper.getInstance().hasImage()) {
                    // The view is created before the task starts because onPostExecute writes the
                    // bitmap into it and then calls show().
                    dialogImage = new ImageView(MainActivity.this);
                    new DownloadImage().execute(AppParseHelper.getInstance().getImageURL());
                } else {
                    String message = AppParseHelper.getInstance().getMessage();
                    if (message != null && message.length() > 0) {
                        new AlertDialog.Builder(this)
                                .setMessage(AppParseHelper.getInstance().getMessage())
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        AppParseHelper.getInstance().reset();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }
            }
        }
    }

    /**
     * Builds the push dialog from AppParseHelper's message with dialogImage as its custom view. It
     * is called from DownloadImage after the bitmap is set. Pressing OK resets the push data so it
     * is not shown again.
     */
    public void show() {
        AlertDialog.Builder builderS = new AlertDialog.Builder(MainActivity.this)
                .setMessage(AppParseHelper.getInstance().getMessage())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AppParseHelper.getInstance().reset();
                        dialog.dismiss();
                    }
                });

        builderS.setView(dialogImage);
        builderS.create().show();
    }

    /**
     * Downloads one image URL in the background and decodes it into a Bitmap, then displays the
     * push dialog on the main thread.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {
            Bitmap bit = null;
            try {
                // Only the first argument is used; the task is started with exactly one URL.
                String imageURL = URL[0];
                InputStream inputReader = new URL(imageURL).openStream();

                bit = BitmapFactory.decodeStream(inputReader);
                inputReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the download or decoding failed. onPostExecute still shows the dialog,
            // with an empty image view.
            return bit;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            dialogImage.setImageBitmap(result);
            show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Persists the visible tag under "fragment", or "NONE" when nothing has been placed yet.
     * onCreate reads this value back to decide which fragment to restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFragmentTag != null) {
            outState.putSerializable("fragment", currentFragmentTag);
        } else {
            outState.putSerializable("fragment", "NONE");
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Central navigation step. It shows an existing fragment with the given tag or adds the
     * supplied one, then hides every other known tag and records the tag as current. Back-stack
     * entries are named after the previously current tag, which is what onBackPressed looks up.
     * Example: going from "HOME" to a new "NOTICIAS" adds NOTICIAS with an entry named "HOME".
     * Exceptions are swallowed, so a failed transaction leaves currentFragmentTag unchanged.
     */
    public void useFragment(Fragment fragment, int layout, int place, String tag, boolean backstakable, Bundle arguments) {

        // Closes the soft keyboard first so it does not stay open over the next screen.
        hideSoftwareKeyboard();


        FragmentManager fragmentManager = this.getSupportFragmentManager();
        try {
            // Does nothing if the container is not in the current layout.
            if (findViewById(layout) != null) {
                if (arguments != null) {
                    // Arguments are set on the supplied instance even when an existing fragment
                    // with the tag is shown instead.
                    fragment.setArguments(arguments);
                }

                if (fragmentManager.findFragmentByTag(tag) != null) {

                    // For event details the old detail fragment is removed and the new instance
                    // added, so new arguments take effect. Every other existing tag keeps its
                    // original instance.
                    if (tag.equals("EVENTOS_DETALHE") && backstakable) {
                        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag(tag)).commit();
                        fragmentManager.beginTransaction().add(layout, fragment, tag).addToBackStack(this.currentFragmentTag).commit();
                    } else if (backstakable) {
                        // Showing with an entry lets back return to the previous tag. The branch
                        // below shows without an entry and is used when stepping back or
                        // restoring.
                        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(tag)).addToBackStack(this.currentFragmentTag).commit();
                    } else {
                        fragmentManager.beginTransaction().show(fragmentManager.findFragmentByTag(tag)).commit();
                    }
                } else {
                    // A tag seen for the first time is always added with a back-stack entry, even
                    // when backstakable is false.
                    fragmentManager.beginTransaction().add(layout, fragment, tag).addToBackStack(this.currentFragmentTag).commit();
                }

                // Hides all other tagged fragments so only this one is visible. currentFragmentTag
                // is set only after the transactions are committed.
                hideOther(tag);
                this.currentFragmentTag = tag;

                // For screens outside the bottom bar, the hidden menu_none item is checked, so no
                // visible tab appears selected.
                if (!Arrays.asList("HOME", "GASTRONOMIA", "LOJAS", "PAGAR").contains(tag)
                        ) {
                    bottomNavigationMenu.getMenu().findItem(R.id.menu_none).setChecked(true);
                }

            }
        } catch (Exception e) {
        }

        DebugBackstack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Looks up the menu item's view so accessibility feedback can be given on it.
        final View searchMenuView = findViewById(id);
        // The drawer_right item toggles the right-hand drawer, and the event is consumed either
        // way.
        if (id == R.id.drawer_right) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(searchMenuView);
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes an open left drawer first. Otherwise it goes back one step using the top entry's name
     * as the tag of the fragment to return to, and finishes the activity when the back stack is
     * empty.
     */
    @Override
    public void onBackPressed() {

        // Tabs reachable from the bottom bar. Returning to one of them goes through the bar's own
        // selection, so the tab highlight follows.
        String[] TAGS_BOTTOM_NAVIGATION = {"HOME", "GASTRONOMIA", "LOJAS"};

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                FragmentManager fragmentManager = this.getSupportFragmentManager();

                // The top entry's name is the tag that was current when it was pushed. Example: an
                // entry named "LOJAS" returns to the stores tab.
                FragmentManager.BackStackEntry ft_entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                String tag = ft_entry.getName();
                Fragment fragment = fragmentManager.findFragmentByTag(tag);


                if (fragment != null) {
                    // Pops the entry asynchronously before re-showing the named fragment.
                    fragmentManager.popBackStack();

                    if (!Arrays.asList(TAGS_BOTTOM_NAVIGATION).contains(tag)) {

                        // backstakable false: the fragment already exists under this tag, so
                        // useFragment only shows it and records no new entry.
                        useFragment(fragment, R.id.content_main, 0, tag, false, null);
                        if (!Arrays.asList(TAGS_BOTTOM_NAVIGATION).contains(tag)) {
                            bottomNavigationMenu.getMenu().findItem(R.id.menu_none).setChecked(true);
                        }
                        hideOther(tag);
                    } else {
                        // Cleared so the reselection below, which fires the bottom listener, shows
                        // the existing tab without pushing a fresh entry.
                        backStackMovement = false;
                        if (tag.equals("HOME")) {
                            bottomNavigationMenu.setSelectedItemId(R.id.bottom_navigation_home);
                        } else if (tag.equals("GASTRONOMIA")) {
                            bottomNavigationMenu.setSelectedItemId(R.id.bottom_navigation_gastronomia);
                        } else if (tag.equals("LOJAS")) {
                            bottomNavigationMenu.setSelectedItemId(R.id.bottom_navigation_stores);
                        }
                    }
                } else {
                    // A missing fragment for the entry leaves the back stack untouched, so the
                    // next back press reads the same entry again.
                    Log.e("BackStackError", "Previous Fragment not found!");
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Selects the bottom tab matching whichever of "HOME", "LOJAS" or "GASTRONOMIA" is visible,
     * checked in that order. A visible "COMPRAS" leaves the selection alone, and any other state
     * falls back to home. Selecting a tab runs the bottom listener, which re-shows that tab's
     * fragment.
     */
    public void setHomeItem() {
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);

        if (this.getSupportFragmentManager().findFragmentByTag("HOME") != null && this.getSupportFragmentManager().findFragmentByTag("HOME").isVisible()) {
            bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_home);
        } else if (this.getSupportFragmentManager().findFragmentByTag("LOJAS") != null && this.getSupportFragmentManager().findFragmentByTag("LOJAS").isVisible()) {
            bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_stores);
        } else if (this.getSupportFragmentManager().findFragmentByTag("GASTRONOMIA") != null && this.getSupportFragmentManager().findFragmentByTag("GASTRONOMIA").isVisible()) {
            bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_gastronomia);
        } else if (this.getSupportFragmentManager().findFragmentByTag("COMPRAS") != null && this.getSupportFragmentManager().findFragmentByTag("COMPRAS").isVisible()) {

        } else {
            bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_home);
        }
    }

    /**
     * Walks the tag list held by the MyApp application object. Each existing fragment whose tag
     * differs from current is hidden in its own transaction. Tags without a fragment are skipped.
     */
    public void hideOther(String current) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        MyApp app = (MyApp) getApplication();
        for (String tag : app.TAGS) {
            if (!tag.equals(current) && fragmentManager.findFragmentByTag(tag) != null) {
                fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(tag)).commit();
            }
        }
    }

    /**
     * Counts Parse users whose email equals the argument. The count is a blocking network call, so
     * callers must be off the main thread. A ParseException is logged and reported as false.
     */
    private boolean checkEmailColubris(String mEmail) {
        boolean exists = false;
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("email", mEmail);
        int size = 0;
        try {
            size = query.count();
            if (size > 0) {
                exists = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return exists;
    }

    /**
     * Logs in through the "logIn" cloud function, passing the email as both username and userId,
     * then adopts the returned session token. On success it stores the session id, tags the
     * session with the device and records the user in Constants.
     */
    private void loginUserColubris(String email) {
        final ParseUser usuarioColubris = new ParseUser();
        usuarioColubris.setUsername(email);
        usuarioColubris.setEmail(email);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", email);
        params.put("userId", email);
        // The editor is obtained before the asynchronous call and committed inside the innermost
        // callback, once the session is known.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ParseCloud.callFunctionInBackground("logIn", params, new FunctionCallback<String>() {
            @Override
            public void done(String sessionToken, ParseException e) {
                // A null token is treated as failure: the exception's message is shown as a toast
                // and userColubris is set to false.
                if (sessionToken != null) {

                    // becomeInBackground validates the token and makes that user the current Parse
                    // user. A null user only prints the error.
                    ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                        @Override
                        public void done(final ParseUser user, ParseException e) {
                            if (user != null) {

                                Log.d("ParseUser", user.toString());
                                ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {

                                    @Override
                                    public void done(ParseSession object, ParseException e) {
                                        Log.d("ObjectSession", String.valueOf(object));
                                        if (object != null) {

                                            if (object.getObjectId() != null) {
                                                // The session's object id, not its token string, is
                                                // saved under the key "sessionToken" in the default
                                                // preferences.
                                                String sessionToken = object.getObjectId();
                                                editor.putString("sessionToken", sessionToken);
                                            }
                                            // Appends a device label to the session's "device"
                                            // array. Example: model "X1", product "x1p" and
                                            // release "10" give "X1 (x1p)10".
                                            object.add("device", Build.MODEL + " (" + Build.PRODUCT + ")" + Build.VERSION.RELEASE);
                                            object.saveInBackground();

                                            // Publishes the now-current user through Constants and
                                            // marks the login as successful.
                                            Constants.usuario = ParseUser.getCurrentUser();
                                            Constants.usuario.saveInBackground();
                                            Constants.userColubris = true;

                                            editor.commit();
                                            Constants.usuario.saveInBackground();


                                        }
                                    }
                                });
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Toast.makeText(MainActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    Log.d("ParseUser", "Ocorreu um erro.");
                    Constants.userColubris = false;
                }

            }
        });
    }

    /**
     * Stores the collapse flag, then invalidates the options menu so it is rebuilt.
     */
    public void collapsingMenu(boolean collapse) {
        collapsingMenu = collapse;

        invalidateOptionsMenu();
    }

    /**
     * Hides the soft keyboard only when some view has focus. It uses the root view's window token.
     */
    public void hideSoftwareKeyboard() {

        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

    /**
     * Wires the bottom bar to its listener, hides the placeholder item menu_none that useFragment
     * checks to clear the visible selection, and applies the regular font.
     */
    private void setBottomNavigationView() {
        this.bottomNavigationMenu = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);

        // Helper call that turns off the bar's shifting item animation.
        BottomNavigationViewHelper.removeShiftMode(bottomNavigationMenu);

        if (this.bottomNavigationMenu != null) {
            this.bottomNavigationMenu.getMenu();
        }

        this.bottomNavigationMenu.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        Menu menu = bottomNavigationMenu.getMenu();
        int size = menu.size();
        View view = this.bottomNavigationMenu.findViewById(R.id.menu_none);
        view.setVisibility(View.GONE);


        bottomNavigationMenu.invalidate();

        // Stops at size - 1, so the last menu item keeps its default font.
        for (int i = 0; i < size - 1; i++) {
            MenuItem item = menu.getItem(i);
            final MyApp app = (MyApp) getApplication();
            applyFontToMenuItem(item, app.klavika_regulartf);
        }
    }

    /**
     * Handles only request code 100. An empty result array, which signals a cancelled request,
     * shows a toast and finishes the activity. Other codes fall through without action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    } else if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    }
                } else {
                    Toast.makeText(this, "Permission is denied.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Sets up the left drawer. This activity handles its clicks, the header title and the version
     * line get custom fonts, the version text is filled in, every item is drawn bold, the events
     * item is hidden when has_eventos is false, and all item text is tinted with the home theme
     * colour.
     */
    private void setNavigationView() {
        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        TextView navigationOptionsText = navigationView.getHeaderView(0).findViewById(R.id.navigation_options_text);
        MyApp app = (MyApp) getApplication();
        navigationOptionsText.setTypeface(app.klavika_regulartf);

        this.navigationVersionText = findViewById(R.id.app_version);
        navigationVersionText.setTypeface(app.klavika_regular);

        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName of this app's own package. Example: "1.4" produces the version_text string,
        // a space, then "1.4".
        String appVersion = info.versionName;
        navigationVersionText.setText(context.getString(R.string.version_text) + " " + appVersion);

        Menu m = navigationView.getMenu();
        int size = m.size();
        for (int i = 0; i < size; i++) {
            MenuItem mi = m.getItem(i);
            // Font spans are applied to each item's title, because menu items take no Typeface
            // directly.
            applyFontToMenuItem(mi, app.klavika_bold_bold);
        }

        if(!getResources().getBoolean(R.bool.has_eventos)){
            m.findItem(R.id.eventos_lateral).setVisible(false);
        }

        navigationView.setItemTextColor(ColorStateList.valueOf(getResources().getColor(R.color.shopping_theme_home_color)));

    }

    /**
     * Hides only the entertainment drawer item. It finds the navigation view itself because
     * onCreate calls it before setNavigationView.
     */
    private void hideItem() {
        this.navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        menu.findItem(R.id.entretenimento_lateral).setVisible(false);


    }



    /**
     * Reveals the kuporama drawer item 2000 ms after each menu preparation when Constants.kuporama
     * is set. Returning true keeps the options menu displayable.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Menu menuNav = navigationView.getMenu();
                if(Constants.kuporama){
                    MenuItem kuporama = menuNav.findItem(R.id.kuporama);
                    kuporama.setVisible(true);
                }
            }
        }, 2000);

        return true;
    }


    /**
     * Decides whether the stored parking access token is still usable. Both dates are reduced to
     * whole days in yyyy-MM-dd. Example: a stored "currentDate" five days before today gives diff
     * 5, so the method returns true if "accessToken" is true; six days gives 6 and returns false.
     */
    private boolean checkRenewToken() {
        SharedPreferences debugPrefs = this.getSharedPreferences("preferences", 0);
        String dataAtual = debugPrefs.getString("currentDate", null);

        // This is a boolean flag saying a token exists, not the token itself.
        boolean tokenPresente = debugPrefs.getBoolean("accessToken", false);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar data = Calendar.getInstance();
        String dataAtualFormatada = sdf.format(data.getTime());

        long diff = 0;
        try {
            Date dataAtual2 = sdf.parse(dataAtualFormatada);
            Date ultimaData = sdf.parse(dataAtual);

            // Math.abs makes a stored date in the future count the same as one in the past.
            diff = Math.abs(dataAtual2.getTime() - ultimaData.getTime());
            // 24 * 60 * 60 * 1000 = 86,400,000 ms per day, and integer division truncates partial
            // days.
            diff = diff / (24 * 60 * 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
            // A stored date that is absent or cannot be parsed makes parsing throw, and the method
            // returns false.
            return false;
        }

        if (tokenPresente && dataAtual != null && diff < 6) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offers either to open the installed parking app through its launch intent, or to open its
     * Play Store page with hl=pt_BR. Which dialog appears depends on isInstalled, which the caller
     * supplies.
     */
    public void parkingDialog(boolean isInstalled) {
        AlertDialog.Builder builder;

        // From Lollipop on, the dialog uses the platform Material alert theme. Earlier versions
        // use the activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        if (isInstalled) {
            builder.setTitle(R.string.pagar_estacionamento_dialog_title)
                    .setMessage(R.string.pagar_estacionamento_dialog_open_app)
                    .setPositiveButton(R.string.pagar_estacionamento_dialog_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = getPackageManager().getLaunchIntentForPackage(mobparkApplicationId);
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(R.string.pagar_estacionamento_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {

            builder.setTitle(R.string.pagar_estacionamento_dialog_title)
                    .setMessage(R.string.pagar_estacionamento_dialog_no_app)
                    .setPositiveButton(R.string.open_playstore, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mobparkApplicationId + "&hl=pt_BR"));
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(R.string.pagar_estacionamento_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }



    /**
     * Builds a spinner that neither the back key nor an outside touch can cancel, and stores it in
     * progress for the caller to dismiss. It is shown only while the activity is not finishing.
     */
    private void setProgressBar() {
        progress = new ProgressDialog(this);
        progress.setMessage("Carregando...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        if (!(isFinishing())) {
            progress.show();
        }
    }

    /**
     * Launches the app named by vivaRiomarApplicationId directly when Tools reports it installed.
     * Otherwise a dialog offers its Play Store page. The builder is prepared first but used only
     * in the not-installed case.
     */
    public void vivaDialog() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        if (Tools.isPackageInstalled(vivaRiomarApplicationId, getApplicationContext())) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(vivaRiomarApplicationId);
            startActivity(intent);
        } else {
            builder.setTitle(getString(R.string.app_name) + " Viva")
                    .setMessage(R.string.viva_fail)
                    .setPositiveButton(R.string.open_playstore, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + vivaRiomarApplicationId + "&hl=pt_BR"));
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(R.string.pagar_estacionamento_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Reads "linkOnline" from the Parse remote config and opens it in a Chrome Custom Tab. A
     * config fetch failure is only logged, and no page opens.
     */
    public void comprasOnline() {
        try {
            String onlineUrl = ParseConfig.get().getString("linkOnline");

            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(this, Uri.parse(onlineUrl));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same installed-or-store flow as vivaDialog, applied to easyPromoApplicationId with the
     * EasyPromo title and message.
     */
    public void promoDialog() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        if (Tools.isPackageInstalled(easyPromoApplicationId, getApplicationContext())) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(easyPromoApplicationId);
            startActivity(intent);
        } else {
            builder.setTitle(getString(R.string.app_name) + " EasyPromo")
                    .setMessage(R.string.easypromo_fail)
                    .setPositiveButton(R.string.open_playstore, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + easyPromoApplicationId + "&hl=pt_BR"));
                            startActivity(i);
                        }
                    })
                    .setNegativeButton(R.string.pagar_estacionamento_dialog_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * Dispatches drawer items. Screens inside the activity go through useFragment with a
     * back-stack entry under a fixed tag, while the others start activities or dialogs.
     * Accessibility feedback is given on the item's view first. The left drawer closes after any
     * item, including unhandled ones, which show a toast.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The view may be null if the item has no view in this hierarchy; it is used only for
        // accessibility feedback.
        final View menuView = findViewById(id);

        switch (id) {

            case R.id.novidades_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                useFragment(NewsFragment.newInstance(), R.id.content_main, 0, "NOTICIAS", true, null);
                break;
            case R.id.eventos_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                useFragment(EventosFragment.newInstance(), R.id.content_main, 0, "EVENTOS", true, null);
                break;

            case R.id.localizar_loja_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                // Each tap passes a fresh StoresFragment, but useFragment shows an existing
                // "LOJAS" fragment instead when one is present.
                useFragment(StoresFragment.newInstance(), R.id.content_main, 0, "LOJAS", true, null);

                break;
            case R.id.servicos_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                useFragment(ServiceFragment.newInstance(), R.id.content_main, 0, "SERVICOS", true, null);

                break;

            case R.id.sobre_o_shopping_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                final Intent aboutActivity = new Intent(this, AboutActivity.class);
                startActivity(aboutActivity);

                break;

            case R.id.viva_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                vivaDialog();
                break;
            case R.id.localizar_vaga_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                // Reuses the single mParkingFragment created in onCreate instead of a new
                // instance.
                useFragment(mParkingFragment, R.id.content_main, 0, "ESTACIONAMENTO", true, null);

                break;
            case R.id.kuporama:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                Intent kuporamaIndex = new Intent(this, KuporamaCouponListsActivity.class);
                startActivity(kuporamaIndex);
                break;
            case R.id.caixa_de_mensagens:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                Intent inboxIntent = new Intent(this, InboxActivity.class);
                startActivity(inboxIntent);
                break;

            case R.id.endereco_e_horario_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                final Intent addrIntent = new Intent(this, InformationActivity.class);
                startActivity(addrIntent);
                break;

            case R.id.mapa_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                final Intent mapIntent = new Intent(this, MapActivity.class);
                startActivity(mapIntent);
                break;

            case R.id.entretenimento_lateral:
                ConfigAccessibilityManager.getInstance(MainActivity.this).feedbackClickContext(menuView);

                useFragment(EntertainmentFragment.newInstance(), R.id.content_main, 0, "LAZER", true, null);
                break;

            default:
                Toast.makeText(MainActivity.this, "Nao implementado", Toast.LENGTH_SHORT).show();
                break;
        }
        Log.d(TAG, "BuildConfig.FLAVOR: " + BuildConfig.FLAVOR);

        // Closes the left drawer once the item has been handled.
        drawer.closeDrawer(Gravity.LEFT);
        return true;

    }

    /**
     * Exposes the parking fragment instance created in onCreate.
     */
    public Fragment getParkingFragment() {
        return mParkingFragment;
    }

    /**
     * Inflates nothing into the toolbar menu. Returning true still lets the menu be displayed and
     * prepared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Handles the launching intent in two independent ways. A clickNotification extra is logged as
     * a push screen view, and a search action forwards its query to mStoresFragment.
     */
    private void handleIntent(Intent intent) {
        String screenName = intent.getStringExtra("clickNotification");
        if (screenName != null) {
            // The tracker must be fetched before sendScreenName, which uses it.
            mTracker = ((MyApp) getApplication()).getDefaultTracker();
            Log.d(TAG, "Push Clicked");
            sendScreenName(screenName);
        }


        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (mStoresFragment != null)
                mStoresFragment.searchContent(query);
        }
    }

    /**
     * Forwards parking details (time, spot, plate) to the parking fragment. It does nothing when
     * that fragment is null.
     */
    public void salvarEstacionamento(String hora, String vagas, String placa) {
        if (mParkingFragment != null) {
            mParkingFragment.salvarEstacionamento(hora, vagas, placa);
        }
    }

    /**
     * Static access to the drawer found in onCreate.
     */
    public static DrawerLayout getDrawer() {
        return drawer;
    }

    /**
     * Fetches promotion status from the getHasFood route, keeps a cached copy of the raw response,
     * stores the latest flag under TAG_PROMOTION, and opens the EasyPromo dialog once per install
     * when a promotion is active and a network is up.
     */
    private class checkPromotion extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            // Request and parsing both run in doInBackground. makeServiceCall may return null,
            // which is handled further down.
            String url = Routes.getInstance().getHasFood();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

            PREFS = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // The raw response is cached only while "jsonStatus" is false. The flag turns true
            // only when a network is active, so offline runs keep overwriting the cache on each
            // call.
            if (!PREFS.getBoolean("jsonStatus", false)) {
                SharedPreferences.Editor edit = PREFS.edit();
                edit.putString("json", jsonStr);

                if (activeNetworkInfo != null) {
                    edit.putBoolean("jsonStatus", true);
                }
                edit.commit();
                Log.i("result if: ", "> " + jsonStr);
            } else {
                // With the cache already marked, the stored JSON is parsed into a local object,
                // and a parse failure is ignored.
                final String stringPrefs = PREFS.getString("json", "");
                JSONObject jObj = null;
                Log.i("result else: ", ("> " + jObj));

                try {
                    jObj = new JSONObject(stringPrefs);
                } catch (JSONException e) {
                }

            }

            // A null response skips status handling entirely and leaves the stored flag and the
            // static fields unchanged.
            if (jsonStr != null) {
                try {
                    // Debug
                    Log.d(TAG, jsonStr);
                    final JSONObject obj = new JSONObject(jsonStr);

                    // Keys are read in order: status, then image, then message. A missing key
                    // throws JSONException at that point, so any field read before it keeps its
                    // new value.
                    final boolean promotionShow = obj.getBoolean(TAG_STATUS); //Status da Promocao
                    IMAGE_URL = obj.getString(TAG_IMAGE); // Link da imagem da promocao.
                    MESSAGE = obj.getString(TAG_MENSAGEM); //Mensagem da promocao.

                    PREFS = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor edit = PREFS.edit();

                    // The status is stored in both branches. Only the true branch can open the
                    // dialog.
                    if (obj.getBoolean(TAG_STATUS)) {
                        edit.putBoolean(TAG_PROMOTION, obj.getBoolean(TAG_STATUS));
                        edit.commit();
                        // Opens the dialog only if it was never shown and a network is active.
                        // FIRST_TIME is set before showing, so later runs, including those started
                        // by openPromotion, skip it.
                        if (PREFS.getBoolean(FIRST_TIME, false) == false && activeNetworkInfo != null) {
                            SharedPreferences.Editor editor = PREFS.edit();
                            editor.putBoolean(FIRST_TIME, true);
                            editor.commit();
                            final EasyPromoDialog dialog = new EasyPromoDialog();
                            FragmentManager manager = getSupportFragmentManager();
                            dialog.show(manager, null);
                        }
                        Log.i("Promoção Status", obj.get(TAG_STATUS).toString());
                    } else {
                        edit.putBoolean(TAG_PROMOTION, obj.getBoolean(TAG_STATUS));
                        edit.commit();
                        Log.i("Promoção Status", obj.get(TAG_STATUS).toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Wraps the item's whole title in a CustomTypeFaceSpan with the given font. Example: a title
     * of 6 characters gets a span covering 0 to 6, and SPAN_INCLUSIVE_INCLUSIVE also covers text
     * inserted at either end.
     */
    private void applyFontToMenuItem(MenuItem mi, Typeface font) {
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypeFaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Reruns the promotion check. It refreshes the stored flag and static fields, but it cannot
     * reopen the dialog once FIRST_TIME is set.
     */
    public void openPromotion(){
        new checkPromotion().execute();
    }

    /**
     * Checks only the bottom-bar item whose id matches actionId and unchecks every other one.
     */
    private void updateNavigationBarState(int actionId){
        Menu menu = bottomNavigationMenu.getMenu();

        for (int i = 0, size = menu.size(); i < size; i++) {
            MenuItem item = menu.getItem(i);
            item.setChecked(item.getItemId() == actionId);
        }
    }

    /**
     * Collects the back-stack entry names, oldest first, into a comma-separated string. Example:
     * entries "HOME" then "LOJAS" give "HOME, LOJAS".
     */
    public void DebugBackstack() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        List<Integer> backstackIds = new ArrayList<>();
        List<String> backstackNames = new ArrayList<>();

        String active = "";

        for (int i = 0; i < backStackEntryCount; i++) {
            active += ((i == 0) ? "" : ", ") + fragmentManager.getBackStackEntryAt(i).getName();
        }
    }

    /**
     * Reports a push-opened screen as "Push: " plus its name, e.g. "Push: LOJAS". It goes to
     * AnalyticsHelper and also to the Analytics tracker, which handleIntent must have set first.
     */
    private void sendScreenName(final String screenName) {
        String str = "Push: " + screenName;
        AnalyticsHelper.getInstance().logScreen(str, TAG);

        mTracker.setScreenName(str);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
