package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The coupon screens as a user walks them, for CouponsTest and CouponAccountTest: the coupon home
 * opened from the drawer, logging in from its toolbar, and new users on the Parse stand-in.
 */
final class CouponScreens {
    private CouponScreens() {}

    static final String PASSWORD = "Senha123";

    /**
     * A new user with a unique e-mail and no interests yet, signed up on the Parse stand-in as the
     * app's sign-up does: {e-mail, objectId}.
     */
    static String[] newUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String email = "cupom" + System.nanoTime() + "@mail.example";
        URL url = new URL(app.getString(R.string.colubris_server_url) + app.getString(R.string.colubris_directory) + "/users");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parseApplicationId));
        c.setRequestProperty("X-Parse-Client-Key", app.getString(R.string.parseClientKey));
        c.setRequestProperty("Content-Type", "application/json");
        JSONObject user = new JSONObject().put("username", email).put("email", email).put("password", PASSWORD)
                .put("name", "Cliente Teste").put("phone", "(81) 98765-4321").put("categories", new JSONArray());
        try (OutputStream out = c.getOutputStream()) {
            out.write(user.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, c.getResponseCode());
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[]{email, new JSONObject(body).getString("objectId")};
    }

    /**
     * MainActivity's drawer item "kuporama" opens the coupon home, shown once its lists have
     * loaded: the coupons, and the user's coupons of whoever is logged in (none yet). The user
     * waits on the home screen for what MainActivity opens by itself (the banner after 5 s).
     */
    static ActivityController<KuporamaCouponListsActivity> fromDrawer() {
        MainActivity main = AppRun.main();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppRun.forget(main);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        AppRun.waitFor("the drawer's coupon item", drawer.getMenu().findItem(R.id.kuporama)::isVisible);
        drawer.getMenu().performIdentifierAction(R.id.kuporama, 0);
        Intent intent = AppRun.started(main);
        assertEquals(KuporamaCouponListsActivity.class.getName(), intent.getComponent().getClassName());
        AppRun.forget(main);
        ActivityController<KuporamaCouponListsActivity> home = Robolectric.buildActivity(KuporamaCouponListsActivity.class, intent).setup();
        RecyclerView coupons = home.get().findViewById(R.id.KUPORAMA_COUPON_LIST_RECYCLERVIEW);
        ViewPager mine = home.get().findViewById(R.id.kuporama_user_coupon_pager);
        View available = ((FragmentPagerAdapter) mine.getAdapter()).getItem(0).getView();
        AppRun.waitFor("the coupon lists", () -> coupons.getAdapter().getItemCount() > 0
                && available.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_DESCRIPTION) != null);
        return home;
    }

    /** Fills and sends the login page (page 0), waiting until it closes with the user logged in. */
    static KuporamaLoginOrCreateAccActivity logIn(KuporamaLoginOrCreateAccActivity login, String email) {
        ((TextView) login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_CELL_NUMBER_EDITTEXT)).setText(email);
        ((TextView) login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_PASSWORD_EDITTEXT)).setText(PASSWORD);
        login.findViewById(R.id.KUPORAMA_LOGIN_SCREEN_LOGIN_BUTTON).performClick();
        AppRun.waitFor("the login", login::isFinishing);
        return login;
    }

    /** Logs in from the coupon home's toolbar and comes back to it. */
    static void logIn(ActivityController<KuporamaCouponListsActivity> home, String email) {
        home.get().findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).performClick();
        home.pause();
        logIn(AppRun.open(home.get(), KuporamaLoginOrCreateAccActivity.class), email);
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a coupon list showing this description, with the list laid out whole. */
    static View cell(RecyclerView list, String description) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.KUPORAMA_COUPON_CELL_COUPON_DESCRIPTION, R.id.KUPORAMA_USER_COUPON_CELL_COUPON_DESCRIPTION}) {
                TextView text = row.findViewById(id);
                if (text != null && description.contentEquals(text.getText())) return row;
            }
        }
        throw new AssertionError("no coupon \"" + description + "\" in the list");
    }

    /** A finger's tap (down, up), which reaches the listener only when the view is clickable. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog newer than {@code before} and gives its message. */
    static String nextDialog(Dialog before) {
        AppRun.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return message(ShadowDialog.getLatestDialog());
    }

    static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
