package com.cyvitro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.Common;
import com.wellano.cyvitro.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/** The host's part: starts the app from its launcher and each activity it asks for. */
public class AppHost {

    public static final int VERSION_CODE = 3;

    /** Starts the server stand-in, with no users yet, on a fresh start of the app's process. */
    public static void startServer() throws Exception {
        AppServer.start(VERSION_CODE, 1, new File("target/resources.ap_"));
        AppServer.users.clear();
        AppServer.codes.clear();
        Common.sTelephone = "";
        Common.IsMapOk = false;
        ActivityCollector.activities.clear();
    }

    /** From the app's start to the log-in screen. */
    public static Activity launchToLogIn() throws Exception {
        launch();
        return next(10000);
    }

    /** A registered user logs in from the app's start; answers the main screen. */
    public static Activity logIn(String phone, String pwd) throws Exception {
        return start(logInIntent(phone, pwd));
    }

    /** The intent with which the log-in screen opens the main screen. */
    public static Intent logInIntent(String phone, String pwd) throws Exception {
        AppServer.users.put(phone, new String[]{pwd, "小明"});
        Activity login = launchToLogIn();
        type(login, R.id.userlogin_et_telephone, phone);
        type(login, R.id.userlogin_et_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
        return nextIntent(10000);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Delivers an SMS with this text, as the phone's SMS_RECEIVED broadcast (a UCS-2 SMS-DELIVER PDU). */
    public static void receiveSms(String text) throws Exception {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x08, (byte) 0x81, 0x01, (byte) 0x96, 0x00, 0x00, 0x00, 0x08,
                0x62, 0x21, 0x71, 0x41, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.write(body);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        settle(50);
    }

    public static Object bridge(WebView webView) {
        return shadowOf(webView).getJavascriptInterface("contact");
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        return start(main.setClassName(app, info.activityInfo.name));
    }

    /** Builds the activity an intent asks for, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper, with the app's own threads, until the app starts an activity. */
    public static Intent nextIntent(long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(50);
        }
        return null;
    }

    public static Activity next(long timeoutMs) throws Exception {
        Intent intent = nextIntent(timeoutMs);
        return intent == null ? null : start(intent);
    }

    /** Lets the app's threads work for a while, running what they post to the main looper. */
    public static void settle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the condition holds, running the main looper meanwhile. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle(50);
        }
        return condition.getAsBoolean();
    }

    /** Calls a method of the object a page reaches through a JavaScript bridge. */
    public static void callBridge(Object bridge, String name, Object... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The texts a screen shows: each visible text view's text, or its hint when empty. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            sb.append(sb.length() == 0 ? "" : " | ").append("[page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                sb.append(sb.length() == 0 ? "" : " | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The views of a type under a root, in layout order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    public static String screen(Activity activity) {
        return activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView());
    }
}
