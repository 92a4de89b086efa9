/*
 * Shows the customer-service QQ number. The value saved on the device from the last fetch appears
 * first, with a built-in default until one has been fetched. The server's reply then replaces it
 * on screen and in storage. The saved value and the network reply share one preference key, so
 * each successful fetch becomes the starting value for the next launch.
 */
package com.solverio.spbj.activity;

import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.SPUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;

import java.util.List;

/**
 * 联系我们：客服QQ，先显示上次保存的，再以服务端的为准
 */
public class ConsumerActivity extends BaseActivity {

    private TextView serviceQQTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consumer;
    }

    @Override
    protected void initView() {
        serviceQQTextView = findViewById(R.id.tv_qq);
    }

    @Override
    protected void initData() {
        // Reading storage first means the screen is never empty while the request runs or when it
        // fails.
        serviceQQTextView.setText((String) SPUtils.get(mContext, "consumer_qq", "123456789"));
        MethodsRequest.getServerQQ(new BaseObserver<BaseEntity<List<ConfigCsdSerVo>>>() {
            @Override
            public void onNext(BaseEntity<List<ConfigCsdSerVo>> entity) {
                // Only the first entry of the list is used; an empty or failed reply leaves both
                // the screen and the saved value as they were.
                if (MyUtils.isResponseSuccess(entity) && entity.getData() != null && entity.getData().size() > 0) {
                    String qq = entity.getData().get(0).getQq();
                    SPUtils.put(mContext, "consumer_qq", qq);
                    serviceQQTextView.setText(qq);
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(view -> finish());
    }
}
