/*
 * Gates entry to the app on the user agreement, which is stored by the advert library's helper.
 */
package com.solverio.spbj.activity;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.thl.thl_advertlibrary.dialog.DialogManager;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;

/**
 * The start: asks once for the user agreement, then opens the main screen. Declining leaves the
 * agreement pending and closes the app.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // Once the agreement has been accepted, the dialog is skipped on every later launch.
        if (UserAgreementHelper.isAcceptedUserAgreement(this)) {
            goMain();
            return;
        }
        DialogManager.showXm(this, getString(R.string.agreement_title), getString(R.string.agreement_content), new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                // The flag is saved before leaving, so this dialog does not come back.
                UserAgreementHelper.setAcceptedUserAgreement(LauncherActivity.this, true);
                goMain();
            }

            @Override
            public void cancel() {
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    /**
     * Finishing the launcher means pressing back in the main screen does not return here.
     */
    private void goMain() {
        MainActivity.actionStart(this);
        finish();
    }
}
