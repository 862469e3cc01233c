/*
 * Tests the main map screen, AC_Main, built directly from a log-in intent instead of through the
 * log-in screen. setUp creates the activity, checks that the map page was asked to load already
 * during create, brings the screen to visible, and keeps the Java object the page calls into.
 * Tests call that object's methods with AppHost.callBridge and let queued work run with settle.
 * They then read the last URL given to the WebView, which holds the javascript: call that Java
 * sent back. Other tests cover the loading dialog, the time picker, location and sensor updates,
 * the back-key dialog, the title bar, and cleanup once the screen is destroyed.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;

import com.cyvitro.activity.AC_Ads;
import com.cyvitro.activity.AC_Main;
import com.cyvitro.activity.AC_Person;
import com.cyvitro.activity.AppTitleBar;
import com.cyvitro.activity.Settings;
import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.Common;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so a test can drive the life cycle further, as the destroy test does.
     */
    private ActivityController<AC_Main> controller;
    private Activity main;
    private WebView webView;
    /**
     * The page's Java-side object, taken from the WebView once the screen is visible and held as
     * Object because its type is not named here.
     */
    private Object page;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        Intent toMain = AppHost.logInIntent("13800000001", "abc123");
        controller = Robolectric.buildActivity(AC_Main.class, toMain).create();
        main = controller.get();
        webView = main.findViewById(R.id.webView);
        // Checked right after create and before start, so the page load is started during create.
        assertEquals("file:///android_asset/WebMap.html", AppHost.lastUrl(webView));
        controller.start().resume().visible();
        page = AppHost.bridge(webView);
    }

    @Test
    public void loadsTheMapPageWithALoadingDialogThatClosesWhenItIsDone() throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("地图加载中，请稍后...", AppHost.texts(loading.getWindow().getDecorView()));
        assertTrue(loading.isShowing());
        // Calls the client's page-finished callback directly, and that call is what closes the
        // loading dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/WebMap.html");
        assertFalse(loading.isShowing());
    }

    @Test
    public void chooseTimeSendsTheEarliestPickedTimeToThePage() throws Exception {
        // Both first choices fall more than half an hour ahead, on a ten-minute mark. At 23:44 the
        // first choice crosses midnight, so the day label changes to tomorrow.
        assertEquals("javascript:ShowChosenTime('今天 15:20')", pickTimeAt(14, 47));
        assertEquals("javascript:ShowChosenTime('明天 00:20')", pickTimeAt(23, 44));
    }

    /** Opens the time picker when the local time is hour:minute and confirms its first choice. */
    private String pickTimeAt(int hour, int minute) throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Finds the zone offset that makes local time read hour:minute now. Minutes since midnight
        // UTC are millis / 60000 mod 1440, and floorMod keeps the difference in 0..1439. For
        // example, wanting 14:47 (887) at 06:00 UTC (360) gives 527, which is GMT+08:47.
        int offset = Math.floorMod(hour * 60 + minute - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
        // The offset is never negative, so only zones east of GMT are used.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        // The default zone is restored only after settle has let the picker read the time. Code
        // that runs later then sees the original zone.
        try {
            AppHost.callBridge(page, "ChooseTime");
            AppHost.settle(50);
        } finally {
            TimeZone.setDefault(zone);
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's first button confirms the first choice, which sends it to the page.
        AppHost.views(picker.getWindow().getDecorView(), Button.class).get(0).performClick();
        return AppHost.lastUrl(webView);
    }

    @Test
    public void closedMainScreenLetsGoOfTheAddressReceiverAndTheCollector() throws Exception {
        // After destroy, the broadcast below must not reach the page, and the screen must have
        // left ActivityCollector.
        controller.pause().stop().destroy();
        String last = AppHost.lastUrl(webView);
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("com.wellano.cyvitro.LOCAL_RECEIVER").putExtra("func", "ChangeAddress"));
        AppHost.settle(10);
        // The last URL is unchanged, so the destroyed screen no longer acts on the ChangeAddress
        // broadcast.
        assertEquals(last, AppHost.lastUrl(webView));
        assertFalse(ActivityCollector.activities.contains(main));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void pageCallsAreAnswered() throws Exception {
        AppTitleBar title = main.findViewById(R.id.AppTitleBar);
        // HideTitle and ShowTitle switch the title bar between GONE and VISIBLE, with settle
        // letting each change run.
        AppHost.callBridge(page, "HideTitle");
        AppHost.settle(10);
        assertEquals(View.GONE, title.getVisibility());
        AppHost.callBridge(page, "ShowTitle");
        AppHost.settle(10);
        assertEquals(View.VISIBLE, title.getVisibility());

        AppHost.callBridge(page, "DipToPx");
        AppHost.settle(10);
        assertEquals("javascript:GetDipToPx(120)", AppHost.lastUrl(webView));

        AppHost.callBridge(page, "GetTelephone");
        AppHost.settle(10);
        // GetTelephone answers with the phone from the log-in intent.
        assertEquals("javascript:WebMap_GetAddress('13800000001')", AppHost.lastUrl(webView));
    }

    @Test
    public void webLoadDonePushesTheSwitchesAndTheStoredFix() throws Exception {
        AppHost.callBridge(page, "WebLoadDone");
        AppHost.settle(10);
        // With no fix in Common, WebLoadDone only reports the two switches. Once a first fix is
        // set and the network is marked up, it sends the stored location with the phone instead.
        assertEquals("javascript:AppToWeb_NoticeGpsSwitch(true,false)", AppHost.lastUrl(webView));
        Common.firstLat = 37.5;
        Common.firstLng = 122.1;
        Common.firstBearing = 90f;
        Common.IsNetworkOk = true;
        AppHost.callBridge(page, "WebLoadDone");
        AppHost.settle(10);
        assertEquals("javascript:AppToWeb_showLocation(37.5,122.1,90.0,'13800000001')", AppHost.lastUrl(webView));
    }

    @Test
    public void sensorAndLocationReachThePage() throws Exception {
        // A rotation update has already reached the page during setUp without any help from the
        // test.
        assertTrue(AppHost.lastUrl(webView).startsWith("javascript:showRotation("));
        // The fix reaches the page only once IsMapOk is set.
        Common.IsMapOk = true;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(122.1);
        fix.setBearing(45f);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        AppHost.settle(10);
        assertEquals("javascript:AppToWeb_showLocation(37.5,122.1,45.0,'13800000001')", AppHost.lastUrl(webView));
        // The fix is also kept in Common.firstLat, which is where the WebLoadDone test reads a
        // stored fix from.
        assertEquals(37.5, Common.firstLat, 0);
    }

    @Test
    public void adsLinkOpensTheAdPageButNotForAnEmptyLink() throws Exception {
        // An empty link and "#" start no screen, as the null intent below shows.
        AppHost.callBridge(page, "adslink", "");
        AppHost.callBridge(page, "adslink", "#");
        AppHost.settle(10);
        assertNull(AppHost.nextIntent(200));
        AppHost.callBridge(page, "adslink", "http://startup-ad.example/a");
        Activity ads = AppHost.next(1000);
        assertEquals(AC_Ads.class, ads.getClass());
        // The ad screen loads the given link in its own WebView, and its back icon finishes it.
        assertEquals("http://startup-ad.example/a", AppHost.lastUrl((WebView) ads.findViewById(R.id.ads_wv)));
        ads.findViewById(R.id.titlebarback_img_back).performClick();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        // The back key does not close the screen. It shows a dialog, and the negative button just
        // dismisses that dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(AppHost.texts(exit.getWindow().getDecorView()).contains("退出威海出租车?"));
        exit.findViewById(R.id.negativeButton).performClick();
        assertFalse(exit.isShowing());
    }

    @Test
    public void titleBarOpensProfileAndAboutAndTakesItsTitle() throws Exception {
        AppTitleBar title = main.findViewById(R.id.AppTitleBar);
        title.findViewById(R.id.apptitle_img_back).performClick();
        assertEquals(AC_Person.class, AppHost.next(1000).getClass());
        title.findViewById(R.id.apptitle_img_operate).performClick();
        assertEquals(Settings.class, AppHost.next(1000).getClass());

        // Text-and-operate mode shows the given title, hides the back icon and shows the operate
        // icon.
        title.setTitleMode(AppTitleBar.APPTITLEBARMODE_TXTANDOPERATE, "地图", null);
        assertEquals("地图", ((android.widget.TextView) title.findViewById(R.id.apptitle_tv_title)).getText().toString());
        assertEquals(View.GONE, title.findViewById(R.id.apptitle_img_back).getVisibility());
        assertEquals(View.VISIBLE, title.findViewById(R.id.apptitle_img_operate).getVisibility());
    }
}
