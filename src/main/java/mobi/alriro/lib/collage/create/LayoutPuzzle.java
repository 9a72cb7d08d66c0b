/*
 * Builds and holds one collage template. Callers add cells, dividers, lines and tilt handles in
 * layout units. Each part is converted to collage pixels and kept in its list, and the view reads
 * it through the getters. Links between dividers and cells, and between lines and cells, are made
 * on the returned objects. setCollageView then wires the cells' long press, so call it after every
 * cell has been added.
 */
package mobi.alriro.lib.collage.create;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.CollageConfig;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.SwitchLedsLayout;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.StickerImageLayout;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;

/**
 * A collage template: photo cells, stickers, and the dividers between cells. The add methods take
 * layout units (CollageConfig: 1000 for the collage height) and place parts in collage pixels, so
 * CollageConfig.CreateSingleton must have run.
 */
public class LayoutPuzzle {

    /**
     * What the template allows beyond its layout.
     */
    public static class PuzzleExtras {
        private final boolean setPadding;

        public PuzzleExtras(boolean setPadding) {
            this.setPadding = setPadding;
        }

        /**
         * Whether padding and corner roundness may be set.
         */
        public boolean isSetPadding() {
            return setPadding;
        }
    }

    private final String name;
    private final PuzzleExtras puzzleExtras;
    private final List<ImageLayout> imageLayouts = new ArrayList<>();
    private final List<StickerImageLayout> stickerLayouts = new ArrayList<>();
    private final List<HorizontalControlLayout> horControls = new ArrayList<>();
    private final List<VerticalControlLayout> verControls = new ArrayList<>();
    private final List<TiltControlLayout> tiltControls = new ArrayList<>();
    private final List<LayoutLine> layoutLines = new ArrayList<>();
    /**
     * Starts true; the view may change it through setTouchLayoutFlag.
     */
    private boolean touchLayoutFlag = true;

    public LayoutPuzzle(String name, PuzzleExtras puzzleExtras) {
        this.name = name;
        this.puzzleExtras = puzzleExtras;
    }

    private static RectF toScreen(float left, float top, float right, float bottom) {
        CollageConfig config = CollageConfig.getSingleton();
        // Each coordinate is converted on its own and placed in the matching field without
        // sorting, which lets addLayoutLine carry two points in one RectF.
        return new RectF(config.layout2screen(left), config.layout2screen(top), config.layout2screen(right), config.layout2screen(bottom));
    }

    public <T extends ImageLayout> T addImageLayout(T imageLayout, float left, float top, float right, float bottom) {
        // The rect is set before the cell is returned, so lines later added to it through
        // LinePathImageLayout.addLine see its centre.
        imageLayout.setLocationRect(toScreen(left, top, right, bottom));
        imageLayouts.add(imageLayout);
        return imageLayout;
    }

    /**
     * A divider along y from left to right; link the parts above and below it with
     * addTopLayout and addBottomLayout.
     */
    public HorizontalControlLayout addHorControl(float y, float left, float right) {
        HorizontalControlLayout control = new HorizontalControlLayout();
        // The divider starts as a zero-height rect at y. Insetting by −TouchOffset grows it by
        // TouchOffset above and below, giving a touch band 2·TouchOffset tall from left to right.
        RectF rect = toScreen(left, y, right, y);
        rect.inset(0, -CollageConfig.TouchOffset);
        control.setLocationRect(rect);
        horControls.add(control);
        return control;
    }

    /**
     * A divider along x from top to bottom; link the parts beside it with addLeftLayout and
     * addRightLayout.
     */
    public VerticalControlLayout addVerControl(float x, float top, float bottom) {
        VerticalControlLayout control = new VerticalControlLayout();
        // The same as the horizontal case on the other axis: a band 2·TouchOffset wide, centred on
        // x.
        RectF rect = toScreen(x, top, x, bottom);
        rect.inset(-CollageConfig.TouchOffset, 0);
        control.setLocationRect(rect);
        verControls.add(control);
        return control;
    }

    /**
     * A tilted line through two points; bound cells with LinePathImageLayout.addLine.
     */
    public LayoutLine addLayoutLine(float x1, float y1, float x2, float y2) {
        // The RectF only carries the converted points: left and top are the first point, right and
        // bottom the second, so a line running right to left keeps its direction.
        RectF points = toScreen(x1, y1, x2, y2);
        LayoutLine line = new LayoutLine(points.left, points.top, points.right, points.bottom);
        layoutLines.add(line);
        return line;
    }

    public TiltControlLayout addTiltControl(LayoutLine line) {
        // The handle starts with zero padding; setPadding on the returned control widens it.
        TiltControlLayout control = new TiltControlLayout(line);
        tiltControls.add(control);
        return control;
    }

    /**
     * Joins the cells' long press to the view's swap mode.
     */
    public void setCollageView(final CollageView collageView) {
        // Only cells already in the list get a listener.
        for (final ImageLayout imageLayout : imageLayouts) {
            imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no click follows it.
                    collageView.switchLeds(new SwitchLedsLayout(imageLayout));
                    return true;
                }
            });
        }
    }

    /**
     * The shorter side of the smallest cell, in collage pixels.
     */
    public float getMinRelativelySize() {
        // Zero marks no size yet, so the first cell always sets it, and with no cells the result
        // is 0. Example: cells of 300×200 and 150×400 give 200, then 150.
        float size = 0;
        RectF rect = new RectF();
        for (ImageLayout imageLayout : imageLayouts) {
            imageLayout.getLocationRect(rect);
            float side = Math.min(rect.width(), rect.height());
            if (size == 0 || side < size) {
                size = side;
            }
        }
        return size;
    }

    /**
     * The getters return the live lists, so changing a list changes the puzzle.
     */
    public List<ImageLayout> getImageLayouts() {
        return imageLayouts;
    }

    public List<StickerImageLayout> getStickerLayouts() {
        return stickerLayouts;
    }

    public List<HorizontalControlLayout> getHorControls() {
        return horControls;
    }

    public List<VerticalControlLayout> getVerControls() {
        return verControls;
    }

    public List<TiltControlLayout> getTiltControls() {
        return tiltControls;
    }

    public List<LayoutLine> getLayoutLines() {
        return layoutLines;
    }

    /**
     * False would pass every touch straight to the cells, so the dividers couldn't be moved; every
     * puzzle built here lets them move.
     */
    public boolean isAdjustLayoutFlag() {
        return true;
    }

    public boolean isTouchLayoutFlag() {
        return touchLayoutFlag;
    }

    public void setTouchLayoutFlag(boolean touchLayoutFlag) {
        this.touchLayoutFlag = touchLayoutFlag;
    }

    public String getName() {
        return name;
    }

    public PuzzleExtras getPuzzleExtras() {
        return puzzleExtras;
    }
}
