/*
 * Robolectric tests that drive the public video loader against a MockWebServer. The dispatcher
 * answers the ad path with the JSON in answer and every other path with a small PNG. Shadow media
 * players are collected as they are created, and delegate callbacks are recorded in events so that
 * their order can be compared. Network callbacks arrive on other threads, so the tests wait by
 * idling the main looper and polling.
 */
package com.telnodex.zyagcommonapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ZYAGCommonApiVideoLoaderTest {
    private static final String AD_PATH = "/ADSServer/app/v1/getPlatformShowAD";

    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final ZYAGCommonApiVideoLoader.Delegate delegate = new ZYAGCommonApiVideoLoader.Delegate() {
        public void onLoadVideoSuccess(ZYAGCommonApiVideoLoader loader) { events.add("success"); }
        public void onLoadVideoFail(ZYAGCommonApiVideoLoader loader, String errMsg) { events.add("fail:" + errMsg); }
        public void onClick(ZYAGCommonApiVideoLoader loader) { events.add("click"); }
        public void onClose(ZYAGCommonApiVideoLoader loader) { events.add("close"); }
    };
    /**
     * The JSON served for AD_PATH; tests replace it before loading to simulate errors.
     */
    private String answer;
    private byte[] png;
    private Activity activity;
    private ZYAGCommonApiVideoLoader loader;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals(AD_PATH) ? new MockResponse().setBody(answer)
                        : new MockResponse().setBody(new Buffer().write(png));
            }
        });
        server.start();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        // Points the SDK at the mock server, so the ad request goes to AD_PATH there.
        ZYAGCommonApiSDK.hostUrl = server.url("/").toString();
        // Default answer: code 0, one video ad with a landing URL, and one tracker URL per monitor
        // event, all on the mock server. Tracker paths are therefore /impress, /click and so on.
        answer = "{'code':0,'ad':[{'video':{'videourl':'" + url("video.mp4") + "'},'landingurl':'" + url("landing") + "'}],"
                + "'monitor':{'impress_urls':['" + url("impress") + "'],'click_urls':['" + url("click") + "'],"
                + "'download_start_urls':['" + url("download_start") + "'],'download_complete_urls':['" + url("download_complete") + "'],"
                + "'install_start_urls':['" + url("install_start") + "'],'install_complete_urls':['" + url("install_complete") + "']}}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4 by 2 bitmap encoded as PNG supplies the bytes served for every path other than
        // AD_PATH.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a fresh loader for slot-1, the symbol that the request test checks for.
        loader = ZYAGCommonApiSDK.createVideoLoader("slot-1");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Starts a load, then idles the main looper and sleeps 10 ms for up to 500 rounds (about five
     * seconds) until events holds eventCount entries. The count must then match exactly.
     */
    private void load(int eventCount) throws InterruptedException {
        loader.loadVideo(activity, delegate);
        for (int i = 0; i < 500 && events.size() < eventCount; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(eventCount, events.size());
    }

    /**
     * Skips recorded requests until one has the given path, waiting up to five seconds for each;
     * null means none came.
     */
    private RecordedRequest take(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().equals(path));
        return request;
    }

    /**
     * Expects exactly paths.length requests, in any order, each carrying the WebView user agent.
     * It then waits until every connection in the reporter's OkHttp pool is idle, which shows each
     * call has finished.
     */
    private void assertTracked(String... paths) throws Exception {
        HashSet<String> arrived = new HashSet<>();
        for (int i = 0; i < paths.length; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals(WebSettings.getDefaultUserAgent(activity), request.getHeader("User-Agent"));
            arrived.add(request.getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList(paths)), arrived);

        // The reporter's client is private, so it is read by reflection from the loader's current
        // reporter.
        Field client = ZYAGCommonApiCommonReporter.class.getDeclaredField("_client");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(((ZYAGCommonApiLoaderImp) loader)._reporter)).connectionPool();
        for (int i = 0; i < 500 && pool.idleConnectionCount() < pool.connectionCount(); i++) {
            Thread.sleep(10);
        }
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    /**
     * Calls every callback registered on the fake surface holder, as the system would when the
     * surface appears or goes away.
     */
    private static void changeSurface(SurfaceView surfaceView, boolean created) {
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(surfaceView.getHolder());
            } else {
                callback.surfaceDestroyed(surfaceView.getHolder());
            }
        }
    }

    /**
     * Loads an ad and consumes its request. It then registers a 1000 ms video with no preparation
     * delay for the ad's URL so that the shadow player can open it, starts playback, and returns
     * the surfaceView the player draws on.
     */
    private SurfaceView play() throws InterruptedException {
        load(1);
        take(AD_PATH);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("video.mp4")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        loader.playVideo(activity);
        return activity.findViewById(activity.getResources().getIdentifier("surfaceView", "id", activity.getPackageName()));
    }

    @Test
    public void loadVideoPostsTheSlotAndVersionAndReportsSuccess() throws Exception {
        load(1);
        // After a success, a second loadVideo must send no further ad request and make no second
        // callback; the last two checks prove this.
        loader.loadVideo(activity, delegate);

        RecordedRequest request = take(AD_PATH);
        assertEquals("POST", request.getMethod());
        String form = request.getBody().readUtf8();
        assertTrue(form, form.contains("symbol=slot-1"));
        assertTrue(form, form.contains("zone_type=Video"));
        assertTrue(form, form.contains("sdk_version=" + ZYAGCommonApiSDK.version));
        assertEquals(Arrays.asList("success"), events);
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void loadVideoReportsServerErrorsBadAnswersAndNetworkFailures() throws Exception {
        // A nonzero code fails, with the server's msg as the error text.
        answer = "{'code':3,'msg':'no ad for slot-1'}";
        load(1);
        assertEquals("fail:no ad for slot-1", events.get(0));

        // unload is needed between cases, because without it the next loadVideo would not fetch
        // again.
        loader.unload();
        // An answer with only an image gives no video resource, and the loader reports a fixed
        // failure message.
        answer = "{'code':0,'ad':[{'img':{'url':'" + url("ad.png") + "'}}]}";
        load(2);
        assertEquals("fail:不支持此素材类型", events.get(1));

        loader.unload();
        // The answer is not JSON; only the fail: prefix is checked, since the parser's text is not
        // fixed.
        answer = "<html>";
        load(3);
        assertTrue(events.get(2), events.get(2).startsWith("fail:"));

        loader.unload();
        // With the server down, the request itself fails, and this must still reach
        // onLoadVideoFail.
        server.shutdown();
        load(4);
        assertTrue(events.get(3), events.get(3).startsWith("fail:"));
    }

    @Test
    public void playVideoPlaysTheAdSendsImpressionsAndClosesAtTheEnd() throws Exception {
        SurfaceView surfaceView = play();
        // Destroying the surface must release the first player (state END); creating the surface
        // again plays once more.
        changeSurface(surfaceView, true);
        changeSurface(surfaceView, false);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        changeSurface(surfaceView, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTracked("/impress");
        // Two seconds of looper time runs past the one-second video, so completion fires and the
        // delegate gets close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("success", "close"), events);
    }

    @Test
    public void playVideoClosesWhenTheVideoCannotBeOpened() throws Exception {
        SurfaceView surfaceView = play();
        // Registered before the surface appears, so opening the data source throws and the ad must
        // close at once.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url("video.mp4")), new IOException("unreadable"));
        changeSurface(surfaceView, true);

        assertEquals(Arrays.asList("success", "close"), events);
    }

    @Test
    public void tapOnThePlayingAdSendsClicksOpensTheLandingPageAndCallsOnClick() throws Exception {
        // The ad view is the surface's parent; a DOWN followed by an UP at (10, 20) makes one tap.
        View adView = (View) play().getParent();
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));

        // One tap must send the click tracker, start an ACTION_VIEW activity for the landing URL
        // and call onClick exactly once.
        assertTracked("/click");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url("landing")), intent.getData());
        assertEquals(Arrays.asList("success", "click"), events);
    }

    @Test
    public void unloadRemovesTheAdAndLetsTheLoaderLoadAgain() throws Exception {
        SurfaceView surfaceView = play();
        View adView = (View) surfaceView.getParent();
        changeSurface(surfaceView, true);
        // unload must detach the ad view and end the player, and the loader must then fetch a new
        // ad.
        loader.unload();

        assertNull(adView.getParent());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        load(2);
        assertNotNull(take(AD_PATH));
    }

    @Test
    public void reporterSendsDownloadAndInstallTrackers() throws Exception {
        load(1);
        take(AD_PATH);
        ZYAGCommonApiVideoLoaderImp imp = (ZYAGCommonApiVideoLoaderImp) loader;

        // The reporter is called directly through the loader's field.
        imp._reporter.onDownloadBegin(imp);
        assertTracked("/download_start");
        imp._reporter.onDownloadSuccess(imp);
        // A download success sends both the download_complete and install_start trackers.
        assertTracked("/download_complete", "/install_start");
        imp._reporter.onInstallSuccess(imp);
        assertTracked("/install_complete");
    }

    @Test
    public void imageResourceBuildsBannerAndInterstitialViewsShowingItsImage() throws Exception {
        load(1);
        ZYAGCommonApiIFlyImageResource resource = new ZYAGCommonApiIFlyImageResource();
        // The resource is parsed from an img entry that points at the mock server's PNG.
        resource.fromParamDict(new JSONObject("{'img':{'url':'" + url("ad.png") + "'}}"));

        ZYAGCommonApiView banner = resource.toBannerView((ZYAGCommonApiLoaderImp) loader);
        ZYAGCommonApiView interstitial = resource.toInterstitialView((ZYAGCommonApiLoaderImp) loader);
        // Polls until both asynchronous downloads have set a drawable, for up to about five
        // seconds.
        for (int i = 0; i < 500 && (image(banner).getDrawable() == null || image(interstitial).getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull(image(banner).getDrawable());
        assertNotNull(image(interstitial).getDrawable());
        // The banner wraps its height and the interstitial fills the parent, as buildImageView
        // sets them.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, interstitial.getLayoutParams().height);
    }

    private static ImageView image(ZYAGCommonApiView view) {
        return (ImageView) view.getChildAt(0);
    }
}
