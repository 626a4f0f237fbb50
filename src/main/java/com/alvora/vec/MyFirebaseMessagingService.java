/*
 * Receives Firebase Cloud Messaging registration token updates and only logs each new token under
 * "FCM_TOKEN".
 */
package com.alvora.vec;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("FCM_TOKEN",s);
    }
}
