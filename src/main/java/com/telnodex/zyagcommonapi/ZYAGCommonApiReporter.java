/*
 * Tracking hooks of a loaded ad, set up from the answer and then told of clicks, display seconds,
 * and download and install steps.
 */
package com.telnodex.zyagcommonapi;

import android.graphics.Point;

import org.json.JSONObject;

interface ZYAGCommonApiReporter {
    void fromParamDict(JSONObject dict);
    void onClick(Point pos, ZYAGCommonApiLoaderImp loader);
    void onDisplay(int sec, ZYAGCommonApiLoaderImp loader);
    void onDownloadBegin(ZYAGCommonApiLoaderImp loader);
    void onDownloadSuccess(ZYAGCommonApiLoaderImp loader);
    void onInstallSuccess(ZYAGCommonApiLoaderImp loader);
}
