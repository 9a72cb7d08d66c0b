/*
 * Overlay view that outlines a cell. When it is registered as that cell's LayoutListener,
 * onLocationChanged lays it out on the cell's show rect. setSelectedImageLayout only records the
 * cell and does not move the view, so the listener link is what keeps the frame in place.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;

/**
 * The frame around the selected cell. As the cell's layout listener it follows the cell while
 * dividers move it; it is not drawn while a divider is being dragged.
 */
public class SelectedLayout extends View implements ImageLayout.LayoutListener {
    private final Paint paint = new Paint();
    private LayoutPuzzle layoutPuzzle;
    private ImageLayout selectedImageLayout;

    public SelectedLayout(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FF4081"));
        paint.setStrokeWidth(6);
    }

    public void setLayoutPuzzle(LayoutPuzzle layoutPuzzle) {
        this.layoutPuzzle = layoutPuzzle;
    }

    public void setLocationRect(RectF rect) {
        ImageLayout.setViewLocation(this, rect);
    }

    public ImageLayout getSelectedImageLayout() {
        return selectedImageLayout;
    }

    public void setSelectedImageLayout(ImageLayout selectedImageLayout) {
        this.selectedImageLayout = selectedImageLayout;
    }

    @Override
    public void onLocationChanged(RectF showLocationRect) {
        setLocationRect(showLocationRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn while the puzzle reports isTouchLayoutFlag as false. With no puzzle
        // set, the frame is always drawn.
        if (layoutPuzzle != null && !layoutPuzzle.isTouchLayoutFlag()) {
            return;
        }
        // Insetting by half the stroke keeps the whole 6-pixel line inside the view; drawn on the
        // bounds, its outer 3 pixels would be clipped.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
