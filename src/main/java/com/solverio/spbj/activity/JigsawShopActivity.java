/*
 * Builds a photo collage from one of four fixed grid layouts and saves it as an image work. The
 * layout options and the add, replace and save buttons all feed one photo list. showLayout
 * rebuilds the cell group from that list, using the current layout and the view's size. New photos
 * are added in order until every cell is filled; a long press on a cell picks a replacement for
 * that cell only. Saving needs one photo per cell and draws the view onto a bitmap without
 * selection or help lines.
 */
package com.solverio.spbj.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.mainlibrary.app.BaseActivity;
import com.ixlato.camera.custom.MyMixView;
import com.solverio.spbj.R;
import com.solverio.spbj.lib.WorkSaver;
import com.solverio.spbj.utils.ToastUtils;
import com.svg.library.svgmarkloader.cell.CellGroup;
import com.svg.library.svgmarkloader.cell.CellPath;
import com.svg.library.svgmarkloader.cell.MarkCell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼图：选版式（2 到 4 格），从系统相册添加照片；点选格子后拖动调整照片，长按格子更换照片；保存为图片作品
 */
public class JigsawShopActivity extends BaseActivity {
    /**
     * Request codes let onActivityResult tell a new photo for the next empty cell from a
     * replacement for a pressed cell.
     */
    private static final int REQUEST_ADD_PHOTO = 1;
    private static final int REQUEST_REPLACE_PHOTO = 2;
    /**
     * These names and LAYOUTS are matched by index, so the option at position i picks LAYOUTS[i].
     */
    private static final String[] LAYOUT_NAMES = {"左右两格", "上下两格", "三格", "四格"};
    /** 各版式的格子，按比例 {左, 上, 右, 下} */
    private static final float[][][] LAYOUTS = {
            {{0, 0, 0.5f, 1}, {0.5f, 0, 1, 1}},
            {{0, 0, 1, 0.5f}, {0, 0.5f, 1, 1}},
            {{0, 0, 1, 0.5f}, {0, 0.5f, 0.5f, 1}, {0.5f, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 0.5f}, {0.5f, 0, 1, 0.5f}, {0, 0.5f, 0.5f, 1}, {0.5f, 0.5f, 1, 1}}};

