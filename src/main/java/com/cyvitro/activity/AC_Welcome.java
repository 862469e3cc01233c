/*
 * Splash screen that shows a remote start-up page in a WebView when online, then decides where to
 * go from the locally stored login state. startLogin can be reached from two threads: the
 * WebView's onPageFinished, which waits 3 s, and the countdown thread at second five if no page
 * has loaded. The synchronized hasStartLogin flag lets only the first caller proceed. With a saved
 * login, the stored phone, password and IMEI are posted again, and handleMsg opens the main page
 * when the result is "1". A failed result, a warning or a NetError opens the login screen instead.
 * The activity registers itself with ActivityCollector.
 */
package com.cyvitro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.wellano.cyvitro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.Common;
import com.cyvitro.common.Logger;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.LoginResp;
import com.cyvitro.model.Person;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public class AC_Welcome extends AC_Base {
    /**
     * Codes dispatched in handleMsg; LoginResult and warning are also handed to PostForUser as its
     * success and failure codes.
     */
    private final int RedirectToMainPage = 4;            //跳转至主页
    private final int RedirectToLogin = 5;               //跳转至登录页
    private final static int LoginResult = 2;            //登录结果
    private final static int warning = 3;           	//警告
    /**
     * Handled by swapping img_welcome back to the bundled welcome image.
     */
    private final int Msg_SetOriginStartUpDiagram = 100;      //设置成原始的版本图片

    private ImageView img_welcome;
    private WebView webView;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Counted only by the countdown thread, one per elapsed second up to 5.
     */
    private int CurrentSecond = 0;
    /**
     * Set by onPageFinished; the countdown checks it at second five to decide whether to start
     * login itself.
     */
    private boolean hasWebViewLoadPage = false;
    /**
     * Ensures startLogin launches at most one login thread for this activity.
     */
    private boolean hasStartLogin = false;

    //*************这块别忘记修改
    private String mUrl = "http://startup-ad.example/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac__welcome);

        img_welcome = (ImageView) findViewById(R.id.img_welcome);
        webView = (WebView) findViewById(R.id.welcome_webView);
        // Kept invisible so the static welcome image shows until a page load is started.
        webView.setVisibility(View.INVISIBLE);


        //进行是否有网络访问的判定
        if (Common.isNetworkAvailable(mContext))
        {
            // Offline, no page is loaded, so hasWebViewLoadPage stays false and the countdown
            // starts login after 5 s.
            LoadStartUpDiagramByWebView(mUrl);
        }


        ActivityCollector.addActivity(this); //送入集合 全部结束掉


        CountDownTimer();

    }

    private void CountDownTimer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Example: if the page finishes at second 2, startLogin(true) runs first; at
                // second 5 hasWebViewLoadPage is true, so no second call is made, and the loop
                // exits after reaching 5.
                while (CurrentSecond < 5) {
                    try {
                        Thread.sleep(1000);
                        CurrentSecond++;

                        if (CurrentSecond == 5 && hasWebViewLoadPage == false) {
                            startLogin(false);
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Shows the remote start-up picture in img_welcome through Universal Image Loader, cached in
     * memory and on disk, decoded as RGB_565 with a fade-in, and falling back to the app icon on
     * failure.
     */
    private void LoadStartUpDiagramByImageLoader() {
        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder().showImageOnLoading(null)
                .showImageForEmptyUri(null).showImageOnFail(R.drawable.appicon2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(388))
                .build();

        imageLoader.displayImage("http://startup-ad.example/pic.jpg", img_welcome, options);
    }


    private synchronized void CheckUrlIsAvailable() {
        try {
            URL url = new URL(mUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(30000);

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                LoadStartUpDiagramByWebView(mUrl);
            } else {
                LoadStartUpDiagramByWebView(mUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the WebView visible, enables JavaScript, DOM storage and geolocation with caching off,
     * and loads the page; page completion is what triggers the delayed login.
     */
    private void LoadStartUpDiagramByWebView(String Url) {
        webView.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links, so it stays on the
                // start-up page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loaded page replaces the static image, and login starts with a 3 s wait so
                // the page remains visible for a while.
                img_welcome.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                hasWebViewLoadPage = true;
                startLogin(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On an error the static image is shown again; hasWebViewLoadPage is left
                // unchanged here.
                webView.setVisibility(View.INVISIBLE);
                img_welcome.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to the requesting origin without remembering the decision.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        webView.loadUrl(Url);
    }

    //验证是否已经登录 以及登录后的操作
    private synchronized void startLogin(final boolean NeedWait3Second) {
        // The flag is checked and set under this object's lock, so the countdown thread and the
        // WebView callback cannot both start a login.
        if (hasStartLogin) {
            return;
        }
        hasStartLogin = true;
        //验证账号信息 一切OK后
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NeedWait3Second) {
                        // The 3 s pause applies only on the page-loaded path.
                        Thread.sleep(3000);
                    }

                    // Same database name and version that AC_UserLogin writes credentials into
                    // after a successful login.
                    DBHelper db = new DBHelper(mContext, "CyviTro.db", null, 1);
                    db.getReadableDatabase();

                    // A stored login means the saved credentials are posted again; otherwise the
                    // login screen opens.
                    boolean isLogin = db.Query_IsLogin();
                    if (isLogin) {
                        Person person = db.getLoginInfo();
                        Common.sTelephone = person.getTelephone();

                        List<NameValuePair> params = WebClientHelper.SetParams_UserLogin(person.getTelephone(), person.getPwd(), person.getIMEI());
                        // On connection failure the warning code is used, whose handler toasts
                        // this text and falls back to the login screen.
                        WebClientHelper.PostForUser(mContext, params, LoginResult, warning, "未连接网络 请检查WiFi或数据是否开启", mHandler);
                    } else {
                        Message msg = SetMsg(RedirectToLogin, null, 0, 0);
                        mHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void handleMsg(Message mMessage) {
        switch (mMessage.what) {
            // NetError is an inherited code; it toasts and then falls back to the login screen.
            case NetError:   //无法连接网络
            {
                showTextForShortTime("无法连接网络 请检查WiFi或数据是否开启");

                Message msg = SetMsg(RedirectToLogin, null, 0, 0);
                mHandler.sendMessage(msg);
                break;
            }

            case LoginResult:   //登录结果
            {
                String msgString = (String) mMessage.obj;

                LoginResp LoginRespBean = LoginResp.ParseJSONByJSONObject(msgString);
                // Same success rule as the login screen: a parsed bean whose result is "1".
                if (LoginRespBean != null && LoginRespBean.getResult().equals("1")) {
                    DBHelper dbHelper = new DBHelper(mContext, "CyviTro.db",
                            null, 1);
                    Person person = dbHelper.getLoginInfo();
                    // Nickname and phone are refreshed from the reply while the stored password is
                    // kept.
                    dbHelper.UpdateUserInfo(LoginRespBean.getNickName(), LoginRespBean.getTelephone(), person.getPwd());

                    Message msg = SetMsg(RedirectToMainPage, null, 0, 0);
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = SetMsg(RedirectToLogin, null, 0, 0);
                    mHandler.sendMessage(msg);
                }
                break;
            }

            case RedirectToMainPage:   //跳转到首页
            {
                AC_Main.actionStart(mContext);
                break;
            }
            case RedirectToLogin:
                AC_UserLogin.actionStart(mContext);
                break;

            // Slow or missing network ends up on the login screen after the toast.
            case warning: //*****警告
            {
                String msgString = (String) mMessage.obj;
                showTextForShortTime(msgString);

                //无网络很速度不好时，直接跳转至登录页面。
                Message msg = SetMsg(RedirectToLogin, null, 0, 0);
                mHandler.sendMessage(msg);
                break;
            }

            case Msg_SetOriginStartUpDiagram:
                img_welcome.setImageResource(R.drawable.welcomenormalsize);
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Logs the request and result codes plus the "a" int extra, which reads as 8 when absent.
        if (data != null) {
            Logger.e("devtag", "requestCode=" + requestCode + ",resultCode=" + resultCode
                    + ",data=" + data.getIntExtra("a", 8));
        }
    }

    @Override
    public void onClick(View v) {
    }
}
