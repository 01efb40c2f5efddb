/*
 * Sends one JSON object as a POST body over a caller-supplied HttpURLConnection on an AsyncTask
 * worker thread. doInBackground calls sendRequest, which returns either the reply text or an
 * exception, and onPostExecute hands that back on the main thread to the ResponseCallback.
 * Callbacks are held weakly, so a callback owner that has been collected gets no notification.
 */
package org.dradetix.consumerlauncher.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Posts HTTP requests to a server.
 * NOTE: This class is only for POST requests
 */
public class AddToInstacareQueuePostRequestTask extends AsyncTask<Void, Integer, Object> {

    private static final String CLASS_TAG = AddToInstacareQueuePostRequestTask.class.getSimpleName();

    public interface ProgressCallback {
        public void onProgressUpdate(int progressValue);
    }

    public interface ResponseCallback {
        public void onRequestSuccess(String successValue);
        public void onRequestError(Exception errorValue);
    }

    /**
     * Weak references keep the task from holding an activity or other callback owner alive. A
     * cleared reference silently skips delivery.
     */
    private WeakReference<ProgressCallback> mProgressCallback;
    private WeakReference<ResponseCallback> mResponseCallback;

    private String mFormBody;


    private HttpURLConnection mConnection;
    private JSONObject postReqJsonInput;
    /**
     * The connection must not be connected yet, because sendRequest sets headers and then writes a
     * body. It must allow output, or getOutputStream fails. It is disconnected after this one
     * request.
     */
    public AddToInstacareQueuePostRequestTask(HttpURLConnection conn, JSONObject jobject) {
        mConnection = conn;
        postReqJsonInput = jobject;
    }

    /**
     * Returns the body String for a 200 reply, or an Exception: an IOException holding the status
     * and error body for any other status, or the caught one; onPostExecute branches on that type.
     */
    protected Object sendRequest(Void... args) {
        Object response = null;
        // The platform default charset is both declared in Content-Type and used to encode the
        // body, so the two always agree.
        String charset = Charset.defaultCharset().displayName();
        try {
            mConnection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
            mConnection.setRequestProperty("Accept", "application/json");
            mConnection.connect();
            OutputStream outputStream = mConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
            // String.valueOf writes the JSON text, or "null" when no object was given.
            String encodedJsonInput = String.valueOf(this.postReqJsonInput);
            bufferedWriter.write(encodedJsonInput);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();

            // process server response
            if (mConnection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                String inputLine = "";
                StringBuilder serverResponse = new StringBuilder("");

                while ((inputLine = in.readLine()) != null) {
                    // Each line gets a newline appended, so the result ends with a trailing
                    // newline and the server's line endings become plain \n.
                    serverResponse.append(inputLine).append("\n");
                }
                in.close();
                response = serverResponse.toString();
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(mConnection.getErrorStream()));
                String inputLine = "";
                int responseCode = mConnection.getResponseCode();
                // A non-200 reply becomes an exception with the code prefixed, so onPostExecute
                // reports it as an error.
                StringBuilder serverResponse = new StringBuilder("\nResponse code: " + responseCode + "\n");

                while ((inputLine = in.readLine()) != null) {
                    serverResponse.append(inputLine).append("\n");
                }

                in.close();
                response = new IOException(serverResponse.toString());
            }

        } catch (Exception e) {
            Log.w(CLASS_TAG, e);
            response = e;
        } finally {
            // Disconnecting in finally runs on both success and failure, so the connection cannot
            // serve a second request.
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }

        return response;
    }

    protected void reportProgress(Integer... progress) {
        if (mProgressCallback != null && mProgressCallback.get() != null) {
            mProgressCallback.get().onProgressUpdate(progress[0]);
        }
    }

    @Override
    protected Object doInBackground(Void... objects) {
        return sendRequest(objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        if (mResponseCallback != null && mResponseCallback.get() != null) {
            ResponseCallback callback = mResponseCallback.get();
            if (o instanceof String) {
                callback.onRequestSuccess((String) o);
            } else if (o instanceof Exception) {
                callback.onRequestError((Exception) o);
            } else {
                callback.onRequestError(new IOException("Unknown Error Contacting Host"));
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    /**
     * This replaces any earlier callback. Only a weak reference is kept, so the caller must hold
     * its own strong reference.
     */
    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = new WeakReference<ProgressCallback>(callback);
    }

    public void setResponseCallback(ResponseCallback callback) {
        mResponseCallback = new WeakReference<ResponseCallback>(callback);
    }


}
