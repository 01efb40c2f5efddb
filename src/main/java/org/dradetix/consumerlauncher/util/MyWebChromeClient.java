/*
 * Connects a WebView file input to the system document picker. onShowFileChooser stores the page's
 * callback and launches an open-document intent from the host activity with request code
 * WebViewActivity.fileChooser. The activity then passes the chosen URI to setSelectedFile, which
 * hands it to the stored callback. The order matters because only onShowFileChooser sets the
 * callback.
 */
package org.dradetix.consumerlauncher.util;

import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.dradetix.consumerlauncher.WebViewActivity;

/**
 * Allows the user to select a file from the android document chooser.
 */

public class MyWebChromeClient extends WebChromeClient {

    private ValueCallback<Uri[]> callback;

    private AppCompatActivity appCompatActivity;

    public MyWebChromeClient(AppCompatActivity activity){
        appCompatActivity = activity;
    }

    private void openIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Accepts any MIME type, limited to documents that can be opened as a stream.
        intent.setType("*/*");
        appCompatActivity.startActivityForResult(intent,WebViewActivity.fileChooser);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.i(getClass().toString(),"choose file");
        callback = filePathCallback;
        openIntent();
        // Returning true tells the WebView that the chooser is handled and the callback will be
        // answered.
        return true;
    }

    public void setSelectedFile(Uri uri) {

        // The callback takes an array, so the single chosen URI goes in a one-element array.
        callback.onReceiveValue(new Uri[]{uri});
        Log.i(getClass().toString(),"set selected file uri: "+uri);
    }
}
