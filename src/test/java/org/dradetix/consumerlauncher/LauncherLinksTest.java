/*
 * Taps the launcher's tiles, links and More screen, then checks the intent each tap starts without
 * starting it; only the More test opens the next screen. URL targets are checked through
 * assertOpensInWebView, which compares the web view activity and its url extra.
 */
package org.dradetix.consumerlauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

import org.dradetix.consumerlauncher.instacare.InstacareListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherLinksTest {

    /**
     * The package that tile 1 opens when it is installed.
     */
    private static final String CONNECT_CARE = "org.dradetix.android.connectcare";

    /**
     * getNextStartedActivity removes the intent it returns, so each tap's intent is read once and
     * a later call sees the next one.
     */
    private static Intent tap(Activity activity, int tile) {
        AppHost.tapTile(activity, tile);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensInWebView(String url, Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(WebViewActivity.Param.urlString.name()));
    }

    @Test
    public void instaCareTileStartsTheClinicList() throws Exception {
        // Tile 0 is InstaCare in the launcher's tile order.
        assertEquals(InstacareListActivity.class.getName(), tap(AppHost.launcher(), 0).getComponent().getClassName());
    }

    @Test
    public void appTilesLaunchAnInstalledAppElseTheStore() throws Exception {
        Activity launcher = AppHost.launcher();
        // With no activity of the package installed, tile 1 sends the user to the store's details
        // page for it.
        assertEquals("market://details?id=" + CONNECT_CARE, tap(launcher, 1).getData().toString());

        ComponentName app = new ComponentName(CONNECT_CARE, CONNECT_CARE + ".Main");
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a MAIN/LAUNCHER activity so the package manager has a launch intent for the
        // package, and the same tile then targets that component.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(app, launcherFilter);
        assertEquals(app, tap(launcher, 1).getComponent());
    }

    @Test
    public void urlTilesLoginAndTermsOpenTheirUrlsInTheWebView() throws Exception {
        Activity launcher = AppHost.launcher();
        // Tile 5 is Bill Pay.
        assertOpensInWebView("https://clinicnetwork.example/billpay", tap(launcher, 5));
        launcher.findViewById(R.id.myhealth_vg_id).performClick();
        // The expected URLs come from string resources, so the test follows their values.
        assertOpensInWebView(launcher.getString(R.string.myHealthLoginUrl), shadowOf(launcher).getNextStartedActivity());
        AppHost.tap(launcher, "MyHealth Login");
        assertOpensInWebView(launcher.getString(R.string.myHealthLoginUrl), shadowOf(launcher).getNextStartedActivity());
        AppHost.tap(launcher, "Terms of Use");
        assertOpensInWebView(launcher.getString(R.string.termsOfUseUrl), shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void moreOpensThreeMoreLinksThatOpenInTheWebView() throws Exception {
        Activity launcher = AppHost.launcher();
        AppHost.tap(launcher, "More");
        // Tapping More sets the screen transition; AppHost.next then builds the screen that was
        // started.
        assertEquals(R.anim.push_up, shadowOf(launcher).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_to_corner, shadowOf(launcher).getPendingTransitionExitAnimationResourceId());
        Activity more = AppHost.next(launcher);

        assertEquals(MoreLinksActivity.class, more.getClass());
        assertEquals(List.of("Healthy Hikes", "GermWatch", "Patient Ed"), AppHost.tileLabels(more));
        // Tile 1 of the More screen is GermWatch, whose URL carries its tracking parameters.
        assertOpensInWebView("https://clinicnetwork.example/health-information/germwatch/?utm_source=healthhub&utm_campaign=germwatch&utm_medium=app",
                tap(more, 1));
    }
}
