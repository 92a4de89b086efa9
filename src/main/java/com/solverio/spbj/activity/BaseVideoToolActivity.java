/*
 * Shared flow of the video tool screens. A subclass is opened through start() with one path or a
 * list; initData collects them into mPaths, shows their file names, loops a preview of the first
 * and lets the subclass add its option widgets. Tapping the title action runs save(): after
 * WorkSaver's free-count check it takes an output file, asks the subclass for ffmpeg arguments and
 * hands them to WorkSaver, which answers through onDone or onFailed. The other helpers build
 * option rows, probe media with FFprobe for size, audio and duration, and assemble common argument
 * lists such as command() and shortest().
 */
package com.solverio.spbj.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.green.mainlibrary.app.BaseActivity;
import com.solverio.spbj.R;
import com.solverio.spbj.lib.WorkSaver;
import com.solverio.spbj.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 编辑工具的共同流程：预览所选视频，选择工具的选项，点保存后用 ffmpeg 生成作品
 */
public abstract class BaseVideoToolActivity extends BaseActivity implements WorkSaver.Callback {
    /**
     * Both extras may be present; the single path goes into mPaths before the list.
     */
    protected static final String EXTRA_PATH = "video_path";
    protected static final String EXTRA_PATHS = "video_paths";
    /**
     * 视频作品的编码参数
     */
    protected static final List<String> VIDEO_CODEC = Arrays.asList("-c:v", "libx264", "-preset", "veryfast",
            "-pix_fmt", "yuv420p", "-c:a", "aac", "-movflags", "+faststart");
    /**
     * 几个视频合成一个画面时共用的帧率（滤镜），帧率不同的视频才能拼在一起
     */
    protected static final String COMMON_FPS = "fps=30";

    /**
     * Order matters: the first entry is previewed and is the main input in command().
     */
    protected final ArrayList<String> mPaths = new ArrayList<>(); //所选视频
    protected TextView mTitleTextView;
    private TextView mInfoTextView;
    private VideoView mPreviewVideoView;
    private LinearLayout mOptionsLayout;

    protected static void start(Activity activity, Class<? extends BaseVideoToolActivity> cls, String path) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    /**
     * The list travels as CharSequence because that is the extra type used; initData turns each
     * entry back into a String.
     */
    protected static void start(Activity activity, Class<? extends BaseVideoToolActivity> cls, ArrayList<CharSequence> paths) {
        Intent intent = new Intent(activity, cls);
        intent.putCharSequenceArrayListExtra(EXTRA_PATHS, paths);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_tool;
    }

    @Override
    protected void initView() {
        mTitleTextView = findViewById(R.id.tv_title);
        mInfoTextView = findViewById(R.id.tv_info);
        mPreviewVideoView = findViewById(R.id.vv_preview);
        mOptionsLayout = findViewById(R.id.ll_options);
    }

