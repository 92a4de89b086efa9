/*
 * Observer base whose onSubscribe ignores the Disposable, so subclasses only implement onNext,
 * onError and onComplete.
 */
package com.fh.amap.api.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 高德 Web 接口的回调（主线程）
 */
public abstract class AmapBaseObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }
}
