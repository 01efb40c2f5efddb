/*
 * Builds the launcher's button models in two fixed groups, a main set of six and a further set of
 * three. Each HealthHubButtonLink gets a numeric id, a label, a boolean flag and a drawable, plus
 * one destination: an in-app activity class, another app's package name, or a web URL. Ids come
 * from one static counter that both methods share, so they depend on call order: calling
 * getHealthHubButtons and then getMoreHealthHubButtons yields ids 1 to 6 and then 7 to 9. Each
 * call creates a new list with new objects.
 */
package org.dradetix.consumerlauncher.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

import org.dradetix.consumerlauncher.R;
import org.dradetix.consumerlauncher.instacare.InstacareListActivity;
import org.dradetix.consumerlauncher.model.HealthHubButtonLink;

/**
 * Builds health hub button link models.
 *
 */
public class HealthHubButtonLinkBuilder {

    /**
     * Shared by both methods across all calls and never reset; each id++ returns the current value
     * and then advances, so ids keep rising for as long as the process lives.
     */
    private static long id = 1;

    public static Collection<HealthHubButtonLink> getHealthHubButtons(Context context) {
        Collection<HealthHubButtonLink> buttonLinks = new ArrayList<>();

        // The ids for this set come out as 1 to 6 on the first call only, and later calls draw
        // from the same shared counter.
        HealthHubButtonLink buttonLinkInstaCare = new HealthHubButtonLink(id++, "InstaCare", false, R.drawable.instacare);
        // This is the only button with an in-app target: the flag marks it as in-app, and the
        // class names the screen to start.
        buttonLinkInstaCare.setInAppActivity(true);
        buttonLinkInstaCare.setTransferToActivity(InstacareListActivity.class);
        buttonLinks.add(buttonLinkInstaCare);

        HealthHubButtonLink buttonLinkConnectCare = new HealthHubButtonLink(id++, "Connect Care\n(Other App)", true, R.drawable.connectcare);
        // Targets another app by package name; the third constructor argument is true only for the
        // two buttons that carry a package.
        buttonLinkConnectCare.setPackageName("org.dradetix.android.connectcare");
        buttonLinks.add(buttonLinkConnectCare);

        HealthHubButtonLink buttonLinkPharmacy = new HealthHubButtonLink(id++, "Pharmacy\n(Other App)", true, R.drawable.pharmacy);
        buttonLinkPharmacy.setPackageName("com.mscripts.intermountain");
        buttonLinks.add(buttonLinkPharmacy);

        HealthHubButtonLink buttonLinkDoctors = new HealthHubButtonLink(id++, "Doctors", false, R.drawable.doctors);
        // Web buttons carry utm query parameters that tag the source, campaign and medium of each
        // link.
        buttonLinkDoctors.setUrl("https://clinicnetwork.example/find-a-doctor/?utm_source=healthhub&utm_campaign=doctors&utm_medium=app");
        buttonLinks.add(buttonLinkDoctors);

        HealthHubButtonLink buttonLinkLocations = new HealthHubButtonLink(id++, "Locations", false, R.drawable.locations);
        buttonLinkLocations.setUrl("https://clinicnetwork.example/locations/?utm_source=healthhub&utm_campaign=locations&utm_medium=app");
        buttonLinks.add(buttonLinkLocations);

        HealthHubButtonLink buttonLinkBillPay = new HealthHubButtonLink(id++, "Bill Pay", false, R.drawable.billpay);
        buttonLinkBillPay.setUrl("https://clinicnetwork.example/billpay");
        buttonLinks.add(buttonLinkBillPay);

        return buttonLinks;
    }

    /**
     * Second group of three, drawn from the same counter: ids 7, 8 and 9 if it runs after one
     * getHealthHubButtons call, or 1, 2 and 3 if it runs first.
     */
    public static Collection<HealthHubButtonLink> getMoreHealthHubButtons(Context context) {
        Collection<HealthHubButtonLink> buttonLinks = new ArrayList<>();

        HealthHubButtonLink buttonLinkHealthyHikes = new HealthHubButtonLink(id++, "Healthy Hikes", false, R.drawable.healthyhikes);
        buttonLinkHealthyHikes.setUrl("https://clinicnetwork.example/live-well/move-well/healthy-hikes/?utm_source=healthhub&utm_campaign=healthyhikes&utm_medium=app");
        buttonLinks.add(buttonLinkHealthyHikes);

        HealthHubButtonLink buttonLinkGermWatch = new HealthHubButtonLink(id++, "GermWatch", false, R.drawable.germwatch);
        buttonLinkGermWatch.setUrl("https://clinicnetwork.example/health-information/germwatch/?utm_source=healthhub&utm_campaign=germwatch&utm_medium=app");
        buttonLinks.add(buttonLinkGermWatch);

        HealthHubButtonLink buttonLinkPatientEd = new HealthHubButtonLink(id++, "Patient Ed", false, R.drawable.patiented);
        buttonLinkPatientEd.setUrl("https://clinicnetwork.example/health-information/health-library/patient-handouts/?utm_source=healthhub&utm_campaign=patiented&utm_medium=app");
        buttonLinks.add(buttonLinkPatientEd);

        return buttonLinks;
    }
}
