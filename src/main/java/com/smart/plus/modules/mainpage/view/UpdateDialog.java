/*
 * Inflates dialog_update without a window title and keeps references to its four views; the caller
 * then fills in the texts and attaches the button listeners. A click on a button runs only the
 * listener set for it, so that listener must dismiss the dialog if that is wanted.
 */
package com.smart.plus.modules.mainpage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.smart.plus.R;

/**
 * Offers a newer version: a title, a message and two buttons whose clicks the caller handles.
 */
public class UpdateDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final View confirmButton;
    private final View cancelButton;

    public UpdateDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        // The layout must contain these ids, with the title and the message as TextViews.
        titleView = (TextView) findViewById(R.id.tv_update_title);
        messageView = (TextView) findViewById(R.id.tv_update_message);
        confirmButton = findViewById(R.id.btn_update_confirm);
        cancelButton = findViewById(R.id.btn_update_cancel);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
