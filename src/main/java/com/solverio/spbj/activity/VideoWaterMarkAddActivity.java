/*
 * Overlays an image or a line of text onto a video and saves the result as a work. Category tabs
 * come from stored WaterClassfyModel rows plus a final text tab, and showClassfy switches between
 * the image list and the text panel. Taps on images, colors and positions, and edits to the text,
 * update mWater, mColor, mPosition and mIsText. updatePreview reads these fields to move and
 * restyle a mark view over the looping video, and save reads the same fields, renders text to a
 * PNG and hands an ffmpeg overlay command to WorkSaver.run.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.rx.img.RxImagePicker;
import com.solverio.spbj.R;
import com.solverio.spbj.lib.WorkSaver;
import com.solverio.spbj.utils.ToastUtils;
import com.thl.waterframe.ColorConfig;
import com.thl.waterframe.base.BaseAppActivity;
import com.thl.waterframe.bean.WaterClassfyModel;
import com.thl.waterframe.bean.WaterModel;
import com.thl.waterframe.config.AppConfig;

import org.litepal.LitePal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 加水印：按分类选一个图片水印，或用文字水印（默认为定位与天气，颜色取自 ColorConfig.colorColors），
 * 选好位置后由 ffmpeg 叠加到视频上，存为作品
 */
public class VideoWaterMarkAddActivity extends BaseAppActivity {
    private static final String EXTRA_PATH = "path";
    private static final int REQUEST_LOCATION = 1;
    /** 位置（左上、右上、左下、右下）对应的 overlay 坐标，边距 10 像素 */
    private static final String[] OVERLAY_POSITIONS = {"10:10", "W-w-10:10", "10:H-h-10", "W-w-10:H-h-10"};
    /**
     * PREVIEW_GRAVITIES and POSITION_IDS share index order with OVERLAY_POSITIONS (0 top-left, 1
     * top-right, 2 bottom-left, 3 bottom-right), so the preview and the output put the mark in the
     * same corner.
     */
    private static final int[] PREVIEW_GRAVITIES = {Gravity.LEFT | Gravity.TOP, Gravity.RIGHT | Gravity.TOP,
            Gravity.LEFT | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM};
    private static final int[] POSITION_IDS = {R.id.rb_water_left_top, R.id.rb_water_right_top,
            R.id.rb_water_left_bottom, R.id.rb_water_right_bottom};

    private String mPath;
    private VideoView mVideoView;
    private ImageView mMarkImageView;
    private TextView mMarkTextView;
    private LinearLayout mClassfyLayout;
    private LinearLayout mWaterLayout;
    private View mWaterListView;
    private View mTextPanel;
    private EditText mTextEdit;
    private LinearLayout mColorLayout;
    /**
     * Null until an image item is tapped; save asks the user to choose one while it is null in
     * image mode.
     */
    private WaterModel mWater;
    private boolean mIsText;
    /**
     * Starts on the first palette color, so ColorConfig.colorColors must not be empty when the
     * activity is created.
     */
    private int mColor = ColorConfig.colorColors.get(0);
    /**
     * Default index 3, the bottom-right corner.
     */
    private int mPosition = 3;

    public static void actionStart(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoWaterMarkAddActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_water_mark_add;
    }

    @Override
    protected void initView() {
        initPubTitleBar("加水印", true, "保存");
        mVideoView = findViewById(R.id.vv_water_video);
        mMarkImageView = findViewById(R.id.iv_water_mark);
        mMarkTextView = findViewById(R.id.tv_water_mark);
        mClassfyLayout = findViewById(R.id.ll_water_classfy);
        mWaterLayout = findViewById(R.id.ll_water_list);
        mWaterListView = findViewById(R.id.hsv_water_list);
        mTextPanel = findViewById(R.id.ll_water_text);
        mTextEdit = findViewById(R.id.et_water_text);
        mColorLayout = findViewById(R.id.ll_water_colors);
    }

