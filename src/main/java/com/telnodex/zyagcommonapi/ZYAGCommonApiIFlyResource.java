/*
 * Base for IFly resources; parsing does nothing unless a subclass overrides it.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

abstract class ZYAGCommonApiIFlyResource implements ZYAGCommonApiResource {
    protected ZYAGCommonApiResourceType _type;

    public void fromParamDict(JSONObject dict) {
    }
}
