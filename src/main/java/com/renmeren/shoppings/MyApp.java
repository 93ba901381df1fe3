/*
 * Sets up the app process at launch and keeps shared state in static fields for the rest of the
 * app: preferences, data fetchers, parser helper, analytics and loaded fonts. onCreate runs these
 * steps in a fixed order. Multidex and analytics come first, then fetchers, routes and fonts, then
 * preferences and the Parse SDK. After that it saves the push installation and restores or creates
 * a Parse user. Parse must be initialized before any ParseInstallation or ParseUser call, and the
 * typefaces must be loaded before setDefaultFont swaps them into the system Typeface defaults.
 * Small helpers map positions to entrance codes, build the analytics tracker lazily, and report
 * network state.
 */
package com.renmeren.shoppings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renmeren.shoppings.api.CinemaJsonFetcher;
import com.renmeren.shoppings.api.EstacionamentoJsonFetcher;
import com.renmeren.shoppings.api.LojaSeguimentoJsonFetcher;
import com.renmeren.shoppings.api.LojasJsonFetcher;
import com.renmeren.shoppings.api.TeatroJsonFetcher;
import com.renmeren.shoppings.parser.AppParseHelper;
import com.renmeren.shoppings.parser.ParserHelper;
import com.orm.SugarApp;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.fcm.ParseFCM;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MyApp extends SugarApp {

    private static final String TAG = MyApp.class.getSimpleName();

    /**
     * Bound to the "myapp" private preferences file in onCreate, so it and the shared editor are
     * null until onCreate has run; writers through the editor must commit or apply themselves.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static ParserHelper ph;

    /**
     * Set once in onCreate; getDefaultTracker depends on it to build the tracker, which sTracker
     * caches after the first call.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    public static CinemaJsonFetcher cinemaJsonFetcher;
    public static EstacionamentoJsonFetcher estacionamentoJsonFetcher;
    public static TeatroJsonFetcher teatroJsonFetcher;
    public static LojasJsonFetcher lojasJsonFetcher;
    public static LojaSeguimentoJsonFetcher lojaSeguimentoJsonFetcher;

    /**
     * Every typeface below is filled from the fonts asset folder in onCreate and stays null before
     * then.
     */
    public static Typeface klavika_bold;
    public static Typeface klavika_bold_italic;
    public static Typeface klavika_light;
    public static Typeface klavika_light_italic;
    public static Typeface klavika_medium;
    public static Typeface klavika_medium_italic;
    public static Typeface klavika_regular;
    public static Typeface klavika_regular_italic;
    public static Typeface klavika_regulartf;

    public static Typeface klavika_bold_bold;

    /**
     * Overwritten on every getDeviceLocale call rather than read as a cache.
     */
    private static Locale locationInfo;

    /**
     * Ten names, held per instance rather than as a static constant.
     */
    public final String TAGS[] ={"HOME","GASTRONOMIA","LOJAS",
            "ESTACIONAMENTO","MAPA","LAZER","EVENTOS","EVENTOS_DETALHE",
            "NOTICIAS","SERVICOS"};

    /**
     * MultiDex.install runs right after the base context is attached, before onCreate, so classes
     * in secondary dex files can load when startup code needs them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Lets SugarApp run its own startup before anything here touches shared state.
        super.onCreate();
        sAnalytics = GoogleAnalytics.getInstance(this);
        // Enables automatic FCM initialization so a registration token can be generated, which the
        // installation callback below may request.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        cinemaJsonFetcher = new CinemaJsonFetcher(this);
        teatroJsonFetcher = new TeatroJsonFetcher(this);

        // AppParseHelper keeps its data in a separate private preferences file named "push".
        AppParseHelper.getInstance().initialize(getSharedPreferences("push", Context.MODE_PRIVATE));

        lojasJsonFetcher = new LojasJsonFetcher(this, 0);

        Routes.getInstance().initializeRoutes(
                getApplicationContext().getString(R.string.routes_name),
                getApplicationContext().getString(R.string.website_shopping_URL)
        );
        // Kept local; it is only used to derive klavika_bold with the BOLD style further down.
        Typeface klavika_bold_clean = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaBold.otf");

        klavika_bold_italic   = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaBoldItalic.otf");

        klavika_light = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaLight.otf");
        klavika_light_italic = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaLightItalic.otf");
        klavika_medium = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaMedium.otf");
        klavika_medium_italic = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaMediumItalic.otf");
        klavika_regular = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaRegular.otf");
        klavika_regular_italic = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaRegularItalic.otf");
        // klavika_bold is not loaded from a file of its own; it is the bold asset with
        // Typeface.BOLD style applied on top.
        klavika_bold = Typeface.create(klavika_bold_clean, Typeface.BOLD);
        klavika_bold_bold = Typeface.createFromAsset(getAssets(),"fonts/KlavikaBoldBold.otf");
        klavika_regulartf = Typeface.createFromAsset(
                getAssets(),"fonts/KlavikaRegular-TF.otf");

        preferences = getSharedPreferences("myapp", Context.MODE_PRIVATE);

        editor = preferences.edit();

        // The local datastore has to be enabled before Parse.initialize below, otherwise the SDK
        // starts without it.
        Parse.enableLocalDatastore(this);

        ph = new ParserHelper();
        String applicationId = this.getApplicationContext().getString(R.string.parseApplicationId);
        String clientKey = this.getApplicationContext().getString(R.string.parseClientKey);
        // The server URL is the server resource, then the directory resource, then a trailing "/".
        String serverUrl = this.getString(R.string.colubris_server_url)
                + this.getString(R.string.colubris_directory) + "/";

        //Colorando LOG ativo do Parser

        Parse.setLogLevel(Log.DEBUG);

        Parse.enableLocalDatastore(this);

        Parse.initialize(
                new Parse.Configuration.Builder(this).
                        applicationId(applicationId).clientKey(clientKey).server(serverUrl)
                        .build()
        );

        // Each launch adds one to the installation's "uses" counter and marks it for FCM push
        // before saving.
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.increment("uses");
        installation.setPushType("FCM");

        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The token check only runs after a successful save; when the save fails, nothing
                // is registered on this launch.
                if (e == null) {
                    String id = installation.getString("deviceToken");
                    // Asks FCM for a token only when the installation has none stored yet, so a
                    // token is not fetched again once one is saved.
                    if(id == null) {

                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // When FCM fails, the method logs and returns without registering,
                                // so deviceToken stays null and the fetch is tried again on the
                                // next launch.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();

                                // Log and register
                                Log.d(TAG, token);
                                // Passes the fresh token to ParseFCM so this installation can
                                // receive push.
                                ParseFCM.register(token);
                            }
                        });
                    }
                }
            }
        });

        // There are three paths. A user with a recent enough stored login is logged in again
        // through the cloud function, an existing current user gets its run counter bumped, and
        // any other case becomes an anonymous user.
        if(ParseUser.getCurrentUser() == null){
            if(checkRenewToken()){

                // The email is read from the "preferences" file, not "myapp". If it is missing,
                // neither branch creates a user, so the current Parse user stays null for this
                // launch.
                String email = this.getSharedPreferences("preferences",Context.MODE_PRIVATE).getString("Username",null);

                if(email != null)
                    loginUserColubris(email);
            } else {
                // enableAutomaticUser makes getCurrentUser return a local anonymous user, so the
                // increment on the next line does not operate on null.
                ParseUser.enableAutomaticUser();
                ParseUser.getCurrentUser().increment("RunCount");
                ParseUser.getCurrentUser().saveInBackground();
                // The outcome of the anonymous login is only logged; failure leaves the app
                // running with the automatic user.
                ParseAnonymousUtils.logIn(new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (e != null) {
                            Log.d("MYAPP", "Anonymous login failed.");
                        } else {
                            Log.d("MYAPP", "Anonymous user logged in.");
                        }
                    }
                });
            }
        } else {
            ParseUser.getCurrentUser().increment("RunCount");
            ParseUser.getCurrentUser().saveInBackground();
        }

        // Runs last because it reads the static typefaces assigned above.
        setDefaultFont();
    }

    /**
     * Uses reflection to reach the installation's current-installation controller, then calls
     * clearFromDisk and clearFromMemory on it, in that order. Any reflection failure is printed
     * and swallowed, so a step that fails stops the rest without telling the caller.
     */
    public void clearParse(){
        try {
            ParseInstallation mParseInstallation = ParseInstallation.getCurrentInstallation();
            Class mParseInstallationClass = mParseInstallation.getClass();

            Method mCurrentInstallController = null;

            Method[] methods = mParseInstallationClass.getDeclaredMethods();

            mCurrentInstallController = mParseInstallationClass.getDeclaredMethod("getCurrentInstallationController");

            mCurrentInstallController.setAccessible(true);

            Object mCurrentInstallationControllerObj = mCurrentInstallController.invoke(mParseInstallation);

            Method mClearFromDiskMethod = mCurrentInstallationControllerObj.getClass().getDeclaredMethod("clearFromDisk");
            mClearFromDiskMethod.setAccessible(true);
            String objf1 = (String) mClearFromDiskMethod.invoke(mCurrentInstallationControllerObj);

            Method mClearFromMemoryMethod = mCurrentInstallationControllerObj.getClass().getDeclaredMethod("clearFromMemory");
            mClearFromMemoryMethod.setAccessible(true);
            String objf2 = (String) mClearFromMemoryMethod.invoke(mCurrentInstallationControllerObj);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites Typeface.DEFAULT, DEFAULT_BOLD and the sDefaults array by reflection, so views
     * without an explicit typeface pick these fonts. The array is indexed by style constant:
     * NORMAL 0 gives regular-TF, BOLD 1 gives the bold-bold asset, ITALIC 2 gives medium italic,
     * and BOLD_ITALIC 3 gives bold italic. Every error is only logged under "Font". A failure
     * partway through leaves the fields already set in place.
     */
    private void setDefaultFont() {
        try {
            final Typeface klavika_regular_aux = klavika_bold_bold;
            final Typeface klavika_parc_time_tf_regular_aux = klavika_medium_italic;
            final Typeface klavika_bold_italic_aux = klavika_bold_italic;
            final Typeface klavika_regular_tf_aux = klavika_regulartf;
            final Typeface[] typeface = {
                    klavika_regular_tf_aux,
                    klavika_regular_aux,
                    klavika_parc_time_tf_regular_aux,
                    klavika_bold_italic_aux
            };
            Field defaultField = Typeface.class.getDeclaredField("DEFAULT");
            defaultField.setAccessible(true);
            defaultField.set(null, klavika_regular_tf_aux);

            Field defaultBoldField = Typeface.class.getDeclaredField("DEFAULT_BOLD");
            defaultBoldField.setAccessible(true);
            defaultBoldField.set(null, klavika_regular_aux);

            Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
            sDefaults.setAccessible(true);
            sDefaults.set(null, typeface);
        } catch (NoSuchFieldException e) {
            Log.e("Font",e.toString());
        } catch (IllegalAccessException e) {
            Log.e("Font",e.toString());
        } catch (Throwable e) {
            Log.e("Font",e.toString());
        }
    }

    /**
     * Positions 2 and 3 give "L1EM01", positions 4 through 8 give "l228", and every other value,
     * including 0, 1 and negatives, gives an empty string.
     */
    public String entradaMall(int position){
        switch (position){
            case 2:
            case 3:
                return "L1EM01";
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return "l228";
            default:
                return "";
        }
    }

    /**
     * Returns the same code for every position; the argument is ignored.
     */
    public String entradaMallE1(int position){
        switch (position){
            default:
                return "ENTRADA01";
        }
    }

    /**
     * Like entradaMallE1, this returns one fixed code whatever position is passed.
     */
    public String entradaMallE2(int position){
        switch (position){
            default:
                return "ENTRADA";
        }
    }

    /**
     * Returns true only when the stored "accessToken" flag is set and the stored "currentDate" is
     * fewer than six whole days from today. Today is formatted as yyyy-MM-dd and parsed back so
     * the time of day drops out. The absolute value means a future date also counts. For example,
     * a date five days ago gives dias 5 and true, while six days ago gives 6 and false.
     */
    private boolean checkRenewToken(){
        String auxDate;
        boolean logado;


        SharedPreferences preferences = this.getSharedPreferences("preferences", 0);

        auxDate = preferences.getString("currentDate",null);
        logado = preferences.getBoolean("accessToken",false);

        long dias = 0;

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date today = Calendar.getInstance().getTime();
        String resultdate = fmt.format(today);
        try {
            Date myDate = fmt.parse(resultdate);
            // A missing date makes this parse throw, and so does an unreadable string; the catch
            // below turns either into false before the final check runs.
            Date newDate = fmt.parse(auxDate);

            dias =((Math.abs(myDate.getTime() - newDate.getTime()))/(1000*60*60*24));
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return logado && auxDate != null && dias < 6;
    }

    /**
     * Exchanges the stored email for a session through the "logIn" cloud function, sending it as
     * both username and userId. It then adopts the returned session token as the current user and
     * records details on the current session. Any failure along the chain sets
     * Constants.userColubris to false.
     */
    private void loginUserColubris(String username){

        ParseUser user = new ParseUser();

        user.setUsername(username);
        user.setEmail(username);

        HashMap<String,Object> params = new HashMap<>();
        params.put ("username", username);
        params.put("userId", username);

        // This writes to the default shared preferences, a different file from both "myapp" and
        // "preferences".
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        ParseCloud.callFunctionInBackground("logIn", params, new FunctionCallback<String>() {
            @Override
            public void done(String sessionToken, ParseException e) {
                if (sessionToken != null) {
                    // Login the user with the sessionToken
                    ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            if (user != null) {
                                Log.d("ParseUser",user.toString());
                                // Only after becomeInBackground succeeds is the current session
                                // fetched; its objectId is what gets saved under "sessionToken".
                                ParseSession.getCurrentSessionInBackground(new GetCallback<ParseSession>() {
                                    @Override
                                    public void done(ParseSession object, ParseException e) {
                                        if (object != null) {
                                            Log.d("ObjectSession",object.toString());
                                            String sessionAux = null;
                                            if(object.getObjectId() != null){
                                                sessionAux = object.getObjectId();
                                                editor.putString("sessionToken",sessionAux);
                                            }
                                            // Builds model, product in parentheses, then release
                                            // with no space before it; model "M", product "p" and
                                            // release "12" give "M (p)12".
                                            String aux = Build.MODEL + " (" + Build.PRODUCT + ")" + Build.VERSION.RELEASE;

                                            // add appends to the session's "device" array, so
                                            // every login adds another entry, including
                                            // duplicates.
                                            object.add("device",aux);
                                            object.saveInBackground();

                                            Constants.usuario = ParseUser.getCurrentUser();
                                            Constants.userColubris = true;
                                            // commit writes synchronously. It runs only when a
                                            // session came back, and it adds nothing new when the
                                            // objectId was null.
                                            editor.commit();
                                            Constants.usuario.saveInBackground();
                                        }
                                    }
                                });

                            } else {
                                Constants.userColubris = false;
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    Constants.userColubris = false;
                    Log.d("ParseUser" , "Ocorreu um erro.");
                }
            }
        });

    }

    /**
     * Synchronized so that callers racing on first use share one tracker; it requires onCreate to
     * have set sAnalytics.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    /**
     * Returns the static helper created in onCreate, or null if called before it.
     */
    public ParserHelper getPH(){
        return ph;
    }

    public static Locale getDeviceLocale() {
        locationInfo = Locale.getDefault();
        return locationInfo;
    }

    /**
     * Counts a network that is still connecting as online, and returns false when there is no
     * active network.
     */
    public boolean isOnline (){
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

}
