/*
 * Runs on the IntentService worker thread, handling one Intent at a time. Each Intent is expected
 * to carry the device token under the DEVICE_TOKEN extra, which is read and posted to the endpoint
 * held in the messageEndpoint string resource.
 */
package org.dradetix.consumerlauncher.notification.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.dradetix.consumerlauncher.R;
import org.dradetix.consumerlauncher.notification.push.MessageWebServiceClient;

/**
 * Manages background processing of sending the registered Firebase
 * device token to the registered end point.
 */
public class MessageIntentService extends IntentService {


    private final static String TAG = MessageIntentService.class.getName();


    public MessageIntentService() {
        super(MessageIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = intent.getStringExtra(Field.DEVICE_TOKEN.name());
        Log.i(TAG, "got token " + token + " to send");

        MessageWebServiceClient messageWebServiceClient = new MessageWebServiceClient(getApplicationContext().getString(R.string.messageEndpoint));
        messageWebServiceClient.sendToken(token);
    }


    /**
     * These are extra keys: the constant's name() string is the key, so senders must put the token
     * under DEVICE_TOKEN.name().
     */
    public enum Field {
        DEVICE_TOKEN
    }
}
