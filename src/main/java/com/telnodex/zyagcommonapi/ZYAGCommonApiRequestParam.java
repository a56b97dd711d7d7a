/*
 * Builds the body of the ad request from the zone type, the slot symbol and the SDK version.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiRequestParam {
    private ZYAGCommonApiAdZoneType _zoneType;
    private String _symbol;

    ZYAGCommonApiRequestParam(ZYAGCommonApiAdZoneType zoneType, String symbol) {
        this._zoneType = zoneType;
        this._symbol = symbol;
    }

    JSONObject toParamDict(Activity activity) {
        JSONObject dict = new JSONObject();
        try {
            dict.put("symbol", this._symbol);
            // Sent as the constant's name, so Video gives zone_type=Video.
            dict.put("zone_type", this._zoneType.name());
            dict.put("sdk_version", ZYAGCommonApiSDK.version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dict;
    }
}
