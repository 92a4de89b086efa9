/*
 * Draws a list of mark cells (images, text and paths) onto its own canvas and turns touches into
 * selection and long-press events on the path cells. initCellGroup loads the cells and hands
 * bitmaps to the path cells, which then form cellPathList, the list every touch handler works on.
 * A tap that stays within 50 px toggles the path under the finger and deselects the rest. Holding
 * for 1000 ms calls the long-click listeners for each path under the finger, and selected paths
 * receive the raw touch events. Every touch event triggers a redraw.
 */
package com.ixlato.camera.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.svg.library.svgmarkloader.cell.CellGroup;
import com.svg.library.svgmarkloader.cell.CellImg;
import com.svg.library.svgmarkloader.cell.CellPath;
import com.svg.library.svgmarkloader.cell.CellText;
import com.svg.library.svgmarkloader.cell.MarkCell;
import com.svg.library.svgmarkloader.utils.DistanceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyMixView extends ViewGroup {

    //同div（图层）下的cell集合
    List<MarkCell> markCellList = new ArrayList<>();
    List<CellPath> cellPathList;

    private int index = 0;

    public MyMixView(Context context) {
        // ViewGroup skips onDraw by default; setWillNotDraw(false) lets this view paint its cells.
        super(context, null);
        setWillNotDraw(false);
    }

    public MyMixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    //长按
    private static final int LONGPRESSTIME = 1000;
    private LongClick longClick;
    private LongClick2 longClick2;

    public void setLongClick(LongClick longClick) {
        this.longClick = longClick;
    }
    public void setLongClick2(LongClick2 longClick2) {
        this.longClick2 = longClick2;
    }

    /**
     * @param isShow 是否显示辅助线
     */
    public void setShowHelpLine(boolean isShow) {
        // Reaches only the path cells that received a bitmap in initCellGroup.
        if (cellPathList != null && cellPathList.size() > 0) {
            for (CellPath cellPath : cellPathList) {
                cellPath.setShowHelpLine(isShow);
            }
        }

    }

    /**
     * Bitmaps go to CellPath cells in list order until the bitmaps run out. For cells [Img, Path,
     * Text, Path, Path] and bitmaps [b0, b1], the first two paths get b0 and b1, and the third
     * path gets none and is left out of cellPathList. Any earlier path list is replaced.
     */
    public void initCellGroup(CellGroup cellGroup, List<Bitmap> bitmapList) {
        this.markCellList = cellGroup.getChildrenCell();
        cellPathList = new ArrayList<>();
        if (markCellList != null && bitmapList != null) {
            int bitmapIndex = 0;
            for (MarkCell cell : markCellList) {
                if (cell instanceof CellPath && bitmapList.size() > bitmapIndex) {
                    CellPath cellPath = (CellPath) cell;
                    cellPath.setBitmap(bitmapList.get(bitmapIndex));
                    cellPathList.add(cellPath);
                    bitmapIndex++;
                }
            }
        }
    }

    public void clear() {
        if(markCellList!=null) {
            markCellList.clear();
        }
        if(cellPathList!=null) {
            cellPathList.clear();
        }
    }

    /**
     * Child views are not positioned; all content is painted in onDraw.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are drawn in list order, so later cells cover earlier ones; cells of any other
        // type are skipped.
        for (MarkCell cell : markCellList) {
            if (cell instanceof CellImg) {
                CellImg cellImg = (CellImg) cell;
                cellImg.drawCanvas(canvas);
            } else if (cell instanceof CellText) {
                CellText cellText = (CellText) cell;
                cellText.drawCanvas(canvas);
            } else if (cell instanceof CellPath) {
                CellPath cellPath = (CellPath) cell;
                cellPath.drawCanvas(canvas);
            }
        }

    }

    private static final int NONE = 0;//初始状态
    private static final int DRAG = 1;//移动状态
    private int mode = NONE;
    private PointF downPoint= new PointF();//点坐标
    Timer timer;
    TimerTask timerTask;
    /**
     * Set by the timer thread when the long press fires and read on ACTION_UP, so lifting the
     * finger after a long press does not count as a click.
     */
    boolean isSingleClick = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()& MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                downPoint.set(event.getX(),event.getY());
                // A long press fires once after 1000 ms unless cancelled. The task runs on the
                // Timer thread, not the UI thread, and it hit-tests a copy of the ACTION_DOWN
                // event, since the event itself is recycled once dispatched.
                final MotionEvent downEvent = MotionEvent.obtain(event);
                timer = new Timer();//创建定时器
                timerTask = new TimerTask() {//创建任务
                    public void run() {
                        isSingleClick = false;
                        doLongPress(downEvent);//触发了执行doLongPress
                    }
                };
                isSingleClick = true;
                timer.schedule(timerTask, LONGPRESSTIME,24*60*60*1000);//到时执行任务
                break;
            case MotionEvent.ACTION_UP://抬起
                if(isSingleClick) {
                    doClick(event);
                }
                timerTask.cancel();
                timer.cancel();
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            // A second finger, or the parent taking the gesture, cancels the pending long press
            // and suppresses the click.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = NONE;
                downPoint.set(event.getX(),event.getY());
                timerTask.cancel();
                timer.cancel();
                isSingleClick = false;
                break;
            // Once the finger moves more than 50 px from the down point, the long press is
            // cancelled for good and mode becomes DRAG. Moving back within 50 px before lifting
            // sets mode to NONE again, so the lift still counts as a click.
            case MotionEvent.ACTION_MOVE://移动
                float distance = DistanceUtils.distance(event.getX()-downPoint.x,event.getY()-downPoint.y);
                if(distance>50){
                    mode = DRAG;
                    timerTask.cancel();
                    timer.cancel();
                }else{
                    mode = NONE;
                }
                break;
        }
        // Only selected paths receive the event. The switch runs first, so a path that this
        // ACTION_UP's click has just selected also receives that same ACTION_UP.
        if (cellPathList != null) {
            for (CellPath cellPath : cellPathList) {
                if (!cellPath.isClicked()) {//没点击就不触发触摸事件
                    continue;
                }
                cellPath.setTouchEvent(event);
            }
        }
        invalidate();
        return true;
    }
    /**
     * When several paths contain the point, the last one in the list wins. With A and B both hit
     * and unselected, A turns on and B off, then B turns on and A off, leaving only B selected. A
     * hit on a path that is already selected deselects it.
     */
    private void doClick(MotionEvent event) {
        if(mode == DRAG) {//过程中有移动
            return;
        }
        if (cellPathList != null) {
            for (CellPath cellPath : cellPathList) {
                if (cellPath.checkClick(event)) {//如果是点击到了路径内,则触发，并且设置其他cellPath不被选中
                    cellPath.setClicked(!cellPath.isClicked());
                    for (CellPath path : cellPathList) {
                        if (cellPath != path) {
                            path.setClicked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the timer thread, so both listeners are called off the UI thread. Every path
     * containing the down point fires them, and the index passed to LongClick2 is the position in
     * cellPathList, not in the full cell list.
     */
    private void doLongPress(MotionEvent event) {
        if (cellPathList != null) {
            for (int i = 0; i < cellPathList.size(); i++) {
                CellPath cellPath = cellPathList.get(i);
                if (cellPath.checkClick(event)) {
                    if (longClick != null) {
                        longClick.longClick(cellPath);
                    }
                    if (longClick2 != null) {
                        longClick2.longClick(cellPath,i);
                    }
                }
            }
        }
    }

    public interface LongClick {
        void longClick(CellPath cellPath);
    }
    public interface LongClick2 {
        void longClick(CellPath cellPath,int index);
    }
}
