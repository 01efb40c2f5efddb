/*
 * Performs one HTTP request over a caller-supplied HttpURLConnection on an AsyncTask worker
 * thread, optionally with a URL-encoded form body from setFormBody. sendRequest returns the
 * decoded body for statuses below 300, an HttpResponseException for 300 and above, or any caught
 * exception. Read progress flows through publishProgress to a weakly held ProgressCallback, and
 * onPostExecute routes the result to the ResponseCallback. setFormBody must be called before
 * execute for its body to be sent.
 */
package org.dradetix.consumerlauncher.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public class GetInlinePostRequestTask extends AsyncTask<Void, Integer, Object> {

    private static final String CLASS_TAG = GetInlinePostRequestTask.class.getSimpleName();

    public interface ProgressCallback {
        public void onProgressUpdate(int progressValue);
    }

    public interface ResponseCallback {
        public void onRequestSuccess(String successValue);
        public void onRequestError(Exception errorValue);
    }

    private WeakReference<ProgressCallback> mProgressCallback;
    private WeakReference<ResponseCallback> mResponseCallback;

    /**
     * Null means there is no body: no Content-Type or fixed length is set and nothing is written,
     * so the request uses whatever method the connection already has.
     */
    private String mFormBody;
    private HttpURLConnection mConnection;

    public GetInlinePostRequestTask(HttpURLConnection conn) {
        mConnection = conn;
    }

    /**
     * Encodes the form body in the given charset and writes it. The stream is closed even when the
     * write fails.
     */
    private void writeFormData(String charset, OutputStream outputStream) throws IOException {
        try {
            byte[] data = mFormBody.getBytes(charset);
            outputStream.write(data);
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    protected Object sendRequest(Void... args) {
        Object response = null;
        String charset = Charset.defaultCharset().displayName();
        try {
            // Headers and streaming mode must be set before connect, and the body written after
            // it, so the two null checks bracket connect.
            if (mFormBody != null) {
                mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset="+charset);
                mConnection.setFixedLengthStreamingMode(mFormBody.length());
            }
            mConnection.connect();
            if (mFormBody != null) {
                writeFormData(charset, mConnection.getOutputStream());
            }

            int httpStatus = mConnection.getResponseCode();
            // Statuses of 300 and above, including any redirect the connection did not follow,
            // become an HttpResponseException holding the code as a string and the reason phrase.
            // The error body is not read.
            if (httpStatus >= 300) {
                response = new HttpResponseException(String.valueOf(httpStatus), mConnection.getResponseMessage());
            } else {
                InputStream in = mConnection.getInputStream();

                // Content-Encoding names compression such as gzip, not a charset; the charset is
                // the one that the Content-Type names.
                String contentType = mConnection.getContentType();
                // For "application/json; charset=utf-8", the text after charset= gives "utf-8".
                String encoding = contentType != null && contentType.contains("charset=")
                        ? contentType.substring(contentType.indexOf("charset=") + 8).trim() : null;
                int contentLength = mConnection.getContentLength();
                if (encoding == null) {
                    encoding = "UTF-8";
                }
                byte[] buffer = new byte[1024];

                // Presizes the buffer to the declared length. getContentLength returns -1 when the
                // length is unknown, which falls back to 0 and lets the stream grow.
                ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(contentLength > 0 ? contentLength : 0);
                int count = -1;
                int total = 0;
                while ((count = in.read(buffer)) != -1) {
                    total += count;
                    // Progress is reported only for a known length. With 2048 bytes and 1024 read,
                    // it reports 50.
                    if (contentLength > 0) {
                        publishProgress(Integer.valueOf(total * 100 / contentLength));
                    }
                    bodyStream.write(buffer, 0, count);
                }
                // An unknown charset name throws UnsupportedEncodingException, which the catch
                // below returns as the error.
                response = new String(bodyStream.toByteArray(), encoding);
            }
        } catch (Exception e) {
            Log.w(CLASS_TAG, e);
            response = e;
        } finally {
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

    public void setFormBody(Map<String, String> data) {
        // A null or empty map clears the body, so the request is sent without one.
        if (data == null || data.size() == 0) {
            mFormBody = null;
        } else {
            StringBuilder formBuilder = new StringBuilder();
            for (String key : data.keySet()) {
                // For a=1 and then b="x y", this builds "a=1&b=x+y&", and the trailing & is cut
                // below. Pair order follows the map's iteration order.
                formBuilder.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(data.get(key))).append("&");
            }
            mFormBody = formBuilder.substring(0, formBuilder.length() - 1);
        }
    }

    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = new WeakReference<ProgressCallback>(callback);
    }

    public void setResponseCallback(ResponseCallback callback) {
        mResponseCallback = new WeakReference<ResponseCallback>(callback);
    }


}
