/*
 * Offers an update from a ConfigPackageUpdateVo, with the title built from its version name and
 * the body from its content. It can't be cancelled, so the user must pick one of the two buttons;
 * each closes the dialog, then calls the listener.
 */
package com.solverio.spbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solverio.spbj.R;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;

/**
 * Offers a new version: its notes, 立即更新 and 忽略. Either button closes the dialog.
 */
public class UpdateDialog extends Dialog {

    public interface OnUpdateChooseListener {
        void onUpdate();

        void onIgnore();
    }

    /**
     * updateVo and listener are both used without null checks.
     */
    public UpdateDialog(Context context, ConfigPackageUpdateVo updateVo, OnUpdateChooseListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        // Back and outside taps do nothing, so onIgnore is the only way to decline.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_update_title)).setText("发现新版本 V" + updateVo.getVersionName());
        ((TextView) findViewById(R.id.tv_update_content)).setText(updateVo.getContent());
        // For example, versionName 2.1.0 shows the title 发现新版本 V2.1.0.
        findViewById(R.id.tv_update).setOnClickListener(v -> {
            dismiss();
            listener.onUpdate();
        });
        findViewById(R.id.tv_ignore).setOnClickListener(v -> {
            dismiss();
            listener.onIgnore();
        });
    }
}
