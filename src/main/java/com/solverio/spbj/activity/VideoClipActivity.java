/*
 * Cuts a video either by time or to a fixed region. The mode comes from the launching intent or,
 * when that is missing or unknown, from a dialog that cannot be cancelled. setType stores the mode
 * in mType and rebuilds the option fields, and buildCommand reads those fields to produce either a
 * "-vf" crop or a "-ss"/"-to" range.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.solverio.spbj.utils.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 视频裁剪："时长裁剪" 取开始到结束的一段，"区域裁剪" 取画面的一块；没有给出方式时先问
 */
public class VideoClipActivity extends BaseVideoToolActivity {
    private static final String EXTRA_TYPE = "clip_type";
    public static final String TYPE_TIME = "时长裁剪";
    public static final String TYPE_REGION = "区域裁剪";
    /**
     * Display names, index-aligned with KRegions; the radio group's checked index picks the
     * filter.
     */
    private static final String[] KRegionNames = {"正方形", "上半部分", "下半部分", "左半部分", "右半部分"};
    /**
     * Sizes use trunc(x/4)*2 or trunc(x/2)*2 to stay even, so ih 1082 gives a half height of 540.
     * The square crop gives no x/y, so ffmpeg centers it; the halves are anchored with 0:0, ih-oh
     * or iw-ow.
     */
    private static final String[] KRegions = {
            "crop='trunc(min(iw,ih)/2)*2':'trunc(min(iw,ih)/2)*2'",
            "crop=iw:'trunc(ih/4)*2':0:0",
            "crop=iw:'trunc(ih/4)*2':0:ih-oh",
            "crop='trunc(iw/4)*2':ih:0:0",
            "crop='trunc(iw/4)*2':ih:iw-ow:0"};

    /**
     * Null until a type is chosen; buildCommand refuses to run while it is null.
     */
    private String mType;
    private EditText mStartEditText;
    private EditText mEndEditText;
    private RadioGroup mRegionGroup;

    public static void actionStart(Activity activity, String path, String type) {
        Intent intent = new Intent(activity, VideoClipActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected String getToolTitle() {
        return "视频裁剪";
    }

    @Override
    protected void initOptions() {
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        // Only the two known constants skip the dialog; any other value, including null, falls
        // through to asking.
        if (TYPE_TIME.equals(type) || TYPE_REGION.equals(type)) {
            setType(type);
            return;
        }
        final String[] types = {TYPE_TIME, TYPE_REGION};
        // The dialog is not cancelable, so the user has to pick one of the two types to get option
        // fields.
        new AlertDialog.Builder(this)
                .setTitle("选择裁剪方式")
                .setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setType(types[which]);
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void setType(String type) {
        mType = type;
        mTitleTextView.setText(type);
        // Clears the option area before adding this type's fields.
        clearOptions();
        if (TYPE_TIME.equals(type)) {
            mStartEditText = addNumberField("开始（秒）", "0");
            // The end defaults to the full duration with one decimal, formatted with Locale.ROOT
            // so it parses back with Double.parseDouble on any device locale; 12.34 s shows as
            // "12.3".
            mEndEditText = addNumberField("结束（秒）", String.format(Locale.ROOT, "%.1f", duration(mPaths.get(0))));
        } else {
            mRegionGroup = addOptions("保留区域", KRegionNames);
        }
    }

    @Override
    protected List<String> buildCommand(File out) {
        if (mType == null) {
            ToastUtils.s(this, "请先选择裁剪方式");
            return null;
        }
        if (TYPE_REGION.equals(mType)) {
            // Region mode ignores the time fields.
            return command(out, "-vf", KRegions[checkedIndex(mRegionGroup)]);
        }
        double start;
        double end;
        try {
            start = Double.parseDouble(mStartEditText.getText().toString());
            end = Double.parseDouble(mEndEditText.getText().toString());
        } catch (NumberFormatException e) {
            // Unparseable text becomes -1, which the check below rejects.
            start = end = -1;
        }
        // Requires start ≥ 0 and end strictly after start: start 5 with end 5 is rejected, start 0
        // with end 3.5 passes.
        if (start < 0 || end <= start) {
            ToastUtils.s(this, "请填写开始和结束时间，结束须晚于开始");
            return null;
        }
        return command(out, "-ss", String.valueOf(start), "-to", String.valueOf(end));
    }
}
