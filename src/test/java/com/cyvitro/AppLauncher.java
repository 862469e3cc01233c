package com.cyvitro;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, against the server stand-in in stubs/, and prints each
 * screen it reaches. Run only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false); // quiet the host's reports of unclosed cursors
        AppHost.startServer();
        Activity screen = AppHost.launch();
        while (screen != null) {
            System.out.println("SCREEN " + AppHost.screen(screen));
            screen = AppHost.next(8000);
        }
    }
}
