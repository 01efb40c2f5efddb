package org.dradetix.consumerlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import clinicnetwork.ClinicNetworkStub;

import java.io.IOException;

import org.dradetix.consumerlauncher.util.Constants;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part: brings up the clinic network's stand-in on this machine, points the app's
 * service settings at it, and starts activities as Android would. AsyncTasks run as soon as they
 * are executed, and their results arrive when the main looper idles.
 */
public final class AppHost {

    private static ClinicNetworkStub stub;

    public static synchronized ClinicNetworkStub start() throws IOException {
        if (stub == null) {
            stub = new ClinicNetworkStub();
        }
        Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL = ClinicNetworkStub.local(Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL);
        Constants.INSTA_KID_CARE_DATA_JSON_URL = ClinicNetworkStub.local(Constants.INSTA_KID_CARE_DATA_JSON_URL);
        Constants.GET_IN_LINE_REQ_URL = ClinicNetworkStub.local(Constants.GET_IN_LINE_REQ_URL);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return stub;
    }

    /** Starts the activity that the manifest's launcher intent names. */
    public static Activity launcher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
