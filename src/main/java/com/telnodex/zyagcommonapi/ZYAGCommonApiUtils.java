/*
 * Gives the system WebView's default user-agent string for the activity.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.webkit.WebSettings;

class ZYAGCommonApiUtils {

    static String getUserAgent(Activity activity) {
        return WebSettings.getDefaultUserAgent(activity);
    }
}