    @Override
    public void initData() {
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        mVideoView.setVideoPath(mPath);
        // Looping is switched on once the player is prepared, so the preview keeps playing.
        mVideoView.setOnPreparedListener(mp -> mp.setLooping(true));
        mVideoView.start();
        // 分类标签，最后一个为文字水印
        List<WaterClassfyModel> classfyList = LitePal.findAll(WaterClassfyModel.class);
        for (WaterClassfyModel classfy : classfyList) {
            addClassfyTab(classfy.getF_ClassfyName(), classfy.getF_ClassfyId());
        }
        // The text tab is added last, so its index equals the number of categories.
        addClassfyTab("文字", null);
        for (int color : ColorConfig.colorColors) {
            addColor(color);
        }
        // With no categories, index 0 is the text tab, and the null id puts the screen straight
        // into text mode.
        showClassfy(0, classfyList.isEmpty() ? null : classfyList.get(0).getF_ClassfyId());
        // setLocation runs here only when permission is already granted; otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    protected void initEvent() {
        ((RadioGroup) findViewById(R.id.rg_water_position)).setOnCheckedChangeListener((group, checkedId) -> {
            // A checked id that is not in POSITION_IDS leaves mPosition unchanged.
            for (int i = 0; i < POSITION_IDS.length; i++) {
                if (POSITION_IDS[i] == checkedId) {
                    mPosition = i;
                }
            }
            updatePreview();
        });
        mTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePreview();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request (empty grantResults) leaves the text field as it is.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        super.onLocationChanged(location);
        // Location updates fill the text only when the text tab is open and the field is still
        // empty, so typed text is never replaced.
        fillDefaultText();
    }

    /**
     * 标题栏右侧“保存”
     */
    @Override
    public void onClick(View v) {
        // Only the title bar's menu item is handled here.
        if (v.getId() == R.id.pub_title_menu) {
            save();
        }
    }

