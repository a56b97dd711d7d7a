/*
 * Fires tracking pings for an ad's lifecycle events. fromParamDict copies up to six URL lists out
 * of the response's "monitor" object into fields, and each event method later walks one or two of
 * those lists, sending one asynchronous GET per URL through a single shared OkHttpClient, with the
 * User-Agent built from the loader's activity. Results are only logged, and nothing is retried or
 * reported back to the caller. fromParamDict must run before any event method, since a list that
 * was never filled stays null and its event then sends nothing.
 */
package com.telnodex.zyagcommonapi;

import android.graphics.Point;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each event sends to its own list, except onDownloadSuccess, which sends both the
 * download-complete list and the install-start list.
 */
class ZYAGCommonApiCommonReporter implements ZYAGCommonApiReporter {

    /**
     * Each list stays null until fromParamDict finds its key; a null list turns its event into a
     * no-op, and an empty array likewise sends nothing.
     */
    private JSONArray impressUrls;
    private JSONArray clickUrls;
    private JSONArray downloadStartUrls;
    private JSONArray downloadCompleteUrls;
    private JSONArray installStartUrls;
    private JSONArray installCompleteUrls;

    /**
     * One client serves every ping, so all the calls share its connection pool and dispatcher
     * threads.
     */
    private OkHttpClient _client = new OkHttpClient();

    /**
     * Keys are read in a fixed order inside one try block, so if a key holds something other than
     * an array, getJSONArray throws and that key and every later one keep their old values, while
     * the earlier ones are already set. Without a "monitor" object no field is touched at all.
     */
    @Override
    public void fromParamDict(JSONObject dict) {
        try {
            JSONObject monitor = dict.has("monitor") ? dict.getJSONObject("monitor") : null;
            if (monitor != null) {
                this.impressUrls = monitor.has("impress_urls") ? monitor.getJSONArray("impress_urls") : null;
                this.clickUrls = monitor.has("click_urls") ? monitor.getJSONArray("click_urls") : null;
                this.downloadStartUrls = monitor.has("download_start_urls") ? monitor.getJSONArray("download_start_urls") : null;
                this.downloadCompleteUrls = monitor.has("download_complete_urls") ? monitor.getJSONArray("download_complete_urls") : null;
                this.installStartUrls = monitor.has("install_start_urls") ? monitor.getJSONArray("install_start_urls") : null;
                this.installCompleteUrls = monitor.has("install_complete_urls") ? monitor.getJSONArray("install_complete_urls") : null;
            }

        } catch (JSONException e) {
            // A parse failure is only printed; the reporter stays usable with whatever lists were
            // set.
            e.printStackTrace();
        }
    }

    /**
     * The click position is not used; every click URL gets a GET, whatever point was clicked.
     */
    @Override
    public void onClick(Point pos, ZYAGCommonApiLoaderImp loader) {
        if (this.clickUrls == null) {
            return;
        }

        // An entry that can't be read as a string throws inside the try, so only that URL is
        // skipped and the loop moves on to the next one.
        for (int i = 0; i < this.clickUrls.length(); i++) {
            try {
                String requestUrl = this.clickUrls.getString(i);
                // The loader's activity is passed to ZYAGCommonApiUtils.getUserAgent to build the
                // User-Agent value, so getActivity() needs to be available when the event fires.
                Request request = new Request.Builder().url(requestUrl)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(loader.getActivity()))
                        .build();
                // enqueue returns at once; the callbacks run later on OkHttp's background threads,
                // not on the UI thread.
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged, and the other URLs are unaffected
                        // because each one has its own call.
                        Log.d("ZYAG", "Common click tracker send failure " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common click tracker send success ");
                        // Closing the response hands its connection back to the pool; the body is
                        // never read.
                        response.close();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sec == 0 sends anything, so impressions go out once per display instead of on every
     * later tick; for example sec 5 returns at once even when URLs are present. The video loader
     * calls this with 0 when playback starts.
     */
    @Override
    public void onDisplay(int sec, ZYAGCommonApiLoaderImp loader) {
        if (sec != 0 || this.impressUrls == null) {
            return;
        }
        for (int i = 0; i < this.impressUrls.length(); i++) {
            try {
                String requestUrl = this.impressUrls.getString(i);
                Request request = new Request.Builder().url(requestUrl)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(loader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common display tracker send failure " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common display tracker send success ");
                        response.close();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same per-URL GET pattern as onClick, over the download-start list.
     */
    @Override
    public void onDownloadBegin(ZYAGCommonApiLoaderImp loader) {
        if (this.downloadStartUrls == null) {
            return;
        }

        for (int i = 0; i < this.downloadStartUrls.length(); i++) {
            try {
                String requestUrl = this.downloadStartUrls.getString(i);
                Request request = new Request.Builder().url(requestUrl)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(loader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common download start tracker send failure " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common download start tracker send success ");
                        response.close();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the download-complete list and then the install-start list, so a finished download
     * also counts as the start of installation.
     */
    @Override
    public void onDownloadSuccess(ZYAGCommonApiLoaderImp loader) {
        if (this.downloadCompleteUrls == null) {
            return;
        }

        for (int i = 0; i < this.downloadCompleteUrls.length(); i++) {
            try {
                String requestUrl = this.downloadCompleteUrls.getString(i);
                Request request = new Request.Builder().url(requestUrl)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(loader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common download success tracker send failure " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common download success tracker send success ");
                        response.close();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A null install-start list ends the method here; by this point the download-complete
        // pings have already been queued.
        if (this.installStartUrls == null) {
            return;
        }

        for (int i = 0; i < this.installStartUrls.length(); i++) {
            try {
                String requestUrl = this.installStartUrls.getString(i);
                Request request = new Request.Builder().url(requestUrl)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(loader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common install start tracker send failure " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common install start tracker send success ");
                        response.close();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the install-complete list with the same per-URL GET.
     */
    @Override
    public void onInstallSuccess(ZYAGCommonApiLoaderImp loader) {
        if (this.installCompleteUrls == null) {
            return;
        }

        for (int i = 0; i < this.installCompleteUrls.length(); i++) {
            try {
                String requestUrl = this.installCompleteUrls.getString(i);
                Request request = new Request.Builder().url(requestUrl)
                        .get()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", ZYAGCommonApiUtils.getUserAgent(loader.getActivity()))
                        .build();
                this._client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("ZYAG", "Common install success tracker send failure " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("ZYAG", "Common install success tracker send success ");
                        response.close();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
