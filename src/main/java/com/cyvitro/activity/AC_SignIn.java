/*
 * Runs the first step of registration: it checks that a phone number is free, requests an SMS
 * verification code, and, once the server confirms the code, hands the number on to AC_SetPwd.
 * Tapping the code button validates the number locally and posts an availability check. A
 * CheckTeleResult reply of "1" sets AllowSignIn and starts two threads, one running a 60-second
 * countdown on the button and one requesting the code. Countdown ticks, network replies and code
 * checks all arrive as messages on mHandler and are applied to the views in handleMsg. A
 * MessageReceiver for incoming SMS gets the code field in onCreate and is unregistered in
 * onDestroy.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellano.cyvitro.R;
import com.cyvitro.common.Common;
import com.cyvitro.common.MessageReceiver;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.model.LoginResp;

import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;

public class AC_SignIn extends AC_Base {

    public Timer mTimer = new Timer();
    private static final int CheckTeleResult = 1; // 电话检验结果
    private static final int VerifyCode_ing = 2; // 获取验证码中
    private static final int VerifyCode_done = 3; // 获取验证码结束
    private static final int CheckVerifyCodeResult = 4; // 验证码检验结果
    private static final int GetVerifyCodeResult = 10; // 本地拦截验证码

    /**
     * Becomes true only in the CheckTeleResult success branch; until then, the next button sends
     * nothing.
     */
    private boolean AllowSignIn = false; // 是否允许注册;

    private AppTitleBarBack titlebarback;
    private Button usersignin_btn_verifypwd;
    private Button signin_btn_next;
    private EditText usersignin_et_telephone, usersignin_et_verifypwd;
    private TextView usersignin_tv_status, usersignin_tv_verifycode;

    private IntentFilter receiveFilter;
    private MessageReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_signin);

        InitView();
        // The filter matches the system SMS-received broadcast so the receiver sees incoming
        // texts; the registration is undone in onDestroy so the receiver does not outlive the
        // activity.
        receiveFilter = new IntentFilter();
        receiveFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Built after InitView, because the receiver is handed usersignin_et_verifypwd, which is
        // only looked up there; created earlier, it would get null.
        msgReceiver = new MessageReceiver(this,usersignin_et_verifypwd);
        registerReceiver(msgReceiver, receiveFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and unregisters the SMS receiver; msgReceiver is null only if onCreate
        // did not get as far as creating it.
        mTimer.cancel();
        if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
        }
    }

    private void InitView() {
        titlebarback = (AppTitleBarBack) findViewById(R.id.signin_AppTitleBarBack);

        titlebarback.setTitleMode("注册帐号");
        titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {

            @Override
            public void onBackClick() {
                finish();
            }
        });

        signin_btn_next = (Button) findViewById(R.id.signin_btn_next);
        signin_btn_next.setOnClickListener(this);

        usersignin_et_telephone = (EditText) findViewById(R.id.usersignin_et_telephone);
        // Every view is routed to the activity's onClick, but only the code button and the next
        // button have cases there; taps on the other views fall to default.
        usersignin_et_telephone.setOnClickListener(this);

        usersignin_btn_verifypwd = (Button) findViewById(R.id.usersignin_btn_verifypwd);
        usersignin_btn_verifypwd.setOnClickListener(this);
        usersignin_tv_status = (TextView) findViewById(R.id.usersignin_tv_status);
        usersignin_tv_status.setOnClickListener(this);
        usersignin_et_verifypwd = (EditText) findViewById(R.id.usersignin_et_verifypwd);
        usersignin_et_verifypwd.setOnClickListener(this);
        usersignin_tv_verifycode = (TextView) findViewById(R.id.usersignin_tv_verifycode);
        usersignin_tv_verifycode.setOnClickListener(this);
    }

    @Override
    protected void handleMsg(Message msg) {
        if (msg != null) {
            String str = (String) msg.obj;
            switch (msg.what) {
                // NetError comes from AC_Base; it is passed as the error code to the posts below
                // and is sent by the ParseException handler in onClick.
                case NetError:
                    showTextForShortTime("无法连接网络 请检查WiFi或数据是否开启");

                    break;
                case CheckTeleResult:
                    LoginResp loginResp = LoginResp.ParseJSONByJSONObject(str);
                    // A result of "1" lets registration go ahead. Anything else, including a reply
                    // that cannot be parsed, is reported as a number that is already registered.
                    if (loginResp != null && loginResp.getResult().equals("1")) {
                        usersignin_tv_status.setText(""); // 恢复状态
                        AllowSignIn = true; // 可以注册
                        // The button is disabled and greyed before the countdown starts, so
                        // another tap cannot start a second check while a code is pending.
                        usersignin_btn_verifypwd.setEnabled(false);
                        usersignin_btn_verifypwd.setText("倒计时60秒");
                        usersignin_btn_verifypwd.setTextColor(Color.rgb(209, 209, 209));

                        // Countdown worker: it sleeps one second, decrements, and posts the new
                        // label. Starting at 60, the button therefore reads 59, 58, … 0 over about
                        // a minute, and VerifyCode_done then re-enables it. Labels are built here
                        // but applied in handleMsg, because views may only be touched on the UI
                        // thread.
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    int iCnt = 60;
                                    while (iCnt > 0) {
                                        Thread.sleep(1000);
                                        iCnt--;
                                        String value = String.format("倒计时%s秒", iCnt);
                                        Message msg = SetMsg(VerifyCode_ing, value, 0, 0);
                                        mHandler.sendMessage(msg);
                                    }

                                    Message msg = SetMsg(VerifyCode_done, null, 0, 0);
                                    mHandler.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();

                        // The code request runs in parallel with the countdown, and its reply is
                        // tagged GetVerifyCodeResult; -1 goes in the slot where the other posts
                        // pass NetError.
                        Thread thread_verify = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The number is read from the field again when this thread runs,
                                // not taken from the value checked earlier.
                                String sTele2 = usersignin_et_telephone.getText().toString();
                                List<NameValuePair> params = WebClientHelper.SetParams_GetVerifyCode(
                                        sTele2);
                                WebClientHelper.PostForVerifyCode(params, GetVerifyCodeResult, -1,
                                        null, mHandler);
                            }
                        });
                        thread_verify.start();
                    } else {
                        usersignin_tv_status.setText("该手机号已被注册!");
                    }
                    break;
                case VerifyCode_ing:
                    // str is the label built by the countdown thread; postInvalidate asks for the
                    // button to be redrawn.
                    usersignin_btn_verifypwd.setText(str);
                    usersignin_btn_verifypwd.postInvalidate();
                    break;

                case VerifyCode_done:
                    usersignin_btn_verifypwd.setEnabled(true);
                    usersignin_btn_verifypwd.setText("获取验证码");
                    usersignin_btn_verifypwd.setTextColor(Color.rgb(255, 255, 255));
                    break;
                case CheckVerifyCodeResult:
                    LoginResp loginResp_CheckVerifyCode = LoginResp.ParseJSONByJSONObject(str);
                    // When the server confirms the code, the error line is cleared and AC_SetPwd
                    // opens with the number currently in the field; this activity stays open
                    // beneath it.
                    if (loginResp_CheckVerifyCode != null
                            && loginResp_CheckVerifyCode.getResult().equals("1")) {
                        usersignin_tv_verifycode.setText("");
                        AC_SetPwd.actionStart(mContext, usersignin_et_telephone.getText().toString());
                    } else {
                        usersignin_tv_verifycode.setText("验证码输入错误!");
                    }
                    break;

                case GetVerifyCodeResult: // 验证码拦截
                    LoginResp loginResp_GetVerifyCode = LoginResp.ParseJSONByJSONObject(str);
                    if (loginResp_GetVerifyCode != null
                            && loginResp_GetVerifyCode.getResult().equals("1")) {
                        // After a successful code request, the code from the reply is kept in the
                        // static Common.SMS_VerifyCode, where other classes can read it; nothing
                        // on screen changes.
                        Common.SMS_VerifyCode = loginResp_GetVerifyCode.getVerifyCode();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AC_SignIn.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usersignin_btn_verifypwd:
                // Local checks run before any network call: first an empty number, then the
                // pattern of 1, a digit from 3 to 9, and nine more digits, eleven in all. For
                // example, 13912345678 matches, 12912345678 fails at the second digit, and the
                // ten-digit 1391234567 fails on length.
                String sTele = usersignin_et_telephone.getText().toString();
                if (sTele.isEmpty()) {
                    usersignin_tv_status.setText("请填写注册手机号!");
                    break;
                }
                Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
                Matcher m = p.matcher(sTele);
                boolean isTelephoneNormal = m.matches();
                if (!isTelephoneNormal) {
                    usersignin_tv_status.setText("请填写规范的手机号!");
                    break;
                }
                // The availability check runs on a worker thread. A CheckTeleResult reply drives
                // the rest of the flow in handleMsg, and a ParseException is turned into NetError,
                // so the user sees the network toast.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String sTele2 = usersignin_et_telephone.getText().toString();
                            List<NameValuePair> params = WebClientHelper.SetParams_CheckTelephone(
                                    sTele2);
                            WebClientHelper.PostForUser(mContext, params, CheckTeleResult, NetError,
                                    null,
                                    mHandler);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Message msg = SetMsg(NetError, null, 0, 0);
                            mHandler.sendMessage(msg);
                        }
                    }
                });
                thread.start();
                break;

            case R.id.signin_btn_next:

                // An empty number only sets the status text; the tap continues to the AllowSignIn
                // test below, which decides whether anything is sent.
                if (usersignin_et_telephone.getText().toString().isEmpty()) {
                    usersignin_tv_status.setText("请填写注册手机号!");
                }

                // The code is checked with the server only after the number was accepted; an empty
                // code field shows a prompt instead of posting.
                if (AllowSignIn) { // 已请求验证码
                    if (!usersignin_et_verifypwd.getText().toString().isEmpty()) {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                String sTele2 = usersignin_et_telephone.getText().toString();
                                String sCode = usersignin_et_verifypwd.getText().toString();
                                List<NameValuePair> params = WebClientHelper
                                        .SetParams_CheckVerifyCode(sTele2, sCode);
                                // The reply is tagged CheckVerifyCodeResult, and on a result of
                                // "1" handleMsg opens AC_SetPwd.
                                WebClientHelper.PostForVerifyCode(params, CheckVerifyCodeResult, NetError,
                                        null, mHandler);
                            }
                        };
                        new Thread(r).start();
                    } else {
                        usersignin_tv_verifycode.setText("请输入验证码!");
                    }
                }
                break;
            default:
                break;
        }
    }

}
