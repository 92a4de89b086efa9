/*
 * HorizontalScrollView holding one horizontal LinearLayout container. Tabs wrap their content with
 * caller-given margins, so the row scrolls once it is wider than the view. ids and extras stay in
 * step with the container's children, and removeAllItems clears all three together.
 * setItemSelected updates every tab's state and then smoothly scrolls to centre the chosen tab.
 */
package com.solverio.spbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab views that scrolls sideways when it is wider than the screen. Each tab is keyed by
 * the id given to addItem; a tap reports that id, and setItemSelected(position) tells every tab
 * whether it is the selected one.
 */
public class SpannableTabLayout extends HorizontalScrollView {
    public interface OnTabItemClickListener {
        void onClick(int id, Object object);
    }

    public interface OnTabItemSelectListener {
        void onSelect(View view, boolean selected, int id, Object object);
    }

    /**
     * The scroll view's single child; every tab lives in it, never directly in this view.
     */
    private final LinearLayout container;
    private final List<Integer> ids = new ArrayList<>();
    private final List<Object> extras = new ArrayList<>();
    private OnTabItemClickListener tabItemClickListener;
    private OnTabItemSelectListener tabItemSelectListener;

    public SpannableTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the container grow past the viewport, which is what makes the
        // row scrollable.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addItem(int id, View itemView, int left, int top, int right, int bottom, Object extra) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so the four margins are raw px values.
        params.setMargins(left, top, right, bottom);
        container.addView(itemView, params);
        ids.add(id);
        extras.add(extra);
        // The listener field is read at tap time, so a listener set later still receives taps.
        itemView.setOnClickListener(v -> {
            if (tabItemClickListener != null) {
                tabItemClickListener.onClick(id, extra);
            }
        });
    }

    public void removeAllItems() {
        container.removeAllViews();
        // Clearing the lists together with the views keeps index i matched to child i for later
        // adds.
        ids.clear();
        extras.clear();
    }

    public void setItemSelected(int position) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            child.setSelected(i == position);
            if (tabItemSelectListener != null) {
                tabItemSelectListener.onSelect(child, i == position, ids.get(i), extras.get(i));
            }
        }
        // Scrolling happens only for a valid position; an out-of-range one just clears the
        // selection.
        if (position >= 0 && position < container.getChildCount()) {
            View selected = container.getChildAt(position);
            // Centres the tab in the viewport. For example, a 1080 px view with a tab at left 900
            // and width 200 scrolls to 900 - (1080 - 200) / 2 = 460. HorizontalScrollView clamps
            // the target to its scroll range, so tabs near either end stop at the edge.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    public void setTabItemClickListener(OnTabItemClickListener listener) {
        tabItemClickListener = listener;
    }

    public void setTabItemSelectListener(OnTabItemSelectListener listener) {
        tabItemSelectListener = listener;
    }
}
