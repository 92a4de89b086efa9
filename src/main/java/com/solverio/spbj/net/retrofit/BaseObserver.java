/*
 * Base RxJava observer for MethodsRequest calls, so subclasses only implement onNext. onSubscribe
 * and onComplete do nothing. onError logs the failure and may show a toast.
 */
package com.solverio.spbj.net.retrofit;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求回调：调用方只需实现 onNext；带 Activity 的构造在请求失败时提示用户
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private Activity activity;

    public BaseObserver() {
    }

    public BaseObserver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("BaseObserver", "request failed: " + e);
        // Without an Activity, errors are only logged. The finishing check skips the toast for a
        // screen that is closing.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onComplete() {
    }
}
