/*
 * A spinner with a message that the back key and outside touches cannot close, so it stays up
 * until code dismisses it. It can be built only through Builder, whose message is empty unless
 * setMessage is called.
 */
package com.garradex.module.video.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garradex.module.video.R;

/**
 * 加载对话框：转圈和一段文字
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, String message) {
        super(context, R.style.video_dialog);
        setContentView(R.layout.dialog_loading);
        TextView tv_loading_message = findViewById(R.id.tv_loading_message);
        tv_loading_message.setText(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final Context context;
        private String message = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialog create() {
            return new LoadingDialog(context, message);
        }
    }
}