    private void addClassfyTab(String name, final String classfyId) {
        // The tab's index is its child position at creation time, which showClassfy uses to
        // highlight it.
        final int index = mClassfyLayout.getChildCount();
        TextView tab = new TextView(this);
        tab.setText(name);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(24, 0, 24, 0);
        tab.setOnClickListener(v -> showClassfy(index, classfyId));
        mClassfyLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示一个分类的水印；classfyId 为 null 时为文字水印
     */
    private void showClassfy(int index, String classfyId) {
        for (int i = 0; i < mClassfyLayout.getChildCount(); i++) {
            ((TextView) mClassfyLayout.getChildAt(i)).setTextColor(i == index ? 0xFFFF7A2F : 0xFF222222);
        }
        // A null id selects text mode; otherwise the image list for that category is rebuilt from
        // the database on every switch.
        mIsText = classfyId == null;
        mWaterListView.setVisibility(mIsText ? View.GONE : View.VISIBLE);
        mTextPanel.setVisibility(mIsText ? View.VISIBLE : View.GONE);
        if (mIsText) {
            fillDefaultText();
        } else {
            mWaterLayout.removeAllViews();
            for (final WaterModel water : LitePal.where("f_classfyid = ?", classfyId).find(WaterModel.class)) {
                View item = LayoutInflater.from(this).inflate(R.layout.item_water_mark, mWaterLayout, false);
                // Thumbnails load at 128×128 from the locally stored demo file.
                RxImagePicker.getImageLoader().display(item.findViewById(R.id.iv_water_demo), water.getF_DemoFileLocalUrl(), 128, 128);
                ((TextView) item.findViewById(R.id.tv_water_name)).setText(water.getF_WaterName());
                item.setOnClickListener(v -> {
                    mWater = water;
                    for (int i = 0; i < mWaterLayout.getChildCount(); i++) {
                        // Only the tapped item gets the light orange background; all others are
                        // cleared.
                        mWaterLayout.getChildAt(i).setBackgroundColor(mWaterLayout.getChildAt(i) == v ? 0xFFFFD8C2 : 0);
                    }
                    updatePreview();
                });
                mWaterLayout.addView(item);
            }
        }
        // The preview is refreshed in both modes, so switching tabs also hides the mark that no
        // longer applies.
        updatePreview();
    }

    private void addColor(final int color) {
        View chip = new View(this);
        // 28 dp converted to pixels with the screen density, e.g. 84 px at density 3.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 3;
        // The chip gets no background here; updatePreview draws all chips and marks the selected
        // one.
        chip.setOnClickListener(v -> {
            mColor = color;
            updatePreview();
        });
        mColorLayout.addView(chip, params);
    }

    /**
     * 文字为空时填入定位与天气
     */
    private void fillDefaultText() {
        // Typed text is kept; only an empty field in text mode receives the default.
        if (mIsText && mTextEdit.getText().length() == 0) {
            mTextEdit.setText(defaultText());
        }
    }

    /**
     * Joins location, weather and temperature with single spaces and skips empty parts, so weather
     * "Sunny" and temperature "25" alone give "Sunny 25℃". With all three empty the result is
     * empty and the field stays blank.
     */
    private String defaultText() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(AppConfig.locationStr)) {
            text.append(AppConfig.locationStr);
        }
        if (!TextUtils.isEmpty(AppConfig.weatherStr)) {
            text.append(text.length() > 0 ? " " : "").append(AppConfig.weatherStr);
        }
        if (!TextUtils.isEmpty(AppConfig.temp)) {
            text.append(text.length() > 0 ? " " : "").append(AppConfig.temp).append("℃");
        }
        return text.toString();
    }

    private void updatePreview() {
        for (int i = 0; i < mColorLayout.getChildCount(); i++) {
            // Chip i is paired with palette entry i, which holds because addColor added the chips
            // in palette order.
            int color = ColorConfig.colorColors.get(i);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            // The selected color gets a 6 px orange border and the rest a 2 px grey one.
            drawable.setStroke(color == mColor ? 6 : 2, color == mColor ? 0xFFFF7A2F : 0xFFCCCCCC);
            mColorLayout.getChildAt(i).setBackground(drawable);
        }
        // Both mark views are moved to the chosen corner's gravity, so switching modes keeps the
        // position.
        for (View mark : new View[]{mMarkTextView, mMarkImageView}) {
            ((FrameLayout.LayoutParams) mark.getLayoutParams()).gravity = PREVIEW_GRAVITIES[mPosition];
            mark.requestLayout();
        }
        mMarkTextView.setVisibility(mIsText ? View.VISIBLE : View.GONE);
        // The image mark shows only in image mode, after an item has been picked.
        mMarkImageView.setVisibility(!mIsText && mWater != null ? View.VISIBLE : View.GONE);
        mMarkTextView.setText(mTextEdit.getText());
        mMarkTextView.setTextColor(mColor);
        if (!mIsText && mWater != null) {
            // SIZE_ORIGINAL loads the mark at its own pixel size instead of scaling it to the
            // view.
            Glide.with(this).load(mWater.getF_MarkFileLocalUrl()).override(Target.SIZE_ORIGINAL).into(mMarkImageView);
        }
    }

    /**
     * 文字画成透明底 PNG，与图片水印一样叠加
     */
    private File textToPng(String text) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text size is in pixels, so the rendered mark does not depend on screen density.
        paint.setTextSize(40);
        paint.setColor(mColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The bitmap is just large enough for the text plus one pixel each way. Ascent is
        // negative, so drawing at y = -ascent keeps glyph tops inside: ascent -37 and descent 10
        // give a 48 px tall bitmap with the baseline at 37.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 1,
                (int) Math.ceil(metrics.descent - metrics.ascent) + 1, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        // The same cache file is overwritten on every save.
        File file = new File(getCacheDir(), "water_text.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void save() {
        String mark;
        // The mark path is settled before the allowance check, so a missing mark or empty text is
        // reported first.
        if (mIsText) {
            String text = mTextEdit.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtils.s(this, "请输入水印文字");
                return;
            }
            try {
                mark = textToPng(text).getAbsolutePath();
            } catch (IOException e) {
                ToastUtils.s(this, "水印生成失败");
                return;
            }
        } else if (mWater != null) {
            mark = mWater.getF_MarkFileLocalUrl();
        } else {
            ToastUtils.s(this, "请选择水印");
            return;
        }
        if (!WorkSaver.checkCanSave(this)) {
            return;
        }
        File out = WorkSaver.newWorkFile(this, ".mp4");
        // overlay places input 1 over input 0; W/H are the video size and w/h the mark size, so
        // bottom-right on a 1280×720 video with a 200×50 mark lands at 1070:660. Audio is copied
        // without re-encoding.
        String[] args = {"-y", "-i", mPath, "-i", mark, "-filter_complex",
                "[0:v][1:v]overlay=" + OVERLAY_POSITIONS[mPosition], "-c:a", "copy", out.getAbsolutePath()};
        WorkSaver.run(this, args, out, new WorkSaver.Callback() {
            @Override
            public void onDone(File out) {
                ToastUtils.s(VideoWaterMarkAddActivity.this, "已保存到「我的作品」");
            }

            @Override
            public void onFailed(String msg) {
                ToastUtils.s(VideoWaterMarkAddActivity.this, msg);
            }
        });
    }
}
