// Stand-in for svgmarkloader (com.svg.library.svgmarkloader), which the registry does not serve:
// a cell of a mark layer that draws itself.
package com.svg.library.svgmarkloader.cell;

import android.graphics.Canvas;

public abstract class MarkCell {
    public abstract void drawCanvas(Canvas canvas);
}
