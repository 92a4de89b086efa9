/*
 * Fragment base that builds its view once and reuses it: the first onCreateView inflates
 * getLayoutId() and runs the init hooks, and later calls detach the cached root from its old
 * parent and return it again. mContext is set in onAttach and is also what readyGo starts
 * activities from.
 */
package com.green.mainlibrary.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base fragment: inflates getLayoutId() once per instance, then runs initView(root), initData() and
 * initEvent(). mContext is the host activity.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    private View mRootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set on attach, so mContext is null before onAttach and is available to the init hooks,
        // which run in onCreateView afterwards.
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The init hooks run once per fragment instance, even when the view is requested again,
        // for example on return from the back stack.
        if (mRootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mRootView = inflater.inflate(getLayoutId(), container, false);
            initView(mRootView);
            initData();
            initEvent();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * Relies on mContext, so it works only while the fragment is attached.
     */
    protected void readyGo(Class<?> activityClass) {
        startActivity(new Intent(mContext, activityClass));
    }
}
