/*
 * Builds and shows an AlertDialog with a fixed 确定/取消 button pair wired to an OnConfirmListener.
 * showXm and showXmTrue differ only in the cancelable flag they pass to show.
 */
package com.thl.thl_advertlibrary.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * Confirmation dialogs: showXm may be dismissed, showXmTrue has to be answered.
 */
public class DialogManager {

    /**
     * confirm runs on the positive button and cancel on the negative one. Closing a cancelable
     * dialog with back or an outside tap calls neither.
     */
    public interface OnConfirmListener {
        void confirm();

        void cancel();
    }

    public static void showXm(FragmentActivity activity, String title, String message, OnConfirmListener listener) {
        show(activity, title, message, true, listener);
    }

    public static void showXmTrue(FragmentActivity activity, String title, String message, OnConfirmListener listener) {
        show(activity, title, message, false, listener);
    }

    /**
     * The listener is called without a null check, so it must be non-null whenever a button is
     * pressed.
     */
    private static void show(FragmentActivity activity, String title, String message, boolean cancelable, OnConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", (dialog, which) -> listener.confirm())
                .setNegativeButton("取消", (dialog, which) -> listener.cancel())
                .show();
    }
}
