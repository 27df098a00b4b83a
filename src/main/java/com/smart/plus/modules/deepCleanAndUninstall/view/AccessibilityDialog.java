/*
 * Shows a two-button prompt inflated from the accessibility_dialog layout. "Later" only closes it,
 * while "enable" closes it and then calls the OnEnableListener passed at construction. show() must
 * run before the dialog is created, because show() inflates and wires the content view that
 * onCreate installs.
 */
package com.smart.plus.modules.deepCleanAndUninstall.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.plus.R;

public class AccessibilityDialog extends Dialog {

    private View contentView;

    private Activity activity;

    private TextView laterButton;
    private TextView enableButton;

    private OnEnableListener enableListener;

    /**
     * Applies the ThemeDialog style. The listener may be null, in which case the enable button
     * only dismisses.
     */
    public AccessibilityDialog(Activity activity, OnEnableListener enableListener) {
        this(activity, R.style.ThemeDialog);
        this.enableListener = enableListener;
    }

    /**
     * Keeps the activity so show() can check whether it is finishing. This constructor leaves
     * enableListener null.
     */
    public AccessibilityDialog(Activity activity, int style) {
        super(activity, style);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only show() assigns contentView, so this depends on show() having inflated it before
        // super.show() creates the dialog.
        setContentView(contentView);
    }

    @Override
    public void show() {
        // When the activity is null or finishing, nothing is inflated and the call does nothing.
        if (activity != null && !activity.isFinishing()) {
            contentView = View.inflate(getContext(), R.layout.accessibility_dialog, null);
            bindViews();
            bindListeners();
            super.show();
        }
    }

    private void bindViews() {
        laterButton = (TextView) contentView.findViewById(R.id.tvLater);
        enableButton = (TextView) contentView.findViewById(R.id.tvEnable);
    }

    private void bindListeners() {
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so the listener runs after the prompt has closed.
                dismiss();
                if(enableListener != null){
                    enableListener.onEnable();
                }
            }
        });
    }

    public interface OnEnableListener {
        void onEnable();
    }
}
