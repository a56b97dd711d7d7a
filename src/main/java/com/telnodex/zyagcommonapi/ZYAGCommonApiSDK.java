package com.telnodex.zyagcommonapi;

public class ZYAGCommonApiSDK {
    public static String version = "1.0.0";

}
