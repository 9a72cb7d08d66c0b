/*
 * A LayoutBase that only tracks a rectangle. Edge moves shift the stored rect, set and get copy it
 * in and out, and width and height read from it. Neighbour registration and naming do nothing.
 * contains always answers false and centreDistance always 0, so it never claims a touch and keeps
 * no links to other layouts.
 */
package mobi.alriro.lib.collage;

import android.graphics.RectF;

import mobi.alriro.lib.collage.core.LayoutBase;

public class DetectorLayout implements LayoutBase {

    /**
     * Owned by this object; set and get copy values, so no caller's rect is shared.
     */
    private RectF locationRect = new RectF();


    @Override
    public void addTopLayout(LayoutBase topLayout) {
    }

    @Override
    public void addLeftLayout(LayoutBase leftLayout) {
    }

    @Override
    public void addRightLayout(LayoutBase rightLayout) {
    }

    @Override
    public void addBottomLayout(LayoutBase bottomLayout) {
    }

    @Override
    public void changeTopMobile(float change) {
        // Adds to the edge; a positive change moves the top edge down in screen coordinates.
        locationRect.top += change;
    }

    @Override
    public void changeBottomMobile(float change) {
        locationRect.bottom += change;
    }

    @Override
    public void changeLeftMobile(float change) {
        locationRect.left += change;
    }

    @Override
    public void changeRightMobile(float change) {
        locationRect.right += change;
    }

    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public float centreDistance(LayoutBase anotherLayoutBase) {
        return 0;
    }


    @Override
    public void setName(String name) {

    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setLocationRect(RectF LocationRect) {
        // Copies the values, so later edits to the argument do not move this layout.
        locationRect.set(LocationRect);
    }

    @Override
    public void getLocationRect(RectF rect) {
        rect.set(locationRect);
    }

    public float getWidth() {
        // right minus left, which goes negative if edge moves cross the edges over.
        return locationRect.width();
    }

    public float getHeight() {
        return locationRect.height();
    }


}
