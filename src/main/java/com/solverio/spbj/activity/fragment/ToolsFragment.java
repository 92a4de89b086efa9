/*
 * Turns a panel of tool tiles into launchers: initView looks up each tile view and initEvent
 * attaches click listeners. Most listeners open VideoChooseActivity with FLAG_ACTIVITY_CLEAR_TOP
 * and an operation_type extra, and a few also add a video_clip_type extra, so the extras pick the
 * tool rather than separate screens. The remaining listeners show a toast, open JigsawShopActivity
 * or call VideoLinkMarkEraseActivity.actionStart. No data is loaded, and initEvent reads the
 * fields set in initView, so initView must run first.
 */
package com.solverio.spbj.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.green.mainlibrary.app.BaseFragment;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.JigsawShopActivity;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.activity.VideoLinkMarkEraseActivity;

public class ToolsFragment extends BaseFragment {

    /**
     * Tile views named by row and column, found in initView; each is null until then.
     */
    private View item11;
    private View item12;
    private View item13;
    private View item21;
    private View item22;
    private View item23;
    private View item31;
    private View item32;
    private View item41;
    private View item42;
    private View item43;
    private View item51;
    private View item52;
    private View item53;
    private View item61;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tools;
    }

    @Override
    protected void initView(View view) {
        // Each id must exist in fragment_tools. Otherwise findViewById returns null and the
        // listener setup in initEvent would fail on that field.
        item11 = view.findViewById(R.id.ll_mixed_materials);
        item12 = view.findViewById(R.id.ll_pic_puzzle);
        item13 = view.findViewById(R.id.ll_video_synthesis);
        item21 = view.findViewById(R.id.ll_time_clip);
        item22 = view.findViewById(R.id.ll_region_clip);
        item23 = view.findViewById(R.id.ll_video_splice);
        item31 = view.findViewById(R.id.ll_video_music);
        item32 = view.findViewById(R.id.ll_video_intune);
        item41 = view.findViewById(R.id.ll_create_gif);
        item42 = view.findViewById(R.id.ll_video_remove_mark);
        item43 = view.findViewById(R.id.ll_video_add_mark);
        item51 = view.findViewById(R.id.ll_video_filter);
        item52 = view.findViewById(R.id.ll_video_gif);
        item53 = view.findViewById(R.id.ll_video_upside_down);
        item61 = view.findViewById(R.id.ll_link_remove_mark);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        // This tile opens nothing and only shows a short toast.
        item11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showShort("开发中...");
            }
        });
        item12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens JigsawShopActivity with no extras.
                Intent intent = new Intent(getContext(), JigsawShopActivity.class);
                // setFlags replaces any flags already on the intent. FLAG_ACTIVITY_CLEAR_TOP
                // brings an existing instance of the target to the front and finishes the
                // activities above it in the task, instead of stacking a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        item13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each VideoChooseActivity tile sends its own operation_type: 3, 4, 5, 6, 8, 9,
                // 10, 11 and 12 each appear once, and 7 is shared by the two clip tiles.
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // video_clip_type 1 together with operation_type 4. The next tile keeps clip type
                // 1 but sends operation_type 7.
                intent.putExtra("video_clip_type", 1);
                intent.putExtra("operation_type", 4);
                startActivity(intent);
            }
        });
        item21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same operation_type 7 as the tile below; only video_clip_type differs, 1 here
                // and 2 there.
                intent.putExtra("video_clip_type", 1);
                intent.putExtra("operation_type", 7);
                startActivity(intent);
            }
        });
        item22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("video_clip_type", 2);
                intent.putExtra("operation_type", 7);
                startActivity(intent);
            }
        });
        item23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // No video_clip_type is put here, so VideoChooseActivity sees whatever it uses for
                // a missing extra. The same holds for every later VideoChooseActivity tile.
                intent.putExtra("operation_type", 5);
                startActivity(intent);
            }
        });
        item31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 9);
                startActivity(intent);
            }
        });
        item32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 3);
                startActivity(intent);
            }
        });
        item42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This tile and the next differ only in operation_type, 10 here and 11 there.
                intent.putExtra("operation_type", 10);
                startActivity(intent);
            }
        });
        item43.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 11);
                startActivity(intent);
            }
        });
        item51.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 8);
                startActivity(intent);
            }
        });
        item52.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 12);
                startActivity(intent);
            }
        });
        item53.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation_type", 6);
                startActivity(intent);
            }
        });
        item61.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts through that activity's own actionStart helper with the host activity, so
                // no flags or extras are set here.
                VideoLinkMarkEraseActivity.actionStart(getActivity());
            }
        });
    }
}
