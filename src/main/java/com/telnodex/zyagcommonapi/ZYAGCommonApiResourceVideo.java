/*
 * A video ad resource: its playable URL plus XML type and VAST XML accessors.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiResourceVideo extends ZYAGCommonApiResource {
    int getXmlType();
    String getVastXml();
    String getVideoUrl();
}
