package com.renmeren.shoppings;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Runs the app as a user would, for the tests: its screens talk to the stand-in servers (stubs/). */
final class AppRun {
    private AppRun() {}

    /** MainActivity as SplashActivity opens it. */
    static MainActivity main() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Waits (real time, up to 30 s) for background work and its results on the main thread. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The next screen that {@code from} started (waiting for it), as an Intent. The system's
     * permission dialog, which MainActivity asks for at its start, is passed over.
     */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("a screen started from " + from.getClass().getSimpleName(), () -> {
            while ((next[0] = shadowOf(from).getNextStartedActivity()) != null
                    && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next[0].getAction())) {
                // the user is not asked here
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** The next screen of this type that {@code from} started; others it started (the banner...) are passed over. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the screen of this type that {@code from} started. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        T screen = Robolectric.buildActivity(type, started(from, type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Forgets the screens started so far (MainActivity's permission request, the banner...). */
    static void forget(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) {
            // dropped
        }
    }
}
