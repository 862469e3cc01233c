/*
 * Base screen that the activities here extend. onCreate hides the title bar, adds the activity to
 * ActivityCollector's list and builds a Handler whose messages go to the subclass's handleMsg;
 * onDestroy removes the activity from that list again. Subclass worker threads build messages with
 * SetMsg and post them to mHandler, so result handling runs on the UI thread. The three toast
 * helpers share one Toast instance.
 */
package com.cyvitro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyvitro.common.ActivityCollector;
import com.cyvitro.common.Logger;

public abstract class AC_Base extends Activity implements View.OnClickListener {
    public final String TAG = getClass().getName();
    /**
     * One Toast is reused by all three show methods. After it is first created only its text
     * changes, so the duration given on that first call stays in effect for later calls.
     */
    public Toast toast = null;
    public Context mContext = null;
    //网络错误
    protected static final int NetError = 0;
    //失败
    protected static final int Fail = 3;

    /**
     * Created by initHandler during onCreate and null until then.
     */
    protected Handler mHandler = null;

    /**
     * 向消息队列添加内容
     *
     * @return Message
     */
    public Message SetMsg(int setwhat, Object setobj, int setarg1, int setarg2) {
        // Returns null if obtainMessage throws, for example when mHandler has not been created yet
        // because onCreate has not run.
        Message msg = null;
        try {
            msg = mHandler.obtainMessage();
            msg.what = setwhat;
            msg.arg1 = setarg1;
            msg.arg2 = setarg2;
            msg.obj = setobj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Method 短暂显示Toast提示(来自String)
     * <p>
     * Params @param text
     */
    public void showTextForShortTime(String text) {
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Method 较长显示Toast提示(来自String)
     * <p>
     * Params @param text
     */
    public void showTextForLongTime(String text) {
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Method 自定义时长(时长与系统单位统一)显示Toast提示(来自String)
     *
     * @param message
     * @param duration
     */
    public void showTextForTime(String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(mContext, message, duration);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; subclasses call setContentView after super.onCreate,
        // which keeps this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 添加Activity到堆
        ActivityCollector.activities.add(this);
        mContext = this;

        initHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the add in onCreate, so the shared list holds this activity only until it is
        // destroyed.
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    //主要隐藏键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting exception, like
            // any other here, is caught and ignored, so the touch is still passed on.
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
        return super.onTouchEvent(event);
    }

    /* 子类处理handler消息 */
    protected abstract void handleMsg(Message msg);

    /* handler统一消息处理 */
    protected void initHandler() {
        try {
            // A Handler built without a Looper argument binds to the current thread's Looper.
            // Because onCreate calls this on the UI thread, handleMsg can update views even when
            // the message was sent from a worker thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleMsg(msg);
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("initHandler", e.getMessage());
        }
    }

}
