package com.parse.fcm;

import com.parse.ParseInstallation;

/**
 * Stand-in for Parse's FCM module (parse-fcm is served by no registry here): register stores the
 * FCM token on the current Installation (its push type stays the one MyApp sets), so the Parse
 * server can push to this device.
 */
public class ParseFCM {

    public static void register(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.setDeviceToken(token);
        installation.saveInBackground();
    }
}
