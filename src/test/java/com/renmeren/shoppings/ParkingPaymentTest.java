/*
 * Exercises parking payment through the app's own screens, with each test first making a fresh
 * account on the parking service through the app's MobPark client (account, pay). The tests then
 * drive MobParkLoginOrCreateAccount and MobParkAccountManager with taps and typing. Helpers find
 * what the user sees: the fragment drawn on top at the window's centre, the newest dialog holding
 * a given view, and the latest alert or toast, waiting where answers arrive later. Sessions pass
 * between helpers as a two-slot array, the app token then the user token, while the screens keep
 * theirs in the "preferences" shared preferences. Every form sent to the service is encrypted
 * first with the app's public key.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccStepOne;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccStepTree;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccStepTwo;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreditCardsFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkHelpFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkHistoricFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkNewCreditCardFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkPayParkFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkPaymentCardFragment;
import com.renmeren.shoppings.fragment.mobpark.MobParkTermsOfUse;
import com.renmeren.shoppings.models.mobpark.CreditCardManager;
import com.renmeren.shoppings.models.mobpark.PayPaymentObject;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.ManagerRSA;
import com.renmeren.shoppings.util.MobParkManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Parking payment from the bottom navigation, against the parking stand-in
 * (stubs/web/mobpark.js). Each test signs up its own account and reads its own ticket: numbers
 * 9xxxxx are issued by the stand-in's gates when first read, 95 minutes after the car came in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingPaymentTest {

    /**
     * The password account() signs up with and logIn() types; logInMistakesAreTold types other
     * values against it.
     */
    static final String PASSWORD = "123456";
    /**
     * Card data strings that account() sends as creditCardData, saved in the order they are
     * passed.
     */
    static final String VISA = "4111111111111111_123_12_2030_TESTE";
    static final String DECLINED = "4000000000000002_123_12_2030_TESTE", DECLINED2 = "5105105105105100_123_12_2030_TESTE";


    /**
     * nanoTime makes each address differ from call to call, so every test signs up an account no
     * earlier test has taken.
     */
    static String newEmail() {
        return "vaga" + System.nanoTime() + "@example.com";
    }

    static String newTicket() {
        // A 9 followed by five zero-padded digits; e.g. nextInt giving 42 yields "900042".
        return String.format(Locale.ROOT, "9%05d", ThreadLocalRandom.current().nextInt(100000));
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted callbacks and fragment transactions
        // have taken effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a field and types into it. */
    static void type(View field, String text) {
        field.requestFocus();
        shadowOf(activityOf(field.getContext())).setCurrentFocus(field); // Robolectric's activity keeps its own focus
        ((EditText) field).setText(text);
    }

    static Activity activityOf(Context c) {
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The last fragment of that type in the screen's manager or in a fragment's own (the sign-up's steps). */
    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // Scans in manager order and keeps overwriting, so the last match wins and a matching
        // child page found after its parent outranks the parent. Returns null when nothing
        // matches.
        F last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) last = type.cast(f);
            for (Fragment page : f.getChildFragmentManager().getFragments()) if (type.isInstance(page)) last = type.cast(page);
        }
        return last;
    }

    /** The screen the user sees: the fragment whose view is drawn on top in the middle of the window. */
    static Fragment onTop(FragmentActivity a) {
        // Idles first so pending transactions are attached and laid out before the hit test.
        idle();
        View v = a.getWindow().getDecorView();
        // The probe point is the centre of the decor view.
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        Fragment top = null;
        descend:
        while (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are tried from last to first, because later children draw over earlier
            // ones.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                int[] at = new int[2];
                c.getLocationInWindow(at);
                // A child is entered when it is visible and its window rectangle holds the point,
                // with left and top inclusive and right and bottom exclusive.
                if (c.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + c.getWidth() && y >= at[1] && y < at[1] + c.getHeight()) {
                    // Only a view that is a top-level fragment's root counts. Deeper hits
                    // overwrite earlier ones, so the innermost such fragment along the path is
                    // returned.
                    for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.getView() == c) top = f;
                    v = c;
                    continue descend;
                }
            }
            // No child holds the point, so the descent stops at this group.
            break;
        }
        return top;
    }

    static Dialog dialogWith(int id) {
        // Waits until some showing dialog holds the view, then takes the last such one in shown
        // order, which is the newest.
        AppRun.waitFor("a dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return true;
            return false;
        });
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found = d;
        return found;
    }

    /** The message of the next alert on that screen, which the user then closes with its OK. */
    static String alert(Activity on) {
        AppRun.waitFor("an alert", () -> lastAlert(on) != null);
        androidx.appcompat.app.AlertDialog shown = lastAlert(on);
        String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
        // The alert's OK is its neutral button. Tapping it closes the alert, and the idle lets
        // whatever the screen does next run.
        shown.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        return message;
    }

    static androidx.appcompat.app.AlertDialog lastAlert(Activity on) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first. Only a showing AlertDialog whose context unwraps to that very activity
        // counts, so alerts on other screens are ignored.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i) instanceof androidx.appcompat.app.AlertDialog && shown.get(i).isShowing() && activityOf(shown.get(i).getContext()) == on) return (androidx.appcompat.app.AlertDialog) shown.get(i);
        return null;
    }

    static String toast(String startingWith) {
        // Waits until the latest toast starts with the prefix; older toasts with the prefix do not
        // count.
        AppRun.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(startingWith));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Any failure callback fails the test with the service's message.
     */
    static final MobParkManager.onFailure FAIL = message -> {
        throw new AssertionError(message);
    };

    static String encrypted(Context c, String data) {
        try {
            // Encrypts with the public key loaded from that context; any exception becomes an
            // assertion failure.
            return ManagerRSA.encryptData(data, ManagerRSA.getKeyPublic(c));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs {@code email} up on the stand-in through the app's own client, with those cards; its session. */
    static String[] account(String email, String... cards) {
        Context c = RuntimeEnvironment.getApplication();
        String app = c.getString(R.string.appKey);
        // session[0] is the app token as "type token" and session[1] is the user token. Each is
        // filled by a callback, and the waits poll for it.
        String[] session = new String[2];
        HashMap<String, String> basic = new HashMap<>();
        basic.put("Authorization", "Basic " + c.getString(R.string.apiKey));
        // Client-credentials grant using the app's Basic key; the token type and token are joined
        // with a space, ready for later Authorization use.
        MobPark.getInstance(c).newAccessToken(basic, "client_credentials", (token, ok, type) -> session[0] = type + " " + token, FAIL);
        AppRun.waitFor("app token", () -> session[0] != null);
        // Sign-up uses the app token, which is why the wait above must finish first; the form is
        // sent encrypted.
        MobPark.getInstance(c).registerUser(session[0], encrypted(c, "appKey=" + app + "&name=Teste&email=" + email
                + "&userCpf=12345678909&phone=81999990000&password=" + PASSWORD + "&idDevice=3&sex=Fem&datebirth=01011990"),
                (userToken, refresh) -> session[1] = userToken, FAIL);
        AppRun.waitFor("sign-up", () -> session[1] != null);
        // Cards are saved one at a time, each waited for, so they reach the service in the order
        // passed.
        for (String card : cards) {
            // A fresh array for each card, so each wait sees only its own answer.
            String[] saved = new String[1];
            MobPark.getInstance(c).saveCreditCard(session[0], encrypted(c, "userToken=" + session[1] + "&appKey=" + app
                    + "&creditCardData=" + card + "&creditCardFlagCod=1"), m -> saved[0] = m, FAIL);
            AppRun.waitFor("card saved", () -> saved[0] != null);
        }
        return session;
    }

    /** Pays {@code ticket} with the first card of that session, through the app's own client. */
    static void pay(String[] session, String ticket) {
        Context c = RuntimeEnvironment.getApplication();
        String app = c.getString(R.string.appKey);
        String[] hash = new String[1];
        MobPark.getInstance(c).recoverCards(session[0], encrypted(c, "userToken=" + session[1] + "&appKey=" + app),
                (masks, flags, hashes) -> hash[0] = hashes.get(0), FAIL);
        AppRun.waitFor("cards", () -> hash[0] != null);
        Object[] paid = new Object[1];
        // Pays by card hash; paid[0] is set once the service answers.
        MobPark.getInstance(c).paymentTicketCard(session[0], encrypted(c, "appKey=" + app + "&userToken=" + session[1]
                + "&idTicket=" + ticket + "&hashCreditCard=" + hash[0] + "&userCpf=0"), p -> paid[0] = p, FAIL);
        AppRun.waitFor("payment", () -> paid[0] != null);
    }

    /** The masks of the cards the stand-in holds for the session that screen keeps. */
    static List<String> savedCards(Activity on) {
        // Rebuilds the session the screen saved from token_type, token and userToken, each empty
        // when missing.
        SharedPreferences prefs = on.getSharedPreferences("preferences", 0);
        List<List<String>> masks = new ArrayList<>();
        MobPark.getInstance(on).recoverCards(prefs.getString("token_type", "") + " " + prefs.getString("token", ""),
                encrypted(on, "userToken=" + prefs.getString("userToken", "") + "&appKey=" + on.getString(R.string.appKey)),
                (m, flags, hashes) -> masks.add(m), FAIL);
        // Polls until the callback has added the mask list, then returns that first answer.
        AppRun.waitFor("the saved cards", () -> !masks.isEmpty());
        return masks.get(0);
    }

    static MobParkLoginOrCreateAccount loginScreen() {
        MainActivity main = AppRun.main();
        // With no saved session, parking payment opens the login screen.
        main.findViewById(R.id.bottom_navigation_parking_payment).performClick();
        return AppRun.open(main, MobParkLoginOrCreateAccount.class);
    }

    /** Bottom navigation "parking payment", e-mail and password, ENTRAR; the account home once ready. */
    static MobParkAccountManager logIn(String email) {
        MobParkLoginOrCreateAccount login = loginScreen();
        type(login.findViewById(R.id.emailEditText), email);
        type(login.findViewById(R.id.passwordEditText), PASSWORD);
        login.findViewById(R.id.MOBPARK_BUTTON_ENTER).performClick();
        MobParkAccountManager home = AppRun.open(login, MobParkAccountManager.class);
        // The account home counts as ready once CreditCardManager holds the brand list it loads.
        AppRun.waitFor("account home", () -> CreditCardManager.getmInstance(home).getListFlagUrl() != null);
        return home;
    }

    static TabLayout.Tab tab(Activity a, int i) {
        return ((TabLayout) a.findViewById(R.id.park_account_tabs)).getTabAt(i);
    }

    /** Checks a ticket by number: types the ticket on the PAGAR tab (or the check screen on top) and waits for its payment screen. */
    static MobParkPaymentCardFragment check(MobParkAccountManager home, String ticket) {
        // Notes any payment fragment already present, so the wait below tells a new one from an
        // earlier check's.
        MobParkPaymentCardFragment before = fragment(home, MobParkPaymentCardFragment.class);
        // Types into whichever screen is on top: the PAGAR tab, or a check screen reached after a
        // back.
        View pay = onTop(home).getView();
        type(pay.findViewById(R.id.mobpark_number_card), ticket);
        pay.findViewById(R.id.mobpark_bt_consult_card).performClick();
        AppRun.waitFor("the ticket", () -> fragment(home, MobParkPaymentCardFragment.class) != before);
        // The new payment screen must also be the one drawn on top.
        assertSame(fragment(home, MobParkPaymentCardFragment.class), onTop(home));
        return fragment(home, MobParkPaymentCardFragment.class);
    }

    @Test
    public void logInFromTheBottomNavigation() {
        String email = newEmail();
        account(email);
        MobParkAccountManager home = logIn(email);

        // The tab title carries a space on each side.
        assertEquals(" PAGAR ", tab(home, 0).getText().toString());
        assertEquals("Autenticado com: " + email, text(fragment(home, MobParkPayParkFragment.class).getView(), R.id.mobpark_text_auth));
        assertEquals(email, home.getSharedPreferences("preferences", 0).getString("Username", null));
        assertFalse(home.getSharedPreferences("preferences", 0).contains("Password")); // not kept in the clear
    }

    @Test
    public void recoverPasswordFromTheLogin() {
        String email = newEmail();
        account(email);
        MobParkLoginOrCreateAccount login = loginScreen();
        login.findViewById(R.id.recovered_password).performClick();
        MobParkRecoverPassword recover = AppRun.open(login, MobParkRecoverPassword.class);
        type(recover.findViewById(R.id.k_Recover_Password_Emailfield), email);
        recover.findViewById(R.id.k_Recover_Password_Button).performClick();

        assertEquals("Enviamos para " + email + " as instruções para criar uma nova senha.", alert(recover));
        // Closing the alert also finishes the recovery screen.
        assertTrue(recover.isFinishing());
    }

    @Test
    public void createAccountInThreeStepsWithTheFirstCard() throws Exception {
        String email = newEmail();
        MobParkLoginOrCreateAccount login = loginScreen();
        login.findViewById(R.id.button_create_acc).performClick();
        idle();
        ViewPager steps = login.findViewById(R.id.Kuporama_Create_Account_View_Pager);
        // The sign-up steps are child fragments of the pager, so fragment() finds them through the
        // child managers.
        View one = fragment(login, MobParkCreateAccStepOne.class).getView();
        type(one.findViewById(R.id.kuporama_Create_Account_Email), email);
        type(one.findViewById(R.id.kuporama_Create_Account_Phone_Number), "81999990000");
        one.findViewById(R.id.kuporama_Create_One_Next_Button).performClick();
        idle();
        // Step one's advance has happened by the end of the idle, while step two's advance below
        // is waited for.
        assertEquals(1, steps.getCurrentItem());

        View two = fragment(login, MobParkCreateAccStepTwo.class).getView();
        type(two.findViewById(R.id.kuporama_Create_Account_Password), PASSWORD);
        type(two.findViewById(R.id.kuporama_CreateAccount_Name), "Ana");
        type(two.findViewById(R.id.kuporama_CreateAccount_lastname), "Souza");
        ((RadioButton) two.findViewById(R.id.kuporama_Create_Account_Gender_Chooser_Female)).setChecked(true);
        // The birth date is typed as digits only; the cloud user's date is read back below as
        // dd/MM/yyyy.
        type(two.findViewById(R.id.kuporama_CreateAccount_date_of_birth), "25121990");
        type(two.findViewById(R.id.kuporama_CreateAccount_cpf), "12345678909");
        two.findViewById(R.id.kuporama_Create_Two_Next_Button).performClick();
        AppRun.waitFor("step three", () -> steps.getCurrentItem() == 2);

        View three = fragment(login, MobParkCreateAccStepTree.class).getView();
        type(three.findViewById(R.id.register_number_creditcard), "4111111111111111");
        type(three.findViewById(R.id.register_name_creditcard), "ANA SOUZA");
        type(three.findViewById(R.id.maturity_creditcard), "122030");
        type(three.findViewById(R.id.code_of_security), "123");
        RecyclerView brands = three.findViewById(R.id.idRecyclerViewHorizontalList);
        // The brand rows are bound later, so the test waits for all three before tapping the
        // first.
        AppRun.waitFor("card brands", () -> brands.getChildCount() == 3);
        brands.getChildAt(0).findViewById(R.id.image_flag).performClick();
        idle();
        three.findViewById(R.id.btn_advance_finish).performClick();

        MobParkAccountManager home = AppRun.open(login, MobParkAccountManager.class);
        assertEquals("Cartão cadastrado com sucesso.", toast("Cartão"));
        assertFalse(home.getSharedPreferences("preferences", 0).contains("Password"));
        // the mall's user for that e-mail (cloud logIn) gets the sign-up's birthday
        AppRun.waitFor("the birthday saved", () -> {
            try {
                // getFirst throws a ParseException while no user matches, and that counts as not
                // saved yet.
                return ParseUser.getQuery().whereEqualTo("email", email).getFirst().getDate("birthday") != null;
            } catch (com.parse.ParseException e) {
                return false;
            }
        });
        ParseUser user = ParseUser.getQuery().whereEqualTo("email", email).getFirst();
        assertEquals("25/12/1990", new SimpleDateFormat("dd/MM/yyyy").format(user.getDate("birthday")));

        // paying a ticket at once from the account home it lands on, with the new card
        AppRun.waitFor("account home", () -> CreditCardManager.getmInstance(home).getListFlagUrl() != null);
        String ticket = newTicket();
        check(home, ticket).getView().findViewById(R.id.btn_pay_card_park).performClick();
        Dialog payment = dialogWith(R.id.spinner);
        Spinner cards = payment.findViewById(R.id.spinner);
        // The card list fills after the dialog shows; the one card saved at sign-up gives one
        // entry.
        AppRun.waitFor("the card", () -> cards.getCount() == 1);
        payment.findViewById(R.id.btn_conclude_payment).performClick();
        // The completion dialog shows the number of the ticket paid.
        assertEquals(ticket, text(dialogWith(R.id.text_price_park_complete).getWindow().getDecorView(), R.id.text_number_card));
    }

    // the sign-up's first step goes on after the screen is recreated (a rotation)
    @Test
    public void signUpGoesOnAfterTheScreenIsRecreated() {
        // Built through a controller so the same activity can be recreated below.
        ActivityController<MobParkLoginOrCreateAccount> screen = Robolectric.buildActivity(MobParkLoginOrCreateAccount.class).setup();
        screen.get().findViewById(R.id.button_create_acc).performClick();
        idle();
        // recreate swaps in a new activity, so the fields are looked up on the returned one; the
        // old activity's views are no longer shown.
        MobParkLoginOrCreateAccount login = screen.recreate().get();
        idle();
        type(login.findViewById(R.id.kuporama_Create_Account_Email), newEmail());
        type(login.findViewById(R.id.kuporama_Create_Account_Phone_Number), "81999990000");
        login.findViewById(R.id.kuporama_Create_One_Next_Button).performClick();
        ViewPager steps = login.findViewById(R.id.Kuporama_Create_Account_View_Pager);
        AppRun.waitFor("step two", () -> steps.getCurrentItem() == 1);
    }

    @Test
    public void accountHomeRenewsTheSessionAndLoadsTheCardBrands() {
        String email = newEmail();
        account(email);
        MobParkAccountManager home = logIn(email);

        // Brand names in the key order of the map CreditCardManager holds.
        assertEquals("[Visa, Mastercard, Elo]", CreditCardManager.getmInstance(home).getListFlagUrl().keySet().toString());
        SharedPreferences prefs = home.getSharedPreferences("preferences", 0);
        // Renewing the session stores today's date as yyyy-MM-dd under currentDate.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), prefs.getString("currentDate", null));
        // with the renewed session, parking payment opens the account without the login
        MainActivity main = AppRun.main();
        main.findViewById(R.id.bottom_navigation_parking_payment).performClick();
        // Parking payment now starts the account screen straight from main.
        AppRun.open(main, MobParkAccountManager.class);
    }

    @Test
    public void checkTicketByQrCode() throws Exception {
        String email = newEmail(), ticket = newTicket();
        account(email);
        MobParkAccountManager home = logIn(email);
        fragment(home, MobParkPayParkFragment.class).getView().findViewById(R.id.mobpark_bt_qrcode).performClick();
        idle();
        // The QR button starts the scanner for a result rather than reading in place.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scan.intent.getComponent().getClassName());
        // a seven-character code is not read: the user is told, and no ticket is asked for
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "0" + ticket).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // The toast is the only effect; no ticket is asked for.
        assertEquals("Ocorreu um erro na tentativa de ler o código", toast("Ocorreu"));
        fragment(home, MobParkPayParkFragment.class).getView().findViewById(R.id.mobpark_bt_qrcode).performClick();
        idle();
        scan = shadowOf(home).getNextStartedActivityForResult();
        // the scanner's answer: the ticket number is the six characters before the last
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "00" + ticket + "7").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        AppRun.waitFor("the ticket", () -> fragment(home, MobParkPaymentCardFragment.class) != null);

        View screen = onTop(home).getView();
        // The ticket comes from the scan, e.g. "00" + "912345" + "7" reads as 912345.
        assertEquals("Cartão Número: " + ticket, text(screen, R.id.pay_number_card_park));
        assertEquals("R$ 10,00", text(screen, R.id.text_price_park));
        // Each check is logged in the cloud class MobParkEvents with title CheckTicket and the
        // ticket number.
        ParseQuery<ParseObject> logged = ParseQuery.getQuery("MobParkEvents").whereEqualTo("title", "CheckTicket").whereEqualTo("card", ticket);
        AppRun.waitFor("the check logged", () -> {
            try {
                return logged.count() > 0;
            } catch (com.parse.ParseException e) {
                return false;
            }
        });
        assertEquals("user: " + email, logged.getFirst().getString("description"));
        // A successful check raises no alert.
        assertNull(lastAlert(home));
    }

    @Test
    public void aTicketAnsweredAfterTheAppWentToTheBackgroundStillOpensItsPayment() {
        String email = newEmail();
        account(email);
        MobParkAccountManager home = logIn(email);
        View pay = fragment(home, MobParkPayParkFragment.class).getView();
        type(pay.findViewById(R.id.mobpark_number_card), newTicket());
        pay.findViewById(R.id.mobpark_bt_consult_card).performClick();
        new Instrumentation().callActivityOnSaveInstanceState(home, new Bundle()); // the user leaves before the answer
        // The answer still opens the payment fragment after the state was saved.
        AppRun.waitFor("the ticket", () -> fragment(home, MobParkPaymentCardFragment.class) != null);
    }

    @Test
    public void aTicketMistakeAnsweredAfterTheScreenClosedIsDropped() {
        String email = newEmail();
        account(email);
        MobParkAccountManager home = logIn(email);
        View pay = fragment(home, MobParkPayParkFragment.class).getView();
        type(pay.findViewById(R.id.mobpark_number_card), "123");
        // Clearing the ticket content first lets the wait see this check's answer arrive.
        PayPaymentObject.getmInstance().setTicketContent(null);
        pay.findViewById(R.id.mobpark_bt_consult_card).performClick();
        new Instrumentation().callActivityOnDestroy(home); // the user closes the screen before the answer
        AppRun.waitFor("the answer", () -> PayPaymentObject.getmInstance().getTicketContent() != null);
        // No alert is shown for the answer once the screen is destroyed.
        assertNull(lastAlert(home));
    }

    @Test
    public void payWithTheChosenCardThenTheTicketChecksAsPaid() {
        String email = newEmail(), ticket = newTicket();
        // Three cards are saved in order; the spinner lists them, and the second one is chosen
        // below.
        account(email, DECLINED, VISA, DECLINED2);
        MobParkAccountManager home = logIn(email);
        View screen = check(home, ticket).getView();
        assertEquals("R$ 10,00", text(screen, R.id.text_price_park));
        screen.findViewById(R.id.btn_pay_card_park).performClick();
        Dialog payment = dialogWith(R.id.spinner);
        Spinner cards = payment.findViewById(R.id.spinner);
        AppRun.waitFor("the cards", () -> cards.getCount() == 3);
        // Index 1 is the second entry of the spinner.
        cards.setSelection(1);
        idle();
        payment.findViewById(R.id.btn_conclude_payment).performClick();

        Dialog done = dialogWith(R.id.text_price_park_complete);
        // The card dialog closes once the payment completes.
        assertFalse(payment.isShowing());
        assertEquals("R$ 10,00", text(done.getWindow().getDecorView(), R.id.text_price_park_complete));
        assertEquals(ticket, text(done.getWindow().getDecorView(), R.id.text_number_card));
        // Cancelling the completion dialog leads back to the PAGAR tab.
        done.cancel();
        assertSame(MobParkPayParkFragment.class, onTop(home).getClass());
        View paid = check(home, ticket).getView();
        // Checked again, the paid ticket owes nothing.
        assertEquals("R$ 0,00", text(paid, R.id.text_price_park));
        paid.findViewById(R.id.btn_pay_card_park).performClick();
        // Paying the settled ticket opens a dialog with a close button.
        assertNotNull(dialogWith(R.id.bt_close_dialog));
    }

    static void backKey(Activity a) {
        // Sends a whole key press, a down event then an up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void goingInAndBackShowsTheRightScreen() {
        String email = newEmail();
        account(email, VISA);
        MobParkAccountManager home = logIn(email);
        check(home, newTicket());
        // The back key leaves the payment screen for the PAGAR tab.
        backKey(home);
        assertSame(MobParkPayParkFragment.class, onTop(home).getClass());
        Fragment checkAgain = onTop(home);
        check(home, newTicket());
        // onBackPressed must return to the very fragment instance the check was made from, not a
        // new one.
        home.onBackPressed();
        assertSame(checkAgain, onTop(home));

        tab(home, 1).select();
        idle();
        Fragment cards = onTop(home);
        cards.getView().findViewById(R.id.bt_add_new_card).performClick();
        assertSame(MobParkNewCreditCardFragment.class, onTop(home).getClass());
        backKey(home);
        Fragment cardsAgain = onTop(home);
        assertSame(MobParkCreditCardsFragment.class, cardsAgain.getClass());
        cardsAgain.getView().findViewById(R.id.bt_add_new_card).performClick();
        // The form's own back button also returns to the same list instance.
        onTop(home).getView().findViewById(R.id.MOBPARK_BACK_BUTTON).performClick();
        assertSame(cardsAgain, onTop(home));
    }

    @Test
    public void savedCardsListAddAndDelete() {
        String email = newEmail();
        account(email, VISA);
        MobParkAccountManager home = logIn(email);
        tab(home, 1).select();
        idle();
        ListView list = fragment(home, MobParkCreditCardsFragment.class).getView().findViewById(R.id.list);
        AppRun.waitFor("the cards", () -> list.getAdapter() != null && list.getCount() == 1);
        fragment(home, MobParkCreditCardsFragment.class).getView().findViewById(R.id.bt_add_new_card).performClick();
        assertSame(MobParkNewCreditCardFragment.class, onTop(home).getClass());

        View form = onTop(home).getView();
        type(form.findViewById(R.id.register_number_creditcard), "5555555555554444");
        type(form.findViewById(R.id.register_name_creditcard), "TESTE SILVA");
        type(form.findViewById(R.id.maturity_creditcard), "112031");
        type(form.findViewById(R.id.code_of_security), "321");
        RecyclerView brands = form.findViewById(R.id.idRecyclerViewHorizontalList);
        // Picks the second brand row before saving.
        brands.getChildAt(1).findViewById(R.id.image_flag).performClick();
        idle();
        form.findViewById(R.id.btn_save_card).performClick();
        assertEquals("Cartão cadastrado com sucesso.", alert(home));
        assertSame(MobParkCreditCardsFragment.class, onTop(home).getClass());
        ListView cards = onTop(home).getView().findViewById(R.id.list);
        AppRun.waitFor("two cards", () -> cards.getAdapter() != null && cards.getCount() == 2);
        // Both rows are laid out, so the row taps below reach real views.
        assertEquals(2, cards.getChildCount());

        // delete the first: tap its row, then its bin, and confirm
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        // The row is tapped first, then its bin.
        cards.getChildAt(0).findViewById(R.id.delete_credit_card).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Cartão removido.", alert(home));
        // The service is asked directly: only the card added here is left, shown by its mask.
        assertEquals("[555555******4444]", savedCards(home).toString());
        AppRun.waitFor("one card listed", () -> cards.getAdapter().getCount() == 1);
    }

    @Test
    public void historyByMonthSendsTheVoucher() {
        String email = newEmail(), ticket = newTicket();
        // The ticket is paid through the client before logging in, so the history already holds
        // it.
        pay(account(email, VISA), ticket);
        MobParkAccountManager home = logIn(email);
        tab(home, 2).select();
        idle();
        ExpandableListView months = fragment(home, MobParkHistoricFragment.class).getView().findViewById(R.id.simple_expandable_listview);
        AppRun.waitFor("the history", () -> months.getExpandableListAdapter() != null);
        ExpandableListAdapter history = months.getExpandableListAdapter();

        // Groups are titled by month and year in Brazilian Portuguese, with the first letter
        // upper-cased.
        String month = new SimpleDateFormat("MMMM 'de' yyyy", new Locale("pt", "BR")).format(Calendar.getInstance().getTime());
        assertEquals(1, history.getGroupCount());
        assertEquals(month.substring(0, 1).toUpperCase() + month.substring(1), history.getGroup(0));
        months.expandGroup(0);
        // Builds the first payment's row through the adapter, so it does not need to be on screen.
        View payment = history.getChildView(0, 0, true, null, months);
        assertEquals(ticket, text(payment, R.id.txt_numbercard));
        assertEquals("R$ 10,00", text(payment, R.id.txt_value));
        payment.findViewById(R.id.rps_send_mail).performClick();
        assertEquals("RPS enviado para " + email + ".", toast("RPS"));
    }

    @Test
    public void helpShowsTermsCallsAndSendsAComment() {
        String email = newEmail();
        account(email);
        MobParkAccountManager home = logIn(email);
        tab(home, 3).select();
        idle();
        View help = fragment(home, MobParkHelpFragment.class).getView();

        help.findViewById(R.id.btn_comment).performClick();
        Dialog comment = dialogWith(R.id.txt_message);
        type(comment.findViewById(R.id.txt_message), "Onde fica o caixa?");
        comment.findViewById(R.id.bt_send_comment).performClick();
        assertEquals("Mensagem enviada com sucesso!", toast("Mensagem"));

        // The call button needs CALL_PHONE granted before it starts a call intent.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        help.findViewById(R.id.btn_doubt_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());

        help.findViewById(R.id.btn_terms_of_use_mobpark).performClick();
        idle();
        WebView terms = fragment(home, MobParkTermsOfUse.class).getView().findViewById(R.id.webview);
        // The terms page is loaded into the fragment's WebView.
        assertEquals("https://parking-service.example/termouso/termo.htm", shadowOf(terms).getLastLoadedUrl());
    }

    @Test
    public void logOutEndsTheSession() {
        String email = newEmail();
        account(email);
        MobParkAccountManager home = logIn(email);
        fragment(home, MobParkPayParkFragment.class).getView().findViewById(R.id.mobpark_bt_finalize).performClick();

        assertTrue(home.isFinishing());
        // Logging out clears every saved preference.
        assertTrue(home.getSharedPreferences("preferences", 0).getAll().isEmpty());
        AppRun.open(home, MobParkLoginOrCreateAccount.class);
        loginScreen(); // parking payment asks for the login again
    }

    @Test
    public void ticketMistakesAreTold() {
        String email = newEmail();
        account(email);
        MobParkAccountManager home = logIn(email);
        View pay = fragment(home, MobParkPayParkFragment.class).getView();
        // With no number typed, a toast is shown.
        pay.findViewById(R.id.mobpark_bt_consult_card).performClick();
        assertEquals("Digite o número do cartão de estacionamento ou utilize o leitor de qr-code para escanear o código.",
                ShadowToast.getTextOfLatestToast());

        type(pay.findViewById(R.id.mobpark_number_card), "123");
        pay.findViewById(R.id.mobpark_bt_consult_card).performClick();
        // An unknown number is told by alert and opens no payment screen.
        assertEquals("Ticket não encontrado.", alert(home));
        assertNull(fragment(home, MobParkPaymentCardFragment.class));
    }

    @Test
    public void logInMistakesAreTold() {
        String email = newEmail();
        account(email);
        MobParkLoginOrCreateAccount login = loginScreen();
        type(login.findViewById(R.id.emailEditText), email);
        type(login.findViewById(R.id.passwordEditText), "123");
        login.findViewById(R.id.MOBPARK_BUTTON_ENTER).performClick();
        // The three-digit password gets the fill-in toast, while the wrong six-digit one below
        // gets the invalid-login alert, and the screen stays open.
        assertEquals("Preencha seu e-mail e senha para acessar.", ShadowToast.getTextOfLatestToast());

        type(login.findViewById(R.id.passwordEditText), "654321");
        login.findViewById(R.id.MOBPARK_BUTTON_ENTER).performClick();
        assertEquals("E-mail ou senha inválidos.", alert(login));
        assertFalse(login.isFinishing());
    }
}
