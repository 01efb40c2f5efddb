package org.dradetix.consumerlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import clinicnetwork.ClinicNetworkStub;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dradetix.consumerlauncher.util.Constants;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part: brings up the clinic network's stand-in on this machine, points the app's
 * service settings at it, initialises Firebase as FirebaseInitProvider would at Android's start-up,
 * and starts activities as Android would. AsyncTasks run as soon as they are executed, and their
 * results arrive when the main looper idles.
 */
public final class AppHost {

    /**
     * One stub for the whole JVM; every start() after the first reuses it.
     */
    private static ClinicNetworkStub stub;

    /**
     * Call it before each test: the stub is made once, and everything after it is redone on every
     * call.
     */
    public static synchronized ClinicNetworkStub start() throws IOException {
        if (stub == null) {
            stub = new ClinicNetworkStub();
        }
        Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL = ClinicNetworkStub.local(Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL);
        Constants.INSTA_KID_CARE_DATA_JSON_URL = ClinicNetworkStub.local(Constants.INSTA_KID_CARE_DATA_JSON_URL);
        Constants.GET_IN_LINE_REQ_URL = ClinicNetworkStub.local(Constants.GET_IN_LINE_REQ_URL);
        // execute() runs the background work right away on the calling thread; onPostExecute still
        // waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Drops the app left by an earlier test so the default app is built for this test's
        // application.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        return stub;
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static Activity launcher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity.
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Taps the first view on the activity's screen that shows the given text. */
    public static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The match is by case-insensitive substring, so the first view whose text contains the
        // given text wins. No match throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** Taps the launcher or More screen's tile at the given place. */
    public static void tapTile(Activity activity, int tile) {
        ((ViewGroup) activity.findViewById(R.id.flexbox_layout_bottom)).getChildAt(tile).performClick();
    }

    /** The labels of the launcher or More screen's tiles, in order. */
    public static List<String> tileLabels(Activity activity) {
        ViewGroup tiles = activity.findViewById(R.id.flexbox_layout_bottom);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            // Each tile is a group whose second child is its label TextView.
            labels.add(((TextView) ((ViewGroup) tiles.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity next(Activity from) throws Exception {
        // The intent is taken out of the record, so a second call sees the next one, or null.
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Delivers posted work, such as AsyncTask results, before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
