/*
 * Tests the parts the screens rest on, without opening any screen of the app. These are the
 * password rule, the parsing of server answers, the stored login table, the codes
 * CheckVersionHelper sends for version answers, and how LinkagePicker refills its three columns.
 * Each test builds what it needs itself.
 */
package com.cyvitro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.cyvitro.common.CheckVersionHelper;
import com.cyvitro.common.Common;
import com.cyvitro.control.LinkagePicker;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.LoginResp;
import com.cyvitro.model.NormalResp;
import com.cyvitro.model.UpdateVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void passwordMustMixDigitsAndLettersInSixToSixteen() {
        // Lengths 6 and 16 pass while 4 and 17 fail. Letters only, digits only and empty input
        // fail too.
        assertTrue(Common.isPwdOk("abc123"));
        assertTrue(Common.isPwdOk("A1b2C3d4E5f6G7h8"));
        assertFalse(Common.isPwdOk("abcdef"));
        assertFalse(Common.isPwdOk("123456"));
        assertFalse(Common.isPwdOk("ab12"));
        assertFalse(Common.isPwdOk("A1b2C3d4E5f6G7h8i"));
        assertFalse(Common.isPwdOk(""));
    }

    @Test
    public void answersAreParsedOrRefused() {
        LoginResp login = LoginResp.ParseJSONByJSONObject(
                "{\"result\":\"1\",\"errmsg\":\"\",\"nickname\":\"小明\",\"telephone\":\"138\",\"verifycode\":\"123456\"}");
        assertEquals("1", login.getResult());
        assertEquals("小明", login.getNickName());
        assertEquals("123456", login.getVerifyCode());
        // An answer missing fields gives null, not a half-filled object, and so does null input.
        assertNull(LoginResp.ParseJSONByJSONObject("{\"result\":\"1\"}"));
        assertNull(LoginResp.ParseJSONByJSONObject(null));

        assertEquals("2", NormalResp.ParseJSONByJSONObject("{\"result\":\"2\"}").getResult());
        // Text that is not JSON gives null.
        assertNull(NormalResp.ParseJSONByJSONObject("<html>"));

        UpdateVersion version = UpdateVersion.ParseJSONByJSONObject(
                "{\"NeedUpdateVersion\":\"2\",\"ApkUrl\":\"http://service.example:8088/a.apk\"}");
        // The version arrives as a string and is read as an int. A non-numeric value makes the
        // whole parse null.
        assertEquals(2, version.getNeedUpdateVersion());
        assertEquals("http://service.example:8088/a.apk", version.getUrl());
        assertNull(UpdateVersion.ParseJSONByJSONObject("{\"NeedUpdateVersion\":\"yes\",\"ApkUrl\":\"\"}"));
    }

    @Test
    public void storedLoginIsInsertedReplacedAndLoggedOut() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication(), "CyviTro.db", null, 1);
        assertFalse(db.Query_IsLogin());
        assertNull(db.getLoginInfo());
        // Insert and then update leave a single row with the updated values, so the update
        // replaces the stored login.
        db.InsertUserInfo("小明", "13800000001", "abc123");
        db.UpdateUserInfo("大明", "13800000002", "new456");
        assertEquals("13800000002", db.getLoginInfo().getTelephone());
        assertEquals("大明", db.getLoginInfo().getNickName());
        assertEquals("new456", db.getLoginInfo().getPwd());
        // Counts the rows of the user table directly.
        assertEquals(1, db.getReadableDatabase().query("user", null, null, null, null, null, null).getCount());
        // After LogOut the table no longer counts as logged in.
        db.LogOut();
        assertFalse(db.Query_IsLogin());
    }

    @Test
    public void versionAnswersGiveTheirCodes() {
        final List<Integer> codes = new ArrayList<>();
        // Collects the what code of each message. The messages are handled only once the main
        // looper is idled below.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };
        CheckVersionHelper helper = new CheckVersionHelper(RuntimeEnvironment.getApplication(), handler, "", "");
        for (String need : new String[]{"0", "1", "2"}) {
            helper.CheckVersionResultHandle("{\"NeedUpdateVersion\":\"" + need + "\",\"ApkUrl\":\"\"}");
        }
        helper.CheckVersionResultHandle("服务器错误");
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Need values 0, 1 and 2 give 100, 101 and 106 in that order, and the non-JSON answer
        // gives 102.
        assertEquals(Arrays.asList(100, 101, 106, 102), codes);
    }

    @Test
    public void linkagePickerPreselectsAndReloadsTheNextColumns() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> days = new ArrayList<>(Arrays.asList("今天", "明天"));
        ArrayList<ArrayList<String>> hours = new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList("22点", "23点")), new ArrayList<>(Arrays.asList("00点", "01点", "02点"))));
        ArrayList<ArrayList<ArrayList<String>>> minutes = new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList("40分", "50分")),
                        new ArrayList<>(Arrays.asList("00分", "10分")))),
                new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList("00分")),
                        new ArrayList<>(Arrays.asList("00分", "30分")), new ArrayList<>(Arrays.asList("00分"))))));
        final String[] picked = new String[1];
        LinkagePicker picker = new LinkagePicker(host, days, hours, minutes);
        // Preselects today and hour 23, so the hour column starts at index 1, which is "23点" in
        // today's list.
        picker.setSelectedItem("今天", "23");
        picker.setOnLinkageListener((first, second, third) -> picked[0] = first + second + third);
        picker.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = AppHost.views(dialog.getWindow().getDecorView(), NumberPicker.class);
        View confirm = AppHost.views(dialog.getWindow().getDecorView(), Button.class).get(0);
        assertEquals(1, columns.get(1).getValue());

        // as a person scrolls a column: the value changes and the listener is told
        Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        // setValueInternal with true notifies listeners the way a scroll does, where setValue
        // alone would not.
        scroll.setAccessible(true);
        // Moving the day column to index 1 swaps in that day's three hours. Moving the hour column
        // to index 1 then swaps in that hour's two minutes.
        scroll.invoke(columns.get(0), 1, true);
        assertEquals(3, columns.get(1).getDisplayedValues().length);
        scroll.invoke(columns.get(1), 1, true);
        assertEquals(Arrays.asList("00分", "30分"), Arrays.asList(columns.get(2).getDisplayedValues()));
        confirm.performClick();
        // The listener receives the three shown values joined: the second day, its hour at index
        // 1, and the minute column left at index 0.
        assertEquals("明天01点00分", picked[0]);
    }
}
