/*
 * Hosts a row of template-type tabs above a ViewPager that has one TemplateTypeFragment page per
 * type. initView wires the pager to an adapter that reads the shared fragments list. On success,
 * initData fetches the type list and rebuilds the tabs, fragments and templateTypeList in the same
 * loop, so a list index is both a pager position and a tab position. Selection flows both ways: a
 * tab click goes through switchFragment to the pager, and a page swipe reports its position back
 * to the tab layout, with mCurrentFragmentIndex tracking the page last chosen.
 */
package com.solverio.spbj.activity.fragment;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.bean.response.VideoModelTypeVo;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.Utils;
import com.solverio.spbj.view.SpannableTabLayout;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BaseFragment {
    private ViewPager mainViewPager;
    private SpannableTabLayout topTabLayout;
    private TemplateTypeFragmentStatePagerAdapter mainFragmentStatePagerAdapter;
    /**
     * Pager position last moved to or swiped to. It is -1 before the first switch and is reset to
     * -1 on each reload, and switchFragment skips the pager call when the target already equals
     * it.
     */
    private int mCurrentFragmentIndex = -1;
    /**
     * Non-hot types in tab order, kept index-aligned with fragments; switchFragment turns a tab id
     * into a position by searching this list.
     */
    private List<VideoModelTypeVo> templateTypeList;
    private TextView templateStateTextView;
    /**
     * Pages for the adapter. getItem, getCount and getItemPosition all read this list, so a change
     * to it must be followed by notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_template;
    }

    @Override
    protected void initView(View view) {
        templateStateTextView = view.findViewById(R.id.tv_state);
        topTabLayout = view.findViewById(R.id.ctl_top);
        mainViewPager = view.findViewById(R.id.vp_main);
        // Uses the child fragment manager, so the pages belong to this fragment's fragment
        // manager.
        mainFragmentStatePagerAdapter = new TemplateTypeFragmentStatePagerAdapter(getChildFragmentManager());
        mainViewPager.setAdapter(mainFragmentStatePagerAdapter);
        // Keeps up to two pages on each side of the current one attached instead of destroying
        // them on a swipe.
        mainViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initData() {
        MethodsRequest.getTemplateTypeList(new BaseObserver<BaseEntity<List<VideoModelTypeVo>>>() {
            @Override
            public void onNext(BaseEntity<List<VideoModelTypeVo>> videoModelTypeVoBaseEntity) {
                boolean haveTemplateType = false;
                // A null entity or null payload is handled like an error: failure text plus a
                // toast. Tabs and pages from an earlier load are left as they were.
                if (videoModelTypeVoBaseEntity == null || videoModelTypeVoBaseEntity.getData() == null) {
                    templateStateTextView.setText("数据加载失败!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<VideoModelTypeVo> list = videoModelTypeVoBaseEntity.getData();
                // An empty list leaves earlier tabs and pages in place and only shows the state
                // text.
                if (list.size() <= 0) {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                    return;
                }
                // Reusing the list means switchFragment only searches the types from this
                // response; the pages and tabs of an earlier response go with it.
                if (templateTypeList == null) {
                    templateTypeList = new ArrayList<>();
                } else {
                    templateTypeList.clear();
                    fragments.clear();
                    topTabLayout.removeAllItems();
                    mCurrentFragmentIndex = -1;
                }

                // 15dp converted to pixels. It is used as the left padding for every tab except
                // the first one shown.
                int paddingLeft = Utils.dip2px(getContext(), 15);
                // Sentinel for no tab seen yet. It takes the id of the first non-hot type, so that
                // type is selected after the loop.
                int firstTabId = Integer.MIN_VALUE;
                for (int i = 0; i < list.size(); i++) {
                    VideoModelTypeVo videoModelTypeVo = list.get(i);
                    // Hot-label types get neither a tab nor a page. Example: types [A id 5, hot H,
                    // B id 9] give tab A with no padding, tab B with 15dp padding, fragments [A,
                    // B] and firstTabId 5.
                    if (videoModelTypeVo.isHotLabel()) {
                        continue;
                    }
                    if (firstTabId == Integer.MIN_VALUE) {
                        firstTabId = videoModelTypeVo.getId();
                    }
                    View tabItem = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_template_tab, null);
                    ((TextView) tabItem.findViewById(R.id.tv_title)).setText(videoModelTypeVo.getTemplateTypeName());
                    // This is checked before the add below, so only the first kept type gets zero
                    // left padding; hot types skipped at the front do not count.
                    if (templateTypeList.isEmpty()) {
                        topTabLayout.addItem(videoModelTypeVo.getId(), tabItem, 0, 0, 0, 0, videoModelTypeVo);
                    } else {
                        topTabLayout.addItem(videoModelTypeVo.getId(), tabItem, paddingLeft, 0, 0, 0, videoModelTypeVo);
                    }
                    TemplateTypeFragment templateTypeFragment = new TemplateTypeFragment();
                    templateTypeFragment.setTemplate(videoModelTypeVo);
                    fragments.add(templateTypeFragment);
                    templateTypeList.add(videoModelTypeVo);
                    haveTemplateType = true;
                }
                // haveTemplateType stays false when every type in the response is a hot label, and
                // then the state text is shown instead of pages.
                if (haveTemplateType) {
                    templateStateTextView.setVisibility(View.INVISIBLE);
                    // Runs after fragments is filled and before switchFragment, so the pager has
                    // the new count when setCurrentItem is called. getItemPosition makes the pages
                    // of removed fragments drop out.
                    mainFragmentStatePagerAdapter.notifyDataSetChanged();
                    // Selects the first kept type. Because the index was reset to -1, position 0
                    // differs from it, so the pager and the tab highlight are moved.
                    switchFragment(firstTabId);
                } else {
                    templateStateTextView.setText("暂无数据!");
                    templateStateTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Shows the failure text and a toast; existing tabs and pages stay.
                templateStateTextView.setText("数据加载失败!");
                templateStateTextView.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), "获取数据失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initEvent() {
        mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recording the swiped position stops switchFragment from moving the pager again
                // when that same tab is clicked next.
                mCurrentFragmentIndex = position;
                // Page positions match tab order because tabs and pages were added in the same
                // loop.
                topTabLayout.setItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        topTabLayout.setTabItemClickListener(new SpannableTabLayout.OnTabItemClickListener() {
            @Override
            public void onClick(int id, Object object) {
                // id is the type id given to addItem, not a position; switchFragment converts it.
                switchFragment(id);
            }
        });
        topTabLayout.setTabItemSelectListener(new SpannableTabLayout.OnTabItemSelectListener() {
            @Override
            public void onSelect(View view, boolean selected, int id, Object object) {
                // Skips callbacks that carry no tab view, since the title lookup needs one.
                if (view == null) {
                    return;
                }
                TextView titleTextView = view.findViewById(R.id.tv_title);
                // A selected tab gets the underline background and 18sp text, and the others get a
                // transparent background and 14sp text; the text is white in both states.
                if (selected) {
                    titleTextView.setBackgroundResource(R.drawable.text_title_bottom_line);
                    titleTextView.setTextColor(Color.WHITE);
                    titleTextView.setTextSize(18);
                } else {
                    titleTextView.setBackgroundColor(Color.TRANSPARENT);
                    titleTextView.setTextColor(Color.WHITE);
                    titleTextView.setTextSize(14);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Finds the position of the type with this id by a linear search over templateTypeList, and an
     * unknown id does nothing. When that position differs from mCurrentFragmentIndex, the method
     * records it, smooth-scrolls the pager there and highlights the tab.
     */
    private void switchFragment(int id) {
        int index = -1;
        for (int i = 0; i < templateTypeList.size(); i++) {
            VideoModelTypeVo videoModelTypeVo = templateTypeList.get(i);
            if (videoModelTypeVo.getId() == id) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }

        if (mCurrentFragmentIndex != index) {
            mCurrentFragmentIndex = index;
            mainViewPager.setCurrentItem(mCurrentFragmentIndex, true);
            topTabLayout.setItemSelected(index);
        }
    }

    /**
     * Pager adapter backed by the outer fragments list; it keeps no list of its own.
     */
    class TemplateTypeFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public TemplateTypeFragmentStatePagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no page state for the pager to restore.
            return null;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Fragments still in the list keep their page on notifyDataSetChanged. Ones cleared on
            // reload return POSITION_NONE and are removed from the pager.
            return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
        }
    }
}
