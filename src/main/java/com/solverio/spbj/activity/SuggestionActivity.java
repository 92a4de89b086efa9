/*
 * Collects a feedback message and an optional contact, submits them, and shows a customer-service
 * contact. The contact first shows the value cached in SPUtils under "consumer_qq", or a built-in
 * default if nothing is cached. It is then replaced by the first entry the server returns, which
 * is cached again for the next visit. A submit that succeeds closes the screen.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.SPUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.request.SuggestRequestBean;
import com.solverio.spbj.bean.response.ConfigCsdSerVo;
import com.solverio.spbj.bean.response.SuggestVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.List;

public class SuggestionActivity extends BaseActivity {

    private FrameLayout titleBackFrameLayout;

    private EditText asEtSuggestion;

    private EditText asEtContact;

    private TextView serviceQQTextView;

    private Button submitButton;

    /**
     * Holds the contact currently shown, whether it came from the cache or the server.
     */
    private String consumerQQ;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, SuggestionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        asEtSuggestion = findViewById(R.id.as_et_suggestion);
        asEtContact = findViewById(R.id.as_et_contact);
        serviceQQTextView = findViewById(R.id.tv_qq);
        submitButton = findViewById(R.id.btn_submit);


    }

    @Override
    protected void initData() {

        // The cached value is shown before the network call, so the label is filled at once even
        // if the request fails.
        consumerQQ = (String)SPUtils.get(mContext,"consumer_qq","123456789");
        serviceQQTextView.setText(consumerQQ);
        //获取客服QQ
        MethodsRequest.getServerQQ(new BaseObserver<BaseEntity<List<ConfigCsdSerVo>>>() {
            @Override
            public void onNext(BaseEntity<List<ConfigCsdSerVo>> listBaseEntity) {
                if(MyUtils.isResponseSuccess(listBaseEntity)){
                    List<ConfigCsdSerVo> configCsdSerVoList = listBaseEntity.getData();
                    // Only the first entry is used; an empty list leaves the cached value both on
                    // screen and in storage.
                    if(configCsdSerVoList.size()>0){
                        consumerQQ = configCsdSerVoList.get(0).getQq();
                        // Caching the new value lets the next visit show it before the request
                        // completes.
                        SPUtils.put(mContext,"consumer_qq",consumerQQ);
                        serviceQQTextView.setText(consumerQQ);
                    }

                }
            }
        });
    }

    @Override
    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(view -> finish());

        submitButton.setOnClickListener(view -> {

            String message = asEtSuggestion.getText().toString();
            // The contact field is optional and is sent as typed, possibly empty.
            String mobile = asEtContact.getText().toString();

            // Only a zero-length message is rejected; a message of spaces alone passes
            // TextUtils.isEmpty and is sent.
            if(TextUtils.isEmpty(message)){
                Toast.makeText(this,"内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            SuggestRequestBean suggestRequestBean = new SuggestRequestBean();
            suggestRequestBean.setMessage(message);
            suggestRequestBean.setMobile(mobile);
            MethodsRequest.suggestion(suggestRequestBean, new BaseObserver<BaseEntity<SuggestVo>>(this) {
                @Override
                public void onNext(BaseEntity<SuggestVo> suggestVoBaseEntity) {
                    if (MyUtils.isResponseSuccess(suggestVoBaseEntity)) {
                        // The application context is used because the activity finishes right
                        // after the toast is shown.
                        Toast.makeText(SuggestionActivity.this.getApplicationContext(), "反馈成功，感谢您的反馈!", Toast.LENGTH_SHORT).show();
                        SuggestionActivity.this.finish();
                    } else {
                        // On failure the screen stays open with the typed text intact, so the user
                        // can submit again.
                        Toast.makeText(SuggestionActivity.this.getApplicationContext(), "反馈失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggesttion;
    }
}
