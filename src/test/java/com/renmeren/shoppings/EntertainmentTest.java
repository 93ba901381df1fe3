/*
 * Robolectric tests for the films and plays grids and their detail screens, reached through the
 * drawer's Entretenimento item. The static helpers are shared with EventsNewsTest: drawer taps a
 * menu item and idles, fragment finds a fragment one level deep, text reads a TextView, next skips
 * started intents until one with the wanted action, and newUser signs up and logs in a fresh
 * account. favorite taps the menu item, then polls the Favorite rows on the server until their
 * count matches, because the save finishes later. grid polls until the RecyclerView has bound
 * enough children to be tapped.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.renmeren.shoppings.fragment.EntertainmentFragment;
import com.renmeren.shoppings.fragment.InformationMovieFragment;
import com.renmeren.shoppings.fragment.InformationTheaterFragment;
import com.renmeren.shoppings.fragment.MoviesFragment;
import com.renmeren.shoppings.fragment.SchedulesFragment;
import com.renmeren.shoppings.fragment.TheaterFragment;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The films and plays grids and their detail screens, from the drawer's Entretenimento. */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentTest {

    /** Taps a drawer item as the user does. */
    static void drawer(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        // Idling lets the fragment transaction that the menu action starts run before the caller
        // looks for the fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The search covers the activity's fragments and one level of their children, which is
        // where pager pages live; anything deeper fails with "no <type>".
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment page : f.getChildFragmentManager().getFragments())
                if (type.isInstance(page)) return type.cast(page);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next screen started with this action, skipping others (e.g. the home's permission request). */
    static Intent next(Activity from, String action) {
        // The loop ends only when a started intent carries the action; each one in between, such
        // as the home's permission request, is dropped.
        while (true) {
            Intent intent = AppRun.started(from);
            if (action.equals(intent.getAction())) return intent;
        }
    }

    /** A new user with an e-mail, logged in: the favourites show only for such a user. */
    static ParseUser newUser() throws Exception {
        ParseUser user = new ParseUser();
        // A random e-mail gives every call a new account, so favourites from other tests never
        // count.
        String email = "fav-" + UUID.randomUUID() + "@mail.example";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("123456");
        // signUp also makes this the current user, which is what shows the favourite item.
        user.signUp();
        return user;
    }

    /** The options menu as the screen builds it. */
    static Menu menu(Activity activity) {
        // A MenuBuilder stands in for the toolbar menu, so the screen's own onCreateOptionsMenu
        // fills it and its items can be found and fed back.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps favourite, then waits for the server to hold {@code count} rows of this user and key. */
    static void favorite(Activity screen, Menu menu, ParseUser user, String event, int count) {
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_item_favorite));
        AppRun.waitFor(event + " favourites " + count, () -> {
            try {
                // Any query error counts as "not yet", so the wait keeps polling instead of
                // failing on one bad answer.
                return ParseQuery.getQuery("Favorite").whereEqualTo("user", user).whereEqualTo("event", event).count() == count;
            } catch (Exception e) {
                return false;
            }
        });
    }

    static RecyclerView grid(Fragment f, int children) {
        // The one-element array lets the lambda hand out the view it found, since a lambda can
        // only capture effectively final locals.
        RecyclerView[] grid = new RecyclerView[1];
        AppRun.waitFor("the grid of " + f.getClass().getSimpleName(),
                () -> (grid[0] = f.getView().findViewById(R.id.recyclerGridView)).getChildCount() >= children);
        return grid[0];
    }

    @Test
    public void moviesGridFiltersByRoom() {
        MainActivity main = AppRun.main();
        drawer(main, R.id.entretenimento_lateral);
        MoviesFragment movies = fragment(main, MoviesFragment.class);
        RecyclerView grid = grid(movies, 1);
        // the films shown outside Brazil (isBrasileiro 0); DBOX keeps those with a DBOX room, PRIME
        // those with a VIP room
        assertEquals(3, grid.getAdapter().getItemCount());
        // DBOX keeps 2 of the 3 films, PRIME keeps 1, and All brings back all 3.
        movies.getView().findViewById(R.id.moviesButtonDbox).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        movies.getView().findViewById(R.id.moviesButtonPrime).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        movies.getView().findViewById(R.id.moviesButtonAll).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());

        // back home and in again: the new screen shows the films too
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        drawer(main, R.id.entretenimento_lateral);
        // The screen made on the second visit is found again by its "LAZER" tag, and its pager
        // must fill a grid with films.
        View pager = main.getSupportFragmentManager().findFragmentByTag("LAZER").getView().findViewById(R.id.entertainmentPager);
        AppRun.waitFor("the films again", () -> pager.findViewById(R.id.recyclerGridView) != null
                && ((RecyclerView) pager.findViewById(R.id.recyclerGridView)).getChildCount() > 0);
    }

    @Test
    public void movieDetailShowsInfoSessionsFavoriteAndShare() throws Exception {
        MainActivity main = AppRun.main();
        drawer(main, R.id.entretenimento_lateral);
        // At least two children are needed because the second one is tapped.
        RecyclerView grid = grid(fragment(main, MoviesFragment.class), 2);
        ParseUser user = newUser();
        grid.getChildAt(1).findViewById(R.id.cinRel).performClick();   // premieres first: 3D, then "A Travessia"
        MovieDetailActivity detail = AppRun.open(main, MovieDetailActivity.class);

        View info = fragment(detail, InformationMovieFragment.class).getView();
        assertEquals("Aventura, Drama", text(info, R.id.genero));
        assertEquals("12 anos.", text(info, R.id.classificacao));
        assertEquals("Paulo Lima, Joana Costa", text(info, R.id.elenco));
        assertEquals("Ana Rivera", text(info, R.id.diretor));
        info.findViewById(R.id.comprarIngresso).performClick();
        // The ticket button opens the film's ticket page for its partner code.
        assertEquals("https://ingressos.mall.example/filme/9001/dublado", next(detail, Intent.ACTION_VIEW).getDataString());

        // today's first session (14:00): the dialog sets an alarm half an hour before, and buys
        ComponentName clock = new ComponentName("clock", "clock.SetAlarm");
        // A clock activity is registered for ACTION_SET_ALARM with the default category, so the
        // alarm intent resolves to an activity.
        IntentFilter setAlarm = new IntentFilter(AlarmClock.ACTION_SET_ALARM);
        setAlarm.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(clock);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(clock, setAlarm);
        // The schedule fragment's grid for today is the view with id 0.
        GridView today = fragment(detail, SchedulesFragment.class).getView().findViewById(0);
        // Clicking position 0 picks the first session of the day, 14:00, and opens the session
        // dialog.
        today.performItemClick(today.getAdapter().getView(0, null, today), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_calendario).performClick();
        Intent alarm = next(detail, AlarmClock.ACTION_SET_ALARM);
        // The alarm is set half an hour before the session: 14:00 minus 30 minutes gives hour 13
        // and minute 30.
        assertEquals(13, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("A Travessia", alarm.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        dialog.findViewById(R.id.bt_comprar_ingresso).performClick();
        // Buying from the session dialog opens a page whose address carries the session, built
        // from the film and the session time.
        assertEquals("https://ingressos.mall.example/comprar?sessao=9001a1400", next(detail, Intent.ACTION_VIEW).getDataString());

        Menu menu = menu(detail);
        assertTrue(menu.findItem(R.id.menu_item_favorite).isVisible());
        // The first tap adds one Favorite row with key C9001; the second, using a rebuilt menu,
        // removes it again, bringing the count back to 0.
        favorite(detail, menu, user, "C9001", 1);
        favorite(detail, menu(detail), user, "C9001", 0);
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_item_share));
        // The share goes out wrapped in a chooser, so the real send intent is read from
        // EXTRA_INTENT.
        Intent share = next(detail, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"A Travessia\""));

        // a film with no partner code ("Órbita Zero", CodigoParceiro ""): no tickets to buy
        AppRun.forget(main);
        grid.getChildAt(0).findViewById(R.id.cinRel).performClick();
        MovieDetailActivity noTickets = AppRun.open(main, MovieDetailActivity.class);
        // A film with an empty partner code gets a disabled ticket button.
        assertFalse(fragment(noTickets, InformationMovieFragment.class).getView().findViewById(R.id.comprarIngresso).isEnabled());
    }

    @Test
    public void theatreGridOpensThePlayWithItsFavorite() throws Exception {
        MainActivity main = AppRun.main();
        drawer(main, R.id.entretenimento_lateral);
        // The theatre tab is opened by tapping its header inside the entertainment screen.
        fragment(main, EntertainmentFragment.class).getView().findViewById(R.id.teatroRelative).performClick();
        RecyclerView grid = grid(fragment(main, TheaterFragment.class), 1);
        ParseUser user = newUser();
        grid.getChildAt(0).findViewById(R.id.cinRel).performClick();
        TheaterDetailActivity detail = AppRun.open(main, TheaterDetailActivity.class);

        View info = fragment(detail, InformationTheaterFragment.class).getView();
        assertEquals("Comédia", text(info, R.id.genero));
        // The play's duration is shown in the view that holds the cast for films.
        assertEquals("85 minutos", text(info, R.id.elenco));
        info.findViewById(R.id.comprarIngresso).performClick();
        assertEquals("https://ingressos.mall.example/teatro/7001", next(detail, Intent.ACTION_VIEW).getDataString());
        // Tapping the cover asks for a trailer, and the play has none, so only a toast appears.
        info.findViewById(R.id.capaGrande).performClick();   // the play has no trailer
        assertEquals("Ação indisponível.", ShadowToast.getTextOfLatestToast());
        // The play is saved under key T7001; one row proves the favourite works on this screen
        // too.
        favorite(detail, menu(detail), user, "T7001", 1);
    }
}
