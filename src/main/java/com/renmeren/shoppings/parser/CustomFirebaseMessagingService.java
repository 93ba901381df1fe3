/*
 * Receives Firebase Cloud Messaging events for the app. A new token updates the Parse installation
 * and, once the save succeeds, registers the current FCM token with Parse. A message's data
 * payload goes to AppParseHelper. A notification part is shown as a system notification, stored as
 * the push message, offered as an in-app dialog and logged to analytics, and then AppParseHelper
 * is re-initialized from the "push" preferences. The two parts are handled independently, so a
 * message with both runs both branches.
 */
package com.renmeren.shoppings.parser;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.main.GlobalAppContextSingleton;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.parse.fcm.ParseFCM;

import org.json.JSONObject;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = CustomFirebaseMessagingService.class.getSimpleName();
    private static final int ID_NOTIFICACAO = 1000;
    private static final String CHANNEL_ID = "push";

    public CustomFirebaseMessagingService() {}

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token parameter decides whether to register; registration uses the token fetched
        // again below.
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Adds one to the installation's "uses" counter on each new token, and marks the
        // installation for FCM delivery before the save.
        installation.increment("uses");
        installation.setPushType("FCM");
        installation.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                // Registration happens only after a successful save and only while the stored
                // "deviceToken" differs from the new one. A failed save or a matching token
                // registers nothing.
                if (e == null) {
                    // A null stored "deviceToken" never equals a non-null token, so an
                    // installation with no saved token goes on to registration.
                    if (!token.equals(installation.getString("deviceToken"))) {
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                // A failed fetch is logged with its exception and nothing is
                                // registered; no retry happens here.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }
                                String token = task.getResult();
                                Log.d(TAG, token);
                                ParseFCM.register(token);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived");

        // An empty data map skips payload handling entirely, so AppParseHelper keeps the previous
        // payload's values.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The push's keys (alert, pushMedia, inboxObjectId) for MainActivity's next start
            AppParseHelper.getInstance().setup(new JSONObject(remoteMessage.getData()));
        }

        // setMessage stores the body before the dialog is posted, because the dialog reads the
        // message from AppParseHelper rather than taking it as an argument. The body may be null
        // when the notification carries no body text.
        if (remoteMessage.getNotification() != null) {
            String body = remoteMessage.getNotification().getBody() ;
            sendNotification(remoteMessage.getNotification().getBody());
            AppParseHelper.getInstance().setMessage(body);
            showMessageInForeground();
            // logScreen drops the label argument, so only "Push: " plus the body reaches
            // analytics, for example "Push: Sale today".
            AnalyticsHelper.getInstance().logScreen("Push: "+body, "CustomFirebaseMessagingService");
            // initialize points AppParseHelper at the private "push" preference file and reloads
            // the message from its "pushMessage" entry. After this call, the in-memory message is
            // whatever that file holds.
            AppParseHelper.getInstance().initialize(getSharedPreferences("push", Context.MODE_PRIVATE));
        }

    }

    /**
     * Shows a system notification with the given message body.
     * @param messageBody
     */
    private void sendNotification(String messageBody) {
        // A tap opens the app, whose MainActivity shows the stored message at its start.
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and the
        // intent goes to it, so no new copy is stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once; from target SDK 31 on its
        // mutability must be given.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel that already exists
        // changes nothing but its name and description, so this call can run for every
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Every notification uses id 0, so a new push replaces the one still shown rather than
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    public void showMessageInForeground() {
        // The method that displays the received message.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try{
                    AlertDialog.Builder alertBuilder = null;
                    alertBuilder = new AlertDialog.Builder (GlobalAppContextSingleton.getInstance().getApplicationContext());
                    alertBuilder
                            .setMessage(AppParseHelper.getInstance().getMessage ())
                            .setPositiveButton("Ok", (dialog, which) -> {
                                AppParseHelper.getInstance().reset();
                                dialog.dismiss();
                            });
                    AlertDialog alertDialog = alertBuilder.create();
                    alertDialog.show();

                }catch (Exception e){
                    //Nothing
                }
            } // end of run()
        });
    }

}
