package com.cyvitro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cyvitro.activity.AC_UserLogin;
import com.cyvitro.activity.AC_Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void withNoStoredLoginOpensLogIn() throws Exception {
        AppHost.startServer();
        Activity welcome = AppHost.launch();
        assertEquals(AC_Welcome.class, welcome.getClass());
        assertEquals(AC_UserLogin.class, AppHost.next(10000).getClass());
    }
}
