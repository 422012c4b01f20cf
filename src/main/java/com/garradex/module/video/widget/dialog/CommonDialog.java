/*
 * A confirm dialog with one message and a positive and a negative button. Both buttons send their
 * clicks to the single onClick, which tells them apart by view id and passes each to the listener.
 * The setters return the dialog so calls can be chained, and onClick never dismisses the dialog,
 * which leaves closing it to the listener.
 */
package com.garradex.module.video.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garradex.module.video.Constants;
import com.garradex.module.video.R;

/**
 * 提示对话框：一段文字，确定和取消两个按钮
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private TextView tv_dialog_message;
    private OnClickBottomListener onClickBottomListener = null;

    public CommonDialog(Context context) {
        super(context, R.style.video_dialog);
        setContentView(R.layout.dialog_common);
        tv_dialog_message = findViewById(R.id.tv_dialog_message);
        TextView tv_dialog_positive = findViewById(R.id.tv_dialog_positive);
        // Only the positive button takes the theme colour.
        tv_dialog_positive.setTextColor(Constants.theme.getThemeColor());
        tv_dialog_positive.setOnClickListener(this);
        findViewById(R.id.tv_dialog_negtive).setOnClickListener(this);
    }

    public CommonDialog setMessage(String message) {
        tv_dialog_message.setText(message);
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click on either button does nothing, and the dialog does not
        // close.
        if (onClickBottomListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_dialog_positive) {
            onClickBottomListener.onPositiveClick();
        } else if (v.getId() == R.id.tv_dialog_negtive) {
            onClickBottomListener.onNegativeClick();
        }
    }

    public interface OnClickBottomListener {
        //确定
        void onPositiveClick();

        //取消
        void onNegativeClick();
    }
}
