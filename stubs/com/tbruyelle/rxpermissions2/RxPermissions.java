// Stand-in for RxPermissions 0.10.x (com.github.tbruyelle:rxpermissions), which the registry does not
// serve: the missing permissions are asked for through the activity's ActivityResultRegistry.
package com.tbruyelle.rxpermissions2;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

public class RxPermissions {
    private static final AtomicInteger sNextKey = new AtomicInteger();
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * true when all are granted; the ones not held yet are asked for.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register(
                    "RxPermissions#" + sNextKey.getAndIncrement(), new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        launcher[0].unregister();
                        emitter.onNext(!result.isEmpty() && !result.containsValue(false));
                        emitter.onComplete();
                    });
            launcher[0] = request;
            request.launch(permissions);
        });
    }
}
