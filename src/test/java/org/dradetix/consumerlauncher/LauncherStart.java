package org.dradetix.consumerlauncher;

import android.app.Activity;

import clinicnetwork.ClinicNetworkStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (not a test): brings up the clinic network's
 * stand-in, opens the manifest's launcher activity from the launcher intent and prints what the
 * launcher screen shows. Run with: mvn -B -ntp test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    /**
     * Runs as a test so Robolectric supplies the Android runtime; it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        // Started first so the app's service URLs point at the stub before the launcher loads.
        AppHost.start();
        Activity activity = AppHost.launcher();
        System.out.println("Clinic network stand-in at http://localhost:" + ClinicNetworkStub.PORT);
        System.out.println("Started " + activity.getClass().getSimpleName() + " from the launcher intent. Tiles:");
        for (String label : AppHost.tileLabels(activity)) {
            // Two-line labels are printed on one line.
            System.out.println("  [" + label.replace("\n", " ") + "]");
        }
    }
}
