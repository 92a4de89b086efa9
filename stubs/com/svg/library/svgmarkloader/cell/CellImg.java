// Stand-in for svgmarkloader's CellImg: a picture drawn into a rectangle.
package com.svg.library.svgmarkloader.cell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CellImg extends MarkCell {
    private final Bitmap bitmap;
    private final RectF rect;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CellImg(Bitmap bitmap, RectF rect) {
        this.bitmap = bitmap;
        this.rect = rect;
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
