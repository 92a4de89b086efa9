/*
 * A two-button confirm dialog whose views are found in the constructor, so the text setters and
 * the listener can all be set before show.
 */
package com.solverio.spbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solverio.spbj.R;

/**
 * Title, content and two buttons; either button calls the listener and closes the dialog.
 */
public class OkCancelDialog extends Dialog {

    public interface OnDialogClickListener {
        void onLeftClick();

        void onRightClick();
    }

    private final TextView titleTextView;
    private final TextView contentTextView;
    private final TextView leftTextView;
    private final TextView rightTextView;
    /**
     * Optional; without it both buttons just close the dialog.
     */
    private OnDialogClickListener listener;

    public OkCancelDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ok_cancel);
        titleTextView = findViewById(R.id.tv_dialog_title);
        contentTextView = findViewById(R.id.tv_dialog_content);
        leftTextView = findViewById(R.id.tv_dialog_left);
        rightTextView = findViewById(R.id.tv_dialog_right);
        leftTextView.setOnClickListener(v -> {
            // The dialog closes first, whether or not a listener is set, then the left callback
            // runs.
            dismiss();
            if (listener != null) listener.onLeftClick();
        });
        rightTextView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRightClick();
        });
    }

    /**
     * Overloads Dialog.setTitle(CharSequence). Only calls with a String argument reach this method
     * and the layout's title view; the window title is hidden by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setContent(String content) {
        contentTextView.setText(content);
    }

    public void setLeftStr(String left) {
        leftTextView.setText(left);
    }

    public void setRightStr(String right) {
        rightTextView.setText(right);
    }

    public void setOnDialogListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}
