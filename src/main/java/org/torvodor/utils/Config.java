/*
 * Holds app-wide constants for the service URLs and storage key names, plus a connectivity check.
 */
package org.torvodor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Config {

    // url to fetch content
    public static String API_URL = "https://coursehub.example/api/service/";

    public static String SHARED_PREF = "torvodor";
    public static String MOBILE_NO = "mobileNo";
    public static String AUTH_HEADER = "authHeader";
    public static String FCM_TOKEN = "FCM_TOKEN";
    private static final String BASE_URL = "https://coursehub.example/";
    public static String FACULTY_PROFILE_URL = BASE_URL+"images/faculty/profile/";
    public static String COURSE_BANNER_URL = BASE_URL+"images/course/banner/";

    /**
     * Counts a network that is still connecting as connected; a missing ConnectivityManager or no
     * active network returns false rather than throwing.
     */
    public static boolean isConnectedToInternet(Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            connected = true;
        }
        return connected;
    }
}