    @Override
    protected void initData() {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        if (path != null) {
            mPaths.add(path);
        }
        ArrayList<CharSequence> paths = getIntent().getCharSequenceArrayListExtra(EXTRA_PATHS);
        if (paths != null) {
            for (CharSequence p : paths) {
                mPaths.add(p.toString());
            }
        }
        // With no video the screen closes at once; the return keeps initOptions and the preview
        // from running on an empty list.
        if (mPaths.isEmpty()) {
            ToastUtils.s(this, getString(R.string.choose_video_string));
            finish();
            return;
        }
        mTitleTextView.setText(getToolTitle());
        StringBuilder info = new StringBuilder();
        for (String p : mPaths) {
            // A newline goes between names only, so one video shows a single line.
            info.append(info.length() == 0 ? "" : "\n").append(new File(p).getName());
        }
        mInfoTextView.setText(info);
        // Only the first video is previewed, even when several were chosen.
        mPreviewVideoView.setVideoPath(mPaths.get(0));
        mPreviewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the player is prepared, since the MediaPlayer exists only
                // then.
                mp.setLooping(true);
            }
        });
        mPreviewVideoView.start();
        // Runs last, so subclasses can read mPaths and the views while adding options.
        initOptions();
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.fl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_title_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    protected abstract String getToolTitle();

    /**
     * 放上本工具的选项
     */
    protected abstract void initOptions();

    /**
     * 生成 out 的 ffmpeg 参数（不含 "ffmpeg"）；null 表示不能生成（已提示用户）
     */
    protected abstract List<String> buildCommand(File out);

    /**
     * Subclasses producing another format override this; save() passes it to WorkSaver when naming
     * the output.
     */
    protected String getOutputSuffix() {
        return ".mp4";
    }

    /**
     * 免费次数检查后在后台生成作品
     */
    protected void save() {
        // save() goes no further when the check fails.
        if (!WorkSaver.checkCanSave(this)) {
            return;
        }
        // The output file is chosen first because the ffmpeg arguments must end with its path.
        File out = WorkSaver.newWorkFile(this, getOutputSuffix());
        List<String> command = buildCommand(out);
        if (command == null) {
            return;
        }
        // WorkSaver runs the arguments in the background and calls back onDone or onFailed on this
        // activity.
        WorkSaver.run(this, command.toArray(new String[0]), out, this);
    }

    @Override
    public void onDone(File out) {
        ToastUtils.s(this, "已保存到「我的作品」");
    }

    @Override
    public void onFailed(String msg) {
        ToastUtils.s(this, msg);
    }

    /**
     * 一组单选项，默认选第一项
     */
    protected RadioGroup addOptions(String label, String... names) {
        addLabel(label);
        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (String name : names) {
            RadioButton button = new RadioButton(this);
            // Each button needs a unique id because RadioGroup checks buttons and reports the
            // checked one by id.
            button.setId(View.generateViewId());
            button.setText(name);
            group.addView(button);
        }
        // At least one name is required; with none, getChildAt(0) is null and this line throws.
        group.check(group.getChildAt(0).getId());
        // Wrapped in a horizontal scroll so a long row of choices stays reachable on narrow
        // screens.
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        scrollView.addView(group);
        mOptionsLayout.addView(scrollView);
        return group;
    }

    protected static int checkedIndex(RadioGroup group) {
        // Turns the checked id back into a position: the second button gives 1, and nothing
        // checked gives -1.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    protected EditText addNumberField(String label, String value) {
        addLabel(label);
        EditText editText = new EditText(this);
        // Allows digits and a decimal point but no minus sign; callers still parse the text
        // themselves.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setText(value);
        mOptionsLayout.addView(editText);
        return editText;
    }

    protected void addLabel(String label) {
        TextView textView = new TextView(this);
        textView.setText(label);
        textView.setTextColor(0xFF222222);
        // Padding is in pixels, not dp, so the spacing varies with screen density.
        textView.setPadding(0, 24, 0, 8);
        mOptionsLayout.addView(textView);
    }

    /**
     * Lets a subclass rebuild its options, for example after a choice changes which fields apply.
     */
    protected void clearOptions() {
        mOptionsLayout.removeAllViews();
    }

    /**
     * 视频画面的宽高（旋转后），读不到时 null 并提示用户
     */
    protected int[] videoSize(String path) {
        // Each call runs its own probe; the first video stream with a positive width gives the
        // size.
        MediaInformation info = FFprobe.getMediaInformation(path);
        if (info != null) {
            for (StreamInformation stream : info.getStreams()) {
                if ("video".equals(stream.getType()) && stream.getWidth() > 0) {
                    return new int[]{stream.getWidth().intValue(), stream.getHeight().intValue()};
                }
            }
        }
        ToastUtils.s(this, "无法读取视频：" + new File(path).getName());
        return null;
    }

    /**
     * Unlike videoSize this shows no message: an unreadable file simply counts as having no audio.
     */
    protected static boolean hasAudio(String path) {
        MediaInformation info = FFprobe.getMediaInformation(path);
        if (info != null) {
            for (StreamInformation stream : info.getStreams()) {
                if ("audio".equals(stream.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 秒，读不到时 0
     */
    protected static double duration(String path) {
        MediaInformation info = FFprobe.getMediaInformation(path);
        try {
            // The probe reports seconds as text, for example "12.345000", which parses to 12.345.
            return info == null ? 0 : Double.parseDouble(info.getDuration());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 几个视频同时放时到最短的一个为止：-shortest 之外再按时长给 -t，声音不会比画面长
     */
    protected static List<String> shortest(List<String> paths) {
        // Unreadable durations (0) are ignored: inputs of 12.5 s, 8.0 s and one unreadable give
        // "-shortest -t 8.000", and if none can be read only "-shortest" is returned.
        double shortest = Double.MAX_VALUE;
        for (String path : paths) {
            double d = duration(path);
            if (d > 0) {
                shortest = Math.min(shortest, d);
            }
        }
        List<String> args = new ArrayList<>(Arrays.asList("-shortest"));
        if (shortest < Double.MAX_VALUE) {
            args.addAll(Arrays.asList("-t", String.format(Locale.US, "%.3f", shortest)));
        }
        return args;
    }

    /**
     * -i 第一个视频 + 中间参数 + 视频编码 + out
     */
    protected List<String> command(File out, String... args) {
        // -y overwrites an existing output; args sit between the first input and the codec
        // options, so extra inputs and filters belong there, for example command(out, "-vf",
        // "hflip") gives -y -i first -vf hflip, then the codec options, then the output path.
        List<String> command = new ArrayList<>(Arrays.asList("-y", "-i", mPaths.get(0)));
        command.addAll(Arrays.asList(args));
        command.addAll(VIDEO_CODEC);
        command.add(out.getAbsolutePath());
        return command;
    }
}
