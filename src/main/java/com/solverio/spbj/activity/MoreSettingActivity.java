/*
 * Runs a settings screen that shows and clears the app cache, checks for a newer package and
 * installs it, and lets a logged-in user log out or cancel the account. initView binds the views
 * and fills in the cache size. initData shows or hides the two account rows from the login flag.
 * initEvent wires each row to its handler. Both account actions store the returned user in
 * MainApplication.userInfo, persist it, clear the login flag and re-run initData so the rows hide
 * in place. The update path runs checkUpdate, then updateApp, then requestDownload, which installs
 * a cached package whose MD5 matches or else downloads, checks and installs a fresh one.
 */
package com.solverio.spbj.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.utils.ApplicationUtil;

import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.CacheDataUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.UpdateDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.tino.tino_statusbar.StatusBarUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 更多设置
 */
public class MoreSettingActivity extends BaseActivity {

    private View titleBackFrameLayout;

    private View upgradeLinearLayout;

    private View clearCacheLinearLayout;

    private View unregisterLinearLayout;

    private View logoutTextView;

    private TextView cacheSizeTextView;

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        titleBackFrameLayout = findViewById(R.id.fl_title_back);
        upgradeLinearLayout = findViewById(R.id.ll_upgrade);
        clearCacheLinearLayout = findViewById(R.id.ll_clear_cache);
        unregisterLinearLayout = findViewById(R.id.ll_unregister);
        logoutTextView = findViewById(R.id.tv_logout);
        cacheSizeTextView = findViewById(R.id.tv_cache_size);
        // Fills the size label as soon as it is bound, so the row shows the current total before
        // any clearing.
        refreshCacheSize();
    }

    /**
     * Reads the formatted total from CacheDataUtils and writes it to the label; any exception is
     * only printed, and the label keeps its previous text.
     */
    private void refreshCacheSize() {
        try {
            cacheSizeTextView.setText(CacheDataUtils.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // Run again after logout or account cancellation, so the account rows vanish without
        // reopening the screen.
        if(MyUtils.isLogin()){
            unregisterLinearLayout.setVisibility(View.VISIBLE);
            logoutTextView.setVisibility(View.VISIBLE);
        }else{
            unregisterLinearLayout.setVisibility(View.GONE);
            logoutTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        titleBackFrameLayout.setOnClickListener(view -> finish());

        clearCacheLinearLayout.setOnClickListener(view -> {
            // Clearing runs on the io scheduler because it touches files. The map step clears the
            // cache and computes the new size, but its string is not used; refreshCacheSize
            // recomputes the size on the main thread instead. On failure the label is left
            // unchanged.
            Disposable disposable = Observable.just("clearCache")
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String s) throws Exception {
                            CacheDataUtils.clearAllCache(getApplicationContext());
                            return CacheDataUtils.getTotalCacheSize(getApplicationContext());
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            s -> {
                                refreshCacheSize();
                            },
                            e -> {

                            }
                    );
            // The subscription is handed to BaseActivity's addDisposable rather than kept in a
            // field here.
            addDisposable(disposable);
        });

        upgradeLinearLayout.setOnClickListener(view -> {
            try{
                // Only exceptions thrown while starting the request are caught here; failures
                // delivered later arrive in the observer's onError inside checkUpdate.
                checkUpdate();
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        unregisterLinearLayout.setOnClickListener(view -> {
            // In this dialog the left button confirms the cancellation and the right one backs
            // out. setCancelable(false) forces the user to pick one of the two.
            OkCancelDialog okCancelDialog = new OkCancelDialog(mContext);
            okCancelDialog.setTitle("是否注销账户？");
            okCancelDialog.setContent("一旦注销账户，所有数据都将被删除！\n删除后不可找回，请谨慎操作！");
            okCancelDialog.setLeftStr("确认注销");
            okCancelDialog.setRightStr("我再想想");
            okCancelDialog.setCancelable(false);
            okCancelDialog.setOnDialogListener(new OkCancelDialog.OnDialogClickListener() {
                @Override
                public void onLeftClick() {
                    // On success the server's returned user replaces the local one and is saved,
                    // the login flag is cleared, and initData hides the account rows. The returned
                    // free-save count is then written under both "video_server_times" keys. A
                    // response that is not successful only shows a toast and changes no state.
                    MethodsRequest.cancelAccount(new BaseObserver<BaseEntity<UserVo>>() {
                        @Override
                        public void onNext(BaseEntity<UserVo> userVoBaseEntity) {
                            if (MyUtils.isResponseSuccess(userVoBaseEntity)) {
                                //成功
                                MainApplication.userInfo = userVoBaseEntity.getData();
                                MyUtils.saveUserToLocal();
                                MyUtils.setLoginFlag(false);
                                initData();
                                SPUtils.put(MainApplication.getInstance(),"video_server_times",MainApplication.userInfo.getVideoFreeSaveTimes());
                                SPUtils.put(MainApplication.getInstance(),"video_server_times_use",MainApplication.userInfo.getVideoFreeSaveTimes());
                                Toast.makeText(mContext, "已注销账户", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "注销失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onRightClick() {

                }
            });
            okCancelDialog.show();
        });

        logoutTextView.setOnClickListener(view -> {
            // When no one is logged in, this button opens LoginActivity and skips the logout
            // request.
            if(!MyUtils.isLogin()){
                LoginActivity.actionStart(mContext, false, true);
                return;
            }
            // Follows the same success steps as cancellation (replace, save, clear flag, initData)
            // but leaves the stored video counters untouched.
            MethodsRequest.quitLogin(new BaseObserver<BaseEntity<UserVo>>() {
                @Override
                public void onNext(BaseEntity<UserVo> userVoBaseEntity) {
                    if(MyUtils.isResponseSuccess(userVoBaseEntity)){
                        //成功
                        MainApplication.userInfo = userVoBaseEntity.getData();
                        MyUtils.saveUserToLocal();
                        MyUtils.setLoginFlag(false);
                        initData();
                        Toast.makeText(mContext, "已退出登录", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "退出失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }

    /**
     * 检查更新
     *
     */
    private void checkUpdate() {
        // Every outcome shows the "no new version" toast except one: a successful response whose
        // data is non-null, whose getIsOut is not 1, whose channels contain the one channel name
        // checked here, and whose versionSn is above the installed version code. For example,
        // versionSn 12 against installed code 11 opens updateApp, while 11 against 11 shows the
        // toast.
        MethodsRequest.getPackageUpdateStatus(new BaseObserver<BaseEntity<ConfigPackageUpdateVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigPackageUpdateVo> configPackageUpdateVoBaseEntity) {
                if(MyUtils.isResponseSuccess(configPackageUpdateVoBaseEntity)){
                    ConfigPackageUpdateVo configPackageUpdateVo=configPackageUpdateVoBaseEntity.getData();
                    if(configPackageUpdateVo==null){
                        Toast.makeText(mContext, "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                    }else{
                        if(configPackageUpdateVo.getIsOut()==1){
                            Toast.makeText(mContext, "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                        }else{
                            if (configPackageUpdateVo.getChannels().contains("huawei")){
                                if(configPackageUpdateVo.getVersionSn()>PackageUtil.getInstance().getVersionCode()){
                                    updateApp(configPackageUpdateVo);
                                }else{
                                    Toast.makeText(mContext, "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(mContext, "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }else{
                    Toast.makeText(mContext, "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base observer's own error handling runs first, then the same toast as the
                // other no-update cases.
                super.onError(e);
                Toast.makeText(mContext, "暂无新版本更新！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 弹出更新提示框
     *
     * @param configPackageUpdateVo
     */
    private void updateApp(final ConfigPackageUpdateVo configPackageUpdateVo) {
        // Without a download URL there is nothing to fetch, because requestDownload takes the file
        // name from that URL.
        if (configPackageUpdateVo == null || configPackageUpdateVo.getAppUrl() == null) {
            return;
        }
        new UpdateDialog(mContext, configPackageUpdateVo, new UpdateDialog.OnUpdateChooseListener() {
            @Override
            public void onUpdate() {//立即更新
                // Update mode 3 sends the user to an app market with the listed market names; any
                // other mode downloads the package directly.
                if (configPackageUpdateVo.getUpdateMode() == 3) {  // 去应用市场更新
                    ApplicationUtil.downloadFromMarket(mContext, configPackageUpdateVo.getMarketNames());
                } else {  // 默认下载
                    requestDownload(configPackageUpdateVo);
                }
            }

            @Override
            public void onIgnore() {
            }
        }).show();
    }

    /**
     * 开始下载
     *
     * @param configPackageUpdateVo
     */
    private void requestDownload(ConfigPackageUpdateVo configPackageUpdateVo) {
        if (configPackageUpdateVo == null) {
            return;
        }
        // Prefers the external cache directory and falls back to internal cache when
        // getExternalCacheDir returns null, as Android does when shared storage is unavailable.
        String cacheDir;
        if (mContext.getExternalCacheDir() == null) {
            cacheDir = mContext.getCacheDir().getPath();
        } else {
            cacheDir = mContext.getExternalCacheDir().getPath();
        }

        final String file = cacheDir + configPackageUpdateVo.getAppUrl().substring(configPackageUpdateVo.getAppUrl().lastIndexOf("/"));
        File downLoadFile = new File(file);
        // A package left by an earlier download is reused only if it is a regular file whose MD5
        // matches the expected value; that skips the download entirely.
        if (downLoadFile.exists() && downLoadFile.isFile() && ApplicationUtil.checkFileMd5(downLoadFile, configPackageUpdateVo.getMd5())) {
            ApplicationUtil.installApk(mContext, file);
        } else {
            CustomProgressDialog customProgressDialog = new CustomProgressDialog(mContext);
            // Any stale or mismatched file at that path is removed first, so the new download does
            // not meet a leftover file.
            if (downLoadFile.exists()) {
                downLoadFile.delete();
            }
            customProgressDialog.setContent("下载中，请稍后。。。");
            customProgressDialog.show();
            // The download is given the directory, not the file path; the final path comes back in
            // onSuccess.
            AppHttpReq.doDownload(configPackageUpdateVo.getAppUrl(), cacheDir, new UpdateListener() {
                @Override
                public void inProgress(int progress) {
                    // Rewrites the dialog text with the reported percentage on each progress
                    // callback.
                    customProgressDialog.setContent("下载安装包中\n进度：" + progress + "%");
                }

                @Override
                public void onSuccess(String path) {
                    customProgressDialog.dismiss();
                    //检查
                    if (ApplicationUtil.checkFileMd5(path, configPackageUpdateVo.getMd5())) {
                        ApplicationUtil.installApk(mContext, path);
                    }
                }

                @Override
                public void onFailed(String s) {
                    customProgressDialog.dismiss();
                    // The listener's failure text is appended to the toast.
                    Toast.makeText(mContext, "下载失败" + s, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onGoMain() {

                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_setting;
    }
}
