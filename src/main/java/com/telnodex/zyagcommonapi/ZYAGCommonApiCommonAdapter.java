/*
 * Builds an ad's parts from the server answer in its common format. The request holds the zone and
 * slot, and the response wraps the answer. The action, the video resource and the reporter each
 * parse that same wrapped JSON.
 */
package com.telnodex.zyagcommonapi;

import org.json.JSONObject;

class ZYAGCommonApiCommonAdapter implements ZYAGCommonApiAdapter {

    @Override
    public ZYAGCommonApiRequestParam createRequestParamWithZoneType(ZYAGCommonApiAdZoneType zoneType, String symbol) {
        return new ZYAGCommonApiRequestParam(zoneType, symbol);
    }

    @Override
    public ZYAGCommonApiResponseParam createResponseParamWithParamDict(JSONObject dict, ZYAGCommonApiRequestParam requestParam) {
        return new ZYAGCommonApiResponseParam(dict);
    }

    @Override
    public ZYAGCommonApiAction createActionWithResponseParam(ZYAGCommonApiResponseParam responseParam) {
        ZYAGCommonApiAction action = new ZYAGCommonApiAction();
        action.fromParamDict(responseParam.getParamDict());
        return action;
    }

    @Override
    public ZYAGCommonApiResource createResourceWithResponseParam(ZYAGCommonApiResponseParam responseParam) {
        ZYAGCommonApiCommonResourceVideo video = new ZYAGCommonApiCommonResourceVideo();
        video.fromParamDict(responseParam.getParamDict());
        // Gives null when the answer has no video URL, so an answer carrying only an image yields
        // no resource.
        return video.getVideoUrl() != null ? video : null;
    }

    @Override
    public ZYAGCommonApiReporter createReporterWithResponseParam(ZYAGCommonApiResponseParam responseParam) {
        ZYAGCommonApiReporter reporter = new ZYAGCommonApiCommonReporter();
        // The reporter gets the whole answer, where the monitor lists sit beside the ad array.
        reporter.fromParamDict(responseParam.getParamDict());
        return reporter;
    }
}
