/*
 * Lets a user set a new password for the phone number passed in by the launching Intent: the
 * password is checked locally, sent to the server on a worker thread, and the reply is handled on
 * the handler. actionStart stores the number under the "telephone" extra, and onCreate copies it
 * into a field that the worker later sends with the password. onClick runs the checks and starts
 * the request. handleMsg parses the reply tagged PwdResetResult and opens the login screen when
 * the result is "1". The focus listener only refreshes a hint line and never blocks submission.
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

public class AC_PwdReset extends AC_Base {

    /**
     * Message code that links the reset request to its reply in handleMsg; its value is 0, so any
     * message whose what is 0 reaches the same case.
     */
    private static final int PwdResetResult = 0;

    /**
     * Number whose password is reset; it is read from the "telephone" extra, which actionStart
     * always supplies.
     */
    private String telephone;

    private AppTitleBarBack titlebarback;

    private Button pwdreset_btn_done;
    private TextView pwdreset_tip_pwd;
    private EditText pwdreset_value_pwd;
    private EditText pwdreset_value_verifypwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the window from finishing the activity; this only has an effect
        // when the window is floating.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.ac_pwdreset);

        telephone = getIntent().getStringExtra("telephone");

        InitView();
    }

    private void InitView() {
        titlebarback = (AppTitleBarBack) findViewById(R.id.pwdreset_AppTitleBarBack);
        pwdreset_btn_done = (Button) findViewById(R.id.pwdreset_btn_done);

        titlebarback.setTitleMode("重置密码");
        titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });

        pwdreset_value_pwd = (EditText) findViewById(R.id.pwdreset_value_pwd);
        // hasFocus is ignored, so the hint is recomputed both when focus arrives and when it
        // leaves; pwdreset_tip_pwd is assigned further down in InitView, before any focus change
        // can fire.
        pwdreset_value_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String value = pwdreset_value_pwd.getText().toString();
                if (!Common.isPwdOk(value)) {
                    pwdreset_tip_pwd.setText("请设置6~16位的数字与英文混合的密码!");
                } else {
                    pwdreset_tip_pwd.setText("");
                }
            }
        });

        // The activity itself handles clicks and dispatches on view id; only the done button has a
        // case, so taps on the tip view fall through to default.
        pwdreset_btn_done.setOnClickListener(this);

        pwdreset_tip_pwd = (TextView) findViewById(R.id.pwdreset_tip_pwd);
        pwdreset_tip_pwd.setOnClickListener(this);
        pwdreset_value_pwd = (EditText) findViewById(R.id.pwdreset_value_pwd);
        pwdreset_value_verifypwd = (EditText) findViewById(R.id.pwdreset_value_verifypwd);
    }

    /**
     * Entry point for other screens; the number travels as the "telephone" extra that onCreate
     * reads back.
     */
    public static void actionStart(Context context, String telephone) {
        Intent intent = new Intent(context, AC_PwdReset.class);
        intent.putExtra("telephone", telephone);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwdreset_btn_done:
                // Declared final so the worker Runnable below can capture it.
                final String pwd = pwdreset_value_pwd.getText().toString();
                // The checks run in order (empty, Common.isPwdOk, match with the confirmation
                // field), and each one breaks at its first failure, so one tap shows only one
                // toast; a password that passes isPwdOk but differs from the confirmation stops at
                // the third check.
                if (pwd.isEmpty()) {
                    showTextForShortTime("请填写登录密码!");
                    break;
                }
                if (!Common.isPwdOk(pwd)) {
                    showTextForShortTime("请设置6~16位的数字与英文混合的密码!");
                    break;
                }
                String verifyPwd = pwdreset_value_verifypwd.getText().toString();
                if (!pwd.equals(verifyPwd)) {
                    showTextForShortTime("密码不一致!");
                    break;
                }

                // Connectivity is checked on the UI thread before any thread starts; when offline,
                // nothing is sent and only a toast appears.
                if (!Common.isNetworkAvailable(this)) {
                    showTextForShortTime("未连接网络 请检查WiFi或数据是否开启");

                } else {
                    // The post runs off the main thread and reports back through mHandler, so all
                    // view changes happen in handleMsg.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<NameValuePair> params = WebClientHelper
                                        .SetParams_UserChangePwd(telephone, pwd);
                                WebClientHelper.PostForUser(mContext, params, PwdResetResult, 0, null,
                                        mHandler);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // A ParseException still posts a PwdResetResult message with no
                                // body, so handleMsg is reached and the tap does not go
                                // unanswered.
                                Message msg = SetMsg(PwdResetResult, null, 0, 0);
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

    @Override
    protected void handleMsg(Message msg) {
        // For PwdResetResult, obj carries the reply text. Success needs a non-null parse whose
        // result is exactly "1"; anything else shows the failure toast.
        if (msg != null) {
            String str = (String) msg.obj;
            switch (msg.what) {
                case PwdResetResult:
                    LoginResp loginResp = LoginResp.ParseJSONByJSONObject(str);
                    if (loginResp != null && loginResp.getResult().equals("1")) {
                        showTextForTime("已重置密码", 1000);
                        // The login screen opens without this activity being finished, so this
                        // activity stays on the back stack beneath it.
                        AC_UserLogin.actionStart(mContext);
                    } else {
                        showTextForShortTime("重置密码失败");
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
