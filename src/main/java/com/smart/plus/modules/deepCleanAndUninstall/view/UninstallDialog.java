/*
 * Asks the user to confirm uninstalling an app, with a description built from the app name and the
 * storage name given at construction. Cancel only closes the dialog, while confirm closes it and
 * then calls the OnConfirmListener. show() inflates the uninstall_dialog layout, fills in the text
 * and wires the buttons before the dialog is created, and onCreate then installs that view.
 */
package com.smart.plus.modules.deepCleanAndUninstall.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.plus.R;
import com.smart.plus.common.AppContext;

public class UninstallDialog extends Dialog {
    private View contentView;

    private Activity activity;

    private TextView descriptionText;
    private TextView cancelButton;
    private TextView confirmButton;

    private String appName;
    private String storageName;
    private OnConfirmListener confirmListener;

    /**
     * The listener may be null, in which case confirm only dismisses.
     */
    public UninstallDialog(Activity activity, String appName, String storageName, OnConfirmListener confirmListener) {
        this(activity, R.style.ThemeDialog);
        this.confirmListener = confirmListener;
        this.appName = appName;
        this.storageName = storageName;
    }

    /**
     * Keeps the activity for the finishing check in show(). appName, storageName and
     * confirmListener stay unset here.
     */
    public UninstallDialog(Activity activity, int style) {
        super(activity, style);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on show() having inflated contentView first.
        setContentView(contentView);
    }

    @Override
    public void show() {
        // With a null or finishing activity, nothing is inflated or shown.
        if (activity != null && !activity.isFinishing()) {
            contentView = View.inflate(getContext(), R.layout.uninstall_dialog, null);
            bindViews();
            bindListeners();
            super.show();
        }
    }

    private void bindViews() {
        descriptionText = (TextView) contentView.findViewById(R.id.tvDes);
        cancelButton = (TextView) contentView.findViewById(R.id.tvCancel);
        confirmButton = (TextView) contentView.findViewById(R.id.tvConfirm);

        // The text is appName, then the uninstall_des string, then storageName and " storage.".
        // For a storageName of "internal", it ends in "internal storage.". The resource is read
        // through AppContext rather than the dialog's context.
        String des = appName + AppContext.getContext().getResources().getString(R.string.uninstall_des) + storageName + " storage.";
        descriptionText.setText(des);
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
                // Dismisses before notifying the listener.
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
