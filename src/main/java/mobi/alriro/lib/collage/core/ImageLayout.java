/*
 * Photo cell view built on imagezoom's ImageViewTouch and the LayoutBase contract. locationRect is
 * the cell's slot in parent coordinates. Every change to it or to paddingLayout goes through
 * locationChanged, which lays the view out on the inset rect and notifies the LayoutListener. The
 * base matrix centre-crops the bitmap into the view, and the user's pan and zoom sit on top of it.
 * Per-cell state such as the URI, filters, mask colour and avoid flag is only stored here for
 * other code to read.
 */
package mobi.alriro.lib.collage.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import mobi.alriro.lib.collage.LayoutDrawInterface;
import mobi.alriro.lib.filter.gpu.GPUFilterType;

/**
 * One photo cell of a puzzle. The view sits on the cell's rect minus the padding (the show rect)
 * and fills it with the photo, which the user can pan and zoom. A tap reports the selection, a
 * long press (once the puzzle is shown) starts swap mode. Edges move by deltas as dividers drag.
 */
public class ImageLayout extends ImageViewTouch implements LayoutBase {

    public interface OnSelectedLayoutListener {
        void onSelectedLayout(ImageLayout imageLayout);
    }

    /**
     * Told the show rect each time the cell moves, so an overlay can follow it.
     */
    public interface LayoutListener {
        void onLocationChanged(RectF showLocationRect);
    }

    /**
     * Slot in the parent's coordinates, padding included. It is protected so that subclasses can
     * move it, and they must call locationChanged afterwards.
     */
    protected final RectF locationRect = new RectF();
    protected float paddingLayout;
    private String name;
    /**
     * The last bitmap passed to setImageBitmap, read by flip and by the swap copy. It may be null
     * or recycled.
     */
    private Bitmap mBitmap;
    /**
     * Reset to 1 at each touch down and set from outside through setPointerCount. A value of 2 or
     * more blocks performLongClick.
     */
    private int pointerCount = 1;
    private boolean isAvoid;
    private boolean isMaskColor;
    private int maskColor;
    private Uri oriImageUri;
    private GPUFilterType gpuFilterType = GPUFilterType.NOFILTER;
    private GPUFilterType fxGpuFilterType = GPUFilterType.NOFILTER;
    private LayoutDrawInterface layoutDraw;
    private OnSelectedLayoutListener selectedLayoutListener;
    private LayoutListener layoutListener;

    public ImageLayout(Context context) {
        super(context, null);
        // The base matrix (below) already fills the cell, so the default zoom is 1.
        setDisplayType(DisplayType.FIT_TO_SCREEN);
    }

