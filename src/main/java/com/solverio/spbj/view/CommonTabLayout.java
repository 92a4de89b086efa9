/*
 * Horizontal LinearLayout in which each tab added gets an equal share of the width (zero width,
 * weight 1). ids and extras are lists kept in step with the children, so tabs must be added only
 * through addItem. A tap goes only to the click listener. Selection changes only through
 * setItemSelected.
 */
package com.solverio.spbj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab item views, each keyed by the id given to addItem. A tap reports the item's id;
 * setItemSelected marks one position as selected and tells every item its state.
 */
public class CommonTabLayout extends LinearLayout {
    /**
     * Entry i holds the id of child i; setItemSelected relies on this pairing.
     */
    private final List<Integer> ids = new ArrayList<>();
    private final List<Object> extras = new ArrayList<>();
    private OnTabItemClickListener clickListener;
    private OnTabItemSelectListener selectListener;

    public interface OnTabItemClickListener {
        void onClick(int id, Object extraObj);
    }

    public interface OnTabItemSelectListener {
        void onSelect(View view, boolean selected, int id, Object extraObj);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(int id, View itemView, Object extra) {
        ids.add(id);
        extras.add(extra);
        // The listener field is read at tap time, so a listener set after addItem still receives
        // taps.
        itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(id, extra);
            }
        });
        addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setItemSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            // A position out of range leaves every tab unselected; for example, -1 clears the
            // selection.
            item.setSelected(i == position);
            if (selectListener != null) {
                selectListener.onSelect(item, i == position, ids.get(i), extras.get(i));
            }
        }
    }

    public void setTabItemClickListener(OnTabItemClickListener listener) {
        clickListener = listener;
    }

    public void setTabItemSelectListener(OnTabItemSelectListener listener) {
        selectListener = listener;
    }
}
