package org.dradetix.consumerlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import org.dradetix.consumerlauncher.drawable.SemiCircleDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsSixTilesUnderTheDrawnHeader() throws Exception {
        Activity activity = AppHost.launcher();

        FlexboxLayout tiles = activity.findViewById(R.id.flexbox_layout_bottom);
        String[] labels = {"InstaCare", "Connect Care\n(Other App)", "Pharmacy\n(Other App)", "Doctors", "Locations", "Bill Pay"};
        assertEquals(labels.length, tiles.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) ((LinearLayout) tiles.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertTrue(activity.findViewById(R.id.hc).getBackground() instanceof SemiCircleDrawable);
    }
}
