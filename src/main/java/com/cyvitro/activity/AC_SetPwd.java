/*
 * Registers a new account as the second step after phone verification: it collects a nickname and
 * password for the number handed over by AC_SignIn and posts them to the server from a worker
 * thread. actionStart stores the number as the "telephone" extra, and onCreate copies it into a
 * field that the worker later sends along with nickname, password and the ID from
 * Common.getDeviceID. onClick validates the input and launches the request. handleMsg receives the
 * reply tagged SignResult and opens the login screen when the result is "1". The password field's
 * focus listener only refreshes the hint text.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellano.cyvitro.R;
import com.cyvitro.common.Common;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.model.LoginResp;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;

public class AC_SetPwd extends AC_Base {

    /**
     * Code that pairs the registration request with its reply in handleMsg; both the success path
     * and the ParseException path use it.
     */
    private static final int SignResult = 0; // 注册

    /**
     * Number passed in by AC_SignIn once the server has accepted its verification code.
     */
    private String telephone;

    private AppTitleBarBack titlebarback;

    private Button setpwd_btn_done;
    private EditText setpwd_value_nickname;
    private EditText setpwd_value_pwd;
    private EditText setpwd_value_verifypwd;
    private TextView setpwd_tip_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_setpwd);

        telephone = getIntent().getStringExtra("telephone");

        InitView();
    }

    public void InitView() {
        titlebarback = (AppTitleBarBack) findViewById(R.id.signin_AppTitleBarBack);
        setpwd_btn_done = (Button) findViewById(R.id.setpwd_btn_done);

        titlebarback.setTitleMode("设置密码");
        titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });

        // The activity handles clicks itself; only setpwd_btn_done has a case in onClick, so taps
        // on the tip view reach default and do nothing.
        setpwd_btn_done.setOnClickListener(this);
        setpwd_tip_pwd = (TextView) findViewById(R.id.setpwd_tip_pwd);
        setpwd_tip_pwd.setOnClickListener(this);
        setpwd_value_nickname = (EditText) findViewById(R.id.setpwd_value_nickname);
        setpwd_value_pwd = (EditText) findViewById(R.id.setpwd_value_pwd);
        setpwd_value_verifypwd = (EditText) findViewById(R.id.setpwd_value_verifypwd);

        // hasFocus is not checked, so the hint is recomputed both when focus arrives and when it
        // leaves; it uses the same rule and text as the submit check, so the two messages agree.
        setpwd_value_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String value = setpwd_value_pwd.getText().toString();
                if (!Common.isPwdOk(value)) {
                    setpwd_tip_pwd.setText("请设置6~16位的数字与英文混合的密码!");
                } else {
                    setpwd_tip_pwd.setText("");
                }
            }
        });
    }

    /**
     * Called from AC_SignIn with the verified phone number, which onCreate reads back from the
     * "telephone" extra.
     */
    public static void actionStart(Context context, String telephone) {
        Intent intent = new Intent(context, AC_SetPwd.class);
        intent.putExtra("telephone", telephone);
        context.startActivity(intent);
    }

    @Override
    protected void handleMsg(Message msg) {
        if (msg != null) {
            String str = (String) msg.obj;
            switch (msg.what) {
                case SignResult:
                    LoginResp loginResp = LoginResp.ParseJSONByJSONObject(str);
                    // Success requires a non-null parse and a result equal to the string "1";
                    // otherwise a failure toast appears and the user stays here to try again.
                    if (loginResp != null && loginResp.getResult().equals("1")) {
                        showTextForTime("注册成功", 1000);
                        // Login opens without this activity being finished, so this activity
                        // remains under the login screen on the back stack.
                        AC_UserLogin.actionStart(mContext);
                    } else {
                        showTextForShortTime("注册失败");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setpwd_btn_done:
                // Fields are checked in screen order (nickname, password presence, password
                // format, confirmation), and the first failure shows its toast and breaks out. For
                // example, an empty nickname is reported even when both password fields are empty
                // as well.
                final String nickname = setpwd_value_nickname.getText().toString();
                if (nickname.isEmpty()) {
                    showTextForShortTime("请填写昵称!");
                    break;
                }
                final String pwd = setpwd_value_pwd.getText().toString();
                if (pwd.isEmpty()) {
                    showTextForShortTime("请填写登录密码!");
                    break;
                }
                if (!Common.isPwdOk(pwd)) {
                    showTextForShortTime("请设置6~16位的数字与英文混合的密码!");
                    break;
                }
                String verifyPwd = setpwd_value_verifypwd.getText().toString();
                if (!pwd.equals(verifyPwd)) {
                    showTextForShortTime("密码不一致!");
                    break;
                }

                // Connectivity is checked before the thread starts; when offline, only a toast is
                // shown and no request is made.
                if (!Common.isNetworkAvailable(this)) {
                    showTextForShortTime("未连接网络 请检查WiFi或数据是否开启");

                } else {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The device identifier is read inside the worker, so it is
                                // fetched only after every local check has passed, and it is sent
                                // with the registration parameters.
                                String imei = Common.getDeviceID(mContext);
                                List<NameValuePair> params = WebClientHelper
                                        .SetParams_UserSignIn(
                                        telephone, pwd, nickname, imei);
                                WebClientHelper.PostForUser(mContext, params, SignResult, 0,
                                        null,
                                        mHandler);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // A ParseException while building or posting still yields a
                                // SignResult message with no body, so handleMsg runs instead of
                                // the tap going unanswered.
                                Message msg = SetMsg(SignResult, null, 0, 0);
                                mHandler.sendMessage(msg);
                            }
                        }
                    };
                    new Thread(r).start();
                }
                break;
            default:
                break;
        }
    }
}
