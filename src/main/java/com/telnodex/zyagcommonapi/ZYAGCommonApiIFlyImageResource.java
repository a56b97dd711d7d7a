/*
 * Image ad resource: it parses the parent's fields, marks the type as Image and stores the image
 * URL, so ZYAGCommonApiView can build banner or interstitial views from it.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiIFlyImageResource extends ZYAGCommonApiIFlyResource implements ZYAGCommonApiResourceImage {

    private String _imageUrl;

    @Override
    public void fromParamDict(JSONObject dict) {
        super.fromParamDict(dict);
        // Assigned after the super call, so Image is the final value whatever the parent assigned.
        _type = ZYAGCommonApiResourceType.Image;

        try {
            // Without an "img" key the URL becomes null; an "img" object without "url" throws and
            // leaves the old value.
            _imageUrl = dict.has("img") ? dict.getJSONObject("img").getString("url") : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ZYAGCommonApiView toBannerView(ZYAGCommonApiLoaderImp loader) {
        return ZYAGCommonApiView.buildBannerView(this, loader.getActivity()).setLoader(loader);
    }

    @Override
    public ZYAGCommonApiView toInterstitialView(ZYAGCommonApiLoaderImp loader) {
        return ZYAGCommonApiView.buildInterstitialView(this, loader.getActivity()).setLoader(loader);
    }

    @Override
    public String getImageUrl() {
        return _imageUrl;
    }

}
