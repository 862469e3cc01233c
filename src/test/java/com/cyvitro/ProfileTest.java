/*
 * Covers the profile screen and the screens it opens: nickname change, password change and sign
 * out. setUp logs in, clicks the title bar's back icon, and builds the profile screen itself from
 * the intent that the click produced. The controller then lets tests pause and resume it. Results
 * are checked in three places: the screen's fields, the user's record in AppServer.users (password
 * at index 0, nickname at 1), and the login stored in the local database.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cyvitro.activity.AC_ChangePwd;
import com.cyvitro.activity.AC_Person;
import com.cyvitro.activity.AC_UserLogin;
import com.cyvitro.activity.Update_NickName;
import com.cyvitro.common.Common;
import com.cyvitro.db.DBHelper;
import com.wellano.cyvitro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The profile screen under a controller, so a test can run it through pause and resume.
     */
    private ActivityController<AC_Person> person;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        Activity main = AppHost.logIn("13800000001", "abc123");
        main.findViewById(R.id.apptitle_img_back).performClick();
        // nextIntent yields the intent, not a started screen, so the screen can be built here
        // under a controller.
        person = Robolectric.buildActivity(AC_Person.class, AppHost.nextIntent(1000)).setup();
    }

    /**
     * Clicks a profile row and returns the screen it opens.
     */
    private Activity open(int row) throws Exception {
        person.get().findViewById(row).performClick();
        return AppHost.next(1000);
    }

    /**
     * Uses the same file name and version the app writes, so it reads what the screens stored.
     */
    private static DBHelper db() {
        return new DBHelper(RuntimeEnvironment.getApplication(), "CyviTro.db", null, 1);
    }

    @Test
    public void showsTheStoredLoginAndSignsOut() throws Exception {
        assertEquals("13800000001", AppHost.text(person.get(), R.id.personinfo_value_telephone));
        assertEquals("小明", AppHost.text(person.get(), R.id.personinfo_value_nickname));
        person.get().findViewById(R.id.personinfo_btn_signout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("您要注销帐号?"));
        ask.findViewById(R.id.positiveButton).performClick();
        assertEquals(AC_UserLogin.class, AppHost.next(5000).getClass());
        // Signing out after the confirm button clears the stored login, opens the log-in screen
        // and finishes the profile screen.
        assertFalse(db().Query_IsLogin());
        assertTrue(person.get().isFinishing());
    }

    @Test
    public void nicknameIsUpdatedAndShownOnReturn() throws Exception {
        Activity nick = open(R.id.person_layout_nickname);
        assertEquals(Update_NickName.class, nick.getClass());
        AppHost.type(nick, R.id.updatenickname_nickname, "大明");
        nick.findViewById(R.id.updatenickname_save).performClick();
        // The nickname screen finishes only after the save succeeds, so waiting for that means
        // both stores below hold the new name.
        assertTrue(AppHost.await(nick::isFinishing));
        assertEquals("大明", AppServer.users.get("13800000001")[1]);
        assertEquals("大明", db().getLoginInfo().getNickName());
        // The nickname is read again on resume, so pausing and resuming shows the new one.
        person.pause().resume();
        assertEquals("大明", AppHost.text(person.get(), R.id.personinfo_value_nickname));
    }

    @Test
    public void nicknameOutsideOneToFifteenCharactersIsRefused() throws Exception {
        Activity nick = open(R.id.person_layout_nickname);
        nick.findViewById(R.id.updatenickname_save).performClick();
        assertEquals(Common.UpdateNickName_WordsLimit, ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the second assertion cannot pass on the old one.
        ShadowToast.reset();
        // Sixteen characters, one past the limit.
        AppHost.type(nick, R.id.updatenickname_nickname, "一二三四五六七八九十一二三四五六");
        nick.findViewById(R.id.updatenickname_save).performClick();
        assertEquals(Common.UpdateNickName_WordsLimit, ShadowToast.getTextOfLatestToast());
        AppHost.settle(200);
        // After waiting, the server still holds the old nickname, so neither refused attempt
        // reached it.
        assertEquals("小明", AppServer.users.get("13800000001")[1]);
    }

    @Test
    public void changedPasswordOpensLogInAndWorksThere() throws Exception {
        Activity change = open(R.id.person_layout_changepwd);
        assertEquals(AC_ChangePwd.class, change.getClass());
        AppHost.type(change, R.id.changepwd_oldpwd, "abc123");
        // The old password is checked as it is typed, before any save or request.
        assertEquals("密码正确", AppHost.text(change, R.id.changepwd_oldpwd_tip));
        AppHost.type(change, R.id.changepwd_newpwd, "new456");
        AppHost.type(change, R.id.changepwd_confirmpwd, "new456");
        change.findViewById(R.id.changepwd_save).performClick();
        assertEquals(AC_UserLogin.class, AppHost.next(5000).getClass());
        assertEquals("new456", AppServer.users.get("13800000001")[0]);
    }

    @Test
    public void wrongOldPasswordIsToldAtOnceAndByTheServer() throws Exception {
        Activity change = open(R.id.person_layout_changepwd);
        AppHost.type(change, R.id.changepwd_oldpwd, "abc12");
        assertEquals("密码错误", AppHost.text(change, R.id.changepwd_oldpwd_tip));

        // Changing only the server's copy lets the check while typing pass while the server
        // refuses. The same tip is then set again from the server's answer, and no screen opens.
        AppServer.users.get("13800000001")[0] = "other9";
        AppHost.type(change, R.id.changepwd_oldpwd, "abc123");
        AppHost.type(change, R.id.changepwd_newpwd, "new456");
        AppHost.type(change, R.id.changepwd_confirmpwd, "new456");
        change.findViewById(R.id.changepwd_save).performClick();
        assertTrue(AppHost.await(() -> "密码错误".equals(AppHost.text(change, R.id.changepwd_oldpwd_tip))));
        assertNull(AppHost.nextIntent(100));
        assertEquals("other9", AppServer.users.get("13800000001")[0]);
    }

    @Test
    public void emptyOldPasswordNewPasswordRuleAndConfirmationAreChecked() throws Exception {
        Activity change = open(R.id.person_layout_changepwd);
        // Each check is met before the next click, so every tip is reached in turn: empty old
        // password, then the rule (123456 has no letters), then a confirmation that does not
        // match.
        change.findViewById(R.id.changepwd_save).performClick();
        assertEquals("密码错误", AppHost.text(change, R.id.changepwd_oldpwd_tip));
        AppHost.type(change, R.id.changepwd_oldpwd, "abc123");
        AppHost.type(change, R.id.changepwd_newpwd, "123456");
        change.findViewById(R.id.changepwd_save).performClick();
        assertEquals("请设置6~16位的数字与英文混合的密码!", AppHost.text(change, R.id.changepwd_newpwd_tip));
        AppHost.type(change, R.id.changepwd_newpwd, "new456");
        AppHost.type(change, R.id.changepwd_confirmpwd, "new457");
        change.findViewById(R.id.changepwd_save).performClick();
        assertEquals("密码不一致!", AppHost.text(change, R.id.changepwd_confirmpwd_tip));
        // After waiting, the server password is unchanged, so none of the refused saves reached
        // it.
        AppHost.settle(200);
        assertEquals("abc123", AppServer.users.get("13800000001")[0]);
    }
}
