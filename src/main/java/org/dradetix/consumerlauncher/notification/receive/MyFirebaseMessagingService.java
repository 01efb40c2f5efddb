/*
 * Receives Firebase Cloud Messaging messages delivered to the app and logs each one. It then
 * passes the message's key-value data payload to manageMessage, which only logs the map.
 */
package org.dradetix.consumerlauncher.notification.receive;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * This class is managed by the android system
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private void manageMessage(Map<String, String> map) {
        Log.i(getClass().toString(), "map: " + map);

    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(getClass().getName(), "received message: " + remoteMessage.toString());


        manageMessage(remoteMessage.getData());
    }


}
