/*
 * Checks how AC_Welcome routes at start-up under Robolectric. With no saved login, it shows the ad
 * page and then opens the log-in screen. With a saved login, it logs in again against AppServer.
 * On success it opens the main screen; on refusal, no server or no network it opens the log-in
 * screen instead. storeLogin writes the saved login to the app's database before launch, and
 * server accounts go straight into AppServer.users. setUp gives each test a running server.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.cyvitro.activity.AC_Main;
import com.cyvitro.activity.AC_UserLogin;
import com.cyvitro.activity.AC_Welcome;
import com.cyvitro.db.DBHelper;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    private static void storeLogin(String phone, String pwd) {
        // Uses the database file CyviTro.db at version 1 with a fixed nickname; the tests rely on
        // the welcome screen reading the saved phone and password from there.
        new DBHelper(RuntimeEnvironment.getApplication(), "CyviTro.db", null, 1)
                .UpdateUserInfo("小明", phone, pwd);
    }

    @Test
    public void withNoStoredLoginShowsTheAdThenOpensLogIn() throws Exception {
        Activity welcome = AppHost.launch();
        assertEquals(AC_Welcome.class, welcome.getClass());
        assertEquals("http://startup-ad.example/",
                AppHost.lastUrl((WebView) welcome.findViewById(R.id.welcome_webView)));
        assertEquals(AC_UserLogin.class, AppHost.next(10000).getClass());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aPageThatFinishesTwiceOpensLogInOnce() throws Exception {
        Activity welcome = AppHost.launch();
        WebView page = welcome.findViewById(R.id.welcome_webView);
        // The page-finished callback is fired twice by hand, as for a page that finishes loading
        // twice. The next two assertions require exactly one log-in screen, with nothing else
        // started within the second wait.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://startup-ad.example/");
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://startup-ad.example/");
        assertEquals(AC_UserLogin.class, AppHost.next(10000).getClass());
        assertNull(AppHost.nextIntent(3000));
    }

    @Test
    public void withAStoredLoginLogsInAgainAndOpensTheMainScreenWhichChecksTheVersion() throws Exception {
        AppServer.users.put("13800000001", new String[]{"abc123", "小明"});
        // The server is already running, so start only swaps the version settings: newest is one
        // above the app's VERSION_CODE and oldest is 1. For a VERSION_CODE of 5, the version
        // handler finds 5 >= 6 false and 5 < 1 false, so it answers NeedUpdateVersion 1. The file
        // is offered under /CyviTro/Download/resources.ap_.
        AppServer.start(AppHost.VERSION_CODE + 1, 1, new File("target/resources.ap_"));
        storeLogin("13800000001", "abc123");
        AppHost.launch();
        assertEquals(AC_Main.class, AppHost.next(10000).getClass());
        // The update prompt is awaited rather than read at once, because it may appear only after
        // the main screen has opened.
        assertTrue(AppHost.await(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("发现新版本，是否立即更新?")));
    }

    @Test
    public void withAStoredLoginTheServerRefusesOpensLogIn() throws Exception {
        // The server's password differs from the saved one, so its login handler answers result 0
        // and the app falls back to the log-in screen.
        AppServer.users.put("13800000001", new String[]{"changed1", "小明"});
        storeLogin("13800000001", "abc123");
        AppHost.launch();
        assertEquals(AC_UserLogin.class, AppHost.next(10000).getClass());
    }

    @Test
    public void withNoServerWarnsAndOpensLogIn() throws Exception {
        storeLogin("13800000001", "abc123");
        // With the listener stopped, the re-login request finds no server.
        AppServer.stop();
        try {
            AppHost.launch();
            assertEquals(AC_UserLogin.class, AppHost.next(10000).getClass());
            assertEquals("未连接网络 请检查WiFi或数据是否开启", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarts the shared static server even when an assertion above fails.
            AppHost.startServer();
        }
    }

    @Test
    public void withNoNetworkWarnsAndOpensLogIn() throws Exception {
        storeLogin("13800000001", "abc123");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network. The toast expected next differs from the no-server one, so the app
        // tells the two cases apart.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.launch();
        assertEquals(AC_UserLogin.class, AppHost.next(10000).getClass());
        assertEquals("无法连接网络 请检查WiFi或数据是否开启", ShadowToast.getTextOfLatestToast());
    }
}
