/*
 * Shows a list of clinics built from two JSON feeds, with buttons that re-sort it by distance,
 * wait time or name. onCreateView wires the buttons and checks the location permissions. With them
 * it reads a last-known device location at once; without them EasyPermissions asks, and the denied
 * callback falls back to default coordinates and name sorting. setupRecyclerView then starts
 * InstaKidCareSearchAsyncTask, which downloads a wait-time feed (formatted with the coordinates
 * and sortBy) and a second data feed off the UI thread. On completion the wait-time entries become
 * models split into open, closed and ncid-less groups, the second feed adds thumbnails and
 * get-in-line numbers to models with the same ncid, and mergeDataAndRender builds the adapter that
 * later sorts reuse.
 */
package org.dradetix.consumerlauncher.instacare.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dradetix.consumerlauncher.R;
import org.dradetix.consumerlauncher.instacare.RecyclerAdapter;
import org.dradetix.consumerlauncher.model.InstacareDataModel;
import org.dradetix.consumerlauncher.model.InstacareModelDistanceComparator;
import org.dradetix.consumerlauncher.model.InstacareModelNameComparator;
import org.dradetix.consumerlauncher.model.InstacareModelWaitTimeComparator;
import org.dradetix.consumerlauncher.util.Constants;
import org.dradetix.consumerlauncher.util.HealthHubUIUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * This class gathers all required resources to render list of clinics and sets the fragment as view.
 *
 */

public class InstacareListFragment extends Fragment implements LocationListener, EasyPermissions.PermissionCallbacks {
    /**
     * The inner task declares its own CLASS_TAG field, which hides this one inside that class.
     */
    private static String CLASS_TAG = InstacareListFragment.class.getName();

    private RecyclerView recyclerView;
    protected LocationManager locationManager;
    private ProgressDialog pd;
    /**
     * Coordinates start at the defaults and are replaced only by findLocation or reset on denial.
     * The task formats whatever values they hold when it fetches, so findLocation has to run
     * before setupRecyclerView, as it does on both granted paths.
     */
    private double latitude = Constants.DEFAULT_LATITUDE;
    private double longitude = Constants.DEFAULT_LONGITUDE;
    /**
     * Sent to the wait-time feed as the third format argument. It changes only when permissions
     * are denied, to name sorting; the sort buttons never change it.
     */
    private String sortBy = Constants.DEFAULT_SORT;
    /**
     * Open clinics keyed by ncid, in feed order because LinkedHashMap keeps insertion order. It
     * stays null until a task reaches doInBackground, so mergeDataAndRender and the sort buttons
     * need that first.
     */
    private Map<String, InstacareDataModel> ncidToInstacareModelMap = null;
    /**
     * Closed clinics with the same keying; they are rendered after the open ones and are never
     * sorted.
     */
    private Map<String, InstacareDataModel> ncidToClosedClinicsMap = null;
    /**
     * Wait-time entries whose ncid was rejected; they cannot be matched against the second feed
     * and are always rendered last.
     */
    private List<InstacareDataModel> badDataClinics = null;
    private Button byWaitBtn;
    private Button byAzBtn;
    private Button byDistBtn;

    /**
     * Passed to EasyPermissions.requestPermissions and handed back through
     * onRequestPermissionsResult and the granted and denied callbacks.
     */
    private static final int REQUEST_CODE = 1;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

