/*
 * Video ad resource that reads the playable URL from the first entry of the response's "ad" array,
 * on top of the shared fields the parent class parses.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiCommonResourceVideo extends ZYAGCommonApiCommonResource implements ZYAGCommonApiResourceVideo {

    private int _xmlType;
    private String _vastXml;
    private String _videoUrl;
    private JSONObject dataJson;

    @Override
    public void fromParamDict(JSONObject dict) {
        super.fromParamDict(dict);
        try {
            // Walks ad[0].video; an empty array or a missing "video" or "videourl" throws, is
            // caught, and leaves _videoUrl null, which the player later passes to Uri.parse.
            dataJson = dict.has("ad") ? dict.getJSONArray("ad").getJSONObject(0).getJSONObject("video") : null;
            if (dataJson != null ) {
                _videoUrl = dataJson.getString("videourl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video has no banner or interstitial view, so callers always get null.
     */
    @Override
    public ZYAGCommonApiView toBannerView(ZYAGCommonApiLoaderImp loader) {
        return null;
    }

    @Override
    public ZYAGCommonApiView toInterstitialView(ZYAGCommonApiLoaderImp loader) {
        return null;
    }

    @Override
    public int getXmlType() {
        return _xmlType;
    }

    @Override
    public String getVastXml() {
        return _vastXml;
    }

    @Override
    public String getVideoUrl() {
        return _videoUrl;
    }
}
