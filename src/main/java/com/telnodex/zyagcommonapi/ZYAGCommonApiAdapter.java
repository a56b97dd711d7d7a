/*
 * Factory that turns a zone type and slot into a request, the server's JSON answer into a
 * response, and that response into the action, resource and reporter that one loaded ad uses.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

interface ZYAGCommonApiAdapter {
    ZYAGCommonApiRequestParam createRequestParamWithZoneType(ZYAGCommonApiAdZoneType zoneType, String symbol);
    ZYAGCommonApiResponseParam createResponseParamWithParamDict(JSONObject dict, ZYAGCommonApiRequestParam requestParam);
    ZYAGCommonApiAction createActionWithResponseParam(ZYAGCommonApiResponseParam responseParam);
    ZYAGCommonApiResource createResourceWithResponseParam(ZYAGCommonApiResponseParam responseParam);
    ZYAGCommonApiReporter createReporterWithResponseParam(ZYAGCommonApiResponseParam responseParam);
}
