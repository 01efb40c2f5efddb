/*
 * Starts activities and builds small UI pieces. It opens an in-app screen, another app, a store
 * listing or a web view page, checks service strings for blanks or placeholders, replaces link
 * spans with non-underlined ones, and shows a blocking progress dialog. When a package has no
 * launch intent, the package-name version of launchApplication falls back to goToGooglePlayStore.
 * That method tries the market: scheme first and then the web store page.
 */
package org.dradetix.consumerlauncher.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Log;

import org.dradetix.consumerlauncher.WebViewActivity;

/**
 * Utility for common health hub views.
 *
 */
public class HealthHubUIUtility {


    /**
     * The intent argument is replaced before use. The market: URI opens only if an installed app
     * handles it; otherwise ActivityNotFoundException triggers a retry with the web details page.
     * If that second start fails, the exception reaches the caller.
     */
    public static void goToGooglePlayStore(AppCompatActivity context, Intent intent, String appNameOrPackageName) {
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appNameOrPackageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e(HealthHubUIUtility.class.toString(), "package not found locally: " + anfe);
            Log.i(HealthHubUIUtility.class.toString(), "searching Google Play store for package: "+appNameOrPackageName);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appNameOrPackageName));
            context.startActivity(intent);
        }
    }

    /**
     * validation for bad data
     * @param value
     * @return
     */
    public static boolean isBadDataOrEmpty(String value) {
        // Worked cases: null, "", "   " and " NULL " all return true because the value is trimmed
        // first; "bad data" returns true, but " bad data " returns false because that comparison
        // skips the trim.
        return (value == null ||
                value.trim().length() == 0 ||
                value.trim().equalsIgnoreCase(Constants.NULL_STR) ||
                value.equalsIgnoreCase(Constants.BAD_DATA));
    }

    /**
     * Explicit intent started from the given activity with no extra flags, so the screen opens in
     * the current task.
     */
    public static void launchApplication(AppCompatActivity context, Class<? extends AppCompatActivity> activity) {
        // Create a new explicit Intent for starting activity.
        Log.i(HealthHubUIUtility.class.toString(), "opening in-app activity: " + activity);
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    public static void launchApplication(AppCompatActivity context, String packageName) {
        Log.i(HealthHubUIUtility.class.toString(),"opening native app package: "+packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; that case goes to the store with the same package name.
        Intent appIntent = context.getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (appIntent != null) {
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
        } else {
            // app package not found in this device, navigate to Google Play Store
            goToGooglePlayStore(context,appIntent,packageName);
        }
    }

    public static void openInWebView(AppCompatActivity context, String urlString) {
        Log.i(HealthHubUIUtility.class.toString(), "opening link in webview "+urlString);
        // The URL travels as an extra keyed by the name of the WebViewActivity.Param.urlString
        // enum constant.
        Intent i = new Intent(context.getApplicationContext(), WebViewActivity.class);
        i.putExtra(WebViewActivity.Param.urlString.name(), urlString);
        context.startActivity(i);
    }

    /**
     * Changes the given Spannable in place. All URLSpans are collected before the loop, so
     * replacements are not revisited. Each one is removed, and a URLSpanNoUnderline with the same
     * URL is attached over the same start and end with flags 0.
     */
    public static void removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for(URLSpan span:spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
    }

    /**
     * A null message falls back to LOAD_MSG. The dialog cannot be cancelled, so the back key does
     * not close it; the caller keeps the returned dialog and must dismiss it.
     */
    public static ProgressDialog showProgressDialog(String message, Activity activity) {
        if (message == null) {
            message = Constants.LOAD_MSG;
        }
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message); // Setting Message
        progressDialog.setCancelable(false);
        progressDialog.show(); // Display Progress Dialog
        return progressDialog;
    }
}
