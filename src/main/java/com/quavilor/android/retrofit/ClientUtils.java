/*
 * Helpers for failed API responses: one turns an error body into a message that ends with a full
 * stop, and the other treats HTTP 401 as an expired session.
 */
package com.quavilor.android.retrofit;

import android.app.Activity;

import com.google.gson.Gson;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.retrofit.classes.BaseResponse;

import okhttp3.ResponseBody;

public class ClientUtils {

    /* return error message */
    public static String getErrorMessage(ResponseBody responseBody) {
        String errorMessage = null;
        try {
            Gson gson = new Gson();
            // Reads the body stream, which OkHttp allows only once; a parse failure or a null
            // message field lands in the catch, and null is returned.
            BaseResponse baseResponse = gson.fromJson(responseBody.string(), BaseResponse.class);
            errorMessage = baseResponse.getErrorMessage().trim();
        } catch (Exception e) {
            return errorMessage;
        }
        try {
            // Example: "Invalid code" becomes "Invalid code.", while "Done." stays as it is. An
            // empty message makes charAt(-1) throw, so "" is returned unchanged.
            if (errorMessage.charAt(errorMessage.length() - 1) != '.') {
                errorMessage += ".";
            }
        } catch (Exception e) {
            return errorMessage;
        }
        return errorMessage;
    }

    public static boolean checkUserSessionExpired(Activity activity, int responseCode) {
        if (responseCode == 401) {
            if (activity != null && !activity.isFinishing()) {
                SessionManager.performLogout(activity, true);
                activity.finish();
            }
            // A 401 reports true even when the activity is null or finishing; logout and finish
            // happen only for a live activity.
            return true;
        } else {
            return false;
        }
    }
}
