/*
 * Links a vertical strip to the parts beside it. The add methods fill two lists while the puzzle
 * is built. A drag on either edge then shifts the strip and passes the same delta to every linked
 * edge.
 */
package mobi.alriro.lib.collage.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical divider, the mirror of HorizontalControlLayout: moving it shifts the strip, the right
 * edge of each part on its left and the left edge of each part on its right.
 */
public class VerticalControlLayout extends ControlLayout {
    private final List<LayoutBase> leftLayouts = new ArrayList<>();
    private final List<LayoutBase> rightLayouts = new ArrayList<>();

    @Override
    public void addLeftLayout(LayoutBase leftLayout) {
        leftLayouts.add(leftLayout);
    }

    @Override
    public void addRightLayout(LayoutBase rightLayout) {
        rightLayouts.add(rightLayout);
    }

    public List<LayoutBase> getLeftLayouts() {
        return leftLayouts;
    }

    public List<LayoutBase> getRightLayouts() {
        return rightLayouts;
    }

    @Override
    public void changeLeftMobile(float change) {
        // The super calls move the strip's own edges without coming back into this override, which
        // would otherwise recurse through changeRightMobile. Example: a change of 12 moves each
        // left part's right edge and each right part's left edge by 12. A part added twice moves
        // twice.
        super.changeLeftMobile(change);
        super.changeRightMobile(change);
        for (LayoutBase layout : leftLayouts) {
            layout.changeRightMobile(change);
        }
        for (LayoutBase layout : rightLayouts) {
            layout.changeLeftMobile(change);
        }
    }

    @Override
    public void changeRightMobile(float change) {
        changeLeftMobile(change);
    }
}
