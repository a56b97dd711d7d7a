/*
 * Public video-ad API: loadVideo fetches an ad and reports to the delegate, playVideo shows it,
 * and unload frees it so the slot can load again.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;

public interface ZYAGCommonApiVideoLoader {

    interface Delegate {
        void onLoadVideoSuccess(ZYAGCommonApiVideoLoader loader);
        void onLoadVideoFail(ZYAGCommonApiVideoLoader loader, String errMsg);
        void onClick(ZYAGCommonApiVideoLoader loader);
        void onClose(ZYAGCommonApiVideoLoader loader);
    }

    void loadVideo(Activity activity, Delegate delegate);
    void playVideo(Activity activity);
    void unload();
}
