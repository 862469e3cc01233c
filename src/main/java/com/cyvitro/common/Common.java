/*
 * Holds app-wide static state that other classes read and write directly: the logged-in phone
 * number and device id, the last SMS code, whether the map page is ready, the last location fix
 * and which providers are on. It also has helpers for network state, device id, password rules and
 * the version name.
 */
package com.cyvitro.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 全局共享的状态与工具方法
 */
public class Common {

    // 当前登录的手机号与设备号
    public static String sTelephone = "";
    public static String sIMEI = "";

    // 服务器发来的短信验证码
    public static String SMS_VerifyCode = "";

    // 地图网页是否已加载完成
    public static boolean IsMapOk = false;

    // 最近一次定位，纬度小于等于0表示还没有定位
    public static double firstLat = 0;
    public static double firstLng = 0;
    public static float firstBearing = 0;

    // GPS与网络定位是否开启
    public static boolean IsGpsOK = false;
    public static boolean IsNetworkOk = false;

    public static final String UpdateNickName_WordsLimit = "昵称长度为1~15个字!";
    public static final String UpdateNickName_Success = "昵称修改成功";
    public static final String UpdateNickName_Fail = "昵称修改失败";

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 设备号：取IMEI，取不到时用ANDROID_ID
     */
    public static String getDeviceID(Context context) {
        // getDeviceId can throw without the phone permission, or it can return null. In either
        // case ANDROID_ID is used, and an empty string when that is null too, so callers never get
        // null.
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            Logger.e("getDeviceID", e.getMessage());
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    /**
     * 密码为6~16位的数字与英文混合
     */
    public static boolean isPwdOk(String pwd) {
        // The lookaheads require at least one digit and one letter, and the character class allows
        // 6 to 16 ASCII letters and digits only. "abc123" passes; "abcdef" and "abc12" fail.
        return pwd != null && pwd.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
    }

    public static String getVersionName(Context context) throws Exception {
        return context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
