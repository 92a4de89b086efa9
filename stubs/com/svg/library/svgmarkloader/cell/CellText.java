// Stand-in for svgmarkloader's CellText: a line of text drawn at its baseline point.
package com.svg.library.svgmarkloader.cell;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CellText extends MarkCell {
    private final String text;
    private final float x;
    private final float y;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CellText(String text, float x, float y, float textSize, int color) {
        this.text = text;
        this.x = x;
        this.y = y;
        paint.setTextSize(textSize);
        paint.setColor(color);
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        canvas.drawText(text, x, y, paint);
    }
}
