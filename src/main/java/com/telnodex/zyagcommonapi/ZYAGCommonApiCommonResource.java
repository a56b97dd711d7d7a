/*
 * Base for resources parsed from the common answer; its parse step does nothing.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

abstract class ZYAGCommonApiCommonResource implements ZYAGCommonApiResource {

    public void fromParamDict(JSONObject dict) {
    }
}
