/*
 * Checks the server for a newer app version, then downloads the update and opens it.
 * getNewCheckVersionTask posts the installed versionCode, phone number and device id on a
 * background thread, giving PostForVersion 104 as the success code and 102 as the failure code for
 * mHandler. CheckVersionResultHandle turns the reply text into updateVersion and answers 101, 106,
 * 100 or 102. showUpdataDialog, or a direct downLoadApk call, then fetches updateVersion's URL
 * into update.apk and starts the installer from mHandler's thread. A download needs a parsed
 * result to be stored first.
 */
package com.cyvitro.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.cyvitro.model.UpdateVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查与新版本下载
 */
public class CheckVersionHelper {

    /**
     * Message codes sent to mHandler; the handler that receives them decides what each one shows.
     */
    private static final int UPDATE_NONEED = 100;
    private static final int UPDATE_CLIENT = 101;
    private static final int GET_UNDATEINFO_ERROR = 102;
    private static final int DOWN_ERROR = 103;
    private static final int CheckVersionResult = 104;
    private static final int UPDATE_ForceUpdate = 106;

    private Context mContext;
    private Handler mHandler;
    private String telephone;
    private String imei;
    /**
     * Set only by CheckVersionResultHandle and read by downLoadApk for the download URL.
     */
    private UpdateVersion updateVersion;

    public CheckVersionHelper(Context context, Handler handler, String telephone, String imei) {
        this.mContext = context;
        this.mHandler = handler;
        this.telephone = telephone;
        this.imei = imei;
    }

    /**
     * 后台向服务器查询版本，结果以104(应答)或102(失败)送回
     */
    public void getNewCheckVersionTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The installed package's integer versionCode, sent to the server as text.
                    String versionCode = String.valueOf(mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0).versionCode);
                    WebClientHelper.PostForVersion(mContext,
                            WebClientHelper.SetParams_CheckVersion(telephone, versionCode, imei),
                            CheckVersionResult, GET_UNDATEINFO_ERROR, "获取服务器更新信息失败", mHandler);
                } catch (Exception e) {
                    Logger.e("CheckVersion", e.getMessage());
                    // Any exception thrown here, such as missing package info, is reported with
                    // the same 102 code as a failed request.
                    mHandler.sendEmptyMessage(GET_UNDATEINFO_ERROR);
                }
            }
        }).start();
    }

    public void CheckVersionResultHandle(String result) {
        updateVersion = UpdateVersion.ParseJSONByJSONObject(result);
        // A null parse means the reply could not be read and gives 102. needUpdateVersion 1 asks
        // for an optional update (101), 2 for a forced one (106), and any other value means no
        // update is needed (100).
        if (updateVersion == null) {
            mHandler.sendEmptyMessage(GET_UNDATEINFO_ERROR);
        } else if (updateVersion.getNeedUpdateVersion() == 1) {
            mHandler.sendEmptyMessage(UPDATE_CLIENT);
        } else if (updateVersion.getNeedUpdateVersion() == 2) {
            mHandler.sendEmptyMessage(UPDATE_ForceUpdate);
        } else {
            mHandler.sendEmptyMessage(UPDATE_NONEED);
        }
    }

    public void showUpdataDialog() {
        new Dialog_CustomDialog.Builder(mContext)
                .setTitle("版本升级")
                .setMessage("发现新版本，是否立即更新?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downLoadApk();
                    }
                })
                .create().show();
    }

    /**
     * 下载新版本并交给安装程序
     */
    public void downLoadApk() {
        // The progress dialog cannot be cancelled, so it stays until the download finishes or
        // fails.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.setCancelable(false);
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = getFileFromServer(updateVersion.getUrl(), pd);
                    // The download runs on the worker thread; dismissing the dialog and starting
                    // the installer are posted to mHandler's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            installApk(file);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including an unset updateVersion or a non-200 reply, dismisses
                    // the dialog and sends 103.
                    Logger.e("downLoadApk", e.getMessage());
                    pd.dismiss();
                    mHandler.sendEmptyMessage(DOWN_ERROR);
                }
            }
        }).start();
    }

    /**
     * Streams the URL's body into update.apk in the app's external files directory, replacing any
     * earlier copy. Each read takes at most 1024 bytes and moves the bar forward; for a 3000-byte
     * body the bar climbs in steps until it reaches 3000.
     */
    private File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        // Only the connection step has a 5-second limit.
        conn.setConnectTimeout(5000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        // The bar's maximum comes from the Content-Length header, which is -1 when the server
        // sends none.
        pd.setMax(conn.getContentLength());
        File file = new File(mContext.getExternalFilesDir(null), "update.apk");
        InputStream is = conn.getInputStream();
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            pd.setProgress(total);
        }
        fos.close();
        is.close();
        return file;
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file URI and the APK MIME type make ACTION_VIEW resolve to the package installer.
        // NEW_TASK lets the installer start from a context that is not an activity.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
