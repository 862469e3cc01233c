/*
 * First step of password recovery: the user proves they own a registered phone number with an SMS
 * code before AC_PwdReset is opened. The get-code button checks the number locally, then a worker
 * thread asks the server whether it is registered. A positive CheckTeleResult unlocks the next
 * step, starts a 60-second countdown on the button and requests the SMS code. A MessageReceiver
 * registered for SMS_RECEIVED is handed the code field, and the next button sends number and code
 * for checking under CheckVerifyCodeResult. Replies and countdown ticks arrive through mHandler
 * and are handled in handleMsg on the UI thread.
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
import com.cyvitro.common.MessageReceiver;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.model.LoginResp;

import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;

public class AC_CheckTelephone extends AC_Base {
    // 手机号是否注册查询结果
    private static final int CheckTeleResult = 1;
    // 倒计时显示消息
    private static final int VerifyCode_ing = 2;
    // 倒计时完成消息
    private static final int VerifyCode_done = 3;
    // 验证码查询结果
    private static final int CheckVerifyCodeResult = 4;

    private EditText checktelephone_et_telephone, checktelephone_et_verifypwd;
    private Button checktelephone_btn_next, checktelephone_btn_verifypwd;
    private TextView checktelephone_tv_status, checktelephone_tv_verifycode;

    private AppTitleBarBack titlebarback;

    // 是否允许进行下一步，重置密码
    private boolean AllowResetPwd = false;

    public Timer mTimer = new Timer();

    private IntentFilter receiveFilter;

    private MessageReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_checktelephone);

        InitView();

        // 注册短信广播接收器
        receiveFilter = new IntentFilter();
        receiveFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Created after InitView because it is handed checktelephone_et_verifypwd, which InitView
        // looks up.
        msgReceiver = new MessageReceiver(this, checktelephone_et_verifypwd);
        // Registered here and unregistered in onDestroy, so SMS broadcasts reach it only while the
        // screen exists.
        registerReceiver(msgReceiver, receiveFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer's thread. The countdown and network threads are plain Threads and are
        // not stopped here.
        mTimer.cancel();
        unregisterReceiver(msgReceiver);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AC_CheckTelephone.class);
        context.startActivity(intent);
    }

    private void InitView() {
        titlebarback = (AppTitleBarBack) findViewById(R.id.checktelephone_AppTitleBarBack);
        titlebarback.setTitleMode("忘记密码");
        titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        checktelephone_btn_next = (Button) findViewById(R.id.checktelephone_btn_next);
        checktelephone_btn_next.setOnClickListener(this);

        checktelephone_et_telephone = (EditText) findViewById(R.id.checktelephone_et_telephone);
        // The number, status and code views also get this activity as click listener, but onClick
        // has no case for them, so their clicks fall to default.
        checktelephone_et_telephone.setOnClickListener(this);

        checktelephone_btn_verifypwd = (Button) findViewById(R.id.checktelephone_btn_verifypwd);
        checktelephone_btn_verifypwd.setOnClickListener(this);

        checktelephone_tv_status = (TextView) findViewById(R.id.checktelephone_tv_status);
        checktelephone_tv_status.setOnClickListener(this);

        checktelephone_et_verifypwd = (EditText) findViewById(R.id.checktelephone_et_verifypwd);
        checktelephone_et_verifypwd.setOnClickListener(this);

        checktelephone_tv_verifycode = (TextView) findViewById(R.id.checktelephone_tv_verifycode);
        checktelephone_tv_verifycode.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.checktelephone_btn_verifypwd:
                // 如果手机号为空则提醒用户输入
                final String sTele = checktelephone_et_telephone.getText().toString();
                // Empty and malformed numbers are rejected before any request, leaving a message
                // in the status text.
                if (sTele.isEmpty()) {
                    checktelephone_tv_status.setText("请填写注册手机号!");
                    break;
                }
                // 检查手机号格式
                Pattern p = Pattern.compile("^1[3-9][0-9]\\d{8}$");
                Matcher m = p.matcher(sTele);
                boolean isTelephoneNormal = m.matches();
                if (!isTelephoneNormal) {
                    checktelephone_tv_status.setText("请填写规范的手机号!");
                    break;
                }
                // 先验证手机号是否被注册过
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the field again when the thread runs, rather than using the
                            // checked sTele.
                            String sTele = checktelephone_et_telephone.getText().toString();
                            List<NameValuePair> params = WebClientHelper.SetParams_TelephoneHasSign(sTele);
                            WebClientHelper.PostForUser(mContext, params, CheckTeleResult, NetError, null, mHandler);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Message msg = SetMsg(NetError, null, 0, 0);
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
                break;

            // 提交验证码进行校验
            case R.id.checktelephone_btn_next:
                if (checktelephone_et_telephone.getText().toString().isEmpty()) {
                    checktelephone_tv_status.setText("请填写注册手机号!");
                    break;
                }
                // AllowResetPwd becomes true only after the server confirms the number is
                // registered, and nothing here sets it back to false. Until then this button does
                // nothing beyond the empty-number check.
                if (AllowResetPwd) {
                    if (checktelephone_et_verifypwd.getText().toString().isEmpty()) {
                        // An empty code only sets the hint and sends nothing.
                        checktelephone_tv_verifycode.setText("请输入验证码!");
                    } else {
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                String sTele = checktelephone_et_telephone.getText().toString();
                                String sCode = checktelephone_et_verifypwd.getText().toString();
                                List<NameValuePair> params = WebClientHelper.SetParams_CheckVerifyCode(sTele, sCode);
                                // Replies arrive as CheckVerifyCodeResult, failures as NetError.
                                WebClientHelper.PostForVerifyCode(params, CheckVerifyCodeResult, NetError, null, mHandler);
                            }
                        };
                        new Thread(r).start();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * 处理消息
     */
    @Override
    protected void handleMsg(Message msg) {
        if (msg != null) {
            String str = (String) msg.obj;
            LoginResp loginResp = null;
            switch (msg.what) {
                // 网络异常
                case NetError:
                    // NetError is the failure code given to both the registration and code-check
                    // requests, so this one toast covers either.
                    showTextForShortTime("无法连接网络 请检查WiFi或数据是否开启");
                    break;

                // 获取手机号是否被注册验证结果
                case CheckTeleResult:
                    // str is the JSON reply. Result "1" means the number is registered; anything
                    // else, including a parse failure, is treated as not registered.
                    loginResp = LoginResp.ParseJSONByJSONObject(str);
                    if (loginResp != null && loginResp.getResult().equals("1")) // 手机号已注册，允许进行下一步
                    {
                        // Clears any earlier status error before unlocking the next step.
                        checktelephone_tv_status.setText("");
                        // 允许改变密码
                        AllowResetPwd = true;
                        // 改变状态
                        checktelephone_btn_verifypwd.setEnabled(false);
                        checktelephone_btn_verifypwd.setText("倒计时60秒");
                        checktelephone_btn_verifypwd.setTextColor(Color.rgb(209, 209, 209));

                        // 计时器
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Sleeps one second before each tick, so the button shows 59,
                                    // 58 and so on down to 0 seconds over about a minute;
                                    // VerifyCode_done then re-enables it.
                                    int iCnt = 60;
                                    while (iCnt > 0) {
                                        Thread.sleep(1000);
                                        iCnt--;
                                        String value = String.format("倒计时%s秒", iCnt);
                                        Message msg = SetMsg(VerifyCode_ing, value, 0, 0);
                                        mHandler.sendMessage(msg);
                                    }
                                    Message msg = SetMsg(VerifyCode_done, null, 0, 0);// 完毕
                                    mHandler.sendMessage(msg);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // 获取验证码
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String sTele = checktelephone_et_telephone.getText().toString();
                                List<NameValuePair> params = WebClientHelper.SetParams_GetVerifyCode(sTele);
                                // Passes -1 as both the result and error codes. -1 matches no case
                                // in handleMsg, so anything it posts falls through to the default
                                // branch.
                                WebClientHelper.PostForVerifyCode(params, -1, -1, null, mHandler);
                            }
                        }).start();
                    } else { // 手机不存在
                        checktelephone_tv_status.setText("该手机号未注册!");
                    }
                    break;

                // 改变验证码文本
                case VerifyCode_ing:
                    // str carries the formatted countdown text built by the timer thread.
                    checktelephone_btn_verifypwd.setText(str);
                    break;

                // 改变验证码按钮
                case VerifyCode_done:
                    // Restores the button so the user can request a new code, which runs the
                    // registration check again.
                    checktelephone_btn_verifypwd.setEnabled(true);
                    checktelephone_btn_verifypwd.setText("获取验证码");
                    checktelephone_btn_verifypwd.setTextColor(Color.rgb(255, 255, 255));
                    break;

                // 检测验证码是否正确，与服务器端返回结果一致
                case CheckVerifyCodeResult:
                    LoginResp loginResp_CheckVerifyCode = LoginResp.ParseJSONByJSONObject(str);
                    // Only result "1" moves on. Any other result, or an unparsable reply, shows
                    // the wrong-code message.
                    if (loginResp_CheckVerifyCode != null && loginResp_CheckVerifyCode.getResult().equals("1")) {
                        checktelephone_tv_verifycode.setText("");

                        // 传入用户手机号，以便进行修改密码
                        AC_PwdReset.actionStart(mContext, checktelephone_et_telephone.getText().toString());
                    } else {
                        checktelephone_tv_verifycode.setText("验证码输入错误!");
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
