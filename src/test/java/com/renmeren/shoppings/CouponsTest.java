/*
 * Robolectric tests that open the coupon home through CouponScreens.fromDrawer and drive it: the
 * coupon list, pull-to-search, the empty-list suggestion, the claim screen, and the user's
 * available and used coupons. Server state is prepared with ParseQuery and ParseCloud calls,
 * either before a screen opens or while it is paused. Results that arrive later are polled with
 * AppRun.waitFor instead of being asserted at once. A screen started by another is read with
 * AppRun.started, then built with Robolectric or opened with AppRun.open. The userCoupons helper
 * must select the outer tab before the inner one, idling the main looper after each, so the pager
 * pages exist when their lists are read.
 */
package com.renmeren.shoppings;

import static com.renmeren.shoppings.CouponScreens.cell;
import static com.renmeren.shoppings.CouponScreens.nextDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.renmeren.shoppings.fragment.cupom.CouponListFragment;
import com.renmeren.shoppings.parser.Kuporama;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The coupon screens, from the drawer's coupon home against the Parse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /**
     * Used both to find list cells and, in claimed, to query the Cupom row whose description
     * equals it exactly, so it must match the server text character for character.
     */
    private static final String SUMMER = "20% em toda a coleção de verão";
    private static final String COFFEE = "Café expresso em dobro";


    /**
     * The same list id is also used inside the user-coupon pages, which is why userCoupons
     * searches within its page's view instead of the activity.
     */
    private static RecyclerView coupons(KuporamaCouponListsActivity home) {
        return home.findViewById(R.id.KUPORAMA_COUPON_LIST_RECYCLERVIEW);
    }

    /** The user's coupon tab ("MEUS CUPONS"), then its inner tab 0 (available) or 1 (used). */
    private static RecyclerView userCoupons(KuporamaCouponListsActivity home, int tab) {
        ((TabLayout) home.findViewById(R.id.kuporama_coupon_lists_tabs)).getTabAt(1).select();
        // Idling lets the tab selection switch the outer pager, so the inner tab layout of the
        // user-coupon page is in place before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) home.findViewById(R.id.kuporama_user_coupon_tabs)).getTabAt(tab).select();
        // A second idle is needed after the inner tab changes, so the chosen page's fragment has
        // built its view before getView is called.
        shadowOf(Looper.getMainLooper()).idle();
        // The inner tab index doubles as the adapter position: tab 0 is the available page and tab
        // 1 is the used page.
        ViewPager pager = home.findViewById(R.id.kuporama_user_coupon_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.KUPORAMA_COUPON_LIST_RECYCLERVIEW);
    }

    /** The user claims the coupon on the server, as cloud getCupom does for the claim screen. */
    private static void claimed(String userId, String description) throws Exception {
        // getFirst throws when no Cupom has this description, so a mistyped constant fails here
        // instead of later on the screen.
        ParseObject coupon = ParseQuery.getQuery("Cupom").whereEqualTo("description", description).getFirst();
        Map<String, String> params = new HashMap<>();
        params.put("cupomId", coupon.getObjectId());
        params.put("userId", userId);
        // The cloud result is ignored; only the CupomUser row it leaves on the server matters to
        // the tests that follow.
        ParseCloud.callFunction("getCupom", params);
    }

    /** A new user claims the coupon, then logs in on the coupon home, opened from the drawer. */
    private static ActivityController<KuporamaCouponListsActivity> claimedAndLoggedIn(String description) throws Exception {
        // Element 0 is the e-mail used to log in and element 1 is the user id passed to the cloud
        // claim.
        String[] user = CouponScreens.newUser();
        claimed(user[1], description);
        ActivityController<KuporamaCouponListsActivity> home = CouponScreens.fromDrawer();
        // The login comes after the claim, so the home loads a user who already holds this coupon.
        CouponScreens.logIn(home, user[0]);
        return home;
    }

    @Test
    public void drawerOpensTheCouponsSoonestExpiringFirst() {
        // A fresh home with no user logged in, which is why the toolbar offers "ENTRAR".
        KuporamaCouponListsActivity home = CouponScreens.fromDrawer().get();
        TabLayout tabs = home.findViewById(R.id.kuporama_coupon_lists_tabs);
        assertEquals("CUPONS", tabs.getTabAt(0).getText().toString());
        assertEquals("MEUS CUPONS", tabs.getTabAt(1).getText().toString());
        assertEquals("ENTRAR", ((TextView) home.findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME)).getText().toString());

        RecyclerView list = coupons(home);
        // scrolling reuses the rows: each shows the claim button unless its coupon is a PROMO
        for (int scroll = 0; scroll < 20 && list.canScrollVertically(1); scroll++) {
            // Half a screen per step makes rows leave and re-enter, so recycled rows are rebound
            // to other coupons and each rebinding must set the button again, not keep a stale
            // visibility.
            list.scrollBy(0, list.getHeight() / 2);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // The row's type label decides the case: a PROMO row must hide the claim button
                // (INVISIBLE, keeping its space), and every other row must show it.
                boolean promo = "PROMO".contentEquals(((TextView) row.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_TYPE_TEXT)).getText());
                assertEquals(promo ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.KUPORAMA_COUPON_CELL_CLAIM_COUPON_BUTTON).getVisibility());
            }
        }
        // Fails if 20 half-screen steps did not reach the bottom, so the loop above really covered
        // the whole list.
        assertFalse(list.canScrollVertically(1));

        View promo = cell(list, "Semana do Cliente: ofertas em todo o shopping");
        // The PROMO coupon sits at adapter position 0, which this test takes as the
        // soonest-expiring coupon.
        assertEquals(0, list.getChildAdapterPosition(promo));
        assertEquals(View.INVISIBLE, promo.findViewById(R.id.KUPORAMA_COUPON_CELL_CLAIM_COUPON_BUTTON).getVisibility());
        View coffee = cell(list, COFFEE);
        assertEquals("BRINDE", ((TextView) coffee.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_TYPE_TEXT)).getText().toString());
        // The expiry reads as a dd/MM/yyyy date, for example "Válido até 05/03/2030".
        assertTrue(((TextView) coffee.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_EXPIRATION_TEXT)).getText().toString()
                .matches("Válido até \\d\\d/\\d\\d/\\d{4}"));
        assertEquals(View.VISIBLE, coffee.findViewById(R.id.KUPORAMA_COUPON_CELL_CLAIM_COUPON_BUTTON).getVisibility());
    }

    // a local match on the whole description (accents and case aside) and a server match on tags
    @Test
    public void pullRevealsSearchByDescriptionAndTags() throws Exception {
        KuporamaCouponListsActivity home = CouponScreens.fromDrawer().get();
        RecyclerView list = coupons(home);
        // The unfiltered count, used to check that clearing the query brings the whole list back.
        int all = list.getAdapter().getItemCount();
        SwipeRefreshLayout pull = home.findViewById(R.id.k_Coupon_List_SwipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its refresh listener, so the private
        // field is read and onRefresh is called directly, just as a pull would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The pull reveals the search bar instead of only refreshing.
        assertEquals(View.VISIBLE, home.findViewById(R.id.include_custom_search).getVisibility());
        SearchView search = home.findViewById(R.id.custom_searchView);
        assertEquals("BUSCAR", search.getQuery().toString());

        // Submitting (true) starts the server tag search; "livraria" matches no description, so
        // the one result comes from the tags.
        search.setQuery("livraria", true);
        // The tag search answers later, so the count is polled.
        AppRun.waitFor("the tag match", () -> list.getAdapter().getItemCount() == 1);
        cell(list, "50% no segundo livro");
        // Clearing without submitting restores the full list at once, with no wait.
        search.setQuery("", false);
        assertEquals(all, list.getAdapter().getItemCount());
        // An upper-case query without accents must still match the local description "Sobremesa
        // grátis no almoço".
        search.setQuery("SOBREMESA GRATIS NO ALMOCO", true);
        AppRun.waitFor("the description match", () -> list.getAdapter().getItemCount() == 1);
        cell(list, "Sobremesa grátis no almoço");
        // a whole description that is also among the coupon's tags: listed once
        search.setQuery("", false);
        search.setQuery("R$ 30 de desconto em games", true);
        // The test waits for the count to drop and only then requires exactly 1, so a coupon
        // matched both locally and by tag would show up here as 2.
        AppRun.waitFor("the description and tag match", () -> list.getAdapter().getItemCount() < all);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyListSendsAStoreSuggestion() throws Exception {
        // Only the e-mail is needed; the user claims nothing.
        String email = CouponScreens.newUser()[0];
        ActivityController<KuporamaCouponListsActivity> home = CouponScreens.fromDrawer();
        CouponScreens.logIn(home, email);
        ViewPager pager = home.get().findViewById(R.id.kuporama_coupon_lists_pager);
        // the server answers no coupons
        ((CouponListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).obtainedAllCoupons(new ArrayList<>());
        assertTrue(((TextView) home.get().findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_DESCRIPTION)).getText().toString()
                .startsWith("Infelizmente não encontramos nenhum cupom"));
        // Logged in, the overlay button opens the suggestion dialog directly.
        home.get().findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_BUTTON).performClick();
        Dialog suggestion = ShadowDialog.getLatestDialog();
        EditText text = suggestion.findViewById(R.id.txt_message);
        // "Cinema" is refused: the toast repeats the prompt and the dialog stays open.
        text.setText("Cinema");
        suggestion.findViewById(R.id.bt_send_suggestion).performClick();
        assertEquals("Deixe sua sugestão para ter uma melhor experiência em nosso App.", ShadowToast.getTextOfLatestToast());
        assertTrue(suggestion.isShowing());

        text.setText("Cupons da Livraria Página, por favor");
        suggestion.findViewById(R.id.bt_send_suggestion).performClick();
        // The dialog closes only after the send succeeds, which happens later.
        AppRun.waitFor("the suggestion sent", () -> !suggestion.isShowing());
        assertEquals("Mensagem enviada com sucesso!", ShadowToast.getTextOfLatestToast());
        // The server stores the mail with the user's e-mail as originator and the text prefixed
        // "<email> escreveu: ".
        ParseObject mail = ParseQuery.getQuery("SentEmail").whereEqualTo("originator", email).getFirst();
        assertEquals(email + " escreveu: Cupons da Livraria Página, por favor", mail.getString("text"));
    }

    @Test
    public void suggestingLoggedOutOffersTheLogin() {
        KuporamaCouponListsActivity home = CouponScreens.fromDrawer().get();
        ViewPager pager = home.findViewById(R.id.kuporama_coupon_lists_pager);
        ((CouponListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).obtainedAllCoupons(new ArrayList<>());
        home.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_BUTTON).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(CouponScreens.message(popup).startsWith("Você precisa criar uma conta para enviar sugestões"));
        // The positive button leads to the login or sign-up screen.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the click's work has run before the started screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KuporamaLoginOrCreateAccActivity.class.getName(), AppRun.started(home).getComponent().getClassName());
    }

    // logged out, the claim goes through the login and comes back to claim; the button then
    // reads "see coupon" and a tap opens the user's copy
    @Test
    public void claimAfterLoginOpensTheUsersCoupon() throws Exception {
        String email = CouponScreens.newUser()[0];
        KuporamaCouponListsActivity home = CouponScreens.fromDrawer().get();
        // Logged out, the cell's claim button opens the claim screen for this coupon.
        cell(coupons(home), SUMMER).findViewById(R.id.KUPORAMA_COUPON_CELL_CLAIM_COUPON_BUTTON).performClick();
        // The claim screen is built from the intent the home started, so it receives the same
        // extras.
        ActivityController<KuporamaClaimCouponActivity> claimScreen =
                Robolectric.buildActivity(KuporamaClaimCouponActivity.class, AppRun.started(home)).setup();
        KuporamaClaimCouponActivity claim = claimScreen.get();
        TextView button = claim.findViewById(R.id.KUPORAMA_CLAIM_COUPON_ACCEPT_BUTTON);
        // The coupon loads later; once it has, a logged-out user sees "ENTRE PARA PEGAR O CUPOM".
        AppRun.waitFor("the coupon", () -> "ENTRE PARA PEGAR O CUPOM".contentEquals(button.getText()));
        assertEquals(SUMMER, ((TextView) claim.findViewById(R.id.KUPORAMA_CLAIM_COUPON_DESCRIPTION_TEXT)).getText().toString());
        // The summer coupon has two instruction lines.
        assertEquals(2, ((RecyclerView) claim.findViewById(R.id.KUPORAMA_CLAIM_COUPON_INSTRUCTIONS_LISTVIEW)).getAdapter().getItemCount());

        button.performClick();
        Intent toLogin = AppRun.started(claim);
        KuporamaLoginOrCreateAccActivity login = CouponScreens.logIn(
                Robolectric.buildActivity(KuporamaLoginOrCreateAccActivity.class, toLogin).setup().get(), email);
        // Handing the login's result back to the claim screen is what lets it claim and then start
        // the user's coupon screen.
        shadowOf(claim).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Intent toCoupon = AppRun.started(claim);
        assertEquals(KuporamaViewUserCouponActivity.class.getName(), toCoupon.getComponent().getClassName());
        // Taken as the row this claim created; its id must be the one passed to the coupon screen.
        ParseObject mine = ParseQuery.getQuery("CupomUser").getFirst();
        assertEquals(mine.getObjectId(), toCoupon.getStringExtra("selectedUserCouponId"));

        // Pausing and resuming makes the screen re-read the claim state, so the button turns into
        // "VER MEU CUPOM".
        claimScreen.pause().resume();
        assertEquals("VER MEU CUPOM", button.getText().toString());
        CouponScreens.tap(button);
        // The second tap opens the same user copy, not a second claim.
        Intent again = AppRun.started(claim);
        assertEquals(mine.getObjectId(), again.getStringExtra("selectedUserCouponId"));
    }

    // PROMO coupons are only shown
    @Test
    public void promoCouponHasNoClaimButton() {
        KuporamaCouponListsActivity home = CouponScreens.fromDrawer().get();
        // Tapping a PROMO cell still opens the claim screen, only without a claim button.
        cell(coupons(home), "Semana do Cliente: ofertas em todo o shopping").performClick();
        KuporamaClaimCouponActivity claim = AppRun.open(home, KuporamaClaimCouponActivity.class);
        TextView description = claim.findViewById(R.id.KUPORAMA_CLAIM_COUPON_DESCRIPTION_TEXT);
        // The description fills once the coupon arrives; the button is checked after that, so the
        // test does not see a layout that has not been bound yet.
        AppRun.waitFor("the coupon", () -> description.getText().length() > 0);
        assertEquals(View.GONE, claim.findViewById(R.id.KUPORAMA_CLAIM_COUPON_ACCEPT_BUTTON).getVisibility());
    }

    // share tapped before the coupon has come (nothing cached) does nothing, and the coupon then shows
    @Test
    public void shareBeforeTheCouponHasComeDoesNothing() {
        KuporamaCouponListsActivity home = CouponScreens.fromDrawer().get();
        cell(coupons(home), SUMMER).performClick();
        // Kuporama's data is expired before the claim screen opens, so the share tap below finds
        // nothing cached.
        Kuporama.getInstance().expireData(false, true);
        KuporamaClaimCouponActivity claim = AppRun.open(home, KuporamaClaimCouponActivity.class);
        // The share tap comes before the coupon has loaded; the test only needs it not to fail and
        // the coupon to show afterwards.
        claim.findViewById(R.id.KUPORAMA_TOOLBAR_SAVE_IMAGE).performClick();
        TextView description = claim.findViewById(R.id.KUPORAMA_CLAIM_COUPON_DESCRIPTION_TEXT);
        AppRun.waitFor("the coupon", () -> description.getText().length() > 0);
        assertEquals(SUMMER, description.getText().toString());
    }

    // a coupon the user claimed before (elsewhere) is claimed again after logging in here
    @Test
    public void secondClaimIsRefused() throws Exception {
        String[] user = CouponScreens.newUser();
        // The claim is made on the server before the screen opens, so the screen still offers the
        // claim to the logged-out user.
        claimed(user[1], COFFEE);
        KuporamaCouponListsActivity home = CouponScreens.fromDrawer().get();
        cell(coupons(home), COFFEE).performClick();
        KuporamaClaimCouponActivity claim = AppRun.open(home, KuporamaClaimCouponActivity.class);
        TextView button = claim.findViewById(R.id.KUPORAMA_CLAIM_COUPON_ACCEPT_BUTTON);
        AppRun.waitFor("the coupon", () -> "ENTRE PARA PEGAR O CUPOM".contentEquals(button.getText()));
        button.performClick();
        Intent toLogin = AppRun.started(claim);
        KuporamaLoginOrCreateAccActivity login = CouponScreens.logIn(
                Robolectric.buildActivity(KuporamaLoginOrCreateAccActivity.class, toLogin).setup().get(), user[0]);
        // The latest dialog is remembered so nextDialog can return the message of the one shown
        // after the login result.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(claim).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The server refuses the repeated claim, and the screen shows its error inside the
        // message.
        assertEquals("Houve um erro ao tentar obter o cupom. (Erro: Cupom já resgatado.)", nextDialog(before));
        // Even after the refusal, the button switches to the user's own copy.
        assertEquals("VER MEU CUPOM", button.getText().toString());
    }

    @Test
    public void myCouponsShowsTheClaimedCouponUnderAvailable() throws Exception {
        ActivityController<KuporamaCouponListsActivity> home = claimedAndLoggedIn(COFFEE);
        // The code the server gave to this user's claim, expected on the cell.
        String code = ParseQuery.getQuery("CupomUser").getFirst().getString("code");

        RecyclerView available = userCoupons(home.get(), 0);
        // The user's coupons load later; exactly one is expected, the one just claimed.
        AppRun.waitFor("the user's coupons", () -> available.getAdapter().getItemCount() == 1);
        View mine = cell(available, COFFEE);
        // The code is shown with the "Código: " prefix.
        assertEquals("Código: " + code, ((TextView) mine.findViewById(R.id.KUPORAMA_USER_COUPON_CELL_CODE_TEXT)).getText().toString());
        assertTrue(((TextView) mine.findViewById(R.id.KUPORAMA_USER_COUPON_EXPIRATION_TEXT)).getText().toString().startsWith("Válido até "));

        // Switches to the used tab; the returned list is not needed here.
        userCoupons(home.get(), 1);
        ViewPager pager = home.get().findViewById(R.id.kuporama_user_coupon_pager);
        View usedPage = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        TextView none = usedPage.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_DESCRIPTION);
        // none was read before the page had built its overlay and may be null, so the lambda also
        // looks the overlay up again on each poll.
        AppRun.waitFor("the used tab", () -> none != null || usedPage.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_DESCRIPTION) != null);
        assertEquals("Você ainda não usou nenhum cupom do Shopping.",
                ((TextView) usedPage.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_DESCRIPTION)).getText().toString());
        // On the empty used page, the overlay button sends the user back to the available tab,
        // pager item 0.
        usedPage.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_BUTTON).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void activeCouponShowsCodeQrInstructionsTermsAndSharesTheQr() throws Exception {
        ActivityController<KuporamaCouponListsActivity> home = claimedAndLoggedIn(SUMMER);
        RecyclerView available = userCoupons(home.get(), 0);
        AppRun.waitFor("the user's coupons", () -> available.getAdapter().getItemCount() == 1);
        cell(available, SUMMER).performClick();
        // The tap on the available cell opens the user's coupon screen.
        KuporamaViewUserCouponActivity coupon = AppRun.open(home.get(), KuporamaViewUserCouponActivity.class);

        TextView description = coupon.findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_COUPON_DESCRIPTION);
        AppRun.waitFor("the coupon", () -> description.getText().length() > 0);
        assertEquals(SUMMER, description.getText().toString());
        assertEquals(ParseQuery.getQuery("CupomUser").getFirst().getString("code"),
                ((TextView) coupon.findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_COUPON_CODE)).getText().toString());
        // The expiry is written out in words, for example "Este cupom pode ser usado até 5 de
        // março de 2030. Apresente-o na loja antes dessa data."
        assertTrue(((TextView) coupon.findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_EXPIRATION_NOTICE_TEXTVIEW)).getText().toString()
                .matches("Este cupom pode ser usado até \\d+ de \\p{L}+ de \\d{4}\\. Apresente-o na loja antes dessa data\\."));
        coupon.findViewById(R.id.KUPORAMA_INSTRUTION_USAGE).performClick();
        // Each instruction line ends with a newline, including the last.
        assertEquals("Mostre o código na Arte & Moda.\nDesconto aplicado no caixa.\n", CouponScreens.message(ShadowDialog.getLatestDialog()));
        coupon.findViewById(R.id.KUPORAMA_TERMS_OF_USE).performClick();
        assertTrue(CouponScreens.message(ShadowDialog.getLatestDialog()).startsWith("Válido uma vez por cliente.\n"));

        // There is no public signal that the QR image is ready, so the private loadedQRCode flag
        // is polled through reflection before sharing.
        Field loaded = KuporamaViewUserCouponActivity.class.getDeclaredField("loadedQRCode");
        loaded.setAccessible(true);
        AppRun.waitFor("the QR code", () -> {
            try {
                return loaded.getBoolean(coupon);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Sharing after the QR has loaded sends an image through the app's content provider.
        coupon.findViewById(R.id.KUPORAMA_TOOLBAR_SAVE_IMAGE).performClick();
        Intent share = AppRun.started(coupon);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renmeren.shoppings.provider", image.getAuthority());
        // Querying the shared Uri must return one row with a positive size, so an empty or
        // unwritten file fails.
        try (Cursor file = coupon.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    // the store marks the coupon used; back on the coupon home it is under "used"
    @Test
    public void usedCouponOpensFromTheUsedTab() throws Exception {
        ActivityController<KuporamaCouponListsActivity> home = claimedAndLoggedIn(COFFEE);
        ParseObject mine = ParseQuery.getQuery("CupomUser").getFirst();
        // Setting status to true marks the coupon as used, as the store would.
        mine.put("status", true);
        mine.save();
        // Pausing and resuming makes the home reload the user's coupons, so the coupon moves to
        // the used list.
        home.pause().resume();

        RecyclerView used = userCoupons(home.get(), 1);
        AppRun.waitFor("the used coupons", () -> used.getAdapter().getItemCount() == 1);
        View row = cell(used, COFFEE);
        // Used rows show the use date ("Usado em ...") where available rows show the expiry.
        assertTrue(((TextView) row.findViewById(R.id.KUPORAMA_USER_COUPON_EXPIRATION_TEXT)).getText().toString().startsWith("Usado em "));
        row.performClick();
        // A used coupon opens its own screen, which still shows the description and code.
        KuporamaViewUserUsedCouponActivity coupon = AppRun.open(home.get(), KuporamaViewUserUsedCouponActivity.class);
        TextView description = coupon.findViewById(R.id.KUPORAMA_VIEW_USER_USED_COUPON_COUPON_DESCRIPTION);
        AppRun.waitFor("the coupon", () -> description.getText().length() > 0);
        assertEquals(COFFEE, description.getText().toString());
        assertEquals(mine.getString("code"), ((TextView) coupon.findViewById(R.id.KUPORAMA_VIEW_USER_USED_COUPON_COUPON_CODE)).getText().toString());
    }
}
