/*
 * A video sticker that follows a recorded touch path. Time-keyed touch points move the sticker's
 * centre, while stored StickerShowState matrices give its scale and rotation. addTouchPoint keeps
 * touchPathMap in ascending time order, which getPointLocation relies on when it walks the
 * entries. getShowMatrix blends the previous and next stored matrices by an eased fraction from
 * the ObjectAnimator, then moves the sticker's centre onto the touch point for that time.
 */
package mobi.alriro.ffplayerlib.resource;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.AccelerateInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 带有动画路径的贴纸，比如说Gif套了动画
 */
public class TouchVideoSticker extends VideoSticker {
    //以触摸点为锚点改变matrix
    private final LinkedHashMap<Long, PointF> touchPathMap;
    //添加触摸点时是否改变endTime
    private boolean isChangeEndTime;
    //从开始到结束，scale,matrix的变化，根据key值可以知道当前的值
    private ObjectAnimator animator;
    /**
     * The animator writes this through setChangeNextScale; after setCurrentPlayTime it holds the
     * eased fraction from 0 to 1.
     */
    private float changeNextScale;

    public TouchVideoSticker(Context context) {
        super(context);
        isShowAnchor = false;//不需要锚点
        touchPathMap = new LinkedHashMap<>();
        animator = ObjectAnimator.ofFloat(TouchVideoSticker.this, "changeNextScale", 0, 1);
        animator.setRepeatCount(1);
        // Squares the fraction, so at half the span the blend is 0.25.
        animator.setInterpolator(new AccelerateInterpolator());
    }


    /**
     * Only shortens the sticker. An earlier newEndTime replaces endTime, delLaterLocation is
     * called with it, and the method returns true; otherwise nothing changes and it returns false.
     */
    public boolean reTouchDataEnd(long newEndTime) {
        if (endTime > newEndTime) {
            endTime = newEndTime;
            delLaterLocation(endTime);
            return true;
        } else {
            return false;
        }
    }

    public void addTouchPoint(float x, float y, long currentTime) {
        synchronized (touchPathMap) {

            //原来已经定了点，这是刷新操作
            if (touchPathMap.size() > 0 && new ArrayList<>(touchPathMap.entrySet()).get(0).getKey() > currentTime) {
                touchPathMap.clear();
            }

            // Points at or after currentTime are dropped, so the new point replaces the rest of
            // the path.
            if (touchPathMap.size() > 0) {
                delLaterTouchLocation(currentTime);
            }

            touchPathMap.put(currentTime, new PointF(x, y));

            // A LinkedHashMap keeps insertion order, so the entries are sorted by time and
            // reinserted to keep the map ascending.
            List<Map.Entry<Long, PointF>> mapList = new ArrayList<>(touchPathMap.entrySet());
            Collections.sort(mapList, new Comparator<Map.Entry<Long, PointF>>() {
                @Override
                public int compare(Map.Entry<Long, PointF> o1, Map.Entry<Long, PointF> o2) {
                    return (int) (o1.getKey() - o2.getKey());
                }
            });
            touchPathMap.clear();
            for (Map.Entry<Long, PointF> entry :
                    mapList) {
                touchPathMap.put(entry.getKey(), entry.getValue());
            }
        }
        // The sticker then ends 100 after the newest point; a point at 4000 gives an endTime of
        // 4100.
        if (isChangeEndTime) {
            endTime = currentTime + 100;
        }

    }

    /**
     * Shifts every point by time: keys 0 and 500 shifted by 200 become 200 and 700. Order is kept
     * because all keys move alike.
     */
    public void panTouchPointTime(long time) {
        LinkedHashMap<Long, PointF> map = new LinkedHashMap<>();
        for (Map.Entry<Long, PointF> pointFEntry : touchPathMap.entrySet()) {
            map.put(pointFEntry.getKey() + time, pointFEntry.getValue());
        }
        touchPathMap.clear();
        touchPathMap.putAll(map);
    }

    /**
     * Removes points at or after currentTime. If that empties the map, the last entry iterated is
     * put back so a position remains. On an already empty map, a point (0, 0) is inserted at time
     * 0.
     */
    public void delLaterTouchLocation(long currentTime) {
        Long time = 0L;
        PointF point = new PointF(0, 0);
        for (Iterator<Map.Entry<Long, PointF>> it = touchPathMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, PointF> t = it.next();
            time = t.getKey();
            point = t.getValue();
            if (t.getKey() >= currentTime) {
                it.remove();
            }
        }
        if (touchPathMap.size() < 1) {
            touchPathMap.put(time, point);
        }
    }

