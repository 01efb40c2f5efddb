/*
 * Creates configured HttpURLConnection objects for two POST endpoints and wraps each in its
 * request task. The queue task receives the connection with a JSON body, and the get-in-line task
 * receives the connection and then its form fields. Both use a 10 second read timeout and a 15
 * second connect timeout. openConnection does not connect yet, so the tasks send and read later.
 */
package org.dradetix.consumerlauncher.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.dradetix.consumerlauncher.service.AddToInstacareQueuePostRequestTask;
import org.dradetix.consumerlauncher.service.GetInlinePostRequestTask;
import org.json.JSONObject;

public class RestRequestsUtil {

    public static AddToInstacareQueuePostRequestTask obtainAddToInstacareQueuePostTask(
            String urlString, JSONObject jsonObject) throws IOException
    {
        // A malformed URL throws MalformedURLException, which is an IOException and reaches the
        // caller.
        URL url = new URL(urlString);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);

        // Enabling output allows a request body; with it, HttpURLConnection sends POST unless
        // another method is set.
        conn.setDoOutput(true);
        conn.setDoInput(true);

        return new AddToInstacareQueuePostRequestTask(conn,jsonObject);
    }

    public static GetInlinePostRequestTask obtainGetInlineFormPostTask(
            String urlString, Map<String,String> formBody) throws IOException {

        URL url = new URL(urlString);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        // Only output is set here; input is already enabled by default.
        conn.setDoOutput(true);

        GetInlinePostRequestTask getInlinePostRequestTask = new GetInlinePostRequestTask(conn);
        getInlinePostRequestTask.setFormBody(formBody);
        return getInlinePostRequestTask;
    }
}