    /**
     * Holds the cells and the photos drawn in them; its size is also the size of the saved
     * picture.
     */
    private MyMixView mMixView;
    private LinearLayout mLayoutsView;
    /**
     * Photos in cell order; its size is never more than the current layout's cell count, and save
     * needs it to equal that count.
     */
    private final List<Bitmap> mPhotos = new ArrayList<>();
    /**
     * Index into LAYOUTS; it is only changed by tapping a layout option.
     */
    private int mLayoutIndex;
    private CellGroup mGroup;
    /**
     * Set on a long press and read when the picked photo comes back, since the result arrives in a
     * later callback.
     */
    private CellPath mReplaceCell;
    private int mReplaceIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jigsaw_shop;
    }

    @Override
    protected void initView() {
        mMixView = findViewById(R.id.mix_jigsaw);
        mLayoutsView = findViewById(R.id.ll_jigsaw_layouts);
        // Each option takes an equal share of the row because its width is 0 with weight 1.
        for (int i = 0; i < LAYOUT_NAMES.length; i++) {
            final int index = i;
            TextView option = new TextView(this);
            option.setText(LAYOUT_NAMES[i]);
            option.setGravity(Gravity.CENTER);
            option.setOnClickListener(v -> {
                mLayoutIndex = index;
                showLayout();
            });
            mLayoutsView.addView(option, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    protected void initData() {
        // Posting waits until the view has been laid out, so getWidth and getHeight are not still
        // zero when the cells are sized.
        mMixView.post(this::showLayout);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.tv_jigsaw_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_jigsaw_save).setOnClickListener(v -> save());
        findViewById(R.id.tv_jigsaw_add).setOnClickListener(v -> {
            // Adding is blocked once every cell is filled; after that the only way to change a
            // photo is the long press.
            if (mPhotos.size() >= cellCount()) {
                ToastUtils.s(this, "格子已满，长按格子可更换照片");
            } else {
                pickPhoto(REQUEST_ADD_PHOTO);
            }
        });
        // 长按在计时线程上回调
        mMixView.setLongClick2((cellPath, index) -> runOnUiThread(() -> {
            mReplaceCell = cellPath;
            mReplaceIndex = index;
            pickPhoto(REQUEST_REPLACE_PHOTO);
        }));
    }

    private int cellCount() {
        return LAYOUTS[mLayoutIndex].length;
    }

    private void pickPhoto(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Several images may be chosen only when adding; a replacement takes one image.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, requestCode == REQUEST_ADD_PHOTO);
        startActivityForResult(Intent.createChooser(intent, "选择照片"), requestCode);
    }

    /**
     * 按当前版式和视图大小排出格子，照片按顺序放入
     */
    private void showLayout() {
        // The selected layout option is drawn in the first color and the others in the second.
        for (int i = 0; i < mLayoutsView.getChildCount(); i++) {
            ((TextView) mLayoutsView.getChildAt(i)).setTextColor(i == mLayoutIndex ? 0xFFFF7A2F : 0xFF222222);
        }
        int width = mMixView.getWidth();
        int height = mMixView.getHeight();
        // The 3dp gap is taken from every side of each cell. For example, with width 1000 and
        // density 3 the gap is 9, so the left half {0, 0, 0.5, 1} runs from x 9 to x 491.
        float gap = 3 * getResources().getDisplayMetrics().density;
        // A fresh group is built on every call, so switching layouts re-spreads the existing
        // photos over the new cells in list order.
        mGroup = new CellGroup();
        for (float[] cell : LAYOUTS[mLayoutIndex]) {
            Path path = new Path();
            path.addRect(cell[0] * width + gap, cell[1] * height + gap, cell[2] * width - gap, cell[3] * height - gap, Path.Direction.CW);
            CellPath cellPath = new CellPath(path);
            cellPath.setShowHelpLine(true);
            mGroup.addCell(cellPath);
        }
        mMixView.initCellGroup(mGroup, mPhotos);
        mMixView.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // A multiple selection comes back as ClipData; a single pick may come back only through
        // getData, so both are checked.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Photos that fail to decode are reported one by one, and the other photos are still used.
        for (Uri uri : uris) {
            Bitmap bitmap = decode(uri);
            if (bitmap == null) {
                ToastUtils.s(this, "照片读取失败");
            } else if (requestCode == REQUEST_REPLACE_PHOTO && mReplaceIndex < mPhotos.size()) {
                // 只换这一格，其它格子的拖动位置不变
                mPhotos.set(mReplaceIndex, bitmap);
                mReplaceCell.setBitmap(bitmap);
                mMixView.invalidate();
                // Returning here skips showLayout, so the group is not rebuilt and only the
                // pressed cell gets the new bitmap.
                return;
            } else if (requestCode == REQUEST_ADD_PHOTO && mPhotos.size() < cellCount()) {
                mPhotos.add(bitmap);
            }
        }
        showLayout();
    }

    /**
     * 读照片，长边缩到 2048 以内
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the size, so no pixels are loaded before the sample size
            // is chosen.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // The sample size doubles until the long side fits. For example, 4000x3000 needs 2,
            // because 4000 / 2 = 2000; 5000 needs 4, because 5000 / 2 = 2500 is still too large.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is opened a second time because the first one was used up by the bounds
            // pass.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * 所有格子都有照片才保存：按视图大小画出（不带选中框和辅助线），存为 PNG 作品
     */
    private void save() {
        // The check counts photos, not cells, so saving is refused until the list is full.
        if (mPhotos.size() < cellCount()) {
            ToastUtils.s(this, "请先添加 " + cellCount() + " 张照片");
            return;
        }
        if (!WorkSaver.checkCanSave(this)) {
            return;
        }
        // The white background fills the gaps between the cells in the saved picture.
        Bitmap picture = Bitmap.createBitmap(mMixView.getWidth(), mMixView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        // Each cell's selected state is cleared so the selection frame is not drawn into the
        // picture.
        for (MarkCell cell : mGroup.getChildrenCell()) {
            ((CellPath) cell).setClicked(false);
        }
        mMixView.setShowHelpLine(false);
        mMixView.draw(canvas);
        // The help lines are turned back on only for the screen; they stay off while drawing into
        // the picture.
        mMixView.setShowHelpLine(true);
        File out = WorkSaver.newWorkFile(this, ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            ToastUtils.s(this, "保存失败");
            return;
        }
        // The work is recorded only after the PNG has been written; a write error returns earlier.
        WorkSaver.record(this, out);
        ToastUtils.s(this, "已保存到「我的作品」");
    }
}
