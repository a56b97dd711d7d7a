/*
 * A resource whose creative is an image fetched from a URL.
 */
package com.telnodex.zyagcommonapi;

interface ZYAGCommonApiResourceImage extends ZYAGCommonApiResource {
    String getImageUrl();
}
