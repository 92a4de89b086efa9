/*
 * Binds media files to square thumbnail cells in one of two modes, fixed by the orient value: a
 * picking grid with a check mark per cell, or a chosen-items strip with a remove button. Callers
 * drive behaviour through listeners: one gives the container size used to size cells, one decides
 * whether a file shows as checked, one gets clicks, and one hears of removals. The adapter keeps
 * its own list, and add, clear and remove change it together with the matching notify call.
 */
package com.solverio.spbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solverio.spbj.R;
import com.solverio.spbj.activity.VideoChooseActivity;
import com.solverio.spbj.model.MediaFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 媒体文件列表。orient 为 HORIZONTAL 时是选择网格（按网格宽度排 KColumnCount 列，显示选中状态），
 * 为 VERTICAL 时是已选条（按条的高度取方格，带移除按钮）
 */
public class MediaFileAdapter extends RecyclerView.Adapter<MediaFileAdapter.MediaViewHolder> {
    private final Context mContext;
    private final int mOrient;
    private final boolean mIsShowName; //是否在缩略图上显示文件名
    /**
     * The constructor copies the given list into this one. getMediaFiles returns this same object,
     * so changes made through it send no notifications to the RecyclerView.
     */
    private final ArrayList<MediaFile> mMediaFiles = new ArrayList<>();
    /**
     * Affects only addMediaFile; addMediaFiles always appends.
     */
    private boolean mIsSingleChoose;
    /**
     * Set when the adapter is attached. itemSize reads its layout height as a fallback for the
     * strip cell size.
     */
    private RecyclerView mRecyclerView;
    private OnGetContainerViewOrientSizeListener mSizeListener;
    private OnItemCheckStatusListener mCheckStatusListener;
    private OnChosenItemRemoveListener mRemoveListener;
    private OnItemClickListener mItemClickListener;

    public MediaFileAdapter(Context context, int orient, boolean isShowName) {
        this(context, orient, null, isShowName);
    }

    public MediaFileAdapter(Context context, int orient, List<MediaFile> mediaFiles, boolean isShowName) {
        mContext = context;
        mOrient = orient;
        mIsShowName = isShowName;
        if (mediaFiles != null) {
            mMediaFiles.addAll(mediaFiles);
        }
    }

    public void setIsSingleChoose(boolean isSingleChoose) {
        mIsSingleChoose = isSingleChoose;
    }

    public void setOnGetContainerViewOrientSizeListener(OnGetContainerViewOrientSizeListener listener) {
        mSizeListener = listener;
    }

    public void setOnItemCheckStatusListener(OnItemCheckStatusListener listener) {
        mCheckStatusListener = listener;
    }

    public void setOnChosenItemRemoveListener(OnChosenItemRemoveListener listener) {
        mRemoveListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 单选时替换已有的文件，多选时追加在后（同一文件可以选多次）
     */
    public void addMediaFile(MediaFile mediaFile) {
        if (mIsSingleChoose) {
            mMediaFiles.clear();
            mMediaFiles.add(mediaFile);
            // In single mode the whole contents change, so a full refresh is used instead of a
            // ranged notify.
            notifyDataSetChanged();
        } else {
            mMediaFiles.add(mediaFile);
            notifyItemInserted(mMediaFiles.size() - 1);
        }
    }

    public void addMediaFiles(List<MediaFile> mediaFiles) {
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            return;
        }
        // The start is read before addAll, so the inserted range begins at the old end; e.g. 3
        // items plus 2 notifies positions 3–4.
        int start = mMediaFiles.size();
        mMediaFiles.addAll(mediaFiles);
        notifyItemRangeInserted(start, mediaFiles.size());
    }

    public void clearAllMediaFiles() {
        mMediaFiles.clear();
        notifyDataSetChanged();
    }

    public ArrayList<MediaFile> getMediaFiles() {
        return mMediaFiles;
    }

    @Override
    public int getItemCount() {
        return mMediaFiles.size();
    }

