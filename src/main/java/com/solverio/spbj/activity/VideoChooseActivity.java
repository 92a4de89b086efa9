/*
 * Video picker screen that reads the operation type and clip sub-type from the launching intent,
 * sets the title and single or multiple selection, scans local videos on a background thread into
 * a three-column grid, and mirrors picks into a horizontal strip of chosen items. The grid adapter
 * and the chosen-items adapter call back into this activity through the listener interfaces, which
 * size their items and keep grid check marks consistent with the chosen list. The title action
 * checks how many files are chosen, then starts the editing screen that matches the type, passing
 * one path or a list of paths. Storage read permission is checked in initData and again on every
 * resume, and an atomic flag keeps a second scan from starting while one is running.
 */
package com.solverio.spbj.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.green.mainlibrary.app.BaseActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.solverio.spbj.R;
import com.solverio.spbj.adapter.MediaFileAdapter;
import com.solverio.spbj.model.MediaFile;
import com.solverio.spbj.utils.MediaUtils;
import com.solverio.spbj.utils.ToastUtils;
import com.tino.tino_statusbar.StatusBarUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频多选界面
 */
public class VideoChooseActivity extends BaseActivity implements MediaFileAdapter.OnItemClickListener, MediaFileAdapter.OnItemCheckStatusListener, MediaFileAdapter.OnChosenItemRemoveListener, MediaFileAdapter.OnGetContainerViewOrientSizeListener {

    /**
     * Intent extra key for the operation type, read in initData with a default of 0; 0 matches
     * none of the constants below, so no title is set, no selection mode is chosen and the action
     * button neither validates nor starts anything.
     */
    public static final String TYPE = "operation_type";
    public static final int KChooseForVideoExtractAudio = 1; //视频提取音频
    public static final int KChooseForVideoChangeSpeed = 2; //视频变速
    public static final int KChooseForVideoCameraPuzzle = 3; //摄像拼图
    public static final int KChooseForVideoPuzzle = 4; //视频拼图
    public static final int KChooseForVideoConcat = 5; //视频拼接
    public static final int KChooseForVideoReverse = 6; //视频倒放
    public static final int KChooseForVideoClip = 7; //视频剪辑
    public static final int KChooseForVideoFilter = 8; //视频滤镜
    public static final int KChooseForVideoReplaceAudio = 9; //视频配乐
    public static final int KChooseForVideoWaterMarkErase = 10; //视频擦除水印
    public static final int KChooseForVideoWaterMarkAdd = 11; //视频添加水印
    public static final int KChooseForVideoToGIF = 12; //视频转GIF
    public static final int KChooseForVideoVoiceChange = 13; //视频变声
    public static final int KChooseForVideoBackground = 14; //视频背景
    public static final int KChooseForVideoEdit = 15; //视频编辑

    /**
     * Intent extra key for the clip sub-type; it only changes behaviour when the type is
     * KChooseForVideoClip, where CLIP_TIME or CLIP_REGION pick a specific title and label and any
     * other value gives the generic title and a null label.
     */
    public static final String CLIP_TYPE = "video_clip_type";

    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;
    public static final int CLIP_TIME = 0x001;
    public static final int CLIP_REGION = 0x002;
    /**
     * Permissions needed before scanning; isPermissionsGranted and onResume both walk this array
     * to find the missing ones.
     */
    private static String[] KPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Used both for the grid's span count and by SpacesItemDecorationVertical to tell which cells
     * are in the first row, so both stay in step when it changes.
     */
    public static final int KColumnCount = 3; //列数
    /**
     * Offset handed to the item decorations, which write it straight into the item offset
     * rectangles as pixels.
     */
    public static final int KItemSpace = 10; //item间隔

