/*
 * A share-target picker built entirely in the constructor. Each of the four targets closes the
 * dialog and then calls its matching listener method; cancel only closes.
 */
package com.solverio.spbj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.solverio.spbj.R;

/**
 * The four share targets: 微信好友, 朋友圈, QQ, 微博. A choice closes the dialog and calls the listener.
 */
public class ShareDialog extends Dialog {

    public interface SharedListener {
        void sharedToWXFriend();

        void sharedToPYQ();

        void sharedToQQFriend();

        void sharedToSina();
    }

    /**
     * The listener is used without a null check, so a null listener throws on the first target
     * tap.
     */
    public ShareDialog(Context context, SharedListener listener) {
        super(context);
        // Requested before setContentView, as window features can't be added after content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.tv_share_wx).setOnClickListener(v -> {
            dismiss();
            listener.sharedToWXFriend();
        });
        findViewById(R.id.tv_share_pyq).setOnClickListener(v -> {
            dismiss();
            listener.sharedToPYQ();
        });
        findViewById(R.id.tv_share_qq).setOnClickListener(v -> {
            dismiss();
            listener.sharedToQQFriend();
        });
        findViewById(R.id.tv_share_sina).setOnClickListener(v -> {
            dismiss();
            listener.sharedToSina();
        });
        // Cancel reports nothing to the listener.
        findViewById(R.id.tv_share_cancel).setOnClickListener(v -> dismiss());
    }
}
