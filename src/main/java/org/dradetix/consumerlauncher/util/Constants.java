/*
 * Holds app-wide constants: service URL templates, URI templates for map, navigation and phone
 * intents, JSON keys and form field names for the clinic and wait-time services, user-facing
 * messages, and fallback and alpha values. Both location URL templates take their %s slots in the
 * order latitude, longitude, sort. Most fields are static but not final, so they are shared by
 * every caller and can be reassigned at run time; only the messages, NULL_STR, PHONE_REQUEST and
 * the two alpha values are final.
 */
package org.dradetix.consumerlauncher.util;

/**
 * This class is used to hold various constants used throughout the app, such as
 * service URLs and the JSON keys for interpreting REST responses.
 */
public class Constants {
    /**
     * GET
     */
    public static String INSTA_KID_CARE_DATA_JSON_URL =
            "https://clinicnetwork.example/webservices/locations/hhlocationsearch.asmx/GetInstaAndKidsCares?latitude=%s&longitude=%s&sort=%s";
    /**
     * The type=INSTACARE part of the query is fixed, so only latitude, longitude and sort are
     * filled in, in that order.
     */
    public static String INSTA_KID_CARE_WAIT_TIME_JSON_URL =
            "https://ma.clinicnetwork.example/PatientWaitTimeServices/waitTimes?latitude=%s&longitude=%s&type=INSTACARE&sort=%s";

    /**
     * POST
     */

    //GET IN LINE
    public static String GET_IN_LINE_REQ_URL = "https://clinicnetwork.example/WebServices/Dig/DigService.asmx/SubmitGetInLineRequest";

    /**
     * geo URI template: the 0,0 position defers to the q= search text that fills the %s slot.
     */
    public static String GOOGLE_MAPS_ADDR_REQUEST = "geo:0,0?q=%s";

    /**
     * Navigation URI template; the %s slot takes the destination.
     */
    public static String GOOGLE_MAPS_NAVIG_REQUEST = "google.navigation:q=%s";

    /**
     * Fallback coordinates in decimal degrees: longitude here, latitude below.
     */
    public static double DEFAULT_LONGITUDE = -112.013368;

    public static double DEFAULT_LATITUDE  = 40.696582;

    public static final String PHONE_REQUEST = "tel:%s";

    /**
     * Keys for the clinic list JSON; its record id is read under "Ncid", while the wait-time
     * service uses "hddNcid" below.
     */
    public static String NCID_KEY = "Ncid";
    public static String THUMBNAIL_KEY ="Thumbnail";

    public static String THUMBNAIL_URL_KEY = "Url";

    public static String THUMBNAIL_FALLBACK_URL = "fallbackImage";

    public static String CONTACT_KEY = "Contact";

    public static String GET_IN_LINE_PHONE_KEY = "GetInLinePhone";

    public static String GET_IN_LINE_REQ_CLIENTID_PARAM = "ClientId";

    /**
     * HTML anchor template: the first %s is the href target and the second is the visible link
     * text.
     */
    public static String INSTA_KID_CARE_ANCHOR_FORMAT = "<a href=\"%s\">%s</a>";

    public static String SORT_BY_WAIT_TIME = "wait-time";

    public static String SORT_BY_DISTANCE = "distance";

    public static String SORT_BY_NAME = "a-z";

    /**
     * Copied from SORT_BY_DISTANCE once, when the class initializes, so reassigning
     * SORT_BY_DISTANCE later leaves this value unchanged.
     */
    public static String DEFAULT_SORT = Constants.SORT_BY_DISTANCE;

    /**
     * Keys for fields in each wait-time service record.
     */
    public static String WAIT_TIME_SERVICE_NCID_KEY = "hddNcid";

    public static String WAIT_TIME_SERVICE_WF_ID_KEY = "workflowId";

    public static String WAIT_TIME_SERVICE_PHONE_KEY = "phone";

    public static String WAIT_TIME_SERVICE_ADDR1_KEY = "address1";

    public static String WAIT_TIME_SERVICE_ADDR2_KEY = "address2";

    public static String FULL_ADDR_KEY = "fullAddress";

    public static String PHONE_KEY = "phone";

    public static String CLINIC_NAME_KEY = "clinicName";

    /**
     * Form field names for the get-in-line POST; the workflow id uses the same "workflowId"
     * spelling as WAIT_TIME_SERVICE_WF_ID_KEY.
     */
    public static String  GET_IN_LINE_REQ_WF_ID_PARAM = "workflowId";
    public static String GET_IN_LINE_REQ_FN_PARAM = "firstName";
    public static String GET_IN_LINE_REQ_LN_PARAM = "lastName";
    public static String GET_IN_LINE_REQ_PHONE_PARAM = "phoneNumber";
    public static String GET_IN_LINE_REQ_DOB_PARAM = "dateOfBirth";
    public static String GET_IN_LINE_REQ_RFV_PARAM = "reasonForVisit";

    public static String WAIT_TIME_SERVICE_CLINIC_TYPE_KEY = "type";
    public static String WAIT_TIME_SERVICE_CITY_KEY = "city";
    public static String WAIT_TIME_SERVICE_ALLOW_CHECKIN_KEY = "allowCheckin";
    public static String WAIT_TIME_SERVICE_DISTANCE_KEY = "distance";
    public static String WAIT_TIME_SERVICE_ZIPCODE_KEY = "zipCode";
    public static String WAIT_TIME_SERVICE_NAME_KEY = "name";
    public static String WAIT_TIME_SERVICE_LONGI_KEY = "longitude";
    public static String WAIT_TIME_SERVICE_LATI_KEY = "latitude";
    public static String WAIT_TIME_SERVICE_FAX_KEY = "fax";
    public static String WAIT_TIME_SERVICE_HOURS_KEY = "hours";
    public static String WAIT_TIME_SERVICE_WEBSITE_KEY = "url";
    public static String WAIT_TIME_SERVICE_ISOPEN_KEY = "isOpen";
    public static String WAIT_TIME_SERVICE_WAIT_TIME_KEY = "currentWaitTimeInMinutes";

    /**
     * isBadDataOrEmpty matches this ignoring case but without trimming, so " Bad Data " is not
     * treated as bad.
     */
    public static String BAD_DATA ="Bad Data";
    public static final String USER_ADD_TO_QUEUE_MSG = "Adding to queue...";
    public static final String LOAD_INSTA_MSG = "Loading Instacares...";
    public static final String LOAD_MSG = "Loading...";
    public static final String MINUTES_WAIT = "Min Wait";

    public static final String KID_CARE_TEXT = "KidsCare";

    /**
     * Placeholder values for a wait time or distance that could not be read: -1 minutes, and a
     * distance far larger than any real one.
     */
    public static int BAD_WAIT_TIME_FALLBACK = -1;

    public static Double BAD_DISTANCE_FALLBACK = 100000000000000000.0;

    public static final String NULL_STR = "null";

    /**
     * View alpha runs from 0 (transparent) to 1 (opaque); 0.3 dims a control and 1.0 shows it
     * fully.
     */
    public static final float DISABLED_ALPHA = 0.3f;
    public static final float ENABLED_ALPHA = 1.0f;

}
