/*
 * Snapshot cell built once from a live ImageLayout. After construction, getDisplayMatrix and
 * getImageSize answer from values frozen at that moment, not from this view's own state. Its edge
 * methods translate the whole rect instead of resizing it, so dragging keeps the size. dispose
 * also clears the source cell's bitmap, which ties the two cells' bitmap lifetimes together.
 */
package mobi.alriro.lib.collage;

import android.graphics.Matrix;
import android.graphics.RectF;

import mobi.alriro.lib.collage.core.ImageLayout;

/**
 * The copy of a cell that follows the finger in swap mode. It keeps what the cell showed when the
 * swap began (photo, framing, mask, URI, filters, size), because the swap overwrites the cell
 * before it reads them back from here.
 */
public class SwitchLedsLayout extends ImageLayout {
    private final ImageLayout imageLayout;
    /**
     * Captured once. The getter returns a new Matrix each time, so callers can never change the
     * stored one.
     */
    private final Matrix displayMatrix;
    /**
     * Taken from the source cell's rect at construction, not from this copy's rect.
     */
    private final int imageSize;

    public SwitchLedsLayout(ImageLayout imageLayout) {
        super(imageLayout.getContext());
        this.imageLayout = imageLayout;
        displayMatrix = imageLayout.getDisplayMatrix();
        imageSize = imageLayout.getImageSize();
        setIsMaskColor(imageLayout.isMaskColor());
        setMaskColor(imageLayout.getMaskColor());
        setOriImageUri(imageLayout.getOriImageUri());
        setGpuFilterType(imageLayout.getGpuFilterType());
        setFxGpuFilterType(imageLayout.getFxGpuFilterType());
        RectF rect = new RectF();
        imageLayout.getShowLocationRect(rect);
        // Placed on the source's show rect. This copy's own padding is still 0, so its view covers
        // exactly the photo area of the cell.
        setLocationRect(rect);
        // The source's Bitmap object is shared, not copied, and shown with the source's framing
        // matrix.
        setImageBitmap(imageLayout.getmBitmap(), displayMatrix);
    }

    public ImageLayout getImageLayout() {
        return imageLayout;
    }

    @Override
    public Matrix getDisplayMatrix() {
        return new Matrix(displayMatrix);
    }

    @Override
    public int getImageSize() {
        return imageSize;
    }

    /**
     * The copy shares the cell's bitmap, which the swap recycles after this, so the cell lets go
     * of it too until its new photo is loaded.
     */
    @Override
    public void dispose() {
        super.dispose();
        imageLayout.setImageBitmap(null);
    }

    // The copy moves whole with the finger instead of resizing.
    @Override
    public void changeTopMobile(float change) {
        // Offsetting moves top and bottom together. A change of 12 shifts a 0–100 rect to 12–112
        // and keeps its height of 100.
        locationRect.offset(0, change);
        locationChanged();
    }

    @Override
    public void changeBottomMobile(float change) {
        // Here bottom means the same as top, and right the same as left below.
        changeTopMobile(change);
    }

    @Override
    public void changeLeftMobile(float change) {
        locationRect.offset(change, 0);
        locationChanged();
    }

    @Override
    public void changeRightMobile(float change) {
        changeLeftMobile(change);
    }
}