    /**
     * Mirror of delLaterTouchLocation for points at or before currentTime, with the same rule of
     * keeping one point.
     */
    public void delBeforeTouchLocation(long currentTime) {
        Long time = 0L;
        PointF point = new PointF(0, 0);
        for (Iterator<Map.Entry<Long, PointF>> it = touchPathMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, PointF> t = it.next();
            time = t.getKey();
            point = t.getValue();
            if (t.getKey() <= currentTime) {
                it.remove();
            }
        }
        //保留一个，免得没有了后面的位置
        if (touchPathMap.size() < 1) {
            touchPathMap.put(time, point);
        }
    }

    @Override
    public Matrix getShowMatrix(long currentTime) {

        StickerShowState previousStart = getPreviousStickerLocation(currentTime);
        StickerShowState nextStart = getNextStickerLocation(currentTime);

        if (previousStart == null) {
            //开始默认是单位矩阵
            return new Matrix();
        }

        //previousStart ->next Start =matrix
        float persent = 0;
        // The animator serves as an easing curve. With locations at 1000 and 2000 and currentTime
        // 1500, the linear fraction 0.5 becomes 0.25.
        if (nextStart != null) {
            animator.setDuration(nextStart.startTime - previousStart.startTime);
            animator.setCurrentPlayTime(currentTime - previousStart.startTime);
            persent =  changeNextScale;
        }

        StickerShowState matrixEnd = previousStart;
        if (nextStart != null) {
            matrixEnd = nextStart;
        }

        float[] values = new float[9];
        // Get the 3x3 matrix containing the first point's values.
        float[] startValues = new float[9];
        previousStart.matrix.getValues(startValues);

        float[] endValues = new float[9];
        matrixEnd.matrix.getValues(endValues);

        // Each of the nine entries is blended linearly; a scale going from 1 to 2 at fraction 0.25
        // gives 1.25.
        for (int i = 0; i < 9; i++) {
            values[i] = startValues[i] + (endValues[i] - startValues[i]) * persent;
        }

        PointF location = getPointLocation(currentTime);

        Matrix outMatrix = new Matrix();
        outMatrix.setValues(values);

        // The sticker centre is mapped through the blended matrix and then translated onto the
        // touch point.
        float[] showPoints = new float[]{getWidth() / 2f, getHeight() / 2f};
        outMatrix.mapPoints(showPoints);

        if (location != null) {
            outMatrix.postTranslate((location.x - showPoints[0]), (location.y - showPoints[1]));
        }

        return outMatrix;
    }


    /**
     * Same blend as getShowMatrix, without the touch-point translation.
     */
    public Matrix getScaleAndRotateMat(long currentTime) {
        StickerShowState previousStart = getPreviousStickerLocation(currentTime);
        StickerShowState nextStart = getNextStickerLocation(currentTime);

        if (previousStart == null) {
            //开始默认是单位矩阵
            return new Matrix();
        }

        //previousStart ->next Start =matrix
        float persent = 0;
        if (nextStart != null) {
            animator.setDuration(nextStart.startTime - previousStart.startTime);
            animator.setCurrentPlayTime(currentTime - previousStart.startTime);
            persent =  changeNextScale;
        }

        StickerShowState matrixEnd = previousStart;
        if (nextStart != null) {
            matrixEnd = nextStart;
        }

        float[] values = new float[9];
        // Get the 3x3 matrix containing the first point's values.
        float[] startValues = new float[9];
        previousStart.matrix.getValues(startValues);

        float[] endValues = new float[9];
        matrixEnd.matrix.getValues(endValues);

        for (int i = 0; i < 9; i++) {
            values[i] = startValues[i] + (endValues[i] - startValues[i]) * persent;
        }
        Matrix outMatrix = new Matrix();
        outMatrix.setValues(values);

        return outMatrix;
    }

    /**
     * Returns the first point at or after currentTime, or else the last point, or null on an empty
     * map. For currentTime 0 or below, the first test never holds, so the last point is returned.
     */
    public PointF getPointLocation(long currentTime) {

        PointF nextStart = null;
        PointF previousStart = null;
        for (Map.Entry<Long, PointF> entry :
                touchPathMap.entrySet()) {
            if (0 < currentTime && currentTime <= entry.getKey()) {
                nextStart = entry.getValue();
                break;
            }
            previousStart = entry.getValue();
        }
        if (nextStart == null && previousStart != null) {
            return previousStart;
        }

        return nextStart;
    }

    public void setChangeEndTime(boolean changeEndTime) {
        isChangeEndTime = changeEndTime;
    }

    public boolean isChangeEndTime() {
        return isChangeEndTime;
    }

    public float getChangeNextScale() {
        return changeNextScale;
    }

    public void setChangeNextScale(float changeNextScale) {
        this.changeNextScale = changeNextScale;
    }
}