    /**
     * Takes the last known GPS fix, or the network provider's fix when GPS has none, and stores it
     * in latitude and longitude. Updates are registered with this fragment as listener and removed
     * again in both branches, and onLocationChanged ignores them, so only the cached fix is used.
     * With no fix from either provider, or on a SecurityException, the coordinates keep their
     * earlier values.
     */
    private void findLocation() {
        try {
            Location location = null;

            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

            Log.d("CurrentLocation: ", "Using GPS");
            if (locationManager != null) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            Log.d("CurrentLocation: ", "Using GPS: " + location);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Log.d("CurrentLocation: ", "Using GPS: Lati: " + location.getLatitude() + " Longi: " + location.getLongitude());
                stopUpdates();
            } else {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                Log.d("CurrentLocation", "Using Network");
                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                Log.d("CurrentLocation: ", "Using Network: " + location);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Log.d("CurrentLocation: ", "Using Network: Lati: " + location.getLatitude() + " Longi: " + location.getLongitude());

                }

                // Updates are removed even when the network provider had no fix either.
                stopUpdates();
            }
        } catch (SecurityException e) {
            Log.e(CLASS_TAG, "Security exception while getting the location of the user device: " + e.getCause());
        }
    }


    /**
     * Location permissions requested from the user
     */
    String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * hasPermissions needs both listed permissions. When they are held, location and loading start
     * right away with the inflated view; otherwise the answer arrives later through
     * onRequestPermissionsResult, and those callbacks use getView().
     */
    private void getLocationAndRenderClinicList(View view) {
        if (EasyPermissions.hasPermissions(getActivity(), locationPermissions)) {
            Log.i(CLASS_TAG, "Have Location Permissions");

            // Already have permission, do the thing

            findLocation();

            // The inflated view is passed in because getView() still returns null while
            // onCreateView is running.
            setupRecyclerView(view);

        } else {
            // Do not have permissions, request them now
            Log.i(CLASS_TAG, "Asking for permissions: " + Arrays.toString(locationPermissions));
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location_contacts),
                    REQUEST_CODE, locationPermissions);
        }
    }

    /**
     * Merge results from both services and update UI accordingly
     *
     * @param sortCriteria
     */
    private void mergeDataAndRender(String sortCriteria) {
        // Only the open clinics are sorted; the closed and bad-data groups are appended after them
        // in feed order. For example, with 3 open, 2 closed and 1 bad-data clinic, positions 0–2
        // follow the comparator, 3–4 are the closed ones and 5 is the bad-data one.
        List<InstacareDataModel> sortedList = new ArrayList<>();
        // add open clinics first
        sortedList.addAll(ncidToInstacareModelMap.values());

        // The first render passes null, and any other unmatched value acts the same, so the open
        // clinics keep the order of the wait-time feed, which was requested with sortBy.
        if (sortCriteria != null) {
            if (sortCriteria.equalsIgnoreCase(Constants.SORT_BY_DISTANCE)) {
                Collections.sort(sortedList, new InstacareModelDistanceComparator());
            } else if (sortCriteria.equalsIgnoreCase(Constants.SORT_BY_WAIT_TIME)) {
                Collections.sort(sortedList, new InstacareModelWaitTimeComparator());
            } else if (sortCriteria.equalsIgnoreCase(Constants.SORT_BY_NAME)) {
                Collections.sort(sortedList, new InstacareModelNameComparator());
            }

        }

        // add closed clinics at the end of the list
        sortedList.addAll(ncidToClosedClinicsMap.values());

        // add clinics with bad data at the end
        sortedList.addAll(badDataClinics);

        // A new adapter over a new list is built on each call and replaces the previous one.
        RecyclerAdapter adapter = new RecyclerAdapter(getActivity(), sortedList);
        recyclerView.setAdapter(adapter);

        // Dismisses whichever dialog pd last held: the load dialog from onCreateView or a
        // permission callback, or a sort dialog.
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Get data and render UI
     */
    private void runTaskToGetAndRenderData() {
        Log.i(CLASS_TAG, "Location (Longitude: " + longitude + ", Latitude: " + latitude + ")\t" + "Sort By: " + sortBy + "\n");
        // Each call starts a separate task. The task reads latitude, longitude and sortBy from
        // this fragment on its background thread when it fetches.
        new InstaKidCareSearchAsyncTask().execute();
    }

    /**
     * Initialize recycler view
     */
    private void setupRecyclerView(View view) {
        Log.i(CLASS_TAG, "IN setupRecyclerView: " + view);
        // The view must contain R.id.recyclerView; this field is what mergeDataAndRender later
        // fills.
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Loading starts only after the layout manager is set, so the adapter attached later has a
        // layout to use.
        runTaskToGetAndRenderData();
    }


    /**
     * Shows a sort dialog, highlights the A–Z button and resets the other two to the intmntn_btn
     * drawable. It then re-sorts the models already held, with no new fetch; mergeDataAndRender
     * closes the dialog.
     */
    private void sortByAtoZ() {
        pd = HealthHubUIUtility.showProgressDialog("Sorting alphabetically..", getActivity());
        byAzBtn.setBackgroundColor(getResources().getColor(R.color.colorBlueButton));
        byWaitBtn.setBackground(getResources().getDrawable(R.drawable.intmntn_btn));
        byWaitBtn.setSelected(false);
        byDistBtn.setBackground(getResources().getDrawable(R.drawable.intmntn_btn));
        byDistBtn.setSelected(false);
        byDistBtn.setPressed(false);
        mergeDataAndRender(Constants.SORT_BY_NAME); // sort result by name
    }

    /**
     * Same pattern as sortByAtoZ with the distance comparator. No fetch happens, so the order
     * rests on values already stored in the models.
     */
    private void sortByDistance() {
        pd = HealthHubUIUtility.showProgressDialog("Sorting by distance..", getActivity());
        byDistBtn.setBackgroundColor(getResources().getColor(R.color.colorBlueButton));
        byAzBtn.setBackground(getResources().getDrawable(R.drawable.intmntn_btn));
        byAzBtn.setSelected(false);
        byWaitBtn.setBackground(getResources().getDrawable(R.drawable.intmntn_btn));
        byWaitBtn.setSelected(false);
        mergeDataAndRender(Constants.SORT_BY_DISTANCE); // sort result by distance
    }

    /**
     * Same pattern as sortByAtoZ with the wait-time comparator.
     */
    private void sortByWait() {
        pd = HealthHubUIUtility.showProgressDialog("Sorting by wait time..", getActivity());
        byWaitBtn.setBackgroundColor(getResources().getColor(R.color.colorBlueButton));
        byAzBtn.setBackground(getResources().getDrawable(R.drawable.intmntn_btn));
        byAzBtn.setSelected(false);
        byDistBtn.setBackground(getResources().getDrawable(R.drawable.intmntn_btn));
        byDistBtn.setSelected(false);
        byDistBtn.setPressed(false);
        mergeDataAndRender(Constants.SORT_BY_WAIT_TIME); // sort result by wait time
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The load dialog stays up until the first mergeDataAndRender. A pause, stop or destroy
        // dismisses it, and a permission callback replaces it.
        pd = HealthHubUIUtility.showProgressDialog(Constants.LOAD_INSTA_MSG, getActivity());
        // Inflated without a parent; the returned view is what the fragment shows.
        View inflatedView = inflater.inflate(R.layout.fragment_instacare_list, null);

        // Add Click event Listener for the filter by "Distance" button
        byDistBtn = inflatedView.findViewById(R.id.fil_by_dist_btn);
        // Marks distance as the initially pressed button; nothing is sorted here.
        byDistBtn.setPressed(true);
        byDistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByDistance();
            }
        });

        // Add Click event Listener for the filter by "Wait Time" button
        byWaitBtn = inflatedView.findViewById(R.id.fil_by_wait_btn);
        byWaitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByWait();
            }
        });

        // Add Click event Listener for the filter by "A-to-Z" button
        byAzBtn = inflatedView.findViewById(R.id.fil_by_az_btn);
        byAzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByAtoZ();
            }
        });

        // Code fetchs location and populates results based on distance from location
        locationManager = (LocationManager) getActivity().
                getSystemService(Context.LOCATION_SERVICE);
        // locationManager has to be set first because findLocation uses it. With permissions
        // already held, this starts the network load before the view is returned.
        getLocationAndRenderClinicList(inflatedView);

        return inflatedView;

    }

    @Override
    public void onDestroy() {
        Log.i(CLASS_TAG, "in onDestroy");
        super.onDestroy();
        // Closes any dialog still showing so it does not outlive the fragment.
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Updates are ignored, so the coordinates come only from the last-known fix read in
     * findLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onPause() {
        Log.i(CLASS_TAG, "in onPause");
        super.onPause();
        // A load or sort dialog is closed once the fragment leaves the foreground.
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without location, the distance button is hidden, sorting switches to name and the
        // coordinates go back to the defaults before loading. getView() is non-null here because
        // this callback comes after onCreateView returned.
        Log.i(CLASS_TAG, "Permission denied: " + requestCode + "\tPermissions: " + perms.toString());
        if (pd != null) {
            pd.dismiss();
        }
        pd = HealthHubUIUtility.showProgressDialog(Constants.LOAD_INSTA_MSG, getActivity());
        byDistBtn.setVisibility(View.GONE);
        // The feed is then asked for name order, and the first render with null criteria keeps
        // that order.
        sortBy = Constants.SORT_BY_NAME;
        byAzBtn.setBackgroundColor(getResources().getColor(R.color.colorBlueButton));
        byWaitBtn.setBackground(getResources().getDrawable(R.drawable.intmntn_btn));
        byWaitBtn.setSelected(false);
        longitude = Constants.DEFAULT_LONGITUDE;
        latitude = Constants.DEFAULT_LATITUDE;

        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
        }

        setupRecyclerView(getView());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.i(CLASS_TAG, "Permission granted: " + requestCode + "\tPermissions: " + perms.toString());
        if (pd != null) {
            pd.dismiss();
        }
        // Same steps as the path where permissions were already held, except that the view comes
        // from getView().
        pd = HealthHubUIUtility.showProgressDialog(Constants.LOAD_INSTA_MSG, getActivity());
        findLocation();
        setupRecyclerView(getView());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(CLASS_TAG, " In onRequestPermissionsResult: " + requestCode);
        Log.i(CLASS_TAG, " In onRequestPermissionsResult permissions: " + Arrays.toString(permissions));
        Log.i(CLASS_TAG, " In onRequestPermissionsResult grantResults: " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onStop() {
        Log.i(CLASS_TAG, "in onStop");
        super.onStop();
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Stop receiving location updates
     */
    public void stopUpdates() {
        Log.i(CLASS_TAG, "Stopping location updates.");
        try {
            if (locationManager != null) {
                // Unregisters the listener that findLocation registered for both providers.
                locationManager.removeUpdates(this);
            }
        } catch (SecurityException e) {
            Log.e(CLASS_TAG, "Security exception while removing the location updates: " + e.getCause());
        }
    }

    /**
     * Class with async task
     */
    public class InstaKidCareSearchAsyncTask extends AsyncTask<Void, Void, Void> {
        private String CLASS_TAG = InstaKidCareSearchAsyncTask.class.getName();
        /**
         * Raw bodies of the two feeds, set in doInBackground and parsed in onPostExecute. An empty
         * builder means the fetch failed or did not return HTTP 200.
         */
        private StringBuilder instaKidCareWaitTimeStrBuilder;
        private StringBuilder instaKidCareDataStrBuilder;

        /**
         * Fetch the service url, formatted with location and sort criteria, and return the response body
         */
        private StringBuilder getDataFromServiceUrl(String serviceUrl, String criteriaKey) {
            // serviceUrl is a format string that takes latitude, longitude and the criteria, in
            // that order; a null criteria becomes SORT_BY_NAME. The method never returns null: any
            // failure yields an empty builder.
            long startTime = System.currentTimeMillis();
            Log.i(CLASS_TAG, "URL: " + serviceUrl + "\t" + "sort: " + criteriaKey +
                    "\n" + "StartTime: " + startTime);
            StringBuilder strBuilder = new StringBuilder();
            HttpURLConnection httpConn = null;
            URL apiUrl = null;
            // Stays 0 if building the URL or connecting fails. That fails the HTTP_OK check below,
            // so no read is tried on a missing connection.
            int httpResponseCode = 0;
            try {
                criteriaKey = criteriaKey != null ? criteriaKey : Constants.SORT_BY_NAME;
                Log.i(CLASS_TAG, "URL: " + serviceUrl);
                serviceUrl = String.format(serviceUrl, latitude, longitude, criteriaKey);
                apiUrl = new URL(serviceUrl);
                httpConn = (HttpURLConnection) apiUrl.openConnection(); // establish connection
                httpResponseCode = httpConn.getResponseCode(); // get response code
            } catch (MalformedURLException malErr) {
                Log.e("Network Error", "Error while creating URL from " + serviceUrl);
                Log.e("Network Error", "Error cause: " + malErr.getCause());
            } catch (IOException ioErr) {
                Log.e("Network Error", "Error while creating connection from " + apiUrl);
                Log.e("Network Error", "Error cause: " + ioErr.getCause());
            }

            if (httpResponseCode == HttpURLConnection.HTTP_OK) { // success
                try (
                        InputStream in = new BufferedInputStream(httpConn.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in))
                ) {
                    String res;
                    // readLine drops line endings, so the body is joined without them; for
                    // example, the lines "[1," and "2]" become "[1,2]".
                    while ((res = reader.readLine()) != null) {
                        strBuilder.append(res);
                    }
                } catch (IOException ioErr) {
                    Log.e("Network Error", "Error while reading json stream: " + ioErr.getCause());
                }
            }
            // Releases the connection after every fetch, whatever its status.
            if (httpConn != null) {
                httpConn.disconnect();
            }
            long endTime = System.currentTimeMillis();
            // Integer division gives whole seconds, so 2500 ms logs 2.
            Log.i(CLASS_TAG, "EndTime: " + endTime + "\nStartTime: " + startTime +
                    "\n$$$$$$$$$$$$$$$$$$$$$$$$$$ Time taken: " + (endTime - startTime) / 1000 +
                    "\nURL: " + serviceUrl);
            return strBuilder;
        }

        /**
         * Parse data from instacare feed and add to current models
         */
        private void parseAndMergeInstacareData() {
            // parse data
            JSONArray jArry = null;
            // Only fills in models that parseWaitTimesData already put in the two maps, so it must
            // run after that. Entries whose ncid is in neither map are skipped, and the open map
            // is checked before the closed one.
            try {
                jArry = new JSONArray(instaKidCareDataStrBuilder.toString());
                Log.i(CLASS_TAG, "Number of clinics in " + Constants.INSTA_KID_CARE_DATA_JSON_URL + " feed: " + jArry.length());
            } catch (JSONException jsonErr) {
                Log.e(CLASS_TAG, "Error while creating JSONArry from " + instaKidCareDataStrBuilder.toString());
                Log.e(CLASS_TAG, "Error cause: " + jsonErr.getCause());
            }
            // An empty or malformed body, as after a failed fetch, leaves jArry null; the models
            // then keep only their wait-feed values.
            if (jArry == null) {
                return;
            }
            for (int i = 0; i < jArry.length(); i++) {
                try {
                    JSONObject jobj = jArry.getJSONObject(i);
                    // skip entries without a clinic ncid
                    if (jobj.optString(Constants.NCID_KEY, Constants.BAD_DATA).equals(Constants.BAD_DATA)) {
                        continue;
                    }

                    // add data to any 'open now' clinic or closed clinics from patient wait feed
                    InstacareDataModel clinicModel = ncidToInstacareModelMap.get(jobj.getString(Constants.NCID_KEY));
                    if (clinicModel == null) {
                        clinicModel = ncidToClosedClinicsMap.get(jobj.getString(Constants.NCID_KEY));
                    }
                    if (clinicModel == null) {
                        continue;
                    }

                    // get thumbnail image url
                    JSONObject thumbnailObj = (JSONObject) jobj.opt(Constants.THUMBNAIL_KEY);
                    if (thumbnailObj != null) {
                        clinicModel.setThumbnailUrl(thumbnailObj.optString(Constants.THUMBNAIL_URL_KEY,
                                Constants.THUMBNAIL_FALLBACK_URL));

                        // A thumbnail object without the url key gets the fallback, and no
                        // absolute URL is built for it.
                        if (!clinicModel.getThumbnailUrl().equals(Constants.THUMBNAIL_FALLBACK_URL)) {
                            URL completeUrl = null;
                            try {
                                completeUrl = new URL(Constants.INSTA_KID_CARE_DATA_JSON_URL);
                                // Joins the data feed URL's scheme, host and port with the
                                // thumbnail path as the file. getPort returns -1 when the feed URL
                                // has no explicit port, and this URL constructor treats -1 as the
                                // default port.
                                clinicModel.setCompleteThumbnailImageUrl(new URL(completeUrl.getProtocol(), completeUrl.getHost(),
                                        completeUrl.getPort(), clinicModel.getThumbnailUrl()));
                            } catch (MalformedURLException e) {
                                Log.e(CLASS_TAG, "Error while creating URL from: " + completeUrl);
                                Log.e(CLASS_TAG, "Error cause: " + e.getCause());
                            }
                        }
                    }

                    // get phone number of patient to wait in line 
                    JSONObject contactObj = (JSONObject) jobj.opt(Constants.CONTACT_KEY);
                    if (contactObj != null) {
                        // Replaces the get-in-line number that was copied from the wait feed's
                        // phone field. A contact object without the key sets it to BAD_DATA.
                        clinicModel.setGetInLinePhoneNum(contactObj.optString(Constants.GET_IN_LINE_PHONE_KEY,
                                Constants.BAD_DATA));
                    }
                } catch (JSONException jsonErr) {
                    // Only this entry is skipped; the loop goes on with the next one.
                    Log.e(CLASS_TAG, "Error parsing JSON object in position: " + i + " from JSONArray");
                    Log.e(CLASS_TAG, "Error cause: " + jsonErr.getCause());
                }
            }
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            Log.i(CLASS_TAG, "In Post Execute method");
            // The order is needed: wait times create the models, the data feed fills them in, and
            // the render with null keeps feed order. This runs on the UI thread, so touching
            // recyclerView here is allowed.
            parseWaitTimesData();
            parseAndMergeInstacareData();
            mergeDataAndRender(null);
        }

        /**
         * Parse data from instacare wait time api and initialize models
         */
        private void parseWaitTimesData() {
            // parse data
            JSONArray jArry = null;
            try {
                // Any exception here, not just a JSONException, leaves jArry null so that no
                // models are created.
                jArry = new JSONArray(instaKidCareWaitTimeStrBuilder.toString());
                Log.i(CLASS_TAG, "Number of clinics in patient wait service feed: " + jArry.length());
            } catch (Exception jsonErr) {
                Log.e(CLASS_TAG, "Error while creating JSONArry from " + instaKidCareWaitTimeStrBuilder.toString());
                Log.e(CLASS_TAG, "Error cause: " + jsonErr.getCause());
            }
            if (jArry == null) {
                return;
            }

            for (int i = 0; i < jArry.length(); i++) {
                try {
                    JSONObject jobj = jArry.getJSONObject(i);

                    // Each wait-feed entry becomes a new model. Missing strings default to
                    // BAD_DATA, flags to false, and distance and wait time to their numeric
                    // fallbacks.
                    InstacareDataModel clinicModel = new InstacareDataModel();

                    // populate instacare model with required data
                    clinicModel.setMainPhoneNum(jobj.optString(Constants.WAIT_TIME_SERVICE_PHONE_KEY,
                            Constants.BAD_DATA));
                    // the same phone number is used for getting in line
                    clinicModel.setGetInLinePhoneNum(jobj.optString(Constants.WAIT_TIME_SERVICE_PHONE_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setClinicNcid(jobj.optString(Constants.WAIT_TIME_SERVICE_NCID_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setWorkflowId(jobj.optString(Constants.WAIT_TIME_SERVICE_WF_ID_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setAddrLine1(jobj.optString(Constants.WAIT_TIME_SERVICE_ADDR1_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setAddrLine2(jobj.optString(Constants.WAIT_TIME_SERVICE_ADDR2_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setClinicType(jobj.optString(Constants.WAIT_TIME_SERVICE_CLINIC_TYPE_KEY,
                            Constants.BAD_DATA));
                    // Any clinic type containing KID_CARE_TEXT, in any letter case, is normalised
                    // to exactly KID_CARE_TEXT.
                    if (clinicModel.getClinicType().toLowerCase().contains(Constants.KID_CARE_TEXT.toLowerCase())) {
                        clinicModel.setClinicType(Constants.KID_CARE_TEXT);
                    }

                    clinicModel.setAddrCity(jobj.optString(Constants.WAIT_TIME_SERVICE_CITY_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setDistance(jobj.optDouble(Constants.WAIT_TIME_SERVICE_DISTANCE_KEY,
                            Constants.BAD_DISTANCE_FALLBACK));
                    clinicModel.setAddrZip(jobj.optString(Constants.WAIT_TIME_SERVICE_ZIPCODE_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setClinicName(jobj.optString(Constants.WAIT_TIME_SERVICE_NAME_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setAddrLongitude(jobj.optString(Constants.WAIT_TIME_SERVICE_LONGI_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setAddrLatitude(jobj.optString(Constants.WAIT_TIME_SERVICE_LATI_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setFaxNumber(jobj.optString(Constants.WAIT_TIME_SERVICE_FAX_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setClinicHours(jobj.optString(Constants.WAIT_TIME_SERVICE_HOURS_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setWebSiteUrl(jobj.optString(Constants.WAIT_TIME_SERVICE_WEBSITE_KEY,
                            Constants.BAD_DATA));
                    clinicModel.setOpenNow(jobj.optBoolean(Constants.WAIT_TIME_SERVICE_ISOPEN_KEY,
                            false));
                    clinicModel.setWaitTime(jobj.optInt(Constants.WAIT_TIME_SERVICE_WAIT_TIME_KEY,
                            Constants.BAD_WAIT_TIME_FALLBACK));
                    clinicModel.setAllowCheckin(jobj.optBoolean(Constants.WAIT_TIME_SERVICE_ALLOW_CHECKIN_KEY,
                            false));

                    // With a duplicate ncid, put replaces the earlier model, but LinkedHashMap
                    // keeps the original position. An ncid listed once as open and once as closed
                    // ends up in both maps.
                    if (!HealthHubUIUtility.isBadDataOrEmpty(clinicModel.getClinicNcid())) { // add data for ncid-model mapping if present
                        if (clinicModel.isOpenNow()) { // open clinic
                            ncidToInstacareModelMap.put(clinicModel.getClinicNcid(), clinicModel); // add model to model list
                        } else { // closed clinic
                            ncidToClosedClinicsMap.put(clinicModel.getClinicNcid(), clinicModel); // add model to model list
                        }
                    } else { // no NCID to merge data with second feed, adding to end of the list
                        badDataClinics.add(clinicModel);
                    }
                } catch (Exception jsonErr) {
                    Log.e(CLASS_TAG, "Error getting JSON object in position: " + i + " from JSONArray");
                    Log.e(CLASS_TAG, "Error cause: " + jsonErr.getCause());
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // New containers on each run discard earlier results, so running the task again does
            // not duplicate clinics.
            ncidToInstacareModelMap = new LinkedHashMap<>();
            ncidToClosedClinicsMap = new LinkedHashMap<>();
            badDataClinics = new ArrayList<>();

            // fetch wait time info from wait time feed
            instaKidCareWaitTimeStrBuilder = getDataFromServiceUrl(Constants.INSTA_KID_CARE_WAIT_TIME_JSON_URL, sortBy);

            // fetch additional info from main json feed
            instaKidCareDataStrBuilder = getDataFromServiceUrl(Constants.INSTA_KID_CARE_DATA_JSON_URL, null);

            // The result is unused; all parsing and rendering happen in onPostExecute.
            return null;
        }
    }
}