    /**
     * 刷新网格中一个格子的选中状态
     */
    public void onChooseItemCheckStatusChange(RecyclerView.ViewHolder holder, boolean checked) {
        // Only MediaViewHolder has a check view; any other holder is ignored.
        if (holder instanceof MediaViewHolder) {
            TextView check = ((MediaViewHolder) holder).checkTextView;
            check.setSelected(checked);
            // The text is cleared when unchecked, so a recycled cell never keeps an old tick.
            check.setText(checked ? "✓" : "");
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_media_file, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MediaViewHolder holder, int position) {
        final MediaFile mediaFile = mMediaFiles.get(position);
        // HORIZONTAL means the picking grid; any other orient is treated as the chosen strip.
        boolean isGrid = mOrient == LinearLayoutManager.HORIZONTAL;

        int size = itemSize(isGrid);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Width and height are set to the same value, so every cell is square.
        params.width = size;
        params.height = size;
        holder.itemView.setLayoutParams(params);

        Glide.with(mContext).load(mediaFile.getPath()).centerCrop().into(holder.thumbnailImageView);
        holder.durationTextView.setText(formatDuration(mediaFile.getDuration()));
        holder.nameTextView.setVisibility(mIsShowName ? View.VISIBLE : View.GONE);
        holder.nameTextView.setText(mediaFile.getName());

        // Both views are set on every bind because holders are recycled between items.
        holder.checkTextView.setVisibility(isGrid ? View.VISIBLE : View.GONE);
        holder.removeTextView.setVisibility(isGrid ? View.GONE : View.VISIBLE);
        if (isGrid) {
            // Without a check listener, grid cells always show as unchecked.
            onChooseItemCheckStatusChange(holder, mCheckStatusListener != null
                    && mCheckStatusListener.onMediaItemShouldChecked(mediaFile, position));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, so it stays correct
                // after removals. A negative value means the holder is no longer bound.
                int pos = holder.getBindingAdapterPosition();
                if (pos < 0 || mItemClickListener == null) {
                    return;
                }
                // The click listener runs first, so the checked state read below already reflects
                // the change it made.
                mItemClickListener.onMediaItemClicked(mMediaFiles.get(pos), pos);
                // 多选时调用方不刷新网格，这里刷新被点的格子
                if (mCheckStatusListener != null) {
                    onChooseItemCheckStatusChange(holder, mCheckStatusListener.onMediaItemShouldChecked(mMediaFiles.get(pos), pos));
                }
            }
        });
        holder.removeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getBindingAdapterPosition();
                if (pos < 0) {
                    return;
                }
                // The list is changed before notifyItemRemoved so the item count matches. The
                // listener then receives the file that was removed.
                MediaFile removed = mMediaFiles.remove(pos);
                notifyItemRemoved(pos);
                if (mRemoveListener != null) {
                    mRemoveListener.onMediaItemRemoved(removed);
                }
            }
        });
    }

    /**
     * 网格：容器宽度去掉两侧间隔后按列均分；已选条：条的高度。容器还没量好时用屏幕宽度或条在布局中的高度
     */
    private int itemSize(boolean isGrid) {
        int containerSize = mSizeListener == null ? 0 : mSizeListener.onGetContainerViewOrientSize(mOrient);
        if (containerSize <= 0) {
            // The grid falls back to the screen width. The strip uses the RecyclerView's layout
            // height only when it is a fixed positive size; MATCH_PARENT and WRAP_CONTENT are
            // negative, so they also fall back to the screen width.
            containerSize = isGrid || mRecyclerView == null || mRecyclerView.getLayoutParams().height <= 0
                    ? mContext.getResources().getDisplayMetrics().widthPixels
                    : mRecyclerView.getLayoutParams().height;
        }
        if (isGrid) {
            // For a 1080-px container with 4 columns and a space of 5, this gives 1080/4 − 10 =
            // 260.
            return containerSize / VideoChooseActivity.KColumnCount - 2 * VideoChooseActivity.KItemSpace;
        }
        return containerSize;
    }

    private static String formatDuration(long millis) {
        // At least one second is shown, so 0–999 ms reads 00:01. Minutes are not folded into
        // hours, so 125000 ms reads 02:05 and 3725 s reads 62:05.
        long seconds = Math.max(1, millis / 1000);
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The child views are looked up once per holder, so binding does no findViewById calls.
     */
    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailImageView;
        TextView durationTextView;
        TextView nameTextView;
        TextView checkTextView;
        TextView removeTextView;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = itemView.findViewById(R.id.iv_media_thumbnail);
            durationTextView = itemView.findViewById(R.id.tv_media_duration);
            nameTextView = itemView.findViewById(R.id.tv_media_name);
            checkTextView = itemView.findViewById(R.id.tv_media_check);
            removeTextView = itemView.findViewById(R.id.tv_media_remove);
        }
    }

    public interface OnItemClickListener {
        void onMediaItemClicked(MediaFile mediaFile, int position);
    }

    public interface OnItemCheckStatusListener {
        /**
         * Asked on each grid bind and after each click; true shows the tick.
         */
        boolean onMediaItemShouldChecked(MediaFile mediaFile, int position);
    }

    public interface OnChosenItemRemoveListener {
        void onMediaItemRemoved(MediaFile mediaFile);
    }

    public interface OnGetContainerViewOrientSizeListener {
        /**
         * Receives the adapter's orient and returns a size in pixels. Zero or less means the size
         * is not known yet, and itemSize falls back to its defaults.
         */
        int onGetContainerViewOrientSize(int orient);
    }
}
