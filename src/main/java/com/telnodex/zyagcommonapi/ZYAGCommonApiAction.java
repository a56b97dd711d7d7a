/*
 * Keeps the landing URL of the first ad in a server answer and opens it in a viewer activity when
 * the ad is clicked.
 */
package com.telnodex.zyagcommonapi;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiAction {
    private String _landingUrl;

    void fromParamDict(JSONObject dict) {
        try {
            _landingUrl = dict.has("ad") ? dict.getJSONArray("ad").getJSONObject(0).getString("landingurl") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void onClick(ZYAGCommonApiLoaderImp loader) {
        // With no "ad" key the URL stays null, so a click opens nothing.
        if (_landingUrl != null) {
            loader.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_landingUrl)));
        }
    }
}
