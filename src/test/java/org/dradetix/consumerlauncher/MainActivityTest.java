/*
 * Starts the app from the launcher intent and checks its six tile labels in order, two of them
 * with a second line. It also checks that the header view hc is drawn by SemiCircleDrawable.
 */
package org.dradetix.consumerlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.dradetix.consumerlauncher.drawable.SemiCircleDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsSixTilesUnderTheDrawnHeader() throws Exception {
        Activity activity = AppHost.launcher();

        assertEquals(List.of("InstaCare", "Connect Care\n(Other App)", "Pharmacy\n(Other App)", "Doctors", "Locations", "Bill Pay"),
                AppHost.tileLabels(activity));
        assertTrue(activity.findViewById(R.id.hc).getBackground() instanceof SemiCircleDrawable);
    }
}
