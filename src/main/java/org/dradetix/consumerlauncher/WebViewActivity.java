/*
 * Shows, in a WebView with JavaScript on, the URL passed in the intent extra keyed by
 * Param.urlString.name(), and keeps link navigation inside the view. onCreate wires the progress
 * bar, both clients, a storage permission request, a download listener and cookie settings, then
 * calls loadUrl. Back presses step through the WebView history before leaving the activity.
 * File-picker results return through onActivityResult to MyWebChromeClient; downloads go to
 * DownloadManager with the page's cookies; and resources under one document prefix are handed to
 * an external PDF viewer.
 */
package org.dradetix.consumerlauncher;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.dradetix.consumerlauncher.util.MyWebChromeClient;

public class WebViewActivity extends AppCompatActivity  {

    /**
     * The constant's name() is the intent extra key for the URL to load.
     */
    public enum Param {
        urlString
    }

    /**
     * Request code that onActivityResult compares against to recognise file-chooser results.
     */
    public static int fileChooser = 1;
    private static final String COOKIE_HEADER = "cookie";
    /**
     * Request code passed to requestPermissions; the Integer is auto-unboxed at that call.
     */
    private static final Integer FILE_ACCESS_REQUEST_CODE = 1;
    private static final String DOWNLOADING_MESSAGE = "Downloading File";


    private WebView webView;
    private ProgressBar progressBar;
    private WebViewClient webViewClient;
    private MyWebChromeClient myWebChromeClient;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(this.getClass().toString(),"requestCode: "+requestCode +", resultCode: "+resultCode);
        if(requestCode == fileChooser){
            // Only an OK result is forwarded; a cancelled pick leaves the chrome client with no
            // selected file.
            if(resultCode == RESULT_OK){
                Log.i(this.getClass().toString(),"file chosen: " +data.getDataString());
                Uri result = Uri.parse(data.getData().toString());
                myWebChromeClient.setSelectedFile(result);
            }
        }
        // The super call comes after handling so the base class still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.d(this.getClass().toString(),"back pressed");
        if(webView.canGoBack()){
            Log.i(this.getClass().toString(),"going back in webview");
            webView.goBack();
        }
        else{
            Log.i(this.getClass().toString(),"going back to main activity");
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Log.i(this.getClass().toString(),"loading webview");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // Both clients are created here and attached later in loadUrl; myWebChromeClient must
        // exist before onActivityResult can forward a file to it.
        webViewClient = new MyWebViewClient();
        myWebChromeClient = new MyWebChromeClient(this);
        webView = findViewById(R.id.web_view);
        // The permission request is asynchronous, so onCreate carries on without waiting and a
        // download may start before the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, FILE_ACCESS_REQUEST_CODE);
        }


        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {

                // DownloadManager fetches the file on its own, so the WebView's cookies for this
                // URL are copied into the request to keep the same session.
                String cookies = CookieManager.getInstance().getCookie(url);
                Uri source = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(source);
                request.addRequestHeader(COOKIE_HEADER, cookies);
                request.setMimeType(mimeType);

                // guessFileName derives a name from the Content-Disposition header, the URL and
                // the MIME type; that one name is used as both the title and the file name in
                // Downloads.
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                request.setTitle(fileName);

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // A failed enqueue is caught and logged, and the toast is shown only after a
                // successful enqueue.
                try {
                    manager.enqueue(request);
                    Context context = getApplicationContext();
                    CharSequence text = DOWNLOADING_MESSAGE;
                    int duration = Toast.LENGTH_LONG;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                } catch (Exception e) {
                    Log.e(this.getClass().toString(), "Error while file download" + e.getMessage());
                }
            }
        });

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // We need this for third-party cookies
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null goes straight to
        // loadUrl.
        loadUrl(intent.getStringExtra(Param.urlString.name()));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause and resume lifecycle calls to the WebView so it suspends and resumes
        // its processing along with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }


    private void loadPdfItem(String urlString) {
        Log.i(this.getClass().toString(),"launching pdf item with urlString: " + urlString);
        try {
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,"application/pdf");
            // A missing PDF handler surfaces as ActivityNotFoundException, which is caught and
            // reported with a toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(this.getClass().toString(),"failed to launch pdf intent",e);
            Toast.makeText(this, "No PDF Viewer Installed",Toast.LENGTH_LONG).show();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            // onLoadResource fires for each resource the page loads; any URL with this prefix is
            // also sent to an external PDF viewer, while the WebView keeps loading.
            if ( url.startsWith("http://consumer-health.example/ext/Dcmnt")){
                Log.i(this.getClass().toString(), "loading Dcmnt in Google PDF viewer url: " + url);
                loadPdfItem(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(this.getClass().toString(), " page finished");
            // Only onCreate makes the bar visible, so it hides at the first finished page and
            // stays hidden for later navigations.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i(this.getClass().toString(), "loading link in self");
            // Returning false lets the WebView load every clicked link itself rather than handing
            // it to another app.
            return false;
        }
    }

    private void loadUrl(String urlString){

        Log.d(this.getClass().toString(), "loading url");

        // Settings are applied before the clients are attached and the URL is loaded, so the first
        // page already runs with JavaScript on and file-URL cross access off.
        webView.getSettings().setJavaScriptEnabled(true);
        
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);


        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(myWebChromeClient);
        webView.loadUrl(urlString);
    }



}
