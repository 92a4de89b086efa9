/*
 * Hosts the app's main screen: a ViewPager of tab pages driven by a custom tab bar, with an
 * optional web-page tab built from the first "apptab" advert record. initView sets up the status
 * bar, and also analytics and an express advert once the user agreement is accepted. initData
 * builds the page list and adds the tab items in the same order, because switchFragment turns a
 * tab id (the fragment's hashCode) into an index in that list. Each onResume loads the cached
 * user, sends a start-up request and acts on tab-switch flags kept on MainApplication. Back
 * presses go through onKeyUp to either a double-press exit for VIP users or a closing-advert
 * dialog.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apache.rio.kluas_base.utils.NetworkUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.green.mainlibrary.app.BaseActivity;
import com.sqm.advert_helper.adv.CommonAdvertLoadHelper;
import com.sqm.advert_helper.adv.TTExpressAdvHelper;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.fragment.HomeFragment;
import com.solverio.spbj.activity.fragment.PersonalFragment;
import com.solverio.spbj.activity.fragment.TabLoadH5Fragment;
import com.solverio.spbj.activity.fragment.TemplateFragment;
import com.solverio.spbj.activity.fragment.ToolsFragment;
import com.solverio.spbj.app.MainApplication;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.UserVo;
import com.solverio.spbj.dialog.ClosedAdvertDialog;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.view.CommonTabLayout;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.thl_advertlibrary.utils.UserAgreementHelper;
import com.tino.tino_statusbar.StatusBarUtils;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {
    /**
     * Request code that checkPermissions passes to requestPermissions; onRequestPermissionsResult
     * only forwards the result to super.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;
    /**
     * checkPermissions requests whichever entries of this array are not yet granted.
     */
    private static String[] KPermissions = new String[]{};

    /**
     * Opens this activity from the given one with a plain explicit intent that carries no extras
     * or flags.
     */
    public static void actionStart(Activity activity){
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
    /**
     * Time in ms when the exit toast was last shown; starting at 0 makes the first press always
     * fall outside the 2000 ms window.
     */
    private long exitTime = 0;
    private HomeFragment homeFragment;
    private TemplateFragment videoTemplateFragment;//视频模版
    private PersonalFragment personalFragment;
    private ToolsFragment toolsFragment;//编辑工具页面
    private ViewPager mMainViewPager;
    /**
     * Index of the page on screen; it starts at -1 so the first switchFragment to index 0 is not
     * skipped as a repeat.
     */
    private int mCurrentFragmentIndex = -1;
    private MainFragmentStatePagerAdapter mMainFragmentStatePagerAdapter;
    /**
     * Pages in display order; tab items must be added in this same order, because switchFragment
     * hands one list index to both the pager and the tab bar.
     */
    private List<Fragment> fragments = new ArrayList();
    private CommonTabLayout mMainTabLayout;
    private ClosedAdvertDialog closedAdvertDialog;
    /**
     * Looked up when the activity is constructed; only the first entry is used, and only when its
     * advert type is 0.
     */
    private List<AdvertModel> tabModels = AdvertUtils.searchAdvertByLocation("apptab");
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /*=================================================================================================================================
     * 初始化控件
	 ================================================================================================================================= */
    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mMainViewPager = findViewById(R.id.vp_main);
        mMainTabLayout = findViewById(R.id.ctl_main);
        PreferenceManager.getDefaultSharedPreferences(this);
        // Analytics setup and the "mainad" express advert run only after the user agreement is
        // accepted; the isInit check keeps UMConfigure.init from running again when the activity
        // is recreated.
        if(UserAgreementHelper.isAcceptedUserAgreement(this)){
            if(!UMConfigure.isInit){
                UMConfigure.init(getApplicationContext(),null,null,UMConfigure.DEVICE_TYPE_PHONE,null);
            }
            // Both listener callbacks are empty, so a skip or a network error leaves the screen
            // unchanged.
            CommonAdvertLoadHelper.showExpressAdv(this, "mainad", new TTExpressAdvHelper.TTExpressAdvListener() {
                @Override
                public void onSkip() {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }
    }

    @Override
    protected void initData() {
        // Home, template and tools pages are always added first, the web tab goes fourth only when
        // it is built, and the personal page is always last, so the list holds four or five pages.
        homeFragment = new HomeFragment();
        videoTemplateFragment = new TemplateFragment();
        toolsFragment = new ToolsFragment();
        personalFragment = new PersonalFragment();
        fragments.add(homeFragment);
        fragments.add(videoTemplateFragment);
        fragments.add(toolsFragment);
        TabLoadH5Fragment customTabFragment = null;
        // The web tab is built only when the agreement is accepted and the first advert has type
        // 0: param 1 gives the URL, param 3 the method name, and the custom UUID id is passed as
        // the params together with the name "getUserInfoFromAndroid".
        if(UserAgreementHelper.isAcceptedUserAgreement(this) && tabModels.size() > 0 ){
            AdvertModel advertModel = tabModels.get(0);
            if(advertModel != null && advertModel.getAdvert_type() == 0){
                //h5跳转
                String url = advertModel.getAdvert_param_1();
                String methodName = advertModel.getAdvert_param_3();
                // Concatenating with an empty string turns the id into a String.
                String params = "" + AppBuildConfig.getInstance().getCustomUUIDToId(this);
                customTabFragment = TabLoadH5Fragment.newFullInstance(methodName,url,"getUserInfoFromAndroid",params);
                fragments.add(customTabFragment);
            }
        }
        fragments.add(personalFragment);

        mMainFragmentStatePagerAdapter = new MainFragmentStatePagerAdapter(getSupportFragmentManager());
        mMainViewPager.setAdapter(mMainFragmentStatePagerAdapter);
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the stored index and the tab highlight in step with swipes, so a later tap
                // on the tab already shown returns early in switchFragment.
                mCurrentFragmentIndex = position;
                mMainTabLayout.setItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A limit of 6 exceeds the at most five pages, so every page stays attached and is not
        // recreated while swiping.
        mMainViewPager.setOffscreenPageLimit(6);
        closedAdvertDialog = new ClosedAdvertDialog(mContext);
        View homePageTabView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivHomePageTabIcon = homePageTabView.findViewById(R.id.iv_icon);
        TextView tvHomePageTabTitle = homePageTabView.findViewById(R.id.tv_title);
        ivHomePageTabIcon.setImageResource(R.drawable.tab_home);
        tvHomePageTabTitle.setText("首页");
        // Tab ids are fragment hashCodes; switchFragment finds a page by comparing them, so each
        // id must come from the same instance that was put in fragments.
        mMainTabLayout.addItem(homeFragment.hashCode(), homePageTabView, null);
        View videoTemplateTabView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivVideoTemplateTabIcon = videoTemplateTabView.findViewById(R.id.iv_icon);
        TextView tvVideoTemplateTabTitle = videoTemplateTabView.findViewById(R.id.tv_title);
        ivVideoTemplateTabIcon.setImageResource(R.drawable.tab_template);
        tvVideoTemplateTabTitle.setText("视频模版");
        mMainTabLayout.addItem(videoTemplateFragment.hashCode(), videoTemplateTabView, null);
        View toolsTabView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivToolsTabIcon = toolsTabView.findViewById(R.id.iv_icon);
        TextView tvToolsTabTitle = toolsTabView.findViewById(R.id.tv_title);
        ivToolsTabIcon.setImageResource(R.drawable.tab_tools);
        tvToolsTabTitle.setText("编辑工具");
        mMainTabLayout.addItem(toolsFragment.hashCode(), toolsTabView, null);
        // This block does not check the user agreement itself, but the tab is added only when
        // customTabFragment was built above, which did; that keeps the tab count equal to the page
        // count.
        if(tabModels.size() > 0 ){
            AdvertModel advertModel = tabModels.get(0);
            if(advertModel != null && advertModel.getAdvert_type() == 0){
                //h5跳转
                String tabTitle = advertModel.getAdvert_title();
                String iconUrl = advertModel.getAdvert_param_0();
                View customTabView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
                ImageView ivCustomTabIcon = customTabView.findViewById(R.id.iv_icon);
                TextView tvCustomTabTitle = customTabView.findViewById(R.id.tv_title);
                tvCustomTabTitle.setText(tabTitle);
                // The local template icon stays visible until Glide finishes loading iconUrl into
                // the same view.
                ivCustomTabIcon.setImageResource(R.drawable.tab_template);
                if(customTabFragment != null){
                    Glide.with(ivCustomTabIcon).load(iconUrl).into(ivCustomTabIcon);
                    mMainTabLayout.addItem(customTabFragment.hashCode(), customTabView, null);
                }
            }
        }
        View personalTabView = LayoutInflater.from(this).inflate(R.layout.layout_item_main_tab, null);
        ImageView ivPersonalTabIcon = personalTabView.findViewById(R.id.iv_icon);
        TextView tvPersonalTabTitle = personalTabView.findViewById(R.id.tv_title);
        ivPersonalTabIcon.setImageResource(R.drawable.tab_user);
        tvPersonalTabTitle.setText("我的");
        mMainTabLayout.addItem(personalFragment.hashCode(), personalTabView, null);
        mMainTabLayout.setTabItemClickListener(new CommonTabLayout.OnTabItemClickListener() {
            @Override
            public void onClick(int id, Object extraObj) {
               switchFragment(id);
            }
        });
        mMainTabLayout.setTabItemSelectListener(new CommonTabLayout.OnTabItemSelectListener() {
            @Override
            public void onSelect(View view, boolean selected, int id, Object extraObj) {
                // A null view is ignored, since there is no icon to mark.
                if (view == null) {
                    return;
                }
                ImageView itemIcon = view.findViewById(R.id.iv_icon);
                // Only the icon's selected state changes; the title view is left as it is.
                itemIcon.setSelected(selected);
            }
        });
        // Opens on the home page; mCurrentFragmentIndex is still -1 here, so this switch always
        // goes through to index 0.
        switchFragment(homeFragment.hashCode());

        checkPermissions();
        // Collects which of these two permissions are not yet granted into permissionList.
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Returning true for BACK consumes the key-down, so default back handling does not run on
     * press; onKeyUp performs the action instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onBackPressed() {
        // VIP users (getVip above 0) get the double-press exit; everyone else, including when no
        // user is loaded, sees the closing-advert dialog and the activity stays open.
        if(MainApplication.userInfo != null && MainApplication.userInfo.getVip() > 0){
            exitHint();
        }else {
            if(closedAdvertDialog != null){
                closedAdvertDialog.show();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // getUserInfoFromLocal fills userInfo from preferences synchronously before the start-up
        // request is sent, so that response only sets the user when nothing was cached.
        getUserInfoFromLocal();
        appStartRequest();
        // Skips tab handling while the page list is still empty.
        if(fragments.size() > 0){
            homeFragment.setUserVisibleHint(true);
            personalFragment.setUserVisibleHint(true);
            // The home flag is checked first, so when both flags are set only home is shown and
            // the personal flag stays set until the next resume.
            if(MainApplication.isShouldSwitchHomeTab){
                MainApplication.isShouldSwitchHomeTab = false;
                switchFragment(homeFragment.hashCode());
            }else if(MainApplication.isShouldSwitchPersonalTab){
                MainApplication.isShouldSwitchPersonalTab = false;
                switchFragment(personalFragment.hashCode());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back action runs on key-up; any other key returns false and is left to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }
    /**
     * Requests all not-yet-granted entries together under REQUEST_CODE_PERMISSION; nothing is
     * requested when all are granted.
     */
    private void checkPermissions() {
        List<String> missingPermissions = new ArrayList();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //    获取本地登录用户信息
    private void getUserInfoFromLocal() {
        // Returns at once when a user is already in memory, so the preference read and server
        // refresh happen only while userInfo is null.
        if (MainApplication.userInfo != null) {
            return;
        }
        // The saved login is an encrypted JSON string under "login_info", decrypted and parsed
        // with HTML escaping off; an empty value means no saved login and nothing else happens.
        String userStr = (String) SPUtils.get(this, "login_info", "");
        if (!TextUtils.isEmpty(userStr)) {
            String userRes = MyUtils.decryptString(userStr);
            MainApplication.userInfo = new GsonBuilder().disableHtmlEscaping().create().fromJson(userRes, UserVo.class);
            // When online, the server copy replaces the cached user; on success it is saved
            // locally and posted on EventBus so subscribers receive the refreshed user.
            if (NetworkUtil.isNetworkAvailable(this)) {
                MethodsRequest.getUserInfo(new BaseObserver<BaseEntity<UserVo>>() {
                    @Override
                    public void onNext(BaseEntity<UserVo> response) {
                        if (MyUtils.isResponseSuccess(response)) {
                            MainApplication.userInfo = response.getData();
                            if (MainApplication.userInfo != null) {
                                MyUtils.saveUserToLocal();
                                EventBus.getDefault().post(MainApplication.userInfo);
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Skipped when offline; errors from the request are swallowed by the empty onError, leaving
     * state unchanged.
     */
    private void appStartRequest() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        MethodsRequest.appStart(new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> appStart) {
                if (MyUtils.isResponseSuccess(appStart)) {
                    // The response fills userInfo only when no user is in memory; it then saves
                    // the encrypted user under "login_info" and stores VideoFreeSaveTimes under
                    // both "video_server_times" and "video_server_times_use".
                    if (MainApplication.userInfo == null) {
                        MainApplication.userInfo = appStart.getData();
                        if(MainApplication.userInfo != null){
                            SPUtils.put(MainApplication.getInstance(), "login_info", MyUtils.encryptString(MainApplication.userInfo.toString()));
                            SPUtils.put(MainApplication.getInstance(), "video_server_times", MainApplication.userInfo.getVideoFreeSaveTimes());
                            SPUtils.put(MainApplication.getInstance(), "video_server_times_use", MainApplication.userInfo.getVideoFreeSaveTimes());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
    private void exitHint() {
        // A second back press within 2000 ms of the toast finishes the activity and ends the
        // process. A press after 2000 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Finishes the activity, then System.exit(0) ends the whole process.
            supportFinishAfterTransition();
            System.exit(0);
        }
    }

    /**
     * Pages come straight from the fragments list, so count and order always follow it.
     */
    class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public MainFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returning null saves no state for this adapter, so fragment states are not carried
         * through a recreation by it.
         */
        @Nullable
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Finds the page by a linear search for the fragment whose hashCode equals tabId; with pages
     * [home, template, tools, web, personal] and tabId equal to personalFragment.hashCode(), the
     * index is 4, the pager smooth-scrolls there and tab 4 is highlighted.
     */
    private void switchFragment(int tabId) {
        int fragmentIndex = -1;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment.hashCode() == tabId) {
                fragmentIndex = i;
                break;
            }
        }
        // Tapping the tab already shown returns here without moving the pager.
        if (mCurrentFragmentIndex == fragmentIndex)
            return;

        mCurrentFragmentIndex = fragmentIndex;
        mMainViewPager.setCurrentItem(fragmentIndex, true);
        mMainTabLayout.setItemSelected(fragmentIndex);
    }
}
