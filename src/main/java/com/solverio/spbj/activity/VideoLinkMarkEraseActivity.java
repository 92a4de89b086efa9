/*
 * Turns pasted share text into a saved video. resolve() checks the text and the save allowance,
 * then sends the text to the server. A non-empty address goes to download(), which fetches the
 * file on a background thread into a new work file, records it or deletes it, and reports back on
 * the UI thread.
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.bean.BaseEntity;
import com.solverio.spbj.lib.WorkSaver;
import com.solverio.spbj.net.MethodsRequest;
import com.solverio.spbj.net.retrofit.BaseObserver;
import com.solverio.spbj.utils.MyUtils;
import com.solverio.spbj.utils.ToastUtils;
import com.solverio.spbj.view.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 链接去水印：粘贴分享文字，服务器解析出无水印视频地址，下载后存为作品
 */
public class VideoLinkMarkEraseActivity extends BaseActivity {
    private EditText mShareEditText;

    public static void actionStart(Activity activity) {
        activity.startActivity(new Intent(activity, VideoLinkMarkEraseActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_link_mark_erase;
    }

    @Override
    protected void initView() {
        mShareEditText = findViewById(R.id.et_share_text);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
                // Only the first clip item's text is used; an empty clipboard, a missing service
                // or an item without text shows the empty-clipboard hint.
                if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                    mShareEditText.setText(clip.getItemAt(0).getText());
                } else {
                    ToastUtils.s(mContext, "剪贴板里没有内容");
                }
            }
        });
        findViewById(R.id.tv_erase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolve();
            }
        });
    }

    private void resolve() {
        // Trimmed so that whitespace alone counts as empty.
        String text = mShareEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.s(this, "请先粘贴分享链接");
            return;
        }
        // The allowance is checked before the network call, so a user who cannot save never
        // triggers a server request.
        if (!WorkSaver.checkCanSave(this)) {
            return;
        }
        MethodsRequest.resolveShareLink(text, new BaseObserver<BaseEntity<String>>(this) {
            @Override
            public void onNext(BaseEntity<String> entity) {
                // A success code with empty data counts as failure, as does any other response;
                // the server's message is shown when it has one.
                if (MyUtils.isResponseSuccess(entity) && !TextUtils.isEmpty(entity.getData())) {
                    download(entity.getData());
                } else {
                    ToastUtils.s(mContext, entity != null && !TextUtils.isEmpty(entity.getMsg()) ? entity.getMsg() : "无法识别该链接");
                }
            }
        });
    }

    /**
     * 后台下载到作品目录，期间显示进度框
     */
    private void download(final String url) {
        final CustomProgressDialog dialog = new CustomProgressDialog(this);
        dialog.setContent("正在下载视频...");
        dialog.setActionVisible(false);
        dialog.show();
        // The output file is chosen up front on the UI thread and is deleted again if the download
        // yields no bytes.
        final File out = WorkSaver.newWorkFile(this, ".mp4");
        // OkHttp's execute() blocks, so the request runs on its own thread instead of the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                // Try-with-resources closes the Response; IllegalArgumentException covers
                // addresses that Request.Builder cannot parse.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        try (InputStream in = response.body().byteStream(); OutputStream os = new FileOutputStream(out)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                os.write(buffer, 0, n);
                            }
                        }
                        // An HTTP success with an empty body still counts as failure.
                        ok = out.length() > 0;
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (ok) {
                    // Only a non-empty file is recorded as a work; on any failure the partial file
                    // is removed.
                    WorkSaver.record(VideoLinkMarkEraseActivity.this, out);
                } else {
                    out.delete();
                }
                final boolean done = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed during the download, so the dialog is
                        // dismissed only while it still exists; the toast shows either way.
                        if (!isDestroyed()) {
                            dialog.dismiss();
                        }
                        ToastUtils.s(VideoLinkMarkEraseActivity.this, done ? "已保存到「我的作品」" : "视频下载失败，请稍后重试");
                    }
                });
            }
        }.start();
    }
}
