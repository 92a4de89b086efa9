/*
 * Logs the user in with a mobile number. The number is checked locally first, then sent to the
 * server, and a successful reply is kept as the application-wide user. That reply is saved
 * locally, marked as logged in and broadcast on EventBus so that open screens can refresh. Two
 * extras, set by actionStart, control the VIP note and whether the main screen switches tabs after
 * login.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录：以手机号登录
 */
public class LoginActivity extends BaseActivity {

    private static final String EXTRA_IS_VIP = "is_vip";
    private static final String EXTRA_SWITCH_TAB = "is_switch_personal_tab";

    private EditText mobileEditText;
    private Button loginButton;

    /**
     * @param isVip          the guest already holds VIP; the screen tells that it moves to the account
     * @param switchPersonal after login the main screen turns to the 我的 tab
     */
    public static void actionStart(Activity context, boolean isVip, boolean switchPersonal) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_IS_VIP, isVip);
        intent.putExtra(EXTRA_SWITCH_TAB, switchPersonal);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        mobileEditText = findViewById(R.id.et_mobile);
        loginButton = findViewById(R.id.btn_login);
    }

    @Override
    protected void initData() {
        TextView vipNote = findViewById(R.id.tv_vip_note);
        // The note is shown only when the caller passed isVip true; it is hidden by default.
        vipNote.setVisibility(getIntent().getBooleanExtra(EXTRA_IS_VIP, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(view -> finish());
        loginButton.setOnClickListener(view -> login());
    }

    private void login() {
        String mobile = mobileEditText.getText().toString().trim();
        if (mobile.isEmpty()) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // An accepted number is 11 digits in total and starts with 1; for example, 13800000000
        // passes, while 23800000000 and a 10-digit number fail.
        if (!mobile.matches("1\\d{10}")) {
            Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button stops a second request while one is still running; both the success
        // and the error callbacks enable it again.
        loginButton.setEnabled(false);
        MethodsRequest.login(mobile, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                loginButton.setEnabled(true);
                if (!MyUtils.isResponseSuccess(entity) || entity.getData() == null) {
                    // A missing entity or message leaves only the fixed text, so the toast never
                    // shows "null".
                    Toast.makeText(mContext, "登录失败！" + (entity == null || entity.getMsg() == null ? "" : entity.getMsg()), Toast.LENGTH_SHORT).show();
                    return;
                }
                // MethodsRequest has already kept the token and user id.
                MainApplication.userInfo = entity.getData();
                // userInfo is assigned before it is saved and posted, so both of those steps use
                // the new user.
                MyUtils.saveUserToLocal();
                MyUtils.setLoginFlag(true);
                if (getIntent().getBooleanExtra(EXTRA_SWITCH_TAB, false)) {
                    // This only sets a flag on the application; the main screen is expected to
                    // read it and switch tabs.
                    MainApplication.isShouldSwitchPersonalTab = true;
                }
                EventBus.getDefault().post(MainApplication.userInfo);
                // The application context is used because this activity finishes immediately after
                // the toast.
                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                loginButton.setEnabled(true);
                Toast.makeText(mContext, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
