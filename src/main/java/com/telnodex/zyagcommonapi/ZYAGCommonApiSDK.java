/*
 * Public entry point holding the version and the ad server host URL, and creating video loaders by
 * symbol.
 */
package com.telnodex.zyagcommonapi;

public class ZYAGCommonApiSDK {
    public static String version = "1.0.0";
    public static String hostUrl = "http://203.0.113.10:8813";

    public static ZYAGCommonApiVideoLoader createVideoLoader(String symbol) {
        return new ZYAGCommonApiVideoLoaderImp(symbol);
    }

}
