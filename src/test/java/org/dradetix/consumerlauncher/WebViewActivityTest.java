/*
 * Opens the web view from the launcher's Bill Pay tile and drives it through Robolectric's WebView
 * shadow. It calls the client callbacks by hand to cover page finish, back navigation, downloads,
 * file choosing and document links.
 */
package org.dradetix.consumerlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE = "https://clinicnetwork.example/billpay";

    /**
     * Set by openBillPay at the start of each test.
     */
    private Activity web;
    private WebView webView;

    /** Opens the web view from the launcher's Bill Pay tile. */
    private void openBillPay() throws Exception {
        Activity launcher = AppHost.launcher();
        AppHost.tapTile(launcher, 5);
        web = AppHost.next(launcher);
        webView = web.findViewById(R.id.web_view);
    }

    @Test
    public void loadsTheUrlHidesTheSpinnerWhenDoneAndBackWalksTheHistory() throws Exception {
        openBillPay();
        ShadowWebView page = shadowOf(webView);
        // The shadow keeps the last URL passed to loadUrl.
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.progressBar).getVisibility());

        // The spinner stays visible until the page client reports that the page has finished.
        page.getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.GONE, web.findViewById(R.id.progressBar).getVisibility());

        page.pushEntryToHistory(PAGE);
        page.pushEntryToHistory(PAGE + "/statement");
        // With two history entries, the first back goes back in the page and keeps the screen
        // open. The second, with one entry left, finishes the activity.
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void downloadIsQueuedWithThePageCookie() throws Exception {
        openBillPay();
        String file = "https://clinicnetwork.example/billpay/statement.pdf";
        // A cookie for the file's URL, which the queued download must send as a request header.
        CookieManager.getInstance().setCookie(file, "session=42");

        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "attachment; filename=statement.pdf", "application/pdf", 100);
        // Idles the main looper so any work the listener posted has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        DownloadManager downloads = web.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(file), shadowOf(request).getUri());
        // The value of the first request header is the cookie.
        assertEquals("session=42", shadowOf(request).getRequestHeaders().get(0).second);
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFileReachesThePageAndDocumentLinksOpenThePdfViewerIfAny() throws Exception {
        openBillPay();
        // Uses a one-slot array because the lambda cannot assign a local variable.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> pageCallback = uris -> chosen[0] = uris;

        // The file chooser params are null; the activity still starts a document picker for a
        // result.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, pageCallback, null);
        Intent picker = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        Uri file = Uri.parse("content://documents/card.png");
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, chosen[0]);

        String document = "http://consumer-health.example/ext/Dcmnt?id=7";
        shadowOf(webView).getWebViewClient().onLoadResource(webView, document);
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse(document), viewer.getData());
        assertEquals("application/pdf", viewer.getType());
        // From here, starting an intent that no activity can handle fails, so the same document
        // link shows the no-viewer toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().onLoadResource(webView, document);
        assertEquals("No PDF Viewer Installed", ShadowToast.getTextOfLatestToast());
    }
}
