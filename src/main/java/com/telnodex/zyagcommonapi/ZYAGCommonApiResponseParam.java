/*
 * Wraps the server's JSON answer and reads its status code and message.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

class ZYAGCommonApiResponseParam {
    private JSONObject _paramDict;

    ZYAGCommonApiResponseParam(JSONObject dict) {
        this._paramDict = dict;
    }

    int getCode() {
        // A missing or non-numeric code reads as -1.
        return this._paramDict.optInt("code", -1);
    }

    String getErrMsg() {
        return this._paramDict.optString("msg");
    }

    JSONObject getParamDict() {
        return this._paramDict;
    }
}
