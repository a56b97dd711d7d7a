/*
 * Loads one video ad and plays it full screen inside the given activity. loadVideo asks the server
 * once, lets the adapter build the action, resource and reporter, and tells the delegate whether
 * loading worked. playVideo then needs that resource: it lays a view over the activity content and
 * starts a MediaPlayer on its SurfaceView once the surface exists. Playback start sends impression
 * pings, completion or a setup failure tells the delegate to close, and unload removes the view
 * and releases the player.
 */
package com.telnodex.zyagcommonapi;

import android.app.Activity;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class ZYAGCommonApiVideoLoaderImp extends ZYAGCommonApiLoaderImp implements ZYAGCommonApiVideoLoader {
    /**
     * Root of the inflated layout, kept so unload can detach it.
     */
    private ViewGroup _presentedViewGroup;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private ZYAGCommonApiVideoLoader.Delegate _delegate;
    private String _videoUrl;

    /**
     * Set in playVideo; the surface callback uses it to route the player's output.
     */
    SurfaceHolder surfaceHolder;

    ZYAGCommonApiVideoLoaderImp(String symbol) {
        super(symbol);
    }

    /**
     * Detaches the layout from the parent addContentView gave it, then stops and releases the
     * player; the null checks let it run before playVideo or after surfaceDestroyed has already
     * released the player.
     */
    @Override
    public void unload() {
        super.unload();
        if (this._presentedViewGroup != null) {
            this._presentedViewGroup.removeAllViews();
            if (this._presentedViewGroup.getParent() != null) {
                ViewGroup parentView = (ViewGroup) this._presentedViewGroup.getParent();
                parentView.removeView(this._presentedViewGroup);
            }
            this._presentedViewGroup = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void loadVideo(final Activity activity, ZYAGCommonApiVideoLoader.Delegate delegate) {
        // The flag is set before the request, so every later call is ignored even if this one
        // fails; a loader loads at most once.
        if (this._hasLoaded) {
            return;
        }
        this._delegate = delegate;
        this._hasLoaded = true;
        this._activity = activity;
        ZYAGCommonApiRequest request = new ZYAGCommonApiRequest();
        ZYAGCommonApiRequestParam param = this._adapter.createRequestParamWithZoneType(ZYAGCommonApiAdZoneType.Video, this._symbol);
        request.request(this, param, new ZYAGCommonApiRequest.Callback() {
            @Override
            public void callback(String errMsg, ZYAGCommonApiResponseParam responseParam) {
                // An error message means failure whatever responseParam holds; _isReady is cleared
                // and the delegate receives the message.
                if(errMsg != null){
                    _isReady = false;

                    if (_delegate != null) {
                        _delegate.onLoadVideoFail(ZYAGCommonApiVideoLoaderImp.this, errMsg);
                    }
                    Log.e("ZYAGCommonApi", "error : "+errMsg);
                    return;
                }
                _action = _adapter.createActionWithResponseParam(responseParam);
                _resource = _adapter.createResourceWithResponseParam(responseParam);
                _reporter = _adapter.createReporterWithResponseParam(responseParam);

                // The adapter returns null for a response it can't turn into a resource, and that
                // is reported as a load failure with a fixed message.
                if (_resource == null) {
                    if (_delegate != null) {
                        _delegate.onLoadVideoFail(ZYAGCommonApiVideoLoaderImp.this, "不支持此素材类型");
                    }
                } else {
                    _isReady = true;
                    if (_delegate != null) {
                        _delegate.onLoadVideoSuccess(ZYAGCommonApiVideoLoaderImp.this);
                    }
                }
            }
        });

    }

    @Override
    public void playVideo(final Activity activity) {
        // Needs a successful loadVideo first, since _resource must be set and be a video resource
        // for this cast to work.
        ZYAGCommonApiResourceVideo video = (ZYAGCommonApiResourceVideo) this._resource;

        this._videoUrl = video.getVideoUrl();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Layout and ids are looked up by name, so the app needs a layout named
        // activity_interstitial whose root is a ZYAGCommonApiView and that holds a view with id
        // surfaceView.
        this._presentedViewGroup = (ViewGroup)inflater.inflate(
                activity.getResources().getIdentifier("activity_interstitial", "layout", activity.getPackageName()),null);
        ((ZYAGCommonApiView) this._presentedViewGroup).setLoader(this);
        activity.addContentView(this._presentedViewGroup, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        );

        // Looked up through the activity after addContentView, so the id resolves to the view just
        // added.
        this.surfaceView = activity.findViewById(activity.getResources().getIdentifier("surfaceView", "id", activity.getPackageName()));
        this.surfaceHolder = this.surfaceView.getHolder();

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A new player is made each time the surface is created, because surfaceDestroyed
                // releases the previous one.
                mediaPlayer = new MediaPlayer();
                // 指定声音类型 AudioManager.STREAM_MUSIC AudioManager.STREAM_ALARM
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDisplay(surfaceHolder);
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(activity, Uri.parse(_videoUrl));
                    // prepareAsync returns at once; the prepared listener starts playback and
                    // reports display with sec 0, the only value onDisplay acts on.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            _reporter.onDisplay(0, ZYAGCommonApiVideoLoaderImp.this);
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (ZYAGCommonApiVideoLoaderImp.this._delegate != null) {
                                ZYAGCommonApiVideoLoaderImp.this._delegate.onClose(ZYAGCommonApiVideoLoaderImp.this);
                            }
                        }
                    });
                    // Returning false makes MediaPlayer go on to call the completion listener, so
                    // a playback error also closes the ad through the delegate.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            return false;
                        }
                    });
                } catch (Exception e) {
                    // A setup failure, such as a bad video URL, closes the ad at once instead of
                    // leaving an empty view.
                    e.printStackTrace();
                    if (_delegate != null) {
                        _delegate.onClose(ZYAGCommonApiVideoLoaderImp.this);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here ties the player to the surface's life, and the null check in
                // unload then skips a second release.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }

    /**
     * The parent class handles the click first, then the delegate is told.
     */
    @Override
    public void onViewClicked(ZYAGCommonApiView view, Point pos) {
        super.onViewClicked(view, pos);
        if (this._delegate != null) {
            this._delegate.onClick(this);
        }
    }

}
