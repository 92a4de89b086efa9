/*
 * A two-button exit prompt: one button only closes the dialog, the other also finishes the
 * Activity that built it.
 */
package com.solverio.spbj.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.solverio.spbj.R;

/**
 * 退出确认：退出则关闭打开它的页面（主页面），再看看则留下。
 */
public class ClosedAdvertDialog extends Dialog {
    /**
     * Kept because Dialog.getContext may return a themed wrapper instead of the Activity itself.
     */
    private final Context mContext;

    public ClosedAdvertDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_closed_advert);
        findViewById(R.id.tv_stay).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_exit).setOnClickListener(v -> {
            dismiss();
            // With a non-Activity context, exit only closes the dialog.
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        });
    }
}
