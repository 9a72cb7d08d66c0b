/*
 * Divider that keeps two neighbour lists, filled through the add methods, and passes each vertical
 * move on to them.
 */
package mobi.alriro.lib.collage.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal divider: a touch strip along the line. Moving it up or down shifts the strip and
 * the edges beside it: the bottom edge of each part above, the top edge of each part below (a
 * linked divider there shifts whole).
 */
public class HorizontalControlLayout extends ControlLayout {
    /**
     * There is no duplicate check, so a neighbour added twice receives every change twice.
     */
    private final List<LayoutBase> topLayouts = new ArrayList<>();
    private final List<LayoutBase> bottomLayouts = new ArrayList<>();

    @Override
    public void addTopLayout(LayoutBase topLayout) {
        topLayouts.add(topLayout);
    }

    @Override
    public void addBottomLayout(LayoutBase bottomLayout) {
        bottomLayouts.add(bottomLayout);
    }

    public List<LayoutBase> getTopLayouts() {
        return topLayouts;
    }

    public List<LayoutBase> getBottomLayouts() {
        return bottomLayouts;
    }

    @Override
    public void changeTopMobile(float change) {
        // Both inherited edge moves get the same change. After that, each neighbour moves only the
        // edge that faces this divider.
        super.changeTopMobile(change);
        super.changeBottomMobile(change);
        for (LayoutBase layout : topLayouts) {
            layout.changeBottomMobile(change);
        }
        for (LayoutBase layout : bottomLayouts) {
            layout.changeTopMobile(change);
        }
    }

    @Override
    public void changeBottomMobile(float change) {
        // Either edge request moves the whole divider. A linked divider that calls
        // changeBottomMobile on it therefore shifts it as a unit instead of resizing it.
        changeTopMobile(change);
    }
}
