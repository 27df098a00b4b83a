/*
 * Shows a confirm-or-cancel prompt inflated from the usage_stats_dialog layout. Cancel only closes
 * it, while confirm closes it and then calls the OnConfirmListener given at construction. show()
 * inflates the view and wires its buttons, and onCreate then installs that view as the dialog
 * content, so show() must come first.
 */
package com.smart.plus.modules.deepCleanAndUninstall.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.plus.R;

public class UsageStatsDialog extends Dialog {

    private View contentView;

    private Activity activity;

    private TextView descriptionText;
    private TextView cancelButton;
    private TextView confirmButton;

    private OnConfirmListener confirmListener;

    /**
     * The listener may be null, in which case confirm only dismisses.
     */
    public UsageStatsDialog(Activity activity, OnConfirmListener confirmListener) {
        this(activity, R.style.ThemeDialog);
        this.confirmListener = confirmListener;
    }

    /**
     * Keeps the activity for the finishing check in show(). No listener is set here.
     */
    public UsageStatsDialog(Activity activity, int style) {
        super(activity, style);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView is assigned only in show(), before super.show() creates the dialog.
        setContentView(contentView);
    }

    @Override
    public void show() {
        // A null or finishing activity skips both inflation and showing.
        if (activity != null && !activity.isFinishing()) {
            contentView = View.inflate(getContext(), R.layout.usage_stats_dialog, null);
            bindViews();
            bindListeners();
            super.show();
        }
    }

    private void bindViews() {
        descriptionText = (TextView) contentView.findViewById(R.id.tvDes);
        cancelButton = (TextView) contentView.findViewById(R.id.tvCancel);
        confirmButton = (TextView) contentView.findViewById(R.id.tvConfirm);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first, so the listener runs after the prompt has been dismissed.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
