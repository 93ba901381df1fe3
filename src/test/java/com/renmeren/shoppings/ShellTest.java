/*
 * Checks MainActivity's shell under Robolectric: what the app does at start (fonts, the Parse
 * installation, an anonymous user, logging a stored user back in), navigation from the drawer and
 * the bottom bar, the section kept across recreation, the banner web view, the promotion dialog
 * and the rating dialog. The tests share static state in MyApp and Constants, so some of them
 * reset fields such as Constants.usuario, Constants.userColubris or Constants.kuporama before
 * acting. Asynchronous work is awaited with AppRun.waitFor or by idling the main looper. Every
 * navigation check goes through tapItem, which taps and then idles, and is wrapped by assertShown
 * for fragments or assertOpens for activities.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.renmeren.shoppings.fragment.CollapsingFragment;
import com.renmeren.shoppings.fragment.EntertainmentFragment;
import com.renmeren.shoppings.fragment.EventosFragment;
import com.renmeren.shoppings.fragment.FoodFragment;
import com.renmeren.shoppings.fragment.NewsFragment;
import com.renmeren.shoppings.fragment.ParkingFragment;
import com.renmeren.shoppings.fragment.ServiceFragment;
import com.renmeren.shoppings.fragment.StoresFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's shell: start, navigation, banner, promotion and rating. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void startLoadsFontsAndSavesTheInstallationAndAnAnonymousUser() throws Exception {
        assertNotNull(MyApp.klavika_regulartf);
        assertNotNull(MyApp.klavika_bold_bold);
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The installation is saved in the background and gets an objectId only once saved, so the
        // test polls for it.
        AppRun.waitFor("the installation saved", () -> installation.getObjectId() != null);
        // Fetching by id reads the server's copy, not the cached user: a first start counts
        // RunCount as 1, and the null email shows the user is anonymous.
        ParseUser saved = ParseUser.getQuery().get(HomeScreen.startUser().getObjectId());
        assertEquals(1, saved.getInt("RunCount"));
        assertNull(saved.getEmail());
    }

    @Test
    public void startLogsTheStoredUserInAgainThroughCloudLogIn() throws Exception {
        HomeScreen.startUser();
        ParseUser.logOut();
        // nanoTime makes the username unique, so signUp does not clash with an account left by an
        // earlier run.
        String email = "shell" + System.nanoTime() + "@mail.example";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("123456");
        user.signUp();
        // After logging out, the only way back to this user is through the preferences written
        // below.
        ParseUser.logOut();
        // what a parking-payment log-in leaves for the next start
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
                .putString("Username", email).putBoolean("accessToken", true)
                .putString("currentDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();
        // Both are cleared so that the wait below can pass only once the restart sets them again.
        Constants.usuario = null;
        Constants.userColubris = false;

        // Calling onCreate on the existing application reruns the start logic without a new
        // process.
        RuntimeEnvironment.getApplication().onCreate(); // the app starts again

        AppRun.waitFor("the stored user logged in", () -> Constants.userColubris);
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
        // Constants.usuario must hold the same user Parse now reports as current.
        assertEquals(ParseUser.getCurrentUser(), Constants.usuario);
    }

    @Test
    public void drawerAndBottomNavigationOpenTheirScreens() {
        // Resetting the flag makes the coupons item's visibility be worked out again, as in a
        // fresh process; the kuporama tap below needs that item visible.
        Constants.kuporama = false; // a new process
        MainActivity main = HomeScreen.open();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        AppRun.waitFor("the coupons item (temCupom)", () -> drawer.getMenu().findItem(R.id.kuporama).isVisible());

        // Each tag is the one MainActivity gives the fragment, and assertShown looks the fragment
        // up by it.
        assertShown(main, drawer, R.id.novidades_lateral, "NOTICIAS", NewsFragment.class);
        assertShown(main, drawer, R.id.eventos_lateral, "EVENTOS", EventosFragment.class);
        assertShown(main, drawer, R.id.entretenimento_lateral, "LAZER", EntertainmentFragment.class);
        assertShown(main, drawer, R.id.localizar_loja_lateral, "LOJAS", StoresFragment.class);
        assertShown(main, drawer, R.id.servicos_lateral, "SERVICOS", ServiceFragment.class);
        assertShown(main, drawer, R.id.localizar_vaga_lateral, "ESTACIONAMENTO", ParkingFragment.class);
        assertOpens(main, drawer, R.id.mapa_lateral, MapActivity.class);
        assertOpens(main, drawer, R.id.kuporama, KuporamaCouponListsActivity.class);
        assertOpens(main, drawer, R.id.caixa_de_mensagens, InboxActivity.class);
        assertOpens(main, drawer, R.id.endereco_e_horario_lateral, InformationActivity.class);
        assertOpens(main, drawer, R.id.sobre_o_shopping_lateral, AboutActivity.class);

        // A null drawer makes tapItem click the bottom-bar view with that id.
        assertShown(main, null, R.id.bottom_navigation_gastronomia, "GASTRONOMIA", FoodFragment.class);
        assertShown(main, null, R.id.bottom_navigation_stores, "LOJAS", StoresFragment.class);
        assertShown(main, null, R.id.bottom_navigation_home, "HOME", CollapsingFragment.class);
        // Parking payment starts an activity rather than swapping a fragment into content_main.
        assertOpens(main, null, R.id.bottom_navigation_parking_payment, MobParkLoginOrCreateAccount.class);
    }

    @Test
    public void recreatedScreenShowsTheSectionItShowedBefore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup() takes the activity through create, start and resume before anything is checked.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the HOME fragment must come back and be
        // visible.
        controller.recreate(); // e.g. the phone turned, on the home screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("HOME").isVisible());

        // Switching to NOTICIAS before the second recreation shows that the restored section is
        // the last one shown, not always HOME.
        tapItem(controller.get(), controller.get().findViewById(R.id.nav_view), R.id.novidades_lateral);
        // recreate builds a new instance, so the test moves on to it through the controller; the
        // old reference no longer holds the screen.
        MainActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("NOTICIAS").isVisible());
        assertFalse(again.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
    }

    @Test
    public void bannerOpensTheWebViewWhosePageClosesItAndHandsAppLinksToPrizor() {
        MainActivity main = AppRun.main();
        // Robolectric only records the started intent, so that intent is replayed into a real
        // WebViewActivity to run its code.
        WebViewActivity banner = Robolectric.buildActivity(WebViewActivity.class,
                AppRun.started(main, WebViewActivity.class)).setup().get();

        WebView page = banner.findViewById(R.id.webView1);
        // The banner URL carries the Parse application id from resources as appId.
        assertEquals("https://ads.example/banner?appId=" + main.getString(R.string.parseApplicationId),
                shadowOf(page).getLastLoadedUrl());
        // A URL containing "?app" is taken over, returning true and starting PrizorActivity; the
        // same URL without it returns false and stays in the WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://ads.example/promo?app"));
        assertEquals(PrizorActivity.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://ads.example/promo"));

        // the page's "close" element calls the bridge
        ((WebViewActivity.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("ButtonRecognizer"))
                .boundMethod("button clicked");
        assertTrue(banner.isFinishing());
    }

    @Test
    public void activePromotionShowsEasyPromoWhichOffersItsAppOnThePlayStore() throws Exception {
        // The expected text is read from the same getHasFood response the app fetches, under the
        // key "mensagem".
        String message = new JSONObject(new ServiceHandler().makeServiceCall(Routes.getInstance().getHasFood(),
                ServiceHandler.GET)).getString("mensagem");
        MainActivity main = AppRun.main();
        // The dialog appears only after the app's own fetch finishes, so the fragments are polled
        // for an EasyPromoDialog.
        AppRun.waitFor("the promotion dialog", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof EasyPromoDialog));
        DialogFragment promo = (DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EasyPromoDialog).findFirst().get();
        AlertDialog dialog = (AlertDialog) promo.getDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(HomeScreen.dialogSaying(message));

        // The positive button leads to a second dialog whose text is the easypromo_fail resource.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick(); // Participar
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) HomeScreen.dialogSaying(main.getString(R.string.easypromo_fail));
        // forget is called just before each click whose started activity is then read with
        // getNextStartedActivity.
        AppRun.forget(main);
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The package id is built from two string resources, a prefix followed by a suffix.
        String easyPromo = main.getString(R.string.easypromo_package_prefix) + main.getString(R.string.easypromo_sufix);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + easyPromo + "&hl=pt_BR"),
                shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void seventhStartAsksForARatingThatOpensThePlayStore() {
        Context app = RuntimeEnvironment.getApplication();
        // A stored count of 6 makes this start the seventh, the one that shows the rating dialog.
        app.getSharedPreferences(app.getString(R.string.rate_available), 0).edit().putInt("start", 6).commit();

        MainActivity main = AppRun.main();

        Dialog rate = HomeScreen.dialogSaying("Está gostando do aplicativo? Avalie-nos na Play Store!");
        AppRun.forget(main);
        rate.findViewById(R.id.buttonAvaliar).performClick();
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());
        assertFalse(rate.isShowing());
        // The count goes back to 0 after rating; the -1 default would expose a removed key.
        assertEquals(0, app.getSharedPreferences(app.getString(R.string.rate_available), 0).getInt("start", -1));

        // after "not now", seven starts later the second dialog: AVALIAR closes it too
        app.getSharedPreferences(app.getString(R.string.rate_available), 0).edit().putInt("start", 6).putBoolean("cancel", true).commit();
        MainActivity again = AppRun.main();
        Dialog second = HomeScreen.dialogSaying("Está gostando do aplicativo? Avalie-nos na Play Store!");
        AppRun.forget(again);
        second.findViewById(R.id.buttonAvaliar).performClick();
        assertFalse(second.isShowing());
    }

    /** Taps a drawer (or, with no drawer, a bottom bar) item that shows a fragment in content_main. */
    private static void assertShown(MainActivity main, NavigationView drawer, int item, String tag, Class<? extends Fragment> type) {
        tapItem(main, drawer, item);
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(type, shown.getClass());
        assertTrue(tag, shown.isVisible());
        assertEquals(R.id.content_main, shown.getId());
    }

    /**
     * forget comes before the tap, so the activity AppRun.open then checks is the one this tap
     * started.
     */
    private static void assertOpens(MainActivity main, NavigationView drawer, int item, Class<? extends Activity> type) {
        AppRun.forget(main);
        tapItem(main, drawer, item);
        AppRun.open(main, type);
    }

    private static void tapItem(MainActivity main, NavigationView drawer, int item) {
        // performIdentifierAction triggers the item's selection without opening the drawer.
        if (drawer != null) drawer.getMenu().performIdentifierAction(item, 0);
        else main.findViewById(item).performClick();
        // Idling commits the fragment transaction or activity start the tap queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
