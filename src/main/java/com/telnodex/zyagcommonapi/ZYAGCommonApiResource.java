/*
 * A loaded ad's creative, which can build banner and interstitial views for a loader.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiResource {
    ZYAGCommonApiView toBannerView(ZYAGCommonApiLoaderImp loader);
    ZYAGCommonApiView toInterstitialView(ZYAGCommonApiLoaderImp loader);
}
