package com.renmeren.shoppings;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.renmeren.shoppings.models.mobpark.CreditCardManager;
import com.renmeren.shoppings.models.mobpark.ListFlagObject;
import com.renmeren.shoppings.parser.Kuporama;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

/**
 * The host's part of an app start, which Robolectric 4.18.1 leaves out: Android starts the
 * manifest's content providers before Application.onCreate (FirebaseInitProvider and
 * PicassoProvider initialise there), and each start is a new process, so Parse starts unset.
 * Robolectric keeps one JVM for all tests: Parse's own reset (Parse.destroy, and automatic users
 * off again) and emptying what the app and its libraries keep for the process (the coupon and card
 * singletons' lists, the user in Constants, FileProvider's resolved paths) stand for the new
 * process. Then the real MyApp.onCreate runs. Named by application= in robolectric.properties.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        try {
            Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
            Method manualUser = Class.forName("com.parse.ParseUser").getDeclaredMethod("disableAutomaticUser");
            manualUser.setAccessible(true);
            manualUser.invoke(null);
            Field kuporama = Kuporama.class.getDeclaredField("instance");
            kuporama.setAccessible(true);
            kuporama.set(null, null);
            Constants.usuario = null;
            ListFlagObject.getmInstance().setFlagList(null);
            CreditCardManager.getmInstance(this).setListFlagUrl(null);
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = pi.providers == null ? new ProviderInfo[0] : pi.providers.clone();
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo p : providers) {
                ContentProvider cp = (ContentProvider) Class.forName(p.name).getDeclaredConstructor().newInstance();
                cp.attachInfo(this, p); // calls onCreate()
            }
        } catch (Exception e) {
            throw new IllegalStateException("starting the app as Android's host would", e);
        }
        // Android grants the manifest's normal permissions at install; Robolectric grants none, and
        // Parse's command cache, made at each start, then can't be torn down by the next one
        org.robolectric.Shadows.shadowOf(this).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
