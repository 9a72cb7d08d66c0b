/*
 * Sets the contract shared by cells, stickers and dividers. While a puzzle is built, the add
 * methods link each divider to the parts on either side of it. Later, a divider's change call
 * passes its signed delta on to the facing edges of those parts, as VerticalControlLayout does.
 */
package mobi.alriro.lib.collage.core;

import android.graphics.RectF;

/**
 * A part of a puzzle that owns a rectangle in collage pixels: an image cell, a sticker or a
 * divider control. Edges move by signed deltas, and the neighbour lists let a divider drag the
 * edges of the parts beside it.
 */
public interface LayoutBase {
    void addTopLayout(LayoutBase topLayout);

    void addLeftLayout(LayoutBase leftLayout);

    void addRightLayout(LayoutBase rightLayout);

    void addBottomLayout(LayoutBase bottomLayout);

    void changeTopMobile(float change);

    void changeBottomMobile(float change);

    void changeLeftMobile(float change);

    void changeRightMobile(float change);

    boolean contains(float x, float y);

    float centreDistance(LayoutBase anotherLayoutBase);

    void setName(String name);

    String getName();

    /** Copies the rect. */
    void setLocationRect(RectF locationRect);

    /** Fills the caller's rect. */
    void getLocationRect(RectF rect);
}
