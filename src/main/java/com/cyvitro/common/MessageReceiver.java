/*
 * Reads incoming SMS messages from the broadcast intent and writes the first 4-to-6-digit code in
 * each message body into the given EditText. When several parts hold a code, the last one wins.
 */
package com.cyvitro.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拦截短信，把其中的验证码填入输入框
 */
public class MessageReceiver extends BroadcastReceiver {

    /**
     * The lookarounds stop a code from being part of a longer number: in "code 123456, ref
     * 9876543" only 123456 matches, and a 7-digit run alone yields nothing.
     */
    private static final Pattern CodePattern = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private Context mContext;
    private EditText mEditText;

    public MessageReceiver(Context context, EditText editText) {
        mContext = context;
        mEditText = editText;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // A null result means no messages could be read from the intent.
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            if (message == null || message.getMessageBody() == null) {
                continue;
            }
            Matcher m = CodePattern.matcher(message.getMessageBody());
            if (m.find()) {
                mEditText.setText(m.group());
                Logger.i("MessageReceiver", "验证码:" + m.group());
            }
        }
    }
}
