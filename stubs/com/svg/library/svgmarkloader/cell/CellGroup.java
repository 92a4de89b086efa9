// Stand-in for svgmarkloader's CellGroup: the cells of one layer, in drawing order.
package com.svg.library.svgmarkloader.cell;

import java.util.ArrayList;
import java.util.List;

public class CellGroup {
    private final List<MarkCell> childrenCell = new ArrayList<>();

    public void addCell(MarkCell cell) {
        childrenCell.add(cell);
    }

    public List<MarkCell> getChildrenCell() {
        return childrenCell;
    }
}
