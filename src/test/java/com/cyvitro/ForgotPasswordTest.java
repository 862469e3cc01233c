/*
 * Exercises the forgot-password path. The path runs from the log-in screen to the phone check
 * screen, where the code recorded in AppServer.codes arrives by a simulated SMS. It then moves on
 * to the reset screen and back to log in with the new password. setUp starts the server, registers
 * one user and keeps the opened check screen in a field that every test acts on. The other tests
 * cover refusals: an empty or unregistered phone, a wrong code, bad new passwords, and an SMS that
 * arrives after a check screen has closed.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyvitro.activity.AC_CheckTelephone;
import com.cyvitro.activity.AC_Main;
import com.cyvitro.activity.AC_PwdReset;
import com.cyvitro.activity.AC_UserLogin;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The check-phone screen that setUp opens through the forgot-password button on the log-in
     * screen.
     */
    private Activity check;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // The array holds the password at index 0 and the nickname at index 1, which is how later
        // asserts read it.
        AppServer.users.put("13800000001", new String[]{"abc123", "小明"});
        AppHost.launchToLogIn().findViewById(R.id.btn_forgetpwd).performClick();
        // next picks up the screen the click just started, so it must follow performClick.
        check = AppHost.next(1000);
    }

    /**
     * Types the phone and asks for a code. The answer comes back later, so callers poll with
     * AppHost.await before they read AppServer.codes or the status text.
     */
    private void getCode(String phone) throws Exception {
        AppHost.type(check, R.id.checktelephone_et_telephone, phone);
        check.findViewById(R.id.checktelephone_btn_verifypwd).performClick();
    }

    @Test
    public void resetPasswordBySmsCodeThenLogInWithIt() throws Exception {
        assertEquals(AC_CheckTelephone.class, check.getClass());
        getCode("13800000001");
        // The code shows up in AppServer.codes only once the request has reached the server, so
        // the test waits for it.
        assertTrue(AppHost.await(() -> AppServer.codes.containsKey("13800000001")));
        // The code sits inside a longer SMS text, and the next assert shows that the screen pulls
        // it out into the code field.
        AppHost.receiveSms("您的验证码是" + AppServer.codes.get("13800000001") + "，请勿告诉他人。");
        assertEquals(AppServer.codes.get("13800000001"), AppHost.text(check, R.id.checktelephone_et_verifypwd));
        check.findViewById(R.id.checktelephone_btn_next).performClick();
        Activity reset = AppHost.next(5000);
        assertEquals(AC_PwdReset.class, reset.getClass());

        AppHost.type(reset, R.id.pwdreset_value_pwd, "new456");
        AppHost.type(reset, R.id.pwdreset_value_verifypwd, "new456");
        reset.findViewById(R.id.pwdreset_btn_done).performClick();
        Activity login = AppHost.next(5000);
        assertEquals(AC_UserLogin.class, login.getClass());
        assertEquals("new456", AppServer.users.get("13800000001")[0]);
        // Nothing opens after the log-in screen, so the reset flow ends there.
        assertNull(AppHost.nextIntent(500));

        AppHost.type(login, R.id.userlogin_et_telephone, "13800000001");
        AppHost.type(login, R.id.userlogin_et_pwd, "new456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(AC_Main.class, AppHost.next(10000).getClass());
    }

    @Test
    public void closedScreenNoLongerTakesTheSmsCode() throws Exception {
        // A second check screen is taken through its whole life cycle to destroyed before any SMS
        // arrives.
        ActivityController<AC_CheckTelephone> closed = Robolectric.buildActivity(AC_CheckTelephone.class).setup();
        closed.pause().stop().destroy();
        AppHost.receiveSms("您的验证码是123456，请勿告诉他人。");
        // The destroyed screen keeps an empty field while the live one from setUp takes the code,
        // so a closed screen no longer reacts to the SMS.
        assertEquals("", AppHost.text(closed.get(), R.id.checktelephone_et_verifypwd));
        assertEquals("123456", AppHost.text(check, R.id.checktelephone_et_verifypwd));
    }

    @Test
    public void unknownOrEmptyPhoneIsRefused() throws Exception {
        // An empty phone is refused at once with no wait. An unregistered one is refused only
        // after the server answers, hence the await.
        getCode("");
        assertEquals("请填写注册手机号!", AppHost.text(check, R.id.checktelephone_tv_status));
        getCode("13800000009");
        assertTrue(AppHost.await(() -> "该手机号未注册!".equals(AppHost.text(check, R.id.checktelephone_tv_status))));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        getCode("13800000001");
        assertTrue(AppHost.await(() -> AppServer.codes.containsKey("13800000001")));
        // Types a code that cannot match the issued one: 000000, or 111111 if 000000 happens to be
        // the issued code.
        AppHost.type(check, R.id.checktelephone_et_verifypwd, "000000".equals(AppServer.codes.get("13800000001")) ? "111111" : "000000");
        check.findViewById(R.id.checktelephone_btn_next).performClick();
        assertTrue(AppHost.await(() -> "验证码输入错误!".equals(AppHost.text(check, R.id.checktelephone_tv_verifycode))));
    }

    @Test
    public void newPasswordIsChecked() throws Exception {
        // Opens the reset screen straight for the registered phone and skips the code check.
        AC_PwdReset.actionStart(check, "13800000001");
        Activity reset = AppHost.next(1000);
        // The checks run in order: empty password first, then the rule (abc12 is five characters,
        // one under six), then a confirmation that does not match. Each failure shows its own
        // toast.
        reset.findViewById(R.id.pwdreset_btn_done).performClick();
        assertEquals("请填写登录密码!", ShadowToast.getTextOfLatestToast());
        AppHost.type(reset, R.id.pwdreset_value_pwd, "abc12");
        reset.findViewById(R.id.pwdreset_btn_done).performClick();
        assertEquals("请设置6~16位的数字与英文混合的密码!", ShadowToast.getTextOfLatestToast());
        AppHost.type(reset, R.id.pwdreset_value_pwd, "abc123");
        AppHost.type(reset, R.id.pwdreset_value_verifypwd, "abc124");
        reset.findViewById(R.id.pwdreset_btn_done).performClick();
        assertEquals("密码不一致!", ShadowToast.getTextOfLatestToast());
        // No screen opens after any of the failed attempts.
        assertEquals(null, AppHost.nextIntent(100));
    }
}
