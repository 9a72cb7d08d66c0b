/*
 * Lets the generic divider drag logic move a tilted line: every change call becomes a shift of the
 * line, vertical for top and bottom, horizontal for left and right. The handle follows only after
 * the cells report new crossover points and countSEPoint runs, since getCentre reads those ends.
 */
package mobi.alriro.lib.collage.core;

import android.graphics.PointF;
import android.graphics.RectF;

import mobi.alriro.lib.collage.CollageConfig;

/**
 * The handle of a tilted line: a square around the middle of the line's visible part. Moving it
 * moves the line on both axes; the cells rebuild their shapes from the moved line.
 */
public class TiltControlLayout extends ControlLayout {
    private final LayoutLine layoutLine;
    private float padding;

    public TiltControlLayout(LayoutLine layoutLine) {
        this.layoutLine = layoutLine;
    }

    /**
     * The gap the padding opens along the line widens the handle as well.
     */
    public void setPadding(float padding) {
        this.padding = padding;
    }

    @Override
    public void changeTopMobile(float change) {
        layoutLine.move(0, change);
    }

    @Override
    public void changeBottomMobile(float change) {
        layoutLine.move(0, change);
    }

    @Override
    public void changeLeftMobile(float change) {
        layoutLine.move(change, 0);
    }

    @Override
    public void changeRightMobile(float change) {
        layoutLine.move(change, 0);
    }

    @Override
    public void getLocationRect(RectF rect) {
        PointF centre = layoutLine.getCentre();
        float half = CollageConfig.TouchOffset + padding;
        // A square of side 2·half: centre (500, 400) and half 30 give 470, 370 to 530, 430.
        rect.set(centre.x - half, centre.y - half, centre.x + half, centre.y + half);
    }
}
