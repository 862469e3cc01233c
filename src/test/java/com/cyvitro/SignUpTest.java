/*
 * Drives the sign-up flow under Robolectric against the in-memory AppServer. setUp opens the
 * sign-in screen from the log-in screen. askForCode types a phone and presses the code button.
 * Each test then checks the server's maps, the screen's texts or its toasts. The main path goes
 * from the code request to the SMS, then the set-password screen, then the log-in screen. The
 * other tests cover refusals and input rules. Tests read AppServer.users and AppServer.codes
 * directly, so they depend on those static maps holding only what the current test put there.
 */
package com.cyvitro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.cyvitro.activity.AC_SetPwd;
import com.cyvitro.activity.AC_SignIn;
import com.cyvitro.activity.AC_UserLogin;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private Activity signIn;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.launchToLogIn().findViewById(R.id.btn_noaccount).performClick();
        // The sign-in screen is whatever activity the no-account click started; the first test
        // asserts its class before using it.
        signIn = AppHost.next(1000);
    }

    private void askForCode(String phone) {
        AppHost.type(signIn, R.id.usersignin_et_telephone, phone);
        signIn.findViewById(R.id.usersignin_btn_verifypwd).performClick();
    }

    @Test
    public void signUpBySmsCodeRegistersAndOpensLogIn() throws Exception {
        assertEquals(AC_SignIn.class, signIn.getClass());
        askForCode("13900000002");
        Button codeButton = signIn.findViewById(R.id.usersignin_btn_verifypwd);
        // The server's getverifycode handler stores a fresh six-digit code under the phone, so
        // waiting for that key confirms the request got through before the button state is
        // checked.
        assertTrue(AppHost.await(() -> AppServer.codes.containsKey("13900000002")));
        assertTrue(codeButton.getText().toString().startsWith("倒计时"));
        assertTrue(!codeButton.isEnabled());

        // The SMS body copies the text the server prints, so the next assertion checks that the
        // screen pulls the code out of such a message into the code field.
        AppHost.receiveSms("您的验证码是" + AppServer.codes.get("13900000002") + "，请勿告诉他人。");
        assertEquals(AppServer.codes.get("13900000002"), AppHost.text(signIn, R.id.usersignin_et_verifypwd));
        signIn.findViewById(R.id.signin_btn_next).performClick();
        Activity setPwd = AppHost.next(5000);
        assertEquals(AC_SetPwd.class, setPwd.getClass());

        AppHost.type(setPwd, R.id.setpwd_value_nickname, "小红");
        AppHost.type(setPwd, R.id.setpwd_value_pwd, "abc123");
        AppHost.type(setPwd, R.id.setpwd_value_verifypwd, "abc123");
        setPwd.findViewById(R.id.setpwd_btn_done).performClick();
        assertEquals(AC_UserLogin.class, AppHost.next(5000).getClass());
        // Null here means no further screen was started after the log-in screen.
        assertNull(AppHost.nextIntent(500));
        // The sign handler stores {password, nickname} under the phone, so this checks both values
        // the set-password screen sent.
        assertArrayEquals(new String[]{"abc123", "小红"}, AppServer.users.get("13900000002"));
    }

    @Test
    public void takenPhoneIsRefused() throws Exception {
        AppServer.users.put("13900000002", new String[]{"abc123", "小红"});
        askForCode("13900000002");
        assertTrue(AppHost.await(() -> "该手机号已被注册!".equals(AppHost.text(signIn, R.id.usersignin_tv_status))));
        // The getverifycode handler puts a code for any phone it is asked about, so an empty map
        // shows no code was requested once the phone was found taken; this holds only if the map
        // starts the test empty.
        assertTrue(AppServer.codes.isEmpty());
    }

    @Test
    public void phoneFormatIsChecked() throws Exception {
        askForCode("");
        // Both messages are read right after the click with no await, so the test expects these
        // checks to happen on the click itself, before any request.
        assertEquals("请填写注册手机号!", AppHost.text(signIn, R.id.usersignin_tv_status));
        // Ten digits, one short of the eleven-digit phones used elsewhere.
        askForCode("1390000000");
        assertEquals("请填写规范的手机号!", AppHost.text(signIn, R.id.usersignin_tv_status));
    }

    @Test
    public void passwordRuleAndConfirmationAreChecked() throws Exception {
        // Opens the set-password screen directly with a phone, skipping the code steps.
        AC_SetPwd.actionStart(signIn, "13900000002");
        Activity setPwd = AppHost.next(1000);
        setPwd.findViewById(R.id.setpwd_btn_done).performClick();
        assertEquals("请填写昵称!", ShadowToast.getTextOfLatestToast());
        AppHost.type(setPwd, R.id.setpwd_value_nickname, "小红");
        AppHost.type(setPwd, R.id.setpwd_value_pwd, "abcdef");
        setPwd.findViewById(R.id.setpwd_btn_done).performClick();
        // The confirmation field is still empty here, yet the rule message comes first, so the
        // password rule is checked before the confirmation, and the nickname check comes before
        // both.
        assertEquals("请设置6~16位的数字与英文混合的密码!", ShadowToast.getTextOfLatestToast());
        AppHost.type(setPwd, R.id.setpwd_value_pwd, "abc123");
        AppHost.type(setPwd, R.id.setpwd_value_verifypwd, "abc124");
        setPwd.findViewById(R.id.setpwd_btn_done).performClick();
        assertEquals("密码不一致!", ShadowToast.getTextOfLatestToast());
        // None of the three refusals registered the phone.
        assertTrue(AppServer.users.isEmpty());
    }
}
