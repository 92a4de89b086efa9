/*
 * Hosts three MyMadesFragment pages (video, image and audio) in a ViewPager under a custom
 * three-row tab header. Tapping a header row calls switchFragment, which moves the pager. The
 * pager's onPageSelected then restyles the header: the chosen label becomes 20sp with its focus
 * bar visible, and the others become 16sp with their bars invisible. Taps and swipes both update
 * mCurrentFragmentIndex, which lets switchFragment skip moves to the page already shown.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.fragment.MyMadesFragment;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的制作
 */
public class MyMadesActivity extends BaseActivity {

    private FrameLayout mTitleBackFrameLayout;

    private LinearLayout videoLinearLayout;
    private TextView videoTextView;
    private View videoFocusView;

    private LinearLayout imageLinearLayout;
    private TextView imageTextView;
    private View imageFocusView;

    private LinearLayout audioLinearLayout;
    private TextView audioTextView;
    private View audioFocusView;

    private ViewPager mMainViewPager;
    /**
     * -1 means no page chosen yet; initData sets it to 0, and both switchFragment and
     * onPageSelected update it afterward.
     */
    private int mCurrentFragmentIndex = -1;

    /**
     * The adapter reads pages from this list by index, so the list must be filled before
     * setAdapter is called.
     */
    private List<MyMadesFragment> mFragmentList = new ArrayList<>();
    MainFragmentStatePagerAdapter mMainFragmentStatePagerAdapter;

    public static void actionStart(Activity context) {
        Intent intent = new Intent(context, MyMadesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);

        videoLinearLayout = findViewById(R.id.ll_video);
        videoTextView = findViewById(R.id.tv_video);
        videoFocusView = findViewById(R.id.view_focus_video);
        imageLinearLayout = findViewById(R.id.ll_image);
        imageTextView = findViewById(R.id.tv_image);
        imageFocusView = findViewById(R.id.view_focus_image);
        audioLinearLayout = findViewById(R.id.ll_audio);
        audioTextView = findViewById(R.id.tv_audio);
        audioFocusView = findViewById(R.id.view_focus_audio);


        mMainViewPager = findViewById(R.id.vp_main);
    }

    @Override
    protected void initData() {
        // The list order fixes each tab's index: 0 is the video page, 1 the image page and 2 the
        // audio page. These match the positions in onPageSelected and the click handlers.
        MyMadesFragment fragment;
        fragment = new MyMadesFragment();
        fragment.setIsVideo(true);
        mFragmentList.add(fragment);

        fragment = new MyMadesFragment();
        fragment.setIsImage(true);
        mFragmentList.add(fragment);

        fragment = new MyMadesFragment();
        fragment.setIsAudio(true);
        mFragmentList.add(fragment);


        // Created only after the list holds all three fragments, since getCount and getItem read
        // it directly.
        mMainFragmentStatePagerAdapter = new MainFragmentStatePagerAdapter(getSupportFragmentManager());
        mMainViewPager.setAdapter(mMainFragmentStatePagerAdapter);

        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the index as well, so a later tap on the now-current tab does
                // nothing and a tap on another tab still moves the pager.
                MyMadesActivity.this.mCurrentFragmentIndex = position;
                if (position == 0) {
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    videoFocusView.setVisibility(View.VISIBLE);
                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    imageFocusView.setVisibility(View.INVISIBLE);
                    audioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    audioFocusView.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    videoFocusView.setVisibility(View.INVISIBLE);
                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    imageFocusView.setVisibility(View.VISIBLE);
                    audioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    audioFocusView.setVisibility(View.INVISIBLE);
                } else if (position == 2) {
                    videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    videoFocusView.setVisibility(View.INVISIBLE);
                    imageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    imageFocusView.setVisibility(View.INVISIBLE);
                    audioTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
                    audioFocusView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A limit of 2 keeps both neighbours alive, so with three pages none is destroyed while
        // switching.
        mMainViewPager.setOffscreenPageLimit(2);
        // Setting the index to 0 first makes switchFragment(0) a no-op, and the pager already
        // starts on item 0. Nothing here styles the header for page 0, so its first look comes
        // from the layout.
        mCurrentFragmentIndex = 0;
        switchFragment(0);
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(0);
            }
        });

        imageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(1);
            }
        });

        audioLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(2);
            }
        });
    }

    /**
     * 切换 fragment
     *
     * @param fragmentIndex
     */
    private void switchFragment(int fragmentIndex) {
        // Moves only when the target differs from the current index. For example, on page 1,
        // tapping the image row does nothing, while tapping audio calls setCurrentItem(2, true)
        // with a smooth scroll and onPageSelected(2) restyles the header.
        if (mCurrentFragmentIndex != fragmentIndex) {
            mCurrentFragmentIndex = fragmentIndex;
            mMainViewPager.setCurrentItem(fragmentIndex, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes the screen, the same as the title back button.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_mades;
    }

    /**
     * Serves the activity's prebuilt fragments by position instead of creating new ones.
     */
    class MainFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MainFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the same instance from the list on every call, so each page keeps the flag
            // set on it in initData.
            return mFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * With null returned, the pager gets no saved fragment states from this adapter to restore
         * when it is recreated.
         */
        @Override
        public Parcelable saveState() {
            // 不调用 super.saveState()，不保存状态
            return null;
        }
    }

}
