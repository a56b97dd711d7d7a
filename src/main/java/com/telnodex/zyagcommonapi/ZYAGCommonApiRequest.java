/*
 * Sends the ad request and turns the reply into a response parameter. request builds the endpoint
 * from the SDK host URL plus a fixed path, flattens the request parameters into a form body, POSTs
 * it, and hands the result to the Callback on the activity's UI thread. The Callback gets either
 * an error message with null, or null with a parsed response whose code is 0.
 */
package com.telnodex.zyagcommonapi;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ZYAGCommonApiRequest {

    interface Callback {
        void callback(String errMsg, ZYAGCommonApiResponseParam responseParam);
    }

    /**
     * Appended after any path segments already present in hostUrl.
     */
    private static final String kZYAGCommonApiPath = "ADSServer/app/v1/getPlatformShowAD";

    private OkHttpClient _client = new OkHttpClient();


    void request(ZYAGCommonApiLoaderImp loader, ZYAGCommonApiRequestParam param, Callback callback) {
        // hostUrl must be a valid http or https URL, because parse returns null for anything else.
        HttpUrl urlHostPart = HttpUrl.parse(ZYAGCommonApiSDK.hostUrl);
        // Rebuilds the URL from scheme, host, port and path so the fixed path lands after the
        // host's own path; a host path of api gives .../api/ADSServer/app/v1/getPlatformShowAD.
        HttpUrl url = new HttpUrl.Builder().
                scheme(urlHostPart.scheme()).
                host(urlHostPart.host()).
                port(urlHostPart.port()).
                addPathSegments(ZYAGCommonApiRequest.join("/", urlHostPart.pathSegments())).
                addPathSegments(kZYAGCommonApiPath).
                build();

        JSONObject jsonObject = param.toParamDict(loader.getActivity());

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Every top-level value is sent as its toString text, so a nested object or array becomes
        // one form field holding its JSON string.
        Iterator<String> i = jsonObject.keys();
        while (i.hasNext()) {
            String key = i.next();
            try {
                Object value = jsonObject.get(key);
                bodyBuilder.add(key, value.toString());
            } catch (JSONException e) {
                // A key that can't be read reports its message to the callback, yet the loop
                // continues and the request is still sent.
                e.printStackTrace();
                if (callback != null) {
                    callback.callback(e.getLocalizedMessage(), null);
                }
            }
        }

        RequestBody body = bodyBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Accept", "*/*")
                .build();

        this._client.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                loader.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(e.getLocalizedMessage(), null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread before switching threads, because the
                // UI thread must not do network reads.
                final String responseBody = response.body().string();
                // Every outcome reaches the callback on the UI thread, so the loader's activity
                // must still exist when the reply arrives.
                loader.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseBody);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.callback(e.getLocalizedMessage(), null);
                            }
                            return;
                        }

                        // The adapter decides how the JSON maps to a response; any nonzero code,
                        // such as 1, becomes an error carrying the response's own message.
                        ZYAGCommonApiResponseParam responseParam = loader.getAdapter().createResponseParamWithParamDict(jsonObject, param);
                        if (responseParam.getCode() != 0) {
                            if (callback != null) {
                                callback.callback(responseParam.getErrMsg(), null);
                            }
                        } else {
                            if (callback != null) {
                                callback.callback(null, responseParam);
                            }
                        }
                    }
                });
            }

        });
    }

    /**
     * Puts the separator only between items: ["a","b"] gives "a/b", a single item gives itself,
     * and an empty list gives an empty string.
     */
    private static String join(String join, List<String> strAry) {
        StringBuffer sb = new StringBuffer();
        int i = 0;

        for (String e : strAry) {
            if (i == strAry.size() - 1) {
                sb.append(e);
            } else {
                sb.append(e).append(join);
            }
            i++;
        }

        return new String(sb);
    }

}
