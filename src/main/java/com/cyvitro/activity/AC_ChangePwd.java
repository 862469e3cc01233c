/*
 * Change-password screen. InitView loads the stored password, telephone and nickname from the
 * local CyviTro.db database, then attaches checks: a text watcher compares the typed old password
 * with the stored one on every edit, and focus listeners check the new and confirmation fields.
 * Pressing save repeats those checks, then a worker thread sends telephone, old and new password
 * through WebClientHelper.UpdateInfo, which reports to mHandler under ChangePwdResult or NetError.
 * handleMsg reads the NormalResp result: "1" sends the user back to login and "2" marks the old
 * password wrong.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellano.cyvitro.R;
import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.Common;
import com.cyvitro.common.WebClientHelper;
import com.cyvitro.db.DBHelper;
import com.cyvitro.model.NormalResp;
import com.cyvitro.model.Person;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;

public class AC_ChangePwd extends AC_Base {
    private EditText changepwd_oldpwd, changepwd_newpwd, changepwd_confirmpwd;
    private TextView changepwd_oldpwd_tip, changepwd_confirmpwd_tip, changepwd_newpwd_tip;
    private Button changepwd_save;
    /**
     * Filled from the local login record in InitView and left null if there is none. pwd feeds the
     * live old-password check, and telephone names the account in the update request.
     */
    private String nickname, telephone, pwd;
    private AppTitleBarBack titlebarback;
    // 更新信息
    private  static final int ChangePwdResult = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_changepwd);

        InitView();
    }

    public void InitView() {
        titlebarback = (AppTitleBarBack) findViewById(R.id.changepwd_AppTitleBarBack);
        titlebarback.setTitleMode("修改密码");
        titlebarback.setOnTitleActionClickListener(new AppTitleBarBack.OnTitleActionClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        changepwd_oldpwd = (EditText) findViewById(R.id.changepwd_oldpwd);
        changepwd_newpwd = (EditText) findViewById(R.id.changepwd_newpwd);
        changepwd_confirmpwd = (EditText) findViewById(R.id.changepwd_confirmpwd);
        changepwd_save = (Button) findViewById(R.id.changepwd_save);

        changepwd_oldpwd_tip = (TextView) findViewById(R.id.changepwd_oldpwd_tip);
        changepwd_newpwd_tip = (TextView) findViewById(R.id.changepwd_newpwd_tip);
        changepwd_confirmpwd_tip = (TextView) findViewById(R.id.changepwd_confirmpwd_tip);

        changepwd_save.setOnClickListener(this);

        //初始化数据
        DBHelper db = new DBHelper(mContext, "CyviTro.db", null, 1);
        if (db != null) {
            Person person = db.getLoginInfo();
            if (person != null) {
                pwd = person.getPwd();// 此处是从本地获取的密码
                telephone = person.getTelephone();
                nickname = person.getNickName();
            }
        }

        // 如果密码长度不符合，则提示
        changepwd_newpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Runs both when the field gains focus and when it loses focus, since hasFocus is not
            // checked, so the tip is refreshed either way.
            public void onFocusChange(View v, boolean hasFocus) {
                String newpwd = changepwd_newpwd.getText().toString();
                if (!Common.isPwdOk(newpwd)) {
                    changepwd_newpwd_tip.setText("请设置6~16位的数字与英文混合的密码!");
                } else {
                    changepwd_newpwd_tip.setText("");
                }
            }
        });

        // 如果两个密码不相同，则提示
        changepwd_confirmpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String confirmpwd = changepwd_confirmpwd.getText().toString();
                String newpwd = changepwd_newpwd.getText().toString();
                if (!confirmpwd.equals(newpwd)) {
                    changepwd_confirmpwd_tip.setText("密码不一致!");
                } else {
                    changepwd_confirmpwd_tip.setText("");
                }
            }
        });

        // 使得输入框成为可接收输入
        changepwd_oldpwd.setFocusable(true);
        changepwd_oldpwd.addTextChangedListener(watcher);
    }

    private void PwdWrongHandle() {
        //显示错误提示，新旧密码框清空
        changepwd_oldpwd_tip.setText("密码错误");
        // Clearing these fields does not re-enter the watcher, which is attached only to the
        // old-password field.
        changepwd_newpwd.setText("");
        changepwd_confirmpwd.setText("");
    }

    private void PwdRightHandle() {
        //旧密码正确，显示正确提示
        changepwd_oldpwd_tip.setText("密码正确");
    }

    //当输入内容发生变化时,检查旧密码是否一致
    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Fires on every keystroke, so a partly typed password counts as wrong. With a stored
        // "abc123", typing "a" already calls PwdWrongHandle and clears the new and confirmation
        // fields, so those are best filled after the old one. An emptied field changes nothing and
        // leaves the previous tip in place.
        public void afterTextChanged(Editable s) {
            //当修改后的旧密码与原始密码输入一致时则密码正确，不一致且不为空则密码错误
            String tempstr = changepwd_oldpwd.getText().toString();
            if (!tempstr.isEmpty()) {
                if (tempstr.equals(pwd)) {
                    PwdRightHandle();
                } else {
                    PwdWrongHandle();
                }
            }
        }
    };

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changepwd_save:
                // Checks run in order, and the first failure breaks out of the switch without
                // sending anything: empty old password, then new password format, then
                // confirmation match. The old password is not compared with the stored one here;
                // the server decides and answers "2" when it is wrong.
                final String oldpwd = changepwd_oldpwd.getText().toString();
                if (oldpwd.isEmpty()) {
                    PwdWrongHandle();
                    break;
                }

                String confirmpwd = changepwd_confirmpwd.getText().toString();
                final String newpwd = changepwd_newpwd.getText().toString();
                if (!Common.isPwdOk(newpwd)) {
                    changepwd_newpwd_tip.setText("请设置6~16位的数字与英文混合的密码!");
                    break;
                } else {
                    changepwd_newpwd_tip.setText("");
                }
                if (!confirmpwd.equals(newpwd)) {
                    changepwd_confirmpwd_tip.setText("密码不一致!");
                    break;
                } else {
                    changepwd_confirmpwd_tip.setText("");
                }

                // oldpwd and newpwd were read on the UI thread above and captured as finals, so
                // the worker thread does not touch the text fields.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 更新信息
                            List<NameValuePair> params = WebClientHelper.SetParams_UpdatePwd(
                                    telephone, oldpwd, newpwd);
                            WebClientHelper.UpdateInfo(mContext, params, ChangePwdResult, NetError, null, mHandler);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // A ParseException while building or sending the request is reported
                            // the same way as a network failure.
                            Message msg = SetMsg(NetError, null, 0, 0);
                            mHandler.sendMessage(msg);
                        }
                    }
                };
                new Thread(r).start();
                break;

            default:
                break;
        }

    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AC_ChangePwd.class);
        context.startActivity(intent);
    }

    @Override
    protected void handleMsg(Message msg) {
        if (msg != null) {
            // msg.obj holds the response text for ChangePwdResult and is null for NetError, which
            // does not read it.
            String str = (String) msg.obj;
            NormalResp normalResp = null;
            switch (msg.what) {
                case ChangePwdResult:
                    normalResp = NormalResp.ParseJSONByJSONObject(str);
                    if (normalResp != null && normalResp.getResult().equals("1")) // 修改成功
                    {
                        showTextForTime("已修改密码", 1000);
                        PwdRightHandle();

                        pwd = changepwd_newpwd.getText().toString();
                        // Once the new password is required, ActivityCollector.finishAll is called
                        // and the login screen is started.
                        ActivityCollector.finishAll();
                        AC_UserLogin.actionStart(mContext);
                    } else if (normalResp != null && normalResp.getResult().equals("2")) // 密码错误
                    {
                        PwdWrongHandle();
                    } else {
                        // Covers a null parse result and any result code other than "1" or "2".
                        showTextForShortTime("修改密码失败");
                    }
                    break;
                case NetError:
                    showTextForShortTime("无法连接网络 请检查WiFi或数据是否开启");
                    break;
                default:
                    break;
            }
        }
    }
}
