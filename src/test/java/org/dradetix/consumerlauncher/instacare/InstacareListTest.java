/*
 * Opens the InstaCare list through the launcher with a fixed last known location, with the
 * location permissions granted up front, asked for, or refused. It then checks the clinic order,
 * each card's bound views and actions, the sort buttons and the loading dialog. The list's data
 * comes from ClinicNetworkStub, wired up by AppHost.start. card builds one view holder bound to a
 * named clinic, so a card can be checked without laying out the list. GetInlineActivityTest also
 * uses openListNearRiverton and card.
 */
package org.dradetix.consumerlauncher.instacare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.dradetix.consumerlauncher.AppHost;
import org.dradetix.consumerlauncher.R;
import org.dradetix.consumerlauncher.model.InstacareDataModel;
import org.dradetix.consumerlauncher.util.Constants;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class InstacareListTest {

    /**
     * Same order as the list's own request, which answerLocationRequest compares exactly.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the feed URLs point at the stub and AsyncTasks run inline.
        AppHost.start();
    }

    /** Opens the list from the launcher's InstaCare tile, the device's last location in Riverton. */
    private static Activity openList() throws Exception {
        Location riverton = new Location(LocationManager.GPS_PROVIDER);
        riverton.setLatitude(40.52);
        riverton.setLongitude(-111.94);
        // Set before the launcher starts, so the list finds this location when it loads.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, riverton);
        Activity launcher = AppHost.launcher();
        AppHost.tapTile(launcher, 0);
        // AppHost.next builds the list activity from the tile's intent and idles the main looper,
        // so a list that has permission is already loaded when this returns.
        return AppHost.next(launcher);
    }

    static Activity openListNearRiverton() throws Exception {
        // Granted up front, so the list loads at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        return openList();
    }

    /** Answers the list's permission request as the user would in the system's dialog. */
    private static void answerLocationRequest(Activity list, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The grant must reach the app as well, or a permission check made after the callback
            // would still fail.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        }
        // Both results carry the same answer; idling afterwards lets the load finish.
        list.onRequestPermissionsResult(request.requestCode, LOCATION, new int[] {answer, answer});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerAdapter adapter(Activity list) {
        // Null until the list has loaded its data.
        return (RecyclerAdapter) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<>();
        for (InstacareDataModel model : adapter(list).dataList) {
            names.add(model.getClinicName());
        }
        return names;
    }

    static View card(Activity list, String name) {
        RecyclerAdapter adapter = adapter(list);
        // Creates a fresh holder on each call, so a card never carries state from an earlier bind;
        // a name that is not in the list gives index -1.
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        adapter.bindViewHolder((RecyclerAdapter.MyViewHolder) holder, names(list).indexOf(name));
        return holder.itemView;
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void withLocationListsOpenClinicsByDistanceThenClosedThenThoseWithoutNcid() throws Exception {
        Activity list = openListNearRiverton();

        // Open clinics sorted by distance come first, then the closed Alta View, then Bountiful,
        // which has no ncid.
        assertEquals(List.of("Riverton KidsCare", "Holladay InstaCare", "West Valley InstaCare", "Alta View InstaCare",
                "Bountiful InstaCare"), names(list));
        View kidsCare = card(list, "Riverton KidsCare");
        assertEquals("KidsCare", ((TextView) kidsCare.findViewById(R.id.clinic_type_txt)).getText().toString());
        // A KidsCare card has the green back and an InstaCare card the blue.
        assertEquals(list.getColor(R.color.colorKidscareWaitTimeGreenBack), background(kidsCare.findViewById(R.id.list_item_insta_image_part)));
        assertEquals(list.getColor(R.color.colorInstacareWaitTimeBlueBack),
                background(card(list, "Holladay InstaCare").findViewById(R.id.list_item_insta_image_part)));
        assertEquals("Closed", ((TextView) card(list, "Alta View InstaCare")
                .findViewById(R.id.wait_time_or_closed_txt)).getText().toString());
        // The loading dialog has been closed after the list loaded.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void permissionGrantedWhenAskedLoadsTheListFromTheLocation() throws Exception {
        Activity list = openList();
        // Without permission, the list asks for it and loads nothing yet.
        assertNull(adapter(list));

        answerLocationRequest(list, PackageManager.PERMISSION_GRANTED);

        assertEquals("Riverton KidsCare", names(list).get(0));
    }

    @Test
    public void deniedAfterTheRationaleUsesDefaultCoordinatesInNameOrderWithoutDistanceButton() throws Exception {
        for (String permission : LOCATION) {
            // Rationale is wanted for both permissions, so the list explains itself in a dialog
            // before asking.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Activity list = openList();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.rationale_location_contacts),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // OK on the rationale dialog makes the list send the request that is answered below.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        answerLocationRequest(list, PackageManager.PERMISSION_DENIED);

        // With no location, the open clinics are ordered by name, while closed and no-ncid entries
        // stay last.
        assertEquals(List.of("Holladay InstaCare", "Riverton KidsCare", "West Valley InstaCare", "Alta View InstaCare",
                "Bountiful InstaCare"), names(list));
        // Distances are measured from default coordinates; the third entry, West Valley, is 1.12
        // from them.
        assertEquals(1.12, adapter(list).dataList.get(2).getDistance(), 0.001);
        // There is no distance sort without the device's location.
        assertEquals(View.GONE, list.findViewById(R.id.fil_by_dist_btn).getVisibility());
    }

    @Test
    public void sortButtonsReorderOpenClinics() throws Exception {
        Activity list = openListNearRiverton();

        // In each order only the three open clinics move; Alta View and Bountiful stay last.
        list.findViewById(R.id.fil_by_wait_btn).performClick();
        assertEquals(List.of("Holladay InstaCare", "West Valley InstaCare", "Riverton KidsCare", "Alta View InstaCare",
                "Bountiful InstaCare"), names(list));
        list.findViewById(R.id.fil_by_az_btn).performClick();
        assertEquals(List.of("Holladay InstaCare", "Riverton KidsCare", "West Valley InstaCare", "Alta View InstaCare",
                "Bountiful InstaCare"), names(list));
        list.findViewById(R.id.fil_by_dist_btn).performClick();
        assertEquals(List.of("Riverton KidsCare", "Holladay InstaCare", "West Valley InstaCare", "Alta View InstaCare",
                "Bountiful InstaCare"), names(list));
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardActionsOpenMapsDialerBrowserAndGetInLine() throws Exception {
        Activity list = openListNearRiverton();
        View card = card(list, "West Valley InstaCare");
        String address = "3460 S 2200 W\nSuite 100\nWest Valley City, 84119";

        card.findViewById(R.id.street_addr_view_group).performClick();
        // Street address and route both open the same map request, with the multi-line address
        // encoded.
        assertEquals(String.format(Constants.GOOGLE_MAPS_ADDR_REQUEST, Uri.encode(address)), shadowOf(list).getNextStartedActivity().getData().toString());
        card.findViewById(R.id.route_to_view_group).performClick();
        assertEquals(String.format(Constants.GOOGLE_MAPS_ADDR_REQUEST, Uri.encode(address)), shadowOf(list).getNextStartedActivity().getData().toString());
        card.findViewById(R.id.main_phone_view_group).performClick();
        assertEquals("tel:801-555-0101", shadowOf(list).getNextStartedActivity().getData().toString());
        card.findViewById(R.id.website_view_group).performClick();
        assertEquals("https://clinicnetwork.example/westvalleyinstacare", shadowOf(list).getNextStartedActivity().getData().toString());

        card.findViewById(R.id.get_in_line_view_group).performClick();
        Intent getInLine = shadowOf(list).getNextStartedActivity();
        assertEquals(GetInlineActivity.class.getName(), getInLine.getComponent().getClassName());
        // The form receives the clinic's workflow id, address, phone and name as extras.
        assertEquals("WF-1001", getInLine.getStringExtra(Constants.GET_IN_LINE_REQ_WF_ID_PARAM));
        assertEquals(address, getInLine.getCharSequenceExtra(Constants.FULL_ADDR_KEY).toString());
        assertEquals("801-555-0101", getInLine.getStringExtra(Constants.PHONE_KEY));
        assertEquals("West Valley InstaCare", getInLine.getStringExtra(Constants.CLINIC_NAME_KEY));

        View closed = card(list, "Alta View InstaCare");
        // A closed clinic's phone and get-in-line are not clickable, and neither is Holladay's
        // get-in-line, although Holladay is open.
        assertFalse(closed.findViewById(R.id.main_phone_view_group).isClickable());
        assertFalse(closed.findViewById(R.id.get_in_line_view_group).isClickable());
        assertFalse(card(list, "Holladay InstaCare").findViewById(R.id.get_in_line_view_group).isClickable());
    }

    @Test
    public void recycledCardKeepsNoPictureDownloadOrWebsiteOfItsEarlierClinic() throws Exception {
        Activity list = openListNearRiverton();
        RecyclerAdapter adapter = adapter(list);
        // One holder is rebound to three clinics, as a recycled view in the list would be.
        RecyclerAdapter.MyViewHolder holder = adapter.createViewHolder((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        ImageView picture = holder.itemView.findViewById(R.id.list_item_img);
        adapter.bindViewHolder(holder, names(list).indexOf("West Valley InstaCare"));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling let West Valley's picture download finish.
        assertNotNull(picture.getDrawable());

        adapter.bindViewHolder(holder, names(list).indexOf("Riverton KidsCare"));
        // Riverton's picture starts loading, shown by the spinner, but the holder is rebound
        // before it finishes.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.image_loading_pb).getVisibility());
        adapter.bindViewHolder(holder, names(list).indexOf("Bountiful InstaCare"));
        shadowOf(Looper.getMainLooper()).idle();

        // After the rebind to Bountiful, neither West Valley's picture nor Riverton's pending
        // download is left on the holder.
        assertNull(picture.getDrawable());
        holder.itemView.findViewById(R.id.website_view_group).performClick();
        // The website tap starts nothing, so no earlier clinic's site carries over to Bountiful's
        // card.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void feedErrorLeavesAnEmptyListAndClosesTheProgressDialog() throws Exception {
        String waitTimes = Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL;
        // Swaps the waitTimes segment of the feed URL so the stub is asked for an unknown feed.
        // The static field is restored in finally so later tests see the right URL.
        Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL = waitTimes.replace("waitTimes", "noSuchFeed");
        try {
            Activity list = openListNearRiverton();
            assertNotNull(adapter(list));
            // The adapter is still set, but it has no items.
            assertEquals(0, adapter(list).getItemCount());
            assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        } finally {
            Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL = waitTimes;
        }
    }
}
