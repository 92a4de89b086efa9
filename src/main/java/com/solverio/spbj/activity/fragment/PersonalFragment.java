/*
 * Builds the account screen of a fragment. initView binds the views and registers with EventBus.
 * initEvent wires each row to login, navigation, sharing, update, account cancellation or data
 * clearing. initData repaints the account header from the shared MainApplication.userInfo.
 * initData runs again on resume, on visibility changes, on any posted UserVo event and after
 * logout or cancellation, and each run also starts a flag-guarded share-config fetch. The update
 * path runs checkUpdate, then updateApp, then requestDownload, with an MD5 check before any
 * install; the share handlers read configShareVo and wechatShareImage, which only the share fetch
 * fills in.
 */
package com.solverio.spbj.activity.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_third.qq.TencentHelper;
import apache.rio.kluas_third.qq.TencentListener;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.net.WxRequest;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.utils.ApplicationUtil;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseFragment;
import com.green.mainlibrary.utils.BitmapUtils;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.AboutUsActivity;
import com.solverio.spbj.activity.ConsumerActivity;
import com.solverio.spbj.activity.LoginActivity;
import com.solverio.spbj.activity.MoreSettingActivity;
import com.solverio.spbj.activity.MyMadesActivity;
import com.solverio.spbj.activity.MyTemplateCollectionActivity;
import com.solverio.spbj.activity.SuggestionActivity;
import com.solverio.spbj.activity.VIPCenterActivity;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.ConfigPackageUpdateVo;
import com.solverio.spbj.bean.response.ConfigShareVo;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.dialog.UpdateDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.view.CustomProgressDialog;
import com.thl.thl_advertlibrary.dialog.DialogManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalFragment extends BaseFragment {

    /**
     * View fields stay null until initView binds them; initData checks a few of them for null
     * because it can be reached before that.
     */
    private ImageView accountAvatarImageView;
    private TextView accountNameTextView;
    private ImageView vipFlagImageView;
    private TextView vipInfoTextView;
    private LinearLayout myMadesLinearLayout;
    private LinearLayout collectionLinearLayout;
    private LinearLayout shareToFriendLinearLayout;
    private ImageView payToVipImageView;
    private LinearLayout upgradeLinearLayout;
    private LinearLayout contactUsLinearLayout;
    private LinearLayout aboutUsLinearLayout;
    private LinearLayout feedbackLinearLayout;
    private LinearLayout unregisterLinearLayout;
    private LinearLayout cancelUserLinearLayout;
    private TextView logoutTextView;
    private LinearLayout moreSettingLinearLayout;
    /**
     * Share configuration from the last successful getShare; null means it has not been fetched
     * yet, which the WX and QQ handlers treat as a cue to fetch.
     */
    private ConfigShareVo configShareVo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initView(View view) {
        accountAvatarImageView = (ImageView) view.findViewById(R.id.iv_avatar);
        accountNameTextView = (TextView) view.findViewById(R.id.tv_name);
        vipFlagImageView = (ImageView) view.findViewById(R.id.iv_vip_flag);
        vipInfoTextView = (TextView) view.findViewById(R.id.tv_vip_info);
        myMadesLinearLayout = (LinearLayout) view.findViewById(R.id.ll_mades);
        collectionLinearLayout = (LinearLayout) view.findViewById(R.id.ll_collection);
        shareToFriendLinearLayout = (LinearLayout) view.findViewById(R.id.ll_share);
        payToVipImageView = (ImageView) view.findViewById(R.id.iv_pay_to_vip);
        upgradeLinearLayout = (LinearLayout) view.findViewById(R.id.ll_upgrade);
        contactUsLinearLayout = (LinearLayout) view.findViewById(R.id.ll_contact);
        aboutUsLinearLayout = (LinearLayout) view.findViewById(R.id.ll_about);
        cancelUserLinearLayout = (LinearLayout) view.findViewById(R.id.ll_cancel_user_data);
        feedbackLinearLayout = (LinearLayout) view.findViewById(R.id.ll_feedback);
        unregisterLinearLayout = (LinearLayout) view.findViewById(R.id.ll_unregister);
        logoutTextView = (TextView) view.findViewById(R.id.tv_logout);
        moreSettingLinearLayout = (LinearLayout) view.findViewById(R.id.ll_more_setting);
        // Registration pairs with the unregister in onDestroy and is what lets onUpdateUserEvent
        // receive UserVo events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // setUserVisibleHint can fire before initView has bound the views, or while the header is
        // not attached to a window, so the repaint is skipped then; a later onResume or event call
        // repaints.
        if (accountAvatarImageView == null || accountNameTextView == null || payToVipImageView == null || !accountAvatarImageView.isAttachedToWindow())
            return;
        // Logged-out path: a stored user with vip above zero still gets a name and VIP line;
        // otherwise the header shows the login prompt in white.
        if (!MyUtils.isLogin()) {
            if (MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0) {
                accountAvatarImageView.setImageDrawable(getResources().getDrawable(R.mipmap.me_img_headportrait));
                // Display name falls back from nickname to mobile to numeric id, so an empty
                // nickname and an empty mobile with id 42 show "42".
                if (MainApplication.userInfo.getNickname() != null && MainApplication.userInfo.getNickname().length() > 0) {
                    accountNameTextView.setText(MainApplication.userInfo.getNickname());
                } else if (MainApplication.userInfo.getMobile() != null && MainApplication.userInfo.getMobile().length() > 0) {
                    accountNameTextView.setText(MainApplication.userInfo.getMobile());
                } else {
                    accountNameTextView.setText(MainApplication.userInfo.getId() + "");
                }
                accountNameTextView.setTextColor(Color.parseColor("#FFD821"));
                String expireTime = MainApplication.userInfo.getVipExpireDate();
                String vipInfo = null;
                // An expiry string starting with "9999" gets a fixed label instead of a date; any
                // other value, including null, is appended after the expiry prefix, so null shows
                // as the text "null".
                if (expireTime != null && expireTime.startsWith("9999")) {
                    vipInfo = "永久会员";
                } else {
                    vipInfo = "会员到期日：" + expireTime;
                }
                vipInfoTextView.setText(vipInfo);
                vipFlagImageView.setVisibility(View.VISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
                logoutTextView.setText("点击登录");
            } else {
                accountAvatarImageView.setImageDrawable(getResources().getDrawable(R.mipmap.me_img_headportrait));
                accountNameTextView.setText("立即登录");
                accountNameTextView.setTextColor(Color.WHITE);
                vipFlagImageView.setVisibility(View.INVISIBLE);
                vipInfoTextView.setVisibility(View.GONE);
                logoutTextView.setText("点击登录");
            }
            unregisterLinearLayout.setVisibility(View.GONE);
        } else {
            // Logged-in path reads MainApplication.userInfo without a null check, so it must be
            // set whenever MyUtils.isLogin() is true.
            logoutTextView.setVisibility(View.INVISIBLE);
            // Glide loads only a non-empty avatar URL, cropped to a circle; otherwise the
            // ImageView keeps the drawable it already had.
            if (MainApplication.userInfo.getAvatar() != null && MainApplication.userInfo.getAvatar().length() > 0) {
                Glide.with(mContext)
                        .load(MainApplication.userInfo.getAvatar())
                        .circleCrop()
                        .into(accountAvatarImageView);
            }
            if (MainApplication.userInfo.getNickname() != null && MainApplication.userInfo.getNickname().length() > 0) {
                accountNameTextView.setText(MainApplication.userInfo.getNickname());
            } else if (MainApplication.userInfo.getMobile() != null && MainApplication.userInfo.getMobile().length() > 0) {
                accountNameTextView.setText(MainApplication.userInfo.getMobile());
            } else {
                accountNameTextView.setText(MainApplication.userInfo.getId() + "");
            }
            // Here only vip equal to 1 counts as VIP, while the logged-out branch accepts any
            // value above zero; a non-VIP still sees the info line, carrying a not-VIP message.
            if (MainApplication.userInfo.getVip() == 1) {
                accountNameTextView.setTextColor(Color.parseColor("#FFD821"));
                String expireTime = MainApplication.userInfo.getVipExpireDate();
                String vipInfo = "";
                if (expireTime != null && expireTime.startsWith("9999")) {
                    vipInfo = "永久会员";
                } else {
                    vipInfo = "会员到期日：" + expireTime;
                }
                vipInfoTextView.setText(vipInfo);
                vipFlagImageView.setVisibility(View.VISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
            } else {
                accountNameTextView.setTextColor(Color.WHITE);
                vipFlagImageView.setVisibility(View.INVISIBLE);
                vipInfoTextView.setVisibility(View.VISIBLE);
                vipInfoTextView.setText("您还不是VIP会员");
            }
            unregisterLinearLayout.setVisibility(View.VISIBLE);
            logoutTextView.setText("退出登录");
        }
        // Every repaint also requests share config silently, without toasts; the
        // isShareInfoFetching guard drops the call if a request is already in flight.
        initShare(false);
        // These two lines run after either branch, so the unregister row and the logout text end
        // up hidden whatever the branch set.
        unregisterLinearLayout.setVisibility(View.GONE);
        logoutTextView.setVisibility(View.GONE);
    }

    /**
     * Reads every view bound in initView, so it must run after initView.
     */
    @Override
    protected void initEvent() {
        accountAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyUtils.isLogin()) {
                    // LoginActivity is told whether the cached user had vip above zero; once
                    // logged in, these clicks do nothing.
                    boolean isVip = MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0;
                    LoginActivity.actionStart(getActivity(), isVip, false);
                }
            }
        });
        accountNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyUtils.isLogin()) {
                    boolean isVip = MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0;
                    LoginActivity.actionStart(getActivity(), isVip, false);
                }
            }
        });
        myMadesLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyMadesActivity.class);
                startActivity(intent);
            }
        });
        collectionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyTemplateCollectionActivity.class);
                startActivity(intent);
            }
        });
        // Each target in the share dialog maps to one doSharedTo method, and those methods handle
        // a missing configuration themselves.
        shareToFriendLinearLayout.setOnClickListener((v) -> {
            ShareDialog dialog = new ShareDialog(mContext, new ShareDialog.SharedListener() {
                @Override
                public void sharedToWXFriend() {
                    doSharedToWX();
                }

                @Override
                public void sharedToPYQ() {
                    doSharedToPYQ();
                }

                @Override
                public void sharedToQQFriend() {
                    doSharedToQQ();
                }

                @Override
                public void sharedToSina() {
                    doSharedToWeibo();
                }
            });
            dialog.show();
        });

        payToVipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VIPCenterActivity.class);
                startActivity(intent);
            }
        });

        // Exceptions thrown while starting the check are printed and swallowed; network failures
        // are handled inside checkUpdate by a toast.
        upgradeLinearLayout.setOnClickListener((v) -> {
            try {
                checkUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        contactUsLinearLayout.setOnClickListener((v) -> {
            readyGo(ConsumerActivity.class);
        });

        aboutUsLinearLayout.setOnClickListener((v) -> {
            readyGo(AboutUsActivity.class);
        });

        // recall opens the two-step consent withdrawal that ends in initiateClearUserData.
        cancelUserLinearLayout.setOnClickListener((v) -> {
            recall();

        });

        feedbackLinearLayout.setOnClickListener((v) -> {
            readyGo(SuggestionActivity.class);

        });

        // Cancellation runs only from the left button; the dialog has setCancelable(false) and its
        // right-button handler is empty.
        unregisterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OkCancelDialog dialog = new OkCancelDialog(mContext);
                dialog.setTitle("是否注销账户？");
                dialog.setContent("一旦注销账户，所有数据都将被删除！\n删除后不可找回，请谨慎操作！");
                dialog.setLeftStr("确认注销");
                dialog.setRightStr("我再想想");
                dialog.setCancelable(false);
                dialog.setOnDialogListener(new OkCancelDialog.OnDialogClickListener() {
                    @Override
                    public void onLeftClick() {
                        MethodsRequest.cancelAccount(new BaseObserver<BaseEntity<UserVo>>() {
                            @Override
                            public void onNext(BaseEntity<UserVo> response) {
                                // On success the server's UserVo replaces the shared user, is
                                // saved and the login flag cleared before initData, so the repaint
                                // shows the logged-out header. Both video counters are then reset
                                // to getVideoFreeSaveTimes, which needs the response data to be
                                // non-null.
                                if (MyUtils.isResponseSuccess(response)) {
                                    MainApplication.userInfo = response.getData();
                                    MyUtils.saveUserToLocal();
                                    MyUtils.setLoginFlag(false);
                                    initData();
                                    SPUtils.put(MainApplication.getInstance(), "video_server_times", MainApplication.userInfo.getVideoFreeSaveTimes());
                                    SPUtils.put(MainApplication.getInstance(), "video_server_times_use", MainApplication.userInfo.getVideoFreeSaveTimes());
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
                dialog.show();
            }
        });

        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged out, this control opens login with the flags (false, true); logged in, it
                // calls quitLogin and repaints like cancellation does, without touching the video
                // counters.
                if (!MyUtils.isLogin()) {
                    LoginActivity.actionStart(getActivity(), false, true);
                } else {
                    MethodsRequest.quitLogin(new BaseObserver<BaseEntity<UserVo>>() {
                        @Override
                        public void onNext(BaseEntity<UserVo> response) {
                            if (MyUtils.isResponseSuccess(response)) {
                                MainApplication.userInfo = response.getData();
                                MyUtils.saveUserToLocal();
                                MyUtils.setLoginFlag(false);
                                initData();
                                Toast.makeText(getContext(), "已退出登录", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "退出失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        moreSettingLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyGo(MoreSettingActivity.class);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Pagers call this when the page is shown or hidden, sometimes before the views exist;
     * initData's guard covers that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any posted UserVo triggers a repaint on the main thread; the payload is ignored because
     * initData reads MainApplication.userInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserEvent(UserVo userVo) {
        initData();
    }

    private void checkUpdate() {
        // Every outcome other than a newer, eligible version ends in the same no-update toast: a
        // failed response, null data, isOut equal to 1, a channel list without the required
        // string, or a network error.
        MethodsRequest.getPackageUpdateStatus(new BaseObserver<BaseEntity<ConfigPackageUpdateVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigPackageUpdateVo> response) {

                if (MyUtils.isResponseSuccess(response)) {
                    ConfigPackageUpdateVo data = response.getData();
                    if (data == null) {
                        Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (data.getIsOut() == 1) {
                        Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!data.getChannels().contains("huawei")) {
                        Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Compares the server's versionSn with the installed version code: 12 against
                    // an installed 12 reports no update, while 13 against 12 opens the update
                    // dialog.
                    if (data.getVersionSn() <= PackageUtil.getInstance().getVersionCode()) {
                        Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                    } else {
                        updateApp(data);
                    }
                } else {
                    Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(getContext(), "暂无新版本更新！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateApp(ConfigPackageUpdateVo configPackageUpdateVo) {

        // A missing package URL shows no dialog and no toast.
        if (configPackageUpdateVo == null || configPackageUpdateVo.getAppUrl() == null) {
            return;
        }
        UpdateDialog updateDialog = new UpdateDialog(getContext(), configPackageUpdateVo, new UpdateDialog.OnUpdateChooseListener() {
            @Override
            public void onUpdate() {
                // Mode 3 hands off to the market apps named in the config; any other mode
                // downloads the package directly through requestDownload.
                if (configPackageUpdateVo.getUpdateMode() == 3) {
                    //market
                    ApplicationUtil.downloadFromMarket(getContext(), configPackageUpdateVo.getMarketNames());
                } else {
                    requestDownload(configPackageUpdateVo);
                }
            }

            @Override
            public void onIgnore() {
            }
        });
        updateDialog.show();
    }

    private void requestDownload(ConfigPackageUpdateVo configPackageUpdateVo) {

        if (configPackageUpdateVo == null)
            return;
        // Uses the external cache directory, falling back to the internal one when
        // getExternalCacheDir returns null.
        String cachePath;
        if (mContext.getExternalCacheDir() == null) {
            cachePath = mContext.getCacheDir().getPath();
        } else {
            cachePath = mContext.getExternalCacheDir().getPath();
        }
        // The local file name is the URL's last path segment including its slash, so a URL ending
        // in /app/v2.apk with cachePath /c gives /c/v2.apk.
        String appPath = cachePath + configPackageUpdateVo.getAppUrl().substring(configPackageUpdateVo.getAppUrl().lastIndexOf("/"));

        File serverfile = new File(appPath);
        // A cached package whose MD5 matches is installed at once, with no download; a file at
        // that path that fails the check is deleted before downloading again.
        if (serverfile.exists() && serverfile.isFile() && ApplicationUtil.checkFileMd5(serverfile, configPackageUpdateVo.getMd5())) {
            ApplicationUtil.installApk(mContext, appPath);
            return;
        } else {
            if (serverfile.exists()) {
                serverfile.delete();
            }
        }
        CustomProgressDialog progressDialog = new CustomProgressDialog(getContext());
        progressDialog.setContent("下载中，请稍后。。。");
        progressDialog.show();
        // doDownload receives the directory, not appPath; onSuccess reports the path it wrote, and
        // that path is the one verified and installed.
        AppHttpReq.doDownload(configPackageUpdateVo.getAppUrl(), cachePath, new UpdateListener() {
            @Override
            public void inProgress(int progress) {
                progressDialog.setContent("下载安装包中\n进度：" + progress + "%");
            }

            @Override
            public void onSuccess(String path) {
                progressDialog.dismiss();
                // A download whose MD5 does not match is not installed and gives no message, since
                // the progress dialog is already dismissed.
                if (ApplicationUtil.checkFileMd5(path, configPackageUpdateVo.getMd5())) {
                    ApplicationUtil.installApk(mContext, path);
                }
            }

            @Override
            public void onFailed(String error) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), "下载失败" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGoMain() {

            }
        });
    }

    /**
     * True while a getShare request is outstanding; each callback path resets it, so overlapping
     * calls are dropped, not queued.
     */
    private boolean isShareInfoFetching = false;

    private void initShare(boolean isFromUI) {
        if (isShareInfoFetching) {
            return;
        }
        isShareInfoFetching = true;
        // isFromUI is true only when a share button found no config; it turns on the progress and
        // failure toasts.
        if (isFromUI) {
            Toast.makeText(getContext(), "获取分享数据中...", Toast.LENGTH_SHORT).show();
        }
        MethodsRequest.getShare(new BaseObserver<BaseEntity<ConfigShareVo>>() {
            @Override
            public void onNext(BaseEntity<ConfigShareVo> entity) {
                if (MyUtils.isResponseSuccess(entity)) {
                    configShareVo = entity.getData();
                    // The config is also stored in SPUtils under share_info as its toString text,
                    // and the share row is made visible only after a successful fetch.
                    SPUtils.put(mContext, "share_info", configShareVo.toString());
                    shareToFriendLinearLayout.setVisibility(View.VISIBLE);
                    // The icon bitmap is fetched on a separate thread; wechatShareImage stays null
                    // until that thread finishes, and the WX shares pass whatever value it holds
                    // at tap time.
                    new Thread(() -> {
                        wechatShareImage = BitmapUtils.url2Bitmap(configShareVo.getIcon());
                    }).start();
                    isShareInfoFetching = false;
                } else {
                    if (isFromUI)
                        Toast.makeText(getContext(), "分享数据获取失败！" + "\n", Toast.LENGTH_SHORT).show();
                    isShareInfoFetching = false;
                }
            }

            @Override
            public void onError(Throwable t) {
                if (isFromUI)
                    Toast.makeText(getContext(), "分享数据获取失败！" + "\n" + t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                isShareInfoFetching = false;
            }
        });
    }

    /**
     * Thumbnail passed to both WxRequest.goShare calls; written only by the background thread
     * started in initShare.
     */
    private Bitmap wechatShareImage;

    final void doSharedToWX() {
        // Without config the tap only starts a fetch with toasts; the user has to tap again after
        // it arrives.
        if (configShareVo == null) {
            initShare(true);
            return;
        }

        // Passes scene value 0; doSharedToPYQ is the same call with 1.
        WxRequest.goShare(mContext, 0,configShareVo.getTitle(), configShareVo.getUrl(), configShareVo.getDescription(), wechatShareImage, new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String e) {
                super.onSuccess(e);

            }
        });
    }

    final void doSharedToPYQ() {
        if (configShareVo == null) {
            initShare(true);
            return;
        }

        WxRequest.goShare(mContext, 1,configShareVo.getTitle(), configShareVo.getUrl(), configShareVo.getDescription(), wechatShareImage, new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String e) {
                super.onSuccess(e);

            }
        });
    }

    final void doSharedToQQ() {
        if (configShareVo == null) {
            initShare(true);
            return;
        }
        // The QQ share takes the icon as a URL in the bundle, not the downloaded bitmap; the keys
        // and the req_type and cflag values go to TencentHelper as given.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", configShareVo.getTitle());
        bundle.putString("summary", configShareVo.getDescription());
        bundle.putString("targetUrl", configShareVo.getUrl());
        bundle.putString("imageUrl", configShareVo.getIcon());
        bundle.putString("appName", getString(R.string.app_name));
        bundle.putInt("cflag", 2);
        TencentHelper.toTencentShare(mContext, new TencentListener() {
            @Override
            public void onSuccess(String success) {
                Log.d("===========", "onSuccess:" + success);
            }

            @Override
            public void onFailed(Exception error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }, bundle);
    }

    final void doSharedToWeibo() {
        // Unlike the other targets, a missing config here returns without starting a fetch.
        if (configShareVo == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Text is the app name followed by each non-null field on its own line; title T, no
        // description and url U give three lines: app name, T, U.
        String content = getString(R.string.app_name);
        if (configShareVo.getTitle() != null) {
            content += "\n" + configShareVo.getTitle();
        }
        if (configShareVo.getDescription() != null) {
            content += "\n" + configShareVo.getDescription();
        }
        if (configShareVo.getUrl() != null) {
            content += "\n" + configShareVo.getUrl();
        }
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        // Limiting the intent to the Weibo package and resolving it first sends the share only to
        // that app, and a missing app yields a toast instead of an ActivityNotFoundException.
        intent.setPackage("com.sina.weibo");
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First of two confirmations; cancelling either dialog leaves data untouched, and only
     * confirming the second one, in show, reaches initiateClearUserData.
     */
    private void recall() {
        String title = "撤回同意";
        String mes = "若您撤回对内容中心隐私政策的同意，我们将会停止收集您的个人信息，并按照适用法律法规的期限内删除该应用所收集的个人信息，若您撤回同意，则视为您不同意我们继续向您提供基于收集数据的基础服务，是否撤回同意？";
        DialogManager.showXm(getActivity(), title, mes, new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                show();
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void show() {
        String title3 = "无法继续使用应用";
        String mes3 = "由于您不同意我们继续向您提供基于收集数据的基础服务，您将无法使用内容中心，是否确认撤回对内容中心隐私政策的同意？";
        //弹出dialog 确认撤回
        DialogManager.showXmTrue(getActivity(), title3, mes3, new DialogManager.OnConfirmListener() {
            @Override
            public void confirm() {
                initiateClearUserData();
            }

            @Override
            public void cancel() {

            }
        });
    }

    /**
     * Message what-code that mhandler answers by wiping the app's data.
     */
    private int CLEAR_USER_DATA = 101;

    /**
     * Timeline: the progress dialog shows for 1000 ms, then it is dismissed and a toast appears,
     * and the wipe message is sent 1000 ms later, so clearing starts about 2000 ms after
     * confirmation.
     */
    private void initiateClearUserData() {
        ProgressDialog mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("清除中，请稍后。。。");
        mDialog.show();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                com.blankj.utilcode.util.ToastUtils.showShort("已清除用户数据");
                mhandler.sendEmptyMessageDelayed(CLEAR_USER_DATA, 1000);
            }
        }, 1000);
    }

    /**
     * Built during field initialisation with the callback-only constructor, so it binds to the
     * Looper of the thread constructing the fragment; the callback returns true for every message,
     * so none fall through to handleMessage.
     */
    private Handler mhandler = new Handler(message -> {
        if (message.what == CLEAR_USER_DATA) {
            //清除app的存储数据
            ActivityManager manager = (ActivityManager) MainApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            // clearApplicationUserData wipes the app's stored data and ends its process, so this
            // app session does not continue past this call.
            manager.clearApplicationUserData();
        }
        return true;
    });
}
