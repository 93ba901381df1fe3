/*
 * Tests the inbox and its message screen, and the push service CustomFirebaseMessagingService,
 * against the Parse data the tests seed. The static helpers are shared with other tests: inbox
 * opens InboxActivity from the drawer, open taps a message row, push builds a RemoteMessage from a
 * Bundle, and service creates the service. Push tests call AppRun.main() again after the service
 * has run, to check what MainActivity does on its next start: showing the message, or opening it,
 * only once. The token test fills Firebase's private token store by reflection before it calls
 * onNewToken, so that FCM and the service agree on the token.
 */
package com.renmeren.shoppings;

import static com.renmeren.shoppings.EntertainmentTest.drawer;
import static com.renmeren.shoppings.EntertainmentTest.menu;
import static com.renmeren.shoppings.EntertainmentTest.newUser;
import static com.renmeren.shoppings.EntertainmentTest.next;
import static com.renmeren.shoppings.EntertainmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.renmeren.shoppings.adapter.MensagemAdapter;
import com.renmeren.shoppings.models.mensagens.Mensagem;
import com.renmeren.shoppings.parser.CustomFirebaseMessagingService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The inbox and its messages, and the push (FCM) service. */
@RunWith(RobolectricTestRunner.class)
public class InboxPushTest {

    /**
     * Titles of two seeded Inbox messages: the first one has an image and the second is text only.
     */
    static final String IMAGE_MESSAGE = "Semana do Cliente começou";
    static final String TEXT_MESSAGE = "Bem-vindo ao app do Shopping";

