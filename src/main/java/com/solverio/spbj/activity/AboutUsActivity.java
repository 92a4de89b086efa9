/*
 * About screen showing the app name and "V" followed by the version name, with a back button that
 * finishes the activity.
 */
package com.solverio.spbj.activity;

import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.utils.MyUtils;

/**
 * 关于我们：应用名与版本
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
    }

    /**
     * Views are looked up here rather than in initView because this screen keeps no fields for
     * them.
     */
    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_version)).setText("版本：V" + MyUtils.getVersionName(mContext));
    }

    @Override
    protected void initEvent() {
        // The title bar's back area just closes the screen.
        findViewById(R.id.fl_title_back).setOnClickListener(view -> finish());
    }
}
