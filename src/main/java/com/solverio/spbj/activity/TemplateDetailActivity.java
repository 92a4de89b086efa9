/*
 * Shows one template, passed as a Serializable extra, with its cover, a looping preview video and
 * a collect toggle. Collected templates are kept as a Gson JSON list in private SharedPreferences.
 * The static getCollectedTemplates reads that list for both this screen and the collection screen.
 * Each toggle reads the stored list, adds or removes this template by id, and writes the whole
 * list back. The video is started in initData and resumed and paused with the activity lifecycle.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.response.VideoModelVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版详情：名称、封面、循环播放的预览视频和收藏按钮。收藏的模版保存在本机。
 */
public class TemplateDetailActivity extends BaseActivity {
    private static final String EXTRA_TEMPLATE = "template";
    private static final String KCollectionPrefs = "template_collection";
    private static final String KCollectionKey = "templates";
    private VideoModelVo.VideoBean template;
    private ImageView templatePicImageView;
    private VideoView previewVideoView;
    private TextView collectTextView;

    public static void actionStart(Activity activity, VideoModelVo.VideoBean template) {
        Intent intent = new Intent(activity, TemplateDetailActivity.class);
        intent.putExtra(EXTRA_TEMPLATE, template);
        activity.startActivity(intent);
    }

    /**
     * The collected templates, latest first.
     */
    public static List<VideoModelVo.VideoBean> getCollectedTemplates(Context context) {
        // When nothing has been stored yet, the string is null, so parsing is skipped.
        String json = context.getSharedPreferences(KCollectionPrefs, Context.MODE_PRIVATE).getString(KCollectionKey, null);
        List<VideoModelVo.VideoBean> list = json == null ? null
                : new Gson().<List<VideoModelVo.VideoBean>>fromJson(json, new TypeToken<List<VideoModelVo.VideoBean>>() {
                }.getType());
        // The caller always gets a mutable list, even when nothing is stored, so it can add to or
        // remove from it directly.
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_detail;
    }

    @Override
    protected void initView() {
        templatePicImageView = findViewById(R.id.iv_template_pic);
        previewVideoView = findViewById(R.id.vv_preview);
        collectTextView = findViewById(R.id.tv_collect);
    }

    @Override
    protected void initData() {
        // Without a template there is nothing to show, so the screen closes at once.
        template = (VideoModelVo.VideoBean) getIntent().getSerializableExtra(EXTRA_TEMPLATE);
        if (template == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(template.getTemplateName());
        Glide.with(this).load(template.getTemplatePic()).into(templatePicImageView);
        // Without a video URL, no listeners are set and the cover simply stays visible.
        if (!TextUtils.isEmpty(template.getTemplateVideo())) {
            previewVideoView.setOnPreparedListener(mp -> {
                mp.setLooping(true);
                // The cover is hidden only once the video is ready, so it is on screen while the
                // video loads.
                templatePicImageView.setVisibility(View.GONE);
            });
            previewVideoView.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(mContext, "预览视频无法播放", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own; the cover stays visible.
                return true;
            });
            previewVideoView.setVideoURI(Uri.parse(template.getTemplateVideo()));
            previewVideoView.start();
        }
        showCollectState();
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(v -> finish());
        collectTextView.setOnClickListener(v -> {
            // The list is read again from storage on every tap, so changes made from other screens
            // are not overwritten.
            List<VideoModelVo.VideoBean> list = getCollectedTemplates(this);
            int index = indexOf(list);
            if (index >= 0) {
                list.remove(index);
            } else {
                // New entries go to the front, which keeps the stored list in latest-first order.
                list.add(0, template);
            }
            getSharedPreferences(KCollectionPrefs, Context.MODE_PRIVATE).edit()
                    .putString(KCollectionKey, new Gson().toJson(list)).apply();
            showCollectState();
            // The toast depends on whether the template was already collected before the tap, so
            // it names the action just done.
            Toast.makeText(mContext, index >= 0 ? "已取消收藏" : "已收藏", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        previewVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both checks are needed: a null template means initData finished the screen, and no video
        // means the view was never given a URI.
        if (template != null && !TextUtils.isEmpty(template.getTemplateVideo())) {
            previewVideoView.start();
        }
    }

    private int indexOf(List<VideoModelVo.VideoBean> list) {
        for (int i = 0; i < list.size(); i++) {
            // Templates are matched by id only, so a stored copy with older fields still counts as
            // the same template.
            if (list.get(i).getId() == template.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void showCollectState() {
        // The state is read back from storage, so the label matches what was actually saved.
        boolean collected = indexOf(getCollectedTemplates(this)) >= 0;
        collectTextView.setText(collected ? "已收藏" : "收藏");
        collectTextView.setSelected(collected);
    }
}
