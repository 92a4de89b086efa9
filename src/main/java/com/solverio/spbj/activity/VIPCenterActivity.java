/*
 * Shows the signed-in user's VIP status and starts payment through the Billing SDK. The status is
 * read once in initData from the application-wide user. The pay button's callback only updates the
 * note text and shows a toast. It does not change the status line, which stays as it was until
 * this screen is opened again.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;

import billing.Billing;

/**
 * VIP 中心：当前用户的 VIP 状态和开通入口。开通走支付 SDK，这里的支付服务总是回答未支付。
 */
public class VIPCenterActivity extends BaseActivity {
    private TextView vipStateTextView;
    private TextView vipNoteTextView;

    /**
     * Every caller passes false; the screen is the same for every start.
     */
    public static void actionStart(Activity activity, boolean flag) {
        // The flag is not put into the intent.
        activity.startActivity(new Intent(activity, VIPCenterActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("VIP中心");
        vipStateTextView = findViewById(R.id.tv_vip_state);
        vipNoteTextView = findViewById(R.id.tv_vip_note);
    }

    @Override
    protected void initData() {
        // Without a signed-in user, or with a vip value of zero or less, the user is shown as a
        // normal user.
        if (MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0) {
            vipStateTextView.setText("VIP会员，有效期至 " + MainApplication.userInfo.getVipExpireDate());
        } else {
            vipStateTextView.setText("普通用户，未开通VIP");
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product key "vip" is passed as it stands.
                Billing.pay(mContext, "vip", new Billing.Callback() {
                    @Override
                    public void onResult(boolean paid, String msg) {
                        // A failed payment shows the SDK's message both in the note and in the
                        // toast; a successful one shows a fixed text instead.
                        vipNoteTextView.setText(paid ? "支付成功，VIP状态将在刷新后更新" : msg);
                        Toast.makeText(mContext, paid ? "支付成功" : msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