    private int mType; //此次选择的目的
    private int mClipType; //剪辑
    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleTextView;
    private TextView mTitleActionTextView;
    private RecyclerView mMediaForChooseRecyclerView;
    private GridLayoutManager mContentGridLayoutManagerForChoose; //选择内容的布局管理器
    private RecyclerView mMediaChosenRecyclerView; //已选内容
    private MediaFileAdapter mMediaChosenAdapter; //已选内容适配器
    private TextView mStateTextView;
    private View bottomLine;
    private MediaFileAdapter mMediaFileForChooseAdapter; //选择内容的适配器
    /**
     * Set in initData from the type and passed to each adapter when it is created; when true,
     * every click also refreshes the check marks of the visible grid cells.
     */
    private boolean mIsSingleChoose; //是否单选

    /**
     * Set when a scan starts and cleared on the UI thread only after its results reach the
     * adapter; onResume, initData and onRequestPermissionsResult can all call getLocalMedia, and
     * this flag makes later calls return while a scan is running.
     */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_select;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(true);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleTextView = findViewById(R.id.tv_title);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mMediaForChooseRecyclerView = findViewById(R.id.rcv_media_for_choose);
        mStateTextView = findViewById(R.id.tv_state);
        mMediaChosenRecyclerView = findViewById(R.id.rcv_media_chosen);
        bottomLine = findViewById(R.id.bottom_line);
    }

    @Override
    protected void initData() {
        mType = getIntent().getIntExtra(TYPE, 0);
        mClipType = getIntent().getIntExtra(CLIP_TYPE,0);
        // Kept in a field because the click and removal callbacks use its visible position range
        // to map adapter positions to child views.
        mContentGridLayoutManagerForChoose = new GridLayoutManager(this, KColumnCount);
        mMediaForChooseRecyclerView.setLayoutManager(mContentGridLayoutManagerForChoose);
        mMediaForChooseRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));

        // The chosen strip scrolls horizontally; onMediaItemClicked scrolls it to the newest entry
        // after each pick.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mMediaChosenRecyclerView.setLayoutManager(layoutManager);
        mMediaChosenRecyclerView.addItemDecoration(new SpacesItemDecorationHorizontal(KItemSpace));

        // The twelve single-selection types share the "next" label and differ only in title; for
        // the clip type the title also depends on mClipType.
        if (mType == KChooseForVideoExtractAudio
                || mType == KChooseForVideoChangeSpeed
                || mType == KChooseForVideoCameraPuzzle
                || mType == KChooseForVideoReverse
                || mType == KChooseForVideoClip
                || mType == KChooseForVideoFilter
                || mType == KChooseForVideoReplaceAudio
                || mType == KChooseForVideoWaterMarkErase
                || mType == KChooseForVideoWaterMarkAdd
                || mType == KChooseForVideoToGIF
                || mType == KChooseForVideoVoiceChange
                || mType == KChooseForVideoBackground) {
            String title = "";
            if (mType == KChooseForVideoExtractAudio) {
                title = "音频提取";
            } else if (mType == KChooseForVideoChangeSpeed) {
                title = "视频变速";
            } else if (mType == KChooseForVideoCameraPuzzle) {
                title = "合拍模式";
            } else if (mType == KChooseForVideoReverse) {
                title = "视频倒放";
            } else if (mType == KChooseForVideoClip) {
                if (mClipType == CLIP_TIME) {
                    title = "时长裁剪";
                } else if (mClipType == CLIP_REGION) {
                    title = "区域剪裁";
                } else {
                    title = "视频剪裁";
                }
            } else if (mType == KChooseForVideoFilter) {
                title = "视频滤镜";
            } else if (mType == KChooseForVideoReplaceAudio) {
                title = "视频配乐";
            } else if (mType == KChooseForVideoWaterMarkErase) {
                title = "视频去水印";
            } else if (mType == KChooseForVideoWaterMarkAdd) {
                title = "视频加水印";
            } else if (mType == KChooseForVideoToGIF) {
                title = "视频转GIF";
            } else if (mType == KChooseForVideoVoiceChange) {
                title = "视频变声";
            } else if (mType == KChooseForVideoBackground) {
                title = "视频背景";
            }
            // Single selection for every type in this branch, so the action handler only ever
            // reads the first chosen file for them.
            mIsSingleChoose = true;

            mTitleTextView.setText(title);
            mTitleActionTextView.setText("下一步");
        } else if (mType == KChooseForVideoPuzzle || mType == KChooseForVideoConcat) {
            String title = "";
            if (mType == KChooseForVideoPuzzle) {
                title = "视频拼图";
            } else if (mType == KChooseForVideoConcat) {
                title = "视频拼接";
            }
            // Puzzle and concat take several files; the action handler enforces between 2 and 4.
            mIsSingleChoose = false;

            mTitleTextView.setText(title);
            mTitleActionTextView.setText("下一步");
        }
        // isPermissionsGranted also fires the permission request when something is missing, so in
        // that case loading waits for onRequestPermissionsResult or a later onResume.
        if (isPermissionsGranted()) { //判断权限
            getLocalMedia();
        }
    }

    @Override
    protected void initEvent() {
        // Runs on every layout pass of the strip and is the only place the strip and its divider
        // line change visibility: both are shown only once the chosen adapter exists and holds at
        // least one item, and hidden again when it empties.
        mMediaChosenRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean hasItem = false;
                if (mMediaChosenAdapter != null && mMediaChosenAdapter.getItemCount() > 0) {
                    hasItem = true;
                }
                bottomLine.setVisibility(hasItem ? View.VISIBLE : View.GONE);
                mMediaChosenRecyclerView.setVisibility(hasItem ? View.VISIBLE : View.GONE);
            }
        });
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Validates the chosen list for the current type, then starts the matching screen; any
        // failed check shows a toast and starts nothing.
        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mType == KChooseForVideoExtractAudio
                        || mType == KChooseForVideoChangeSpeed
                        || mType == KChooseForVideoCameraPuzzle
                        || mType == KChooseForVideoReverse
                        || mType == KChooseForVideoClip
                        || mType == KChooseForVideoFilter
                        || mType == KChooseForVideoReplaceAudio
                        || mType == KChooseForVideoWaterMarkErase
                        || mType == KChooseForVideoWaterMarkAdd
                        || mType == KChooseForVideoToGIF
                        || mType == KChooseForVideoVoiceChange
                        || mType == KChooseForVideoBackground) {
                    // Single-selection types need at least one chosen file; the get(0) calls
                    // further down depend on this check having passed.
                    if (mMediaChosenAdapter == null || mMediaChosenAdapter.getMediaFiles() == null || mMediaChosenAdapter.getMediaFiles().isEmpty()) {
                        ToastUtils.s(VideoChooseActivity.this, getString(R.string.choose_video_string));
                        return;
                    }
                } else if (mType == KChooseForVideoPuzzle || mType == KChooseForVideoConcat) {
                    // Multi-selection types accept 2 to 4 files inclusive: for example 1 chosen
                    // gives the "at least 2" toast, 5 gives the "at most 4" toast, and 3 passes on
                    // to the dispatch.
                    if (mMediaChosenAdapter == null || mMediaChosenAdapter.getMediaFiles() == null) {
                        Toast.makeText(VideoChooseActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mMediaChosenAdapter.getMediaFiles().size() < 2) {
                        ToastUtils.s(VideoChooseActivity.this, "请选择至少 2 个媒体文件");
                        return;
                    }
                    if (mMediaChosenAdapter.getMediaFiles().size() > 4) {
                        ToastUtils.s(VideoChooseActivity.this, "请选择最多 4 个媒体文件");
                        return;
                    }
                }

                if (mType == KChooseForVideoExtractAudio) {
                    VideoToAudioPickerActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoChangeSpeed) {
                    VideoSpeedActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoCameraPuzzle) {
                    // Camera and microphone are requested at run time before the camera puzzle
                    // screen opens; RxPermissions emits true only when every permission in the
                    // request is granted.
                    String[] pers = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                    Disposable disposable = new RxPermissions(mContext)
                            .request(pers)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted){
                                        VideoCameraPuzzleActivity.actionStart(VideoChooseActivity.this,mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                                    }else {
                                        // On denial a non-cancellable dialog offers to open the
                                        // app's system settings page; "no" just closes it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                        builder.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");
                                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The settings intent targets the app-details screen
                                                // for this package, with FLAG_ACTIVITY_NEW_TASK
                                                // added; the two branches choose the action by
                                                // platform level.
                                                Intent intent = new Intent();
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                    intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                                                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                                    intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                                                }
                                                startActivity(intent);
                                            }
                                        });
                                        builder.setNegativeButton("否", null);
                                        builder.setCancelable(false);
                                        builder.show();
                                    }
                                }
                            });
                    // The subscription is handed to the base activity through addDisposable rather
                    // than kept here.
                    addDisposable(disposable);
                } else if (mType == KChooseForVideoPuzzle) {
                    // Paths are collected in the chosen list's order, so the order of picks is the
                    // order the next screen receives.
                    ArrayList<CharSequence> paths = new ArrayList<>();
                    for (MediaFile mediaFile : mMediaChosenAdapter.getMediaFiles()) {
                        paths.add(mediaFile.getPath());
                    }
                    VideosPuzzleActivity.actionStart(VideoChooseActivity.this, paths);
                } else if (mType == KChooseForVideoConcat) {
                    ArrayList<CharSequence> paths = new ArrayList<>();
                    for (MediaFile mediaFile : mMediaChosenAdapter.getMediaFiles()) {
                        paths.add(mediaFile.getPath());
                    }
                    VideoConcatActivity.actionStart(VideoChooseActivity.this, paths);
                }else if (mType == KChooseForVideoReverse) {
                    VideoReverseActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoClip) {
                    // The label passed on is null when mClipType is neither CLIP_TIME nor
                    // CLIP_REGION.
                    String type = null;
                    if (mClipType == CLIP_TIME) {
                        type = "时长裁剪";
                    } else if (mClipType == CLIP_REGION) {
                        type = "区域裁剪";
                    }
                    VideoClipActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath(), type);
                } else if (mType == KChooseForVideoFilter) {
                    VideoFilterActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoReplaceAudio) {
                    VideoBuiltInAudioChangeActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoWaterMarkErase) {
                    VideoWaterMarkEraseActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoWaterMarkAdd) {
                    VideoWaterMarkAddActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoToGIF) {
                    VideoToGifActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoVoiceChange) {
                    VideoVoiceChangeActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                } else if (mType == KChooseForVideoBackground) {
                    VideoBackgroundActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> pers = new ArrayList<>();
        for (String per : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                pers.add(per);
            }
        }
        if (pers.isEmpty()) {
            mStateTextView.setVisibility(View.INVISIBLE);
            if (mMediaFileForChooseAdapter != null) {
                mMediaFileForChooseAdapter.clearAllMediaFiles();
            }
            getLocalMedia();
        } else {
            mStateTextView.setVisibility(View.VISIBLE);
            mStateTextView.setText("媒体读取权限未授予！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            List<String> pers = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                String per = permissions[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    pers.add(per);
                }
            }
            if (pers.isEmpty()) {
                getLocalMedia();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("否", null);
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    @Override
    public int onGetContainerViewOrientSize(int orient) {
        if (orient == LinearLayoutManager.HORIZONTAL) {
            if (mMediaForChooseRecyclerView == null) {
                return 0;
            }
            return mMediaForChooseRecyclerView.getWidth();
        } else if (orient == LinearLayoutManager.VERTICAL) {
            if (mMediaChosenRecyclerView == null) {
                return 0;
            }
            return mMediaChosenRecyclerView.getHeight();
        }
        return 0;
    }

    @Override
    public boolean onMediaItemShouldChecked(MediaFile mediaFile, int position) {
        if (mMediaChosenAdapter == null) {
            return false;
        }
        ArrayList<MediaFile> mediaFiles = mMediaChosenAdapter.getMediaFiles();
        if (mediaFiles == null) {
            return false;
        }
        return mediaFiles.contains(mediaFile);
    }

    @Override
    public void onMediaItemClicked(MediaFile mediaFile, int position) {
        if (mMediaChosenAdapter == null) {
            mMediaChosenAdapter = new MediaFileAdapter(this, LinearLayoutManager.VERTICAL, false);
            mMediaChosenAdapter.setIsSingleChoose(mIsSingleChoose);
            mMediaChosenRecyclerView.setAdapter(mMediaChosenAdapter);
            mMediaChosenAdapter.setOnGetContainerViewOrientSizeListener(this);
            mMediaChosenAdapter.setOnItemCheckStatusListener(this);
            mMediaChosenAdapter.setOnChosenItemRemoveListener(this);

        }
        mMediaChosenAdapter.addMediaFile(mediaFile);
        mMediaChosenRecyclerView.smoothScrollToPosition(mMediaChosenAdapter.getMediaFiles().size() - 1);

        // In single mode the check state of every visible grid cell is recomputed from the chosen
        // list, so all on-screen cells match the list after the add; off-screen cells are not
        // touched here.
        if (mIsSingleChoose && mContentGridLayoutManagerForChoose != null && mMediaFileForChooseAdapter != null) {
            ArrayList<MediaFile> mediaFilesOfChooseMedia = mMediaFileForChooseAdapter.getMediaFiles();
            if (mediaFilesOfChooseMedia == null) {
                return;
            }

            // Visible adapter positions map to child views by offset: with first 6 and last 11,
            // positions 6 to 11 are children 0 to 5.
            int first = mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
            int last = mContentGridLayoutManagerForChoose.findLastVisibleItemPosition();
            int childIndex;
            for (int i = first; i <= last; i++) {
                childIndex = i - first;
                View view = mMediaForChooseRecyclerView.getChildAt(childIndex);
                if (view == null) {
                    continue;
                }
                if (mMediaForChooseRecyclerView.getChildViewHolder(view) == null) {
                    continue;
                }
                if (mMediaChosenAdapter == null) {
                    return;
                }
                ArrayList<MediaFile> mediaFilesOfChosenMedia = mMediaChosenAdapter.getMediaFiles();
                if (mediaFilesOfChosenMedia == null) {
                    return;
                }
                // mediaFilesOfChooseMedia is indexed by adapter position, so i is used here rather
                // than childIndex.
                boolean checked = mediaFilesOfChosenMedia.contains(mediaFilesOfChooseMedia.get(i));
                RecyclerView.ViewHolder holder = mMediaForChooseRecyclerView.getChildViewHolder(view);
                mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(holder, checked);
            }
        }
    }

    @Override
    public void onMediaItemRemoved(MediaFile mediaFile) {
        if (mContentGridLayoutManagerForChoose == null) {
            return;
        }

        if (mMediaFileForChooseAdapter == null) {
            return;
        }
        ArrayList<MediaFile> mediaFilesOfChooseMedia = mMediaFileForChooseAdapter.getMediaFiles();
        if (mediaFilesOfChooseMedia == null) {
            return;
        }

        int index = mediaFilesOfChooseMedia.indexOf(mediaFile);
        if (index < 0) {
            return;
        }
        int first = mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
        index -= first;
        if (index < 0) {
            return;
        }
        View view = mMediaForChooseRecyclerView.getChildAt(index);
        if (view == null) {
            return;
        }
        if (mMediaForChooseRecyclerView.getChildViewHolder(view) == null) {
            return;
        }
        if (mMediaChosenAdapter == null) {
            return;
        }
        ArrayList<MediaFile> mediaFilesOfChosenMedia = mMediaChosenAdapter.getMediaFiles();
        if (mediaFilesOfChosenMedia == null) {
            return;
        }
        // Recomputed from the chosen list rather than assumed false, so the grid cell shows
        // whatever the list holds after the adapter's removal.
        boolean checked = mediaFilesOfChosenMedia.contains(mediaFile);
        RecyclerView.ViewHolder holder = mMediaForChooseRecyclerView.getChildViewHolder(view);
        mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(holder, checked);
    }

    /**
     * 检查权限
     */
    private boolean isPermissionsGranted() {
        // Collects the missing permissions; if any are missing it requests exactly those, with
        // results arriving in onRequestPermissionsResult, and returns false. True means nothing
        // was missing and no request was made.
        List<String> pers = new ArrayList<>();
        for (String per : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                pers.add(per);
            }
        }

        if (!pers.isEmpty()) {
            ActivityCompat.requestPermissions(this, pers.toArray(new String[pers.size()]), REQUEST_CODE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * 加载本地媒体数据
     */
    private void getLocalMedia() {
        // getAndSet returns the old value, so true means a scan is already in progress and this
        // call is dropped rather than queued.
        if (mIsLoading.getAndSet(true)) {
            return;
        }
        // The state text reads "loading" until the results arrive, then is hidden or switched to
        // the empty-library message.
        mStateTextView.setVisibility(View.VISIBLE);
        mStateTextView.setText("数据加载中...");
        final MediaUtils.EMediaType mediaType = MediaUtils.EMediaType.EVideo;
        // The media query runs on a plain background thread and only the view and adapter work is
        // posted back with runOnUiThread, so adapters and views are touched only on the UI thread.
        new Thread() {
            @Override
            public void run() {
                List<MediaFile> mediaFiles = MediaUtils.getLocalMedia(VideoChooseActivity.this, mediaType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result shows the empty-library message, but the adapter
                        // is still created or updated with that result.
                        if (mediaFiles != null && mediaFiles.size() > 0) {
                            mStateTextView.setVisibility(View.INVISIBLE);
                        } else {
                            mStateTextView.setVisibility(View.VISIBLE);
                            mStateTextView.setText("媒体库暂无数据！");
                        }
                        // The first load creates the grid adapter with its listeners and attaches
                        // it; later loads append to the existing adapter, which onResume clears
                        // beforehand.
                        if (mMediaFileForChooseAdapter == null) {
                            mMediaFileForChooseAdapter = new MediaFileAdapter(VideoChooseActivity.this, LinearLayoutManager.HORIZONTAL, mediaFiles, false);
                            mMediaFileForChooseAdapter.setIsSingleChoose(mIsSingleChoose);
                            mMediaFileForChooseAdapter.setOnGetContainerViewOrientSizeListener(VideoChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemCheckStatusListener(VideoChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemClickListener(VideoChooseActivity.this);
                            mMediaForChooseRecyclerView.setAdapter(mMediaFileForChooseAdapter);
                        } else {
                            mMediaFileForChooseAdapter.addMediaFiles(mediaFiles);
                        }
                        // Cleared only after the adapter update, so a request arriving during this
                        // whole scan is ignored rather than run afterwards.
                        mIsLoading.getAndSet(false);
                    }
                });
            }
        }.start();
    }

    /**
     * Decoration for the horizontal chosen strip, putting one gap between neighbouring items and
     * none before the first.
     */
    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item of the row gets no left gap, and every other item gets space on its
            // left. Vertical offsets are always zero.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = space;
            }
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

    /**
     * Decoration for the grid: every cell gets space on its left and right, so neighbouring cells
     * end up twice that apart, and a top gap is added on every row but the first.
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Integer division by the column count gives the row: with 3 columns, positions 0, 1
            // and 2 are row 0 and get no top gap, while position 4 is row 1 and gets top = space.
            if (parent.getChildAdapterPosition(view) / KColumnCount == 0) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = 0;
        }
    }

}
