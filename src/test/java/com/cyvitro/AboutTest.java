/*
 * Robolectric tests of the About screen, which is opened from the main screen's title-bar button.
 * They cover the shown version, the server check and the update download. Each test starts with a
 * logged-in user. check sets the server's newest and oldest allowed version codes and taps the
 * check button. The tests expect that a newest code equal to VERSION_CODE means no update, that
 * one above it offers an optional update, and that an oldest code above VERSION_CODE starts the
 * download without a dialog.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyvitro.activity.Settings;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;

/** About: the version shown, the check at the server and the update download. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Activity about;
    /**
     * Served by the server as the update package and compared byte for byte with the downloaded
     * file.
     */
    private final File apk = new File("target/resources.ap_");

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // logIn returns the main screen; its operate button opens the About screen, which is built
        // from the next started intent within one second.
        AppHost.logIn("13800000001", "abc123").findViewById(R.id.apptitle_img_operate).performClick();
        about = AppHost.next(1000);
    }

    private void check(int newest, int oldest) throws Exception {
        AppServer.start(newest, oldest, apk);
        about.findViewById(R.id.person_btn_checkversion).performClick();
    }

    private void assertInstallerGetsTheServersApk() throws Exception {
        // Waits up to 10 seconds for the app to start the installer intent.
        Intent install = AppHost.nextIntent(10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a file URI, so its path names the downloaded update.apk.
        File got = new File(Uri.parse(install.getDataString()).getPath());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath())));
    }

    @Test
    public void showsTheVersionAndSaysWhenItIsTheNewest() throws Exception {
        assertEquals(Settings.class, about.getClass());
        assertEquals("V1.2", AppHost.text(about, R.id.personinfo_value_version));
        // A newest version equal to the installed one should produce the 当前已是最新版本. toast.
        check(AppHost.VERSION_CODE, 1);
        assertTrue(AppHost.await(() -> "当前已是最新版本.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void offersAnUpdateThatDownloadsAndInstalls() throws Exception {
        check(AppHost.VERSION_CODE + 1, 1);
        assertTrue(AppHost.await(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("版本升级")));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertInstallerGetsTheServersApk();
    }

    @Test
    public void forcedUpdateDownloadsAtOnce() throws Exception {
        // With the oldest allowed version above the installed one, no dialog is expected and the
        // download starts directly.
        check(AppHost.VERSION_CODE + 2, AppHost.VERSION_CODE + 1);
        assertInstallerGetsTheServersApk();
    }

    @Test
    public void failuresAreToasted() throws Exception {
        // With the server stopped, the check request fails. The finally block restarts the server
        // even when the assertion fails, so the second half of the test has a server.
        AppServer.stop();
        try {
            about.findViewById(R.id.person_btn_checkversion).performClick();
            assertTrue(AppHost.await(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            AppHost.startServer();
        }
        // A forced update that serves target/none.apk is expected to fail the download, which the
        // app reports as 下载新版本失败.
        AppServer.start(AppHost.VERSION_CODE + 2, AppHost.VERSION_CODE + 1, new File("target/none.apk"));
        about.findViewById(R.id.person_btn_checkversion).performClick();
        assertTrue(AppHost.await(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast())));
    }
}
