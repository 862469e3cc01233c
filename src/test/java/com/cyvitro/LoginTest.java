/*
 * Drives the log-in screen against AppServer with one registered user. A successful log-in opens
 * the main screen and stores the phone, password and nickname in the local CyviTro.db database. A
 * wrong password clears the password field and shows a dialog, an empty field shows a toast, and a
 * stopped server is reported as unreachable. One test hands an empty answer straight to the
 * screen's handler to show that an unreadable reply counts as a failed log-in.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.cyvitro.activity.AC_Base;
import com.cyvitro.activity.AC_CheckTelephone;
import com.cyvitro.activity.AC_Main;
import com.cyvitro.activity.AC_SignIn;
import com.cyvitro.activity.AC_UserLogin;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.Person;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Activity login;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppServer.users.put("13800000001", new String[]{"abc123", "小明"});
        login = AppHost.launchToLogIn();
    }

    /**
     * Fills both fields and presses log in. The outcome arrives later, so callers wait with next
     * or await.
     */
    private void logIn(String phone, String pwd) {
        AppHost.type(login, R.id.userlogin_et_telephone, phone);
        AppHost.type(login, R.id.userlogin_et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginIsStoredAndOpensTheMainScreen() throws Exception {
        logIn("13800000001", "abc123");
        assertEquals(AC_Main.class, AppHost.next(10000).getClass());
        // Opens the same file name and version the app writes, so it reads back what the log-in
        // stored.
        Person stored = new DBHelper(RuntimeEnvironment.getApplication(), "CyviTro.db", null, 1).getLoginInfo();
        assertEquals("13800000001", stored.getTelephone());
        assertEquals("abc123", stored.getPwd());
        assertEquals("小明", stored.getNickName());
    }

    @Test
    public void wrongPasswordSaysSoAndClearsThePassword() throws Exception {
        logIn("13800000001", "wrong1");
        // The cleared password field shows the refusal has been handled, so the dialog is read
        // only after that.
        assertTrue(AppHost.await(() -> AppHost.text(login, R.id.userlogin_et_pwd).isEmpty()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号或密码输入错误...", AppHost.texts(dialog.getWindow().getDecorView()));
        // No screen opens after a refused log-in.
        assertEquals(null, AppHost.nextIntent(1000));
    }

    @Test
    public void unreadableAnswerIsAFailedLogin() throws Exception {
        // Reaches AC_Base's private handler and AC_UserLogin's static message code by reflection.
        // The message sent below then takes the same path a server answer takes, with an empty
        // string as its unparsable body.
        Field handler = AC_Base.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Field loginResult = AC_UserLogin.class.getDeclaredField("LoginResult");
        loginResult.setAccessible(true);
        ((Handler) handler.get(login)).obtainMessage(loginResult.getInt(null), "").sendToTarget();
        // settle lets the queued message run before the dialog is read.
        AppHost.settle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机号或密码输入错误...", AppHost.texts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void emptyFieldAsksForTheLoginInfo() throws Exception {
        logIn("13800000001", "");
        assertTrue(AppHost.await(() -> "请填写登录信息".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void unreachableServerSaysSo() throws Exception {
        // Stops the server so the request cannot connect. The finally block restarts it so the
        // server is up again after this test.
        AppServer.stop();
        try {
            logIn("13800000001", "abc123");
            assertTrue(AppHost.await(() -> "无法连接至服务器.".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            AppHost.startServer();
        }
    }

    @Test
    public void buttonsOpenSignUpAndForgotPassword() throws Exception {
        login.findViewById(R.id.btn_noaccount).performClick();
        assertEquals(AC_SignIn.class, AppHost.next(1000).getClass());
        // The second click is made on the same log-in screen, which stays usable after the sign-up
        // screen opens.
        login.findViewById(R.id.btn_forgetpwd).performClick();
        assertEquals(AC_CheckTelephone.class, AppHost.next(1000).getClass());
    }
}
