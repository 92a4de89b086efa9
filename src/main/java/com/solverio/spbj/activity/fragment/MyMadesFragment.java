/*
 * Shows the stored media records in a one-column list and lets each row be opened, deleted or
 * shared. initData loads the records matching the audio, video and image flags, which the setters
 * must set beforehand, into mMediaDataList, the list the adapter reads. Deleting a row and a
 * deletion result in onActivityResult both remove from that same list and notify the adapter of
 * the removed position. Each row's holder sets its own listeners: a tap opens the file, the action
 * icon confirms and then deletes the record, the file and its MediaStore rows, and the share icon
 * offers four ACTION_SEND targets.
 */
package com.solverio.spbj.activity.fragment;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseFragment;
import com.smit.mediaeditbase.FileManager;
import com.solverio.spbj.R;
import com.solverio.spbj.dialog.OkCancelDialog;
import com.solverio.spbj.dialog.ShareDialog;
import com.solverio.spbj.lib.MyMadesDBManager;
import com.solverio.spbj.lib.RoundedCornersTransformation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyMadesFragment extends BaseFragment {
    /**
     * One column; the bind step divides the row width by it and the decoration divides the adapter
     * position by it to find the first row.
     */
    private static final int KColumnCount = 1;
    /**
     * Pixel inset on the left and right of every row and above every row except the first; the 20
     * subtracted from the row width in onBindViewHolder equals these two insets.
     */
    private static final int KItemSpace = 10;

    /**
     * The three flags are passed unchanged to getMediaDataList in initData, so they only take
     * effect if set before that call.
     */
    private boolean mIsAudio;
    private boolean mIsVideo;
    private boolean mIsImage;

    //
    // UI 相关的控件
    //
    private GridLayoutManager mContentGridLayoutManager;
    private RecyclerView mContentRecyclerView;
    private MediaFileAdapter mContentAdapter;
    private LinearLayout mEmptyNoteLinearLayout;      // 如果没有作品，则显示这个，否则隐藏

    /**
     * Rows are shown in this list's order, so list indexes equal adapter positions; every removal
     * must notify the adapter with that same index.
     */
    private List<MyMadesDBManager.MediaData> mMediaDataList = new ArrayList<>();

    /**
     * Reset to -1 after a removal, so a second deletion result cannot remove another row.
     */
    private int mCurrentPlayItemIndex = -1;                     // 当前播放的文件的索引，如果是负数，表示没有播放的视频

    public void setIsAudio(boolean isAudio) {
        mIsAudio = isAudio;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public void setIsImage(boolean isImage) {
        mIsImage = isImage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_mades;
    }

    @Override
    protected void initView(View view) {
        mEmptyNoteLinearLayout = view.findViewById(R.id.ll_empty_note);

        // 初始化 recycle view
        mContentRecyclerView = view.findViewById(R.id.rcv_my_mades);
        mContentGridLayoutManager = new GridLayoutManager(getContext(), KColumnCount);
        mContentRecyclerView.setLayoutManager(mContentGridLayoutManager);
        mContentRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));
        mContentAdapter = new MediaFileAdapter();
        mContentRecyclerView.setAdapter(mContentAdapter);
    }

    @Override
    protected void initData() {
        // A null or empty result takes the else branch and shows the empty note instead of the
        // list.
        List<MyMadesDBManager.MediaData> mediaDataList = MyMadesDBManager.getInstance().getMediaDataList(mIsAudio, mIsVideo, mIsImage);
        if (mediaDataList != null && mediaDataList.size() > 0) {
            // INVISIBLE hides the note but keeps its space in the layout.
            mEmptyNoteLinearLayout.setVisibility(View.INVISIBLE);
            // Records are appended to whatever the list already holds, and one full notify redraws
            // every row.
            mMediaDataList.addAll(mediaDataList);

            // 更新 recycle view 的
            mContentAdapter.notifyDataSetChanged();
        } else {
            mEmptyNoteLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without extras carries no deletion flag, so nothing changes.
        if (data == null) return ;

        // 播放页面返回时，若文件已被删除则移除当前播放项
        if (data.getBooleanExtra("is_play_delete", false)) {
            if (mCurrentPlayItemIndex >= 0) {
                // Removes by index and then notifies the same position, keeping list and adapter
                // in step.
                mMediaDataList.remove(mCurrentPlayItemIndex);
                mContentAdapter.notifyItemRemoved(mCurrentPlayItemIndex);
                mCurrentPlayItemIndex = -1;
            }
        }
    }

    private class MediaFileAdapter extends RecyclerView.Adapter {
        public MediaFileAdapter() {
            super();
        }

        @NonNull
        @Override
        public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent the inflated root gets no layout params, which is why
            // onBindViewHolder creates them when they are missing.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_my_made, null, false);
            return new MediaItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder)holder;
            MyMadesDBManager.MediaData mediaData = mMediaDataList.get(position);
            // The holder's listeners were created once in its constructor and read these fields
            // when clicked, so they always act on the record bound last.
            mediaItemViewHolder.mediaData = mediaData;
            mediaItemViewHolder.position = position;

            ViewGroup.LayoutParams params = mediaItemViewHolder.itemView.getLayoutParams();
            // With a 1080-pixel list this gives (1080 - 20) / 1 = 1060 pixels, the list width
            // minus the two side insets.
            int newItemWidth = (mContentRecyclerView.getWidth() - 20) / KColumnCount;

            // 配置每个 item 的宽度？
            if (params == null) {
                // Only new params are set explicitly; existing ones are changed in place and not
                // reapplied with setLayoutParams.
                params = new ViewGroup.LayoutParams(newItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                mediaItemViewHolder.itemView.setLayoutParams(params);
            } else {
                params.width = newItemWidth;
            }

            // 设置显示文件的缩略图，如果是图片/视频，尝试加载真实的缩略图，如果出错（或者文件不存在），显示破败文件图像
            File file = new File(mediaData.filePath);
            // A path that is missing or names a directory gets the broken-file image; an existing
            // audio file gets the plain gray shape, because only videos and images are loaded
            // through Glide.
            if (file.exists() && file.isFile()) {
                if (mediaData.isVideo || mediaData.isImage) {
                    Glide.with(mContext).load(mediaData.filePath).transform(new RoundedCornersTransformation(5, 0)).into(mediaItemViewHolder.thumbnailImageView);
                } else {
                    mediaItemViewHolder.thumbnailImageView.setImageResource(R.drawable.shape_round_10_gray);
                }
            } else {
                mediaItemViewHolder.thumbnailImageView.setImageResource(R.drawable.mymades_file_broken);
            }

            // 设置视频的文件名字
            File fileName = new File(mediaData.filePath);
            mediaItemViewHolder.titleTextView.setText(fileName.getName());

            // 设置视频的时长
            if (mediaData.isVideo || mediaData.isAudio) {
                // Duration is divided by 1000 to get whole seconds: 3,725,000 becomes 3725, shown
                // as 01:02:05.
                long duration = (int) (mediaData.duration / 1000);

                // 处理如果时长小于1s的问题，在这里也取 1s
                if (duration <= 1) {
                    // Anything under two seconds, including 0 from a 500 ms clip, shows as
                    // 00:00:01.
                    duration = 1;
                }
                String time = secToTime((int) duration);
                mediaItemViewHolder.durationTextView.setText(time);
            } else {
                // Records that are neither video nor audio hide both the title and the duration;
                // nothing in the bind step sets them visible again.
                mediaItemViewHolder.titleTextView.setVisibility(View.INVISIBLE);
                mediaItemViewHolder.durationTextView.setVisibility(View.INVISIBLE);
            }

            // 获取文件的修改时间
            long fileLastModified = FileUtils.getFileLastModified(fileName.getPath());
            // The date comes from the file's modification time, formatted as year-month-day in the
            // default locale.
            String lastModifiedTimeString = TimeUtils.millis2String(fileLastModified, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
            mediaItemViewHolder.createTimeTextView.setText(lastModifiedTimeString);
        }

        // 专门用于计算 data duration 显示的
        private String secToTime(int time) {
            String timeStr = null;
            int hour = 0;
            int minute = 0;
            int second = 0;
            if (time <= 0)
                return "00:00:00";
            else {
                minute = time / 60;
                // Under an hour the hour part is fixed at 00, so 125 seconds gives minute 2,
                // second 5 and "00:02:05".
                if (minute < 60) {
                    second = time % 60;
                    timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
                } else {
                    hour = minute / 60;
                    minute = minute % 60;
                    // Seconds are what remains after whole hours and minutes: 3725 - 3600 - 120 =
                    // 5.
                    second = time - hour * 3600 - minute * 60;
                    timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
                }
            }
            return timeStr;
        }

        private String unitFormat(int i) {
            String retStr = null;
            // Pads 0 to 9 with a leading zero; larger values print as is, so 100 hours shows three
            // digits.
            if (i >= 0 && i < 10) {
                retStr = "0" + Integer.toString(i);
            } else {
                retStr = "" + i;
            }
            return retStr;
        }

        @Override
        public int getItemCount() {
            return mMediaDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView only reuses a holder for the
            // same position.
            return position;
        }

        public class MediaItemViewHolder extends RecyclerView.ViewHolder {
            int position;
            MyMadesDBManager.MediaData mediaData;

            ImageView thumbnailImageView;
            TextView typeTextView;
            TextView durationTextView;
            ImageView actionImageView;
            ImageView shareImageView;
            TextView titleTextView;
            TextView createTimeTextView;

            public MediaItemViewHolder(View view) {
                super(view);
                thumbnailImageView = view.findViewById(R.id.video_thumbnail);
                typeTextView = view.findViewById(R.id.tv_type);
                actionImageView = view.findViewById(R.id.iv_action);
                shareImageView = view.findViewById(R.id.iv_share);
                durationTextView = view.findViewById(R.id.duration_text);
                titleTextView = view.findViewById(R.id.tv_title);
                createTimeTextView = view.findViewById(R.id.create_time_text);

                // The share icon is tinted white regardless of its drawable's colour.
                shareImageView.setColorFilter(Color.WHITE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 用系统应用打开文件
                        FileManager.openFile(getActivity(), mediaData.filePath);
                    }
                });

                // 添加删除按钮的点击事件
                actionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is deleted until the dialog's left button is chosen.
                        showDeleteFileConfirmDialog();
                    }

                    private void showDeleteFileConfirmDialog() {
                        OkCancelDialog deleteFileConfirmDialog = new OkCancelDialog(mContext);
                        deleteFileConfirmDialog.setTitle("删除作品？");
                        deleteFileConfirmDialog.setContent("确定是否删除所选作品？");
                        // The left button confirms deletion; the right one does nothing and only
                        // returns.
                        deleteFileConfirmDialog.setLeftStr("确认删除");
                        deleteFileConfirmDialog.setRightStr("我再想想");
                        deleteFileConfirmDialog.setOnDialogListener(new OkCancelDialog.OnDialogClickListener() {
                            @Override
                            public void onRightClick() {
                                return ;
                            }

                            @Override
                            public void onLeftClick() {
                                confirmDelete();
                            }
                        });
                        deleteFileConfirmDialog.show();
                    }

                    private void confirmDelete() {
                        // The database record is removed before the file, and the file deletion
                        // below does not depend on the outcome of this step.
                        MyMadesDBManager mediaDBInstance = MyMadesDBManager.getInstance();
                        if (mediaDBInstance != null) {
                            mediaDBInstance.deleteMedia(mediaData);
                        }

                        // 删除实际的文件，并从 MediaStore 删除内容。
                        File file = new File(mediaData.filePath);
                        // MediaStore rows are only deleted when the file still existed; a failure
                        // in that query is caught and printed, and the row is still removed from
                        // the list.
                        if (file.exists() && file.isFile()) {
                            file.delete();

                            try {
                                // The same DATA column name is used against the general Files
                                // content URI, not the images table.
                                String where = MediaStore.Images.Media.DATA + " like ?";
                                // The trailing % makes this a prefix match: "/a/b.mp4" also
                                // matches "/a/b.mp4.tmp". The Files table holds images, videos and
                                // audio alike.
                                String[] whereArgs = new String[]{mediaData.filePath + "%"};
                                ContentResolver resolver = MyMadesFragment.this.getContext().getContentResolver();
                                resolver.delete(MediaStore.Files.getContentUri("external"), where, whereArgs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // 删除列表中的内容
                        int currentItemIndex = mMediaDataList.indexOf(mediaData);
                        mMediaDataList.remove(currentItemIndex);
                        mContentAdapter.notifyItemRemoved(currentItemIndex);
                        // The empty note returns only when the last row is removed.
                        if (mMediaDataList == null || mMediaDataList.size() <= 0) {
                            mEmptyNoteLinearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                shareImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onShareClick(mediaData);
                    }
                });
            }
        }
    }

    /**
     * 分享
     * @param mediaData
     */
    private void onShareClick(MyMadesDBManager.MediaData mediaData) {
        // Each of the four dialog choices shares the same record through its own method.
        ShareDialog dialog = new ShareDialog(mContext, new ShareDialog.SharedListener() {
            @Override
            public void sharedToWXFriend() {
                doSharedToWX(mediaData);
            }

            @Override
            public void sharedToPYQ() {
                doSharedToPYQ(mediaData);
            }

            @Override
            public void sharedToQQFriend() {
                doSharedToQQ(mediaData);
            }

            @Override
            public void sharedToSina() {
                doSharedToWeibo(mediaData);
            }
        });

        dialog.show();
    }

    private void doSharedToWX(MyMadesDBManager.MediaData mediaData) {
        // Nothing is sent when there is no record or path.
        if (mediaData == null || mediaData.filePath == null) return ;
        // Video and image records get a matching wildcard type; audio and any other record keep
        // the generic type.
        String mimeType = "*/*";
        if (mediaData.isVideo) {
            mimeType = "video/*";
        } else if (mediaData.isImage) {
            mimeType = "image/*";
        } else if (mediaData.isAudio) {
            // TODO audio 需要可识别到微信的类型吗？
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        File imageFile = new File(mediaData.filePath);
        // Below API 24 a file URI is used; from 24 on the FileProvider needs a provider declared
        // with the authority package name plus ".provider", and otherwise throws.
        Uri imageURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(imageFile) :
                FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", imageFile);
        intent.putExtra(Intent.EXTRA_STREAM,imageURI);
        intent.setType(mimeType);
        // NEW_TASK starts the receiving app in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting to one package makes resolveActivity return null when that app is not
        // installed, which selects the toast branch.
        intent.setPackage("com.tencent.mm");
        if (intent.resolveActivity(getContext().getPackageManager()) != null){
            startActivity(intent);
        }else{
            Toast.makeText(getContext(), "尚未安装微信！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same MIME and URI steps as doSharedToWX, but the target is an explicit component instead of
     * a package.
     */
    private void doSharedToPYQ(MyMadesDBManager.MediaData mediaData) {
        if (mediaData == null || mediaData.filePath == null) return ;
        String mimeType = "*/*";
        if (mediaData.isVideo) {
            mimeType = "video/*";
        } else if (mediaData.isImage) {
            mimeType = "image/*";
        } else if (mediaData.isAudio) {
            // TODO audio 需要可识别到微信的类型吗？
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        File imageFile = new File(mediaData.filePath);
        Uri imageURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(imageFile) :
                FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", imageFile);
        intent.putExtra(Intent.EXTRA_STREAM,imageURI);
        intent.setType(mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // An explicit component resolves only if that exact activity exists in the installed app.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        if (intent.resolveActivity(getContext().getPackageManager()) != null){
            startActivity(intent);
        }else{
            Toast.makeText(getContext(), "尚未安装微信！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as doSharedToWX with a different target package and message.
     */
    private void doSharedToQQ(MyMadesDBManager.MediaData mediaData) {
        if (mediaData == null || mediaData.filePath == null) return ;
        String mimeType = "*/*";
        if (mediaData.isVideo) {
            mimeType = "video/*";
        } else if (mediaData.isImage) {
            mimeType = "image/*";
        } else if (mediaData.isAudio) {
            // TODO audio 需要可识别到QQ的类型吗？
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        File imageFile = new File(mediaData.filePath);
        Uri imageURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(imageFile) :
                FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", imageFile);
        intent.putExtra(Intent.EXTRA_STREAM,imageURI);
        intent.setType(mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.tencent.mobileqq");
        if (intent.resolveActivity(getContext().getPackageManager()) != null){
            startActivity(intent);
        }else{
            Toast.makeText(getContext(), "尚未安装QQ！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as doSharedToWX with a different target package and message.
     */
    private void doSharedToWeibo(MyMadesDBManager.MediaData mediaData) {
        if (mediaData == null || mediaData.filePath == null) return ;
        String mimeType = "*/*";
        if (mediaData.isVideo) {
            mimeType = "video/*";
        } else if (mediaData.isImage) {
            mimeType = "image/*";
        } else if (mediaData.isAudio) {
            // TODO audio 需要可识别到微博的类型吗？
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        File imageFile = new File(mediaData.filePath);
        Uri imageURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(imageFile) :
                FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", imageFile);
        intent.putExtra(Intent.EXTRA_STREAM,imageURI);
        intent.setType(mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.sina.weibo");
        if (intent.resolveActivity(getContext().getPackageManager()) != null){
            startActivity(intent);
        }else{
            Toast.makeText(getContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Insets every row horizontally and separates rows vertically without adding a gap above the
     * first row or below any row.
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            //不是第一行则设置距离上端space
            if (parent.getChildAdapterPosition(view)/KColumnCount == 0) {
                outRect.top = 0;
            } else {
                outRect.top = this.space;
            }
            outRect.left = this.space;
            outRect.right = this.space;
            outRect.bottom = 0;
        }
    }
}
