// Stand-in for svgmarkloader's CellPath: a path slot showing its picture (centre-cropped), hit test,
// drag of the picture inside the slot while the cell is clicked (selected), and a help line.
package com.svg.library.svgmarkloader.cell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

public class CellPath extends MarkCell {
    private final Path path;
    private final RectF bounds = new RectF();
    private final Region region = new Region();
    private Bitmap bitmap;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;
    private boolean clicked;
    private boolean showHelpLine;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CellPath(Path path) {
        this.path = path;
        path.computeBounds(bounds, true);
        region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        offsetX = 0;
        offsetY = 0;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setShowHelpLine(boolean showHelpLine) {
        this.showHelpLine = showHelpLine;
    }

    public boolean checkClick(MotionEvent event) {
        return region.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Moves the picture with the finger, never so far that the slot shows an edge of it.
     */
    public void setTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && bitmap != null) {
            float scale = scale();
            float maxX = (bitmap.getWidth() * scale - bounds.width()) / 2;
            float maxY = (bitmap.getHeight() * scale - bounds.height()) / 2;
            offsetX = Math.max(-maxX, Math.min(maxX, offsetX + event.getX() - lastX));
            offsetY = Math.max(-maxY, Math.min(maxY, offsetY + event.getY() - lastY));
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        if (bitmap != null) {
            float scale = scale();
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2 + offsetX,
                    bounds.centerY() - bitmap.getHeight() * scale / 2 + offsetY);
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            canvas.restore();
        }
        if (clicked || showHelpLine) {
            linePaint.setColor(clicked ? Color.rgb(255, 97, 137) : Color.LTGRAY);
            linePaint.setStrokeWidth(clicked ? 6 : 2);
            canvas.drawPath(path, linePaint);
        }
    }

    private float scale() {
        return Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
    }
}
