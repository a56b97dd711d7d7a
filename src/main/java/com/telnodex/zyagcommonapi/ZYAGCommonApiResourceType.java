/*
 * Kinds of creative a resource may hold; Image is the only one.
 */
package com.telnodex.zyagcommonapi;

enum ZYAGCommonApiResourceType {
    Image
}
