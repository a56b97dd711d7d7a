/*
 * Shows an image ad and reports taps to its loader. The factories add a full-width ImageView and
 * start downloading the image asynchronously with one shared OkHttp client. They return at once,
 * and the bitmap is set later on the UI thread. Banners wrap their height, while interstitials
 * fill the parent.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ZYAGCommonApiView extends FrameLayout {
    /**
     * One client serves all views, so they share its connection pool and threads.
     */
    private static OkHttpClient _client = new OkHttpClient();

    private ZYAGCommonApiLoaderImp _loader;

    public ZYAGCommonApiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static ZYAGCommonApiView buildBannerView(ZYAGCommonApiResourceImage resource, Activity activity) {
        return buildImageView(resource, activity, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static ZYAGCommonApiView buildInterstitialView(ZYAGCommonApiResourceImage resource, Activity activity) {
        return buildImageView(resource, activity, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static ZYAGCommonApiView buildImageView(ZYAGCommonApiResourceImage resource, final Activity activity, int height) {
        ZYAGCommonApiView view = new ZYAGCommonApiView(activity, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        final ImageView imageView = new ImageView(activity);
        // Lets the image view take its height from the bitmap's aspect ratio, which a WRAP_CONTENT
        // banner relies on.
        imageView.setAdjustViewBounds(true);
        view.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        Request request = new Request.Builder().url(resource.getImageUrl()).get().build();
        _client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download is only logged, and the view stays empty.
                Log.d("ZYAG", "image load failure " + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                // This callback runs on an OkHttp thread, and views may be changed only on the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
        return view;
    }

    ZYAGCommonApiView setLoader(ZYAGCommonApiLoaderImp loader) {
        this._loader = loader;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting counts, so a tap is reported once, at the lift position in view
        // coordinates.
        if (event.getAction() == MotionEvent.ACTION_UP && this._loader != null) {
            this._loader.onViewClicked(this, new Point((int) event.getX(), (int) event.getY()));
        }
        // Returning true claims the whole gesture; without it, the UP event would not reach this
        // view after DOWN.
        return true;
    }
}