    /**
     * Gives the view exactly this rect inside a RelativeLayout.
     */
    public static void setViewLocation(View view, RectF rect) {
        // Each edge is rounded, not the size, so neighbouring cells stay flush. Left 10.4 and
        // right 50.6 give left 10 and width 41, and a neighbour starting at 50.6 begins at 51.
        int left = Math.round(rect.left);
        int top = Math.round(rect.top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(rect.right) - left, Math.round(rect.bottom) - top);
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    /**
     * imagezoom takes the view's place in its parent as the view port; the photo is drawn in the
     * view's own coordinates, so the port starts at 0, 0.
     */
    @Override
    protected void onViewPortChanged(float left, float top, float right, float bottom) {
        // For example, a view at (100, 40)–(300, 240) gets the port (0, 0)–(200, 200).
        super.onViewPortChanged(0, 0, right - left, bottom - top);
    }

    /**
     * Centre-crops the photo into the cell instead of fitting it.
     */
    @Override
    protected void getProperBaseMatrix(Drawable drawable, Matrix matrix, RectF rect) {
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The larger ratio covers the whole cell and crops the overflow. A 400×200 bitmap in a
        // 100×100 cell scales by max(0.25, 0.5) = 0.5 to 200×100, and then shifts by (100 − 200) /
        // 2 = −50 to centre it.
        float scale = Math.max(rect.width() / width, rect.height() / height);
        matrix.setScale(scale, scale);
        matrix.postTranslate(rect.left + (rect.width() - width * scale) / 2, rect.top + (rect.height() - height * scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A shape drawer replaces all drawing, including the avoid and mask tints below.
        if (layoutDraw != null) {
            layoutDraw.drawInView(canvas);
            return;
        }
        super.onDraw(canvas);
        if (isAvoid) {
            // Darkens the cell with black at 0x99 alpha, about 60%, while it is marked avoid.
            canvas.drawColor(0x99000000);
        }
        if (isMaskColor) {
            // The mask colour is painted over the photo, and over the avoid tint when both are
            // set.
            canvas.drawColor(maskColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every gesture starts as single-finger, so a count left from an earlier pinch can't block
        // the next long press.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pointerCount = 1;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The selection is reported first, and then the tap is passed on to imagezoom.
        if (selectedLayoutListener != null) {
            selectedLayoutListener.onSelectedLayout(this);
        }
        return super.onSingleTapConfirmed(e);
    }

    /**
     * A long press during a two-finger gesture is a pinch held still, not a swap.
     */
    @Override
    public boolean performLongClick() {
        // Short-circuit: with two or more pointers, the base long click and its listener never
        // run.
        return pointerCount < 2 && super.performLongClick();
    }

    public void setSelectedLayoutListener(OnSelectedLayoutListener selectedLayoutListener) {
        this.selectedLayoutListener = selectedLayoutListener;
    }

    public void setLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        // Every setImageBitmap overload ends here, so mBitmap always tracks the bitmap handed to
        // the view, including null.
        mBitmap = bitmap;
        super.setImageBitmap(bitmap, matrix, minZoom, maxZoom);
    }

    /**
     * Zoom from the filled cell (1) up to 4 times, whatever the bitmap's size.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, null);
    }

    /**
     * Shows the bitmap with the given display (user) matrix and rotationLayout's zoom range.
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix) {
        setImageBitmap(bitmap, matrix, 1, 4);
    }

    public void setPointerCount(int pointerCount) {
        this.pointerCount = pointerCount;
    }

    public void setIsAvoid(boolean isAvoid) {
        this.isAvoid = isAvoid;
    }

    public boolean isAvoid() {
        return isAvoid;
    }

    public void setIsMaskColor(boolean isMaskColor) {
        this.isMaskColor = isMaskColor;
    }

    public boolean isMaskColor() {
        return isMaskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setOriImageUri(Uri oriImageUri) {
        this.oriImageUri = oriImageUri;
    }

    public Uri getOriImageUri() {
        return oriImageUri;
    }

    /**
     * The size a photo is decoded at for this cell: its longer side in pixels.
     */
    public int getImageSize() {
        // A 300×180 rect gives 300. The float is truncated by the cast.
        return (int) Math.max(locationRect.width(), locationRect.height());
    }

    public void setGpuFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    public GPUFilterType getGpuFilterType() {
        return gpuFilterType;
    }

    public void setFxGpuFilterType(GPUFilterType fxGpuFilterType) {
        this.fxGpuFilterType = fxGpuFilterType;
    }

    public GPUFilterType getFxGpuFilterType() {
        return fxGpuFilterType;
    }

    public LayoutDrawInterface getLayoutDraw() {
        return layoutDraw;
    }

    /**
     * Null draws the plain cell.
     */
    public void setLayoutDraw(LayoutDrawInterface layoutDraw) {
        this.layoutDraw = layoutDraw;
    }

    public void getShowLocationRect(RectF rect) {
        // A padding of 8 on a (0, 0)–(100, 100) slot gives (8, 8)–(92, 92).
        rect.set(locationRect);
        rect.inset(paddingLayout, paddingLayout);
    }

    /**
     * Insets the shown photo by this many pixels on every side.
     */
    public void setPaddingLayout(float paddingLayout) {
        this.paddingLayout = paddingLayout;
        // Applied at once by laying the view out again.
        locationChanged();
    }

    public void flipHorizontal() {
        flip(-1, 1);
    }

    public void flipVertical() {
        flip(1, -1);
    }

    private void flip(float scaleX, float scaleY) {
        Bitmap bitmap = mBitmap;
        // Nothing happens without a usable bitmap, since createBitmap can't read a recycled one.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // createBitmap shifts the mirrored bounds back to start at (0, 0), so a negative scale
        // about the origin is enough.
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The current display matrix is reapplied, so the user's pan and zoom survive the bitmap
        // swap.
        setImageBitmap(flipped, getDisplayMatrix());
        // The identity check keeps the shown bitmap alive if it comes back unchanged. The old
        // bitmap is recycled only after the new one is set, so the view never holds a recycled
        // bitmap.
        if (flipped != bitmap) {
            bitmap.recycle();
        }
    }

    /**
     * Moves the view onto the new show rect and tells the listener.
     */
    protected void locationChanged() {
        RectF showRect = new RectF();
        getShowLocationRect(showRect);
        setViewLocation(this, showRect);
        // The listener gets the same inset rect the view was just placed on.
        if (layoutListener != null) {
            layoutListener.onLocationChanged(showRect);
        }
    }

    /**
     * Rounds the corners of a shape path in place: radius roundScale × the show rect's shorter
     * side / 2, as RoundRectDrawExecutor rounds a rect.
     */
    protected void roundPath(Path path, float roundScale) {
        // A zero or negative scale leaves the path's corners sharp.
        if (roundScale <= 0) {
            return;
        }
        RectF showRect = new RectF();
        getShowLocationRect(showRect);
        Paint paint = new Paint();
        // CornerPathEffect rounds each sharp corner with this radius. For example, roundScale 0.2
        // on a 200×100 show rect gives 0.2 × 100 / 2 = 10.
        paint.setPathEffect(new CornerPathEffect(roundScale * Math.min(showRect.width(), showRect.height()) / 2));
        Path rounded = new Path();
        // getFillPath builds the rounded geometry in a new path. Copying it back keeps the
        // caller's Path object, which a PathMaskDrawExecutor holds by reference.
        paint.getFillPath(path, rounded);
        path.set(rounded);
    }

    /**
     * An image keeps no neighbours: the dividers hold the links.
     */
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
        // Only the top edge moves, so the cell grows or shrinks. A change of −10 on a top of 50
        // makes it 40 and the cell 10 pixels taller.
        locationRect.top += change;
        locationChanged();
    }

    @Override
    public void changeBottomMobile(float change) {
        locationRect.bottom += change;
        locationChanged();
    }

    @Override
    public void changeLeftMobile(float change) {
        locationRect.left += change;
        locationChanged();
    }

    @Override
    public void changeRightMobile(float change) {
        locationRect.right += change;
        locationChanged();
    }

    @Override
    public boolean contains(float x, float y) {
        // The hit test uses the whole slot, padding included, so a touch in the gap still belongs
        // to this cell.
        return locationRect.contains(x, y);
    }

    @Override
    public float centreDistance(LayoutBase anotherLayoutBase) {
        RectF other = new RectF();
        anotherLayoutBase.getLocationRect(other);
        // Straight-line distance between rect centres: centres at (0, 0) and (30, 40) are 50
        // apart.
        return (float) Math.hypot(other.centerX() - locationRect.centerX(), other.centerY() - locationRect.centerY());
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setLocationRect(RectF locationRect) {
        // Values are copied, so later changes to the caller's rect don't move the cell.
        this.locationRect.set(locationRect);
        locationChanged();
    }

    @Override
    public void getLocationRect(RectF rect) {
        // The caller's rect is filled instead of the field being returned, so the cell's rect
        // can't be changed from outside.
        rect.set(locationRect);
    }
}
