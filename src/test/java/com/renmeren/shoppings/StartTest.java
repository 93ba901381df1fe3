/*
 * Checks the start path: the splash screen must start MainActivity, and that activity, built from
 * the splash's own intent, must show CollapsingFragment in content_main.
 */
package com.renmeren.shoppings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.fragment.CollapsingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWithHomeInContentMain() throws Exception {
        // the splash pans for ever: frames come only as the clock moves, as on a device
        ShadowChoreographer.setPaused(true);
        // The choreographer is paused before the splash is built, so its animation advances only
        // as the clock moves.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppRun.started(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the splash started is fed to a new MainActivity, as the system would do.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        assertNotNull(home);
        assertEquals(CollapsingFragment.class, home.getClass());
    }
}