    /** The shown dialog with this message (MainActivity's push dialog). */
    static AlertDialog dialog(String message) {
        // Returns null instead of failing, so callers can also check that a dialog is gone.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView view = d.findViewById(android.R.id.message);
            if (d.isShowing() && view != null && message.equals(view.getText().toString()))
                return (AlertDialog) d;
        }
        return null;
    }

    /**
     * Opens the inbox from the drawer and waits until its list has an adapter, since the messages
     * load in the background.
     */
    static InboxActivity inbox(MainActivity main) {
        drawer(main, R.id.caixa_de_mensagens);
        InboxActivity inbox = AppRun.open(main, InboxActivity.class);
        AppRun.waitFor("the messages", () -> ((ListView) inbox.findViewById(R.id.inbox_list)).getAdapter() != null);
        return inbox;
    }

    /** Taps the row of the message with this title, once {@code ready} holds for it. */
    static MessageActivity open(InboxActivity inbox, String title, java.util.function.Predicate<Mensagem> ready) {
        ListView list = inbox.findViewById(R.id.inbox_list);
        MensagemAdapter adapter = (MensagemAdapter) list.getAdapter();
        // A one-element array lets the lambda record the matching row; when several rows match,
        // the last one is kept.
        int[] row = {-1};
        AppRun.waitFor(title, () -> {
            for (int i = 0; i < adapter.getCount(); i++)
                if (adapter.getItem(i).getTitle().equals(title) && ready.test(adapter.getItem(i))) row[0] = i;
            return row[0] >= 0;
        });
        // Builds the row's view straight from the adapter and clicks it, so the row need not be
        // laid out in the list.
        adapter.getView(row[0], null, list).findViewById(R.id.msgRelative).performClick();
        return AppRun.open(inbox, MessageActivity.class);
    }

    static String inboxId(String title) throws Exception {
        return ParseQuery.getQuery("Inbox").whereEqualTo("title", title).getFirst().getObjectId();
    }

    static CustomFirebaseMessagingService service() {
        // create() runs the service's onCreate so it is ready to receive messages.
        return Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
    }

    /** An FCM notification message with these data keys. */
    static RemoteMessage push(String body, String... data) {
        Bundle bundle = new Bundle();
        // These bundle keys make RemoteMessage carry a notification with this body, as FCM would
        // send it.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.body", body);
        // data is read as key/value pairs, so push("b", "k", "v") sets k=v; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return new RemoteMessage(bundle);
    }

    @Test
    public void inboxMessageShowsItsImageIsMarkedReadAndFavorited() throws Exception {
        MainActivity main = AppRun.main();
        ParseUser user = newUser();
        InboxActivity inbox = inbox(main);
        // The new user sees all three seeded messages.
        assertEquals(3, inbox.<ListView>findViewById(R.id.inbox_list).getAdapter().getCount());
        // The row is tapped only once its message has an image, so the header has something to
        // load.
        MessageActivity message = open(inbox, IMAGE_MESSAGE, m -> m.getImage() != null);
        assertEquals(IMAGE_MESSAGE, text(message.getWindow().getDecorView(), R.id.msgText));
        ImageView capa = message.findViewById(R.id.msg_header);
        AppRun.waitFor("the image", () -> capa.getDrawable() instanceof BitmapDrawable);

        String id = inboxId(IMAGE_MESSAGE);
        AppRun.waitFor("read on the server", () -> {
            try {
                return ParseQuery.getQuery(ParseUser.class).get(user.getObjectId()).getList("userRead").contains(id);
            } catch (Exception e) {
                return false;
            }
        });
        // A message's favorite key is "I" followed by its Inbox object id; this favorite is the
        // user's first, hence 1.
        EntertainmentTest.favorite(message, menu(message), user, "I" + id, 1);
    }

    @Test
    public void favoriteIsPerMessageAndATextMessageSharesItsText() throws Exception {
        MainActivity main = AppRun.main();
        ParseUser user = newUser();
        InboxActivity inbox = inbox(main);
        // The predicate is always true because this test does not need the image.
        MessageActivity image = open(inbox, IMAGE_MESSAGE, m -> true);
        EntertainmentTest.favorite(image, menu(image), user, "I" + inboxId(IMAGE_MESSAGE), 1);

        MessageActivity text = open(inbox, TEXT_MESSAGE, m -> true);
        MenuItem favorite = menu(text).findItem(R.id.menu_item_favorite);
        // Favoriting the image message left this message's star unset, so favorites are kept per
        // message.
        assertEquals(R.drawable.ic_favorite, shadowOf(favorite.getIcon()).getCreatedFromResId());
        text.onOptionsItemSelected(menu(text).findItem(R.id.menu_item_share));
        Intent share = next(text, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Aqui você recebe novidades, promoções e avisos do shopping.", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushShowsANotificationThatOpensTheAppWhichShowsItOnce() throws Exception {
        AppRun.main();
        CustomFirebaseMessagingService service = service();
        // A push with no data keys is a plain notification.
        service.onMessageReceived(push("Liquidação de verão neste fim de semana"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertNotNull(nm.getNotificationChannel(notification.getChannelId())); // Android 8+ shows none without it
        assertEquals("Liquidação de verão neste fim de semana", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        ShadowDialog.reset();   // the service's own in-app dialog, if any: MainActivity's is wanted
        AppRun.main();
        AlertDialog dialog = dialog("Liquidação de verão neste fim de semana");
        assertNotNull(dialog);
        // After the positive button is pressed, the next start must not show the same dialog
        // again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.main();
        assertNull(dialog("Liquidação de verão neste fim de semana"));
    }

    @Test
    public void inboxPushOpensItsMessageAtTheNextStartOnce() throws Exception {
        AppRun.main();
        String id = inboxId(TEXT_MESSAGE);
        // The inboxObjectId data key names the message that the next start should open.
        service().onMessageReceived(push("Nova mensagem na caixa de entrada", "inboxObjectId", id));

        MainActivity main = AppRun.main();
        // The next start opens InboxActivity, and the inbox goes on to the message the push named.
        InboxActivity inbox = AppRun.open(main, InboxActivity.class);
        MessageActivity message = AppRun.open(inbox, MessageActivity.class);
        assertEquals(TEXT_MESSAGE, text(message.getWindow().getDecorView(), R.id.msgText));

        MainActivity again = AppRun.main();
        // Drains every activity started by the second start; none may be InboxActivity, so the
        // push message opens only once.
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; )
            assertFalse(started.toString(), started.getComponent() != null
                    && InboxActivity.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void newTokenRegistersTheInstallationThroughParseFcm() throws Exception {
        AppRun.main();
        // FCM keeps the new token in its store, then hands it to the service
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        // store is a static field and metadata an instance field, so they are read with null and
        // with fcm.
        Field storeField = FirebaseMessaging.class.getDeclaredField("store");
        Field metadataField = FirebaseMessaging.class.getDeclaredField("metadata");
        storeField.setAccessible(true);
        metadataField.setAccessible(true);
        Object store = storeField.get(null), metadata = metadataField.get(fcm);
        Method version = metadata.getClass().getDeclaredMethod("getAppVersionCode");
        Method sender = metadata.getClass().getDeclaredMethod("getDefaultSenderId", FirebaseApp.class);
        Method save = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        version.setAccessible(true);
        sender.setAccessible(true);
        save.setAccessible(true);
        // Saves the token under the default sender id and the app version code, as FCM itself
        // would before it calls onNewToken.
        save.invoke(store, "", sender.invoke(null, FirebaseApp.getInstance()), "fcm-token-1", version.invoke(metadata));

        service().onNewToken("fcm-token-1");
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The wait ends only when the installation holds the token and has no unsaved changes,
        // that is, once it has been saved.
        AppRun.waitFor("the registered token", () -> "fcm-token-1".equals(installation.getString("deviceToken")) && !installation.isDirty());

        // FCM rotates the token: the new one replaces it
        save.invoke(store, "", sender.invoke(null, FirebaseApp.getInstance()), "fcm-token-2", version.invoke(metadata));
        service().onNewToken("fcm-token-2");
        // The second token replaces the first in the same installation.
        AppRun.waitFor("the new token", () -> "fcm-token-2".equals(installation.getString("deviceToken")) && !installation.isDirty());
    }
}
