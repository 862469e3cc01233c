/*
 * Builds the app's two kinds of dialog. Builder collects a title, a message and up to two button
 * texts with their listeners. create then inflates dialog_customdialog, fills it, and wires each
 * button to its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE as the which code; a button whose
 * text was never set is hidden. createLoadingDialog does not use the Builder's fields and makes a
 * dialog with a spinning image and a tip. Nothing appears until the caller calls show on the
 * returned dialog.
 */
package com.cyvitro.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellano.cyvitro.R;

/**
 * 自定义提示框与加载框
 */
public class Dialog_CustomDialog extends Dialog {

    public Dialog_CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Dialog_CustomDialog create() {
            // Each call to create makes a new dialog from the current settings. An unset title or
            // message is null, which leaves that text view empty.
            final Dialog_CustomDialog dialog = new Dialog_CustomDialog(context, R.style.CustomDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_customdialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        // 没有文字的按钮不显示
        private void setButton(final Dialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only a null text hides the button; an empty string still shows it.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // A click does not dismiss the dialog by itself, so the listener must do so, as the
            // update dialog's listeners do. A null listener makes the button do nothing.
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }

        /**
         * 加载中对话框：转动的图标与提示文字
         */
        public static Dialog createLoadingDialog(Context context, String msg) {
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_loadingdialog, null);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.loadingdialog_layout);
            ImageView img = (ImageView) v.findViewById(R.id.dialog_loadingdialog_img);
            TextView tipTextView = (TextView) v.findViewById(R.id.dialog_loadingdialog_tipTextView);
            // The spinning animation starts when the dialog is built, before it is shown.
            img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
            tipTextView.setText(msg);

            Dialog loadingDialog = new Dialog(context, R.style.loadingDialogStyle);
            loadingDialog.setContentView(layout);
            return loadingDialog;
        }
    }
}
