/*
 * Tests the home screen end to end on Robolectric, using HomeScreen to open MainActivity and to
 * find gallery shortcuts by their spoken names. Most tests tap a shortcut through the tap helper
 * and check the Intent it started, or check which tagged fragment is now visible. Other tests
 * check the badges and the sections filled from Parse, the opening-hours dialog, and the Viva and
 * maps resolution through the shadow package manager. Two tests cover the Prizor sign-up form,
 * which they drive key by key with the type helper. Prizor tests reset the static
 * PrizorManager.started first, because that field outlives a test.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.prizor.sdk.PrizorManager;
import com.renmeren.shoppings.fragment.EntertainmentFragment;
import com.renmeren.shoppings.fragment.EventosFragment;
import com.renmeren.shoppings.fragment.NewsFragment;
import com.renmeren.shoppings.fragment.ParkingDialogFragment;
import com.renmeren.shoppings.fragment.ParkingFragment;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.models.novidades.Novidade;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, the external apps and Prizor. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsConfigArtSectionsShortcutsAndBadges() throws Exception {
        // a new user with one active coupon: the coupon badge counts the others
        ParseUser user = HomeScreen.startUser();
        ParseQuery<ParseObject> available = ParseQuery.getQuery("Cupom");
        available.whereEqualTo("expired", false);
        available.whereEqualTo("moderated", true);
        // Only coupons that are unexpired and moderated count as available; the first of them is
        // claimed for the new user below.
        List<ParseObject> cupons = available.find();
        Map<String, Object> claim = new HashMap<>();
        claim.put("cupomId", cupons.get(0).getObjectId());
        claim.put("userId", user.getObjectId());
        // The server-side getCupom function ties that coupon to this user, so it should drop out
        // of the badge's count.
        ParseCloud.callFunction("getCupom", claim);
        ParseQuery<ParseObject> inbox = ParseQuery.getQuery("Inbox");
        // The unread badge and the inbox section are both compared to the number of Inbox rows
        // that have a title.
        inbox.whereNotEqualTo("title", null);
        int messages = inbox.count();

        // Clearing the shared news list makes the activity load news and messages afresh in this
        // process, not reuse a list left by another test.
        Constants.todasAsNovidades.clear(); // a new process: news and messages load together

        MainActivity main = HomeScreen.open();

        assertTrue(HomeScreen.shortcuts(main).containsAll(Arrays.asList("Inbox", "Novidades", "Mapa",
                "Entretenimento", "Eventos", "Localizar Vaga", "Localizar Shopping", "Vivariomar",
                "Compras Online", "Prizor", "Conteudo Dinâmico", "BlackFriday", "Cupom", "Horários")));
        TextView unread = HomeScreen.shortcut(main, "Inbox").findViewById(R.id.warning_button);
        AppRun.waitFor("the unread badge", () -> unread.getVisibility() == View.VISIBLE);
        // The badge text is the bare count, for example "3" when three titled messages exist.
        assertEquals("" + messages, unread.getText().toString());
        TextView coupons = HomeScreen.shortcut(main, "Cupom").findViewById(R.id.warning_button);
        AppRun.waitFor("the coupon badge", () -> coupons.getVisibility() == View.VISIBLE);
        // The claimed coupon is left out: with 4 available coupons the badge reads "3".
        assertEquals("" + (cupons.size() - 1), coupons.getText().toString());

        ImageView logo = main.findViewById(R.id.logomarca);
        ImageView background = main.findViewById(R.id.collapsing_image);
        // The two images start as the bundled icon and splash resources; when both differ, the
        // images from ParseConfig have replaced them.
        AppRun.waitFor("the ParseConfig logo and background", () ->
                shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.icon
                        && shadowOf(background.getDrawable()).getCreatedFromResId() != R.drawable.bg_splash);

        RecyclerView cinema = main.findViewById(R.id.imagegallery);
        RecyclerView theatre = main.findViewById(R.id.imageTeatroGallery);
        RecyclerView news = main.findViewById(R.id.newsgallery);
        RecyclerView inboxSection = main.findViewById(R.id.msg_gallery);
        // count reads adapter sizes, so this also holds while an adapter is still unset (it counts
        // as 0).
        AppRun.waitFor("the home sections", () -> count(cinema) > 0 && count(theatre) > 0 && count(news) > 0
                && count(inboxSection) == messages);
        // The news section shows at most five items: with 8 loaded news it holds 5, and with 3 it
        // holds 3.
        assertEquals(Math.min(5, Constants.todasAsNovidades.size()), count(news));
        // Each section shows a ProgressBar child while it loads; the wait ends when neither
        // section has one.
        AppRun.waitFor("the loaders gone", () -> !loading(main.findViewById(R.id.msg_relativelayout))
                && !loading(main.findViewById(R.id.homeNewsRL)));
        assertTrue(inboxSection.getChildCount() > 0);
    }

    @Test
    public void cinemaTheatreAndNewsItemsOpenTheirDetails() {
        MainActivity main = HomeScreen.open();
        RecyclerView cinema = main.findViewById(R.id.imagegallery);
        RecyclerView theatre = main.findViewById(R.id.imageTeatroGallery);
        RecyclerView news = main.findViewById(R.id.newsgallery);
        AppRun.waitFor("the home sections", () -> cinema.getChildCount() > 0 && theatre.getChildCount() > 0
                && news.getChildCount() > 0);
        Application app = RuntimeEnvironment.getApplication();

        // Cinema and theatre clicks start their activity from the application context, so the
        // intent is read from the application's shadow.
        cinema.getChildAt(0).findViewById(R.id.img).performClick();
        Intent movie = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
        // The clicked cell is the first one, so the Filme extra must carry the code of the first
        // loaded cinema entry.
        assertEquals(Constants.arrayListCinemas.get(0).getCodigo(), ((Filme) movie.getSerializableExtra("filme")).getCodigo());

        theatre.getChildAt(0).findViewById(R.id.img).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(TheaterDetailActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Constants.arrayListTeatro.get(0).getCodigo(), ((Filme) play.getSerializableExtra("filme")).getCodigo());

        AppRun.forget(main);
        news.getChildAt(0).findViewById(R.id.newsLayout).performClick();
        // The news click starts its activity from MainActivity, so this intent is read from the
        // activity's shadow.
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(Constants.todasAsNovidades.get(0).getTitulo(), ((Novidade) item.getSerializableExtra("news")).getTitulo());
    }

    @Test
    public void eachShortcutOpensItsTarget() {
        MainActivity main = HomeScreen.open();

        // Each tap returns the Intent that the tapped shortcut started, or null when it started no
        // activity.
        assertEquals(InboxActivity.class.getName(), tap(main, "Inbox").getComponent().getClassName());
        assertEquals(MapActivity.class.getName(), tap(main, "Mapa").getComponent().getClassName());
        assertEquals(KuporamaCouponListsActivity.class.getName(), tap(main, "Cupom").getComponent().getClassName());
        assertEquals(PrizorActivity.class.getName(), tap(main, "Prizor").getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), tap(main, "Conteudo Dinâmico").getComponent().getClassName());
        // The BlackFriday shortcut starts no activity.
        assertNull(tap(main, "BlackFriday"));

        // These shortcuts swap a fragment into MainActivity instead of starting an activity;
        // assertShown checks it by its tag.
        tap(main, "Novidades");
        assertShown(main, "NOTICIAS", NewsFragment.class);
        tap(main, "Entretenimento");
        assertShown(main, "LAZER", EntertainmentFragment.class);
        tap(main, "Eventos");
        assertShown(main, "EVENTOS", EventosFragment.class);
        tap(main, "Localizar Vaga");
        assertShown(main, "ESTACIONAMENTO", ParkingFragment.class);
        // Parking also adds a ParkingDialogFragment on top of the parking screen.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ParkingDialogFragment));
    }

    @Test
    public void openingHoursShortcutShowsTheConfigHours() {
        MainActivity main = HomeScreen.open();

        tap(main, "Horários");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read through the appcompat alertTitle id, so the opening-hours dialog must
        // be an appcompat AlertDialog.
        assertEquals("Horários", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        WebView hours = (WebView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The dialog's custom area holds a WebView, and the HTML it loaded must be the config's
        // conteudoOpeningHours string exactly.
        assertEquals(ParseConfig.getCurrentConfig().getString("conteudoOpeningHours"), shadowOf(hours).getLastLoadData().data);
    }

    @Test
    public void externalAppsOpenOrGoToThePlayStoreAndOnlineShopAndMapOpen() {
        MainActivity main = HomeScreen.open();
        String viva = main.getString(R.string.vivaRioMarPrefix);

        // Viva not installed: the drawer item offers it on the Play Store
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.viva_lateral, 0);
        // The menu action only posts work to the main looper; idling runs it, so the failure
        // dialog is showing before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.forget(main);
        ((androidx.appcompat.app.AlertDialog) HomeScreen.dialogSaying(main.getString(R.string.viva_fail)))
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the Play Store page of the package named by vivaRioMarPrefix,
        // with the hl=pt_BR parameter added.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + viva + "&hl=pt_BR"),
                shadowOf(main).getNextStartedActivity().getData());

        // installed: the shortcut launches it
        ComponentName vivaMain = new ComponentName(viva, viva + ".Main");
        // Registering an activity with a MAIN/LAUNCHER filter lets the package manager find a
        // launch intent for the package, so the shortcut counts the app as installed.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(vivaMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(vivaMain, launcher);
        assertEquals(vivaMain, tap(main, "Vivariomar").getComponent());

        Intent online = tap(main, "Compras Online");
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals(Uri.parse(ParseConfig.getCurrentConfig().getString("linkOnline")), online.getData());

        // the mall on a maps app, when one is there
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.uri_geo_coordinates)));
        // With no app that handles the geo URI, the tap starts nothing; after a resolver is
        // registered for that exact intent, the same tap starts it.
        assertNull(tap(main, "Localizar Shopping"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps.example";
        maps.activityInfo.name = "maps.example.Map";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(geo, maps);
        assertEquals(geo.getData(), tap(main, "Localizar Shopping").getData());
    }

    @Test
    public void prizorShortcutSignsUpWithTheConfigSettings() throws Exception {
        // started is static, so it is cleared first; otherwise a value set by an earlier test
        // could satisfy the asserts.
        PrizorManager.started = null;
        MainActivity main = HomeScreen.open();
        // The activity is built from the Intent the shortcut started, so any extras MainActivity
        // adds reach PrizorActivity.
        PrizorActivity prizor = Robolectric.buildActivity(PrizorActivity.class, tap(main, "Prizor")).setup().get();

        type(prizor, R.id.prizor_phone, "81987654321");
        type(prizor, R.id.prizor_name, "Ana \"Bia\" Souza");
        type(prizor, R.id.prizor_cpf, "11144477735");
        prizor.findViewById(R.id.bt_prosseguir).performClick();

        JSONObject settings = PrizorManager.started;
        ParseConfig config = ParseConfig.getCurrentConfig();
        assertEquals(config.getString("prizorAppId"), settings.getString("appId"));
        assertEquals(config.getString("prizorSecret"), settings.getString("secret"));
        assertEquals(config.getString("prizorAppName"), settings.getString("appName"));
        assertEquals(config.getString("prizorAppLogoURL"), settings.getString("appLogo"));
        assertEquals("Ana \"Bia\" Souza", settings.getJSONObject("user").getString("name"));
        assertEquals("11144477735", settings.getJSONObject("user").getString("documentNumber"));
        // Eleven typed digits end up formatted: "81987654321" becomes "(81) 98765-4321".
        assertEquals("(81) 98765-4321", settings.getJSONObject("user").getString("cellphone"));
    }

    @Test
    public void prizorNamesTheFirstWrongFieldAndStartsNothing() {
        PrizorManager.started = null;
        // This activity is built without the shortcut's intent, so the checks below cover only the
        // form's own validation.
        PrizorActivity prizor = Robolectric.buildActivity(PrizorActivity.class).setup().get();
        // Each case changes one field from values the previous test accepts, so its message names
        // exactly that field.
        String[][] cases = {
                // phone, name, CPF, message
                {"8198765", "Ana Souza", "11144477735", "Digite um número de telefone antes de prosseguir!"},
                {"81987654321", "Ana  ", "11144477735", "Digite o nome antes de prosseguir!"},
                {"81987654321", "Ana Souza", "11144477736", "Digite um CPF antes de prosseguir!"},
                {"81987654321", "Ana Souza", "11111111111", "Digite um CPF antes de prosseguir!"},
        };
        for (String[] c : cases) {
            type(prizor, R.id.prizor_phone, c[0]);
            type(prizor, R.id.prizor_name, c[1]);
            type(prizor, R.id.prizor_cpf, c[2]);
            prizor.findViewById(R.id.bt_prosseguir).performClick();
            // Idling lets the alert show before getLatestDialog reads it.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals(c[3], ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // Dismissing here keeps the next case from reading a message left over from this one.
            alert.dismiss();
        }
        // None of the rejected forms reached PrizorManager.
        assertNull(PrizorManager.started);
    }

    /** Taps a home shortcut (home shown first, as from the bottom bar); the screen it started, if any. */
    private static Intent tap(MainActivity main, String name) {
        // A previous tap may have swapped out the home fragment, so home is shown again first so
        // that the shortcut cell is on screen.
        main.findViewById(R.id.bottom_navigation_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View img = HomeScreen.shortcut(main, name).findViewById(R.id.img);
        AppRun.forget(main);
        img.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric returns null here when the click started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertShown(MainActivity main, String tag, Class<? extends Fragment> type) {
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(type, shown.getClass());
        assertTrue(shown.isVisible());
        // The HOME fragment must be hidden, not just covered by the new one.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
    }

    private static void type(PrizorActivity prizor, int field, String text) {
        EditText edit = prizor.findViewById(field);
        edit.setText("");
        // Each character goes in as its own edit at the cursor, as typing would, instead of one
        // setText of the whole string.
        for (char c : text.toCharArray()) edit.getText().insert(edit.getSelectionEnd(), "" + c);
    }

    /**
     * True while the section still holds a ProgressBar as a direct child.
     */
    private static boolean loading(ViewGroup section) {
        for (int i = 0; i < section.getChildCount(); i++) {
            if (section.getChildAt(i) instanceof ProgressBar) return true;
        }
        return false;
    }

    private static int count(RecyclerView list) {
        // An unset adapter counts as zero, so waits can poll before the section is filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
