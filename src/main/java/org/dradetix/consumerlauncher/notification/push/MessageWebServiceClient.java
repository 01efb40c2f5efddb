/*
 * Posts the device's push token as JSON to one endpoint fixed at construction, wrapping it in a
 * RegisterDeviceModel named with the ANDROID constant. Any failure of the call is logged and
 * swallowed, so callers get neither a result nor an exception.
 */
package org.dradetix.consumerlauncher.notification.push;

import android.util.Log;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class MessageWebServiceClient {


    private final static String TAG = MessageWebServiceClient.class.getName();

    private String endpoint;
    private RestTemplate restTemplate;

    public MessageWebServiceClient(String endpoint) {
        this.endpoint = endpoint;

        // The true argument keeps RestTemplate's default converters, and the appended Jackson
        // converter lets the model be written as JSON.
        restTemplate = new RestTemplate(true);
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    }

    public void sendToken(String token) {
        RegisterDeviceModel content = new RegisterDeviceModel();
        // name() sends the constant name ANDROID, not the "Android" string held inside the enum.
        content.setDeviceName(RegisterDeviceModel.DeviceName.ANDROID.name());
        content.setDeviceToken(token);

        Log.i(TAG, "sending message to server at " + endpoint + ", with content: " + content);

        try {
            String reply = restTemplate.postForObject(endpoint, content, String.class);
            Log.i(TAG, "got response from post: " + reply);
        } catch (Exception e) {
            Log.e(TAG, "exception on sending message: " + e.getMessage());
        }
    }


}
