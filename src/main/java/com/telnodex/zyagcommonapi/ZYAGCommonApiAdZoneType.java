/*
 * Ad zone kinds; a constant's name is sent as zone_type.
 */
package com.telnodex.zyagcommonapi;

enum ZYAGCommonApiAdZoneType {
    Video
}
