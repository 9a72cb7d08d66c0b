/*
 * A transparent overlay whose onDraw asks the LayoutPuzzle for the current divider rects on every
 * pass. Because of that, callers only need to invalidate after dividers move or the collage
 * rescales. The pair setHintControlState and setImageLayout chooses which horizontal and vertical
 * dividers get a bar, while tilted dividers ignore that choice. setVisibility fades the change and
 * noAnimationVisibility applies it instantly.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;

import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;

/**
 * Handles over the dividers, drawn over the whole collage: a bar on every divider (ALL), or only
 * on the dividers beside one cell, at that cell's side (SINGLE); a dot on each tilted line. It
 * fades in and out.
 */
public class HintControlLayout extends View {
    public enum HintControlState {
        ALL, SINGLE
    }

    /**
     * Source of the divider lists; it is fixed for the lifetime of the view.
     */
    private final LayoutPuzzle layoutPuzzle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HintControlState hintControlState = HintControlState.ALL;
    private ImageLayout imageLayout;

    public HintControlLayout(Context context, LayoutPuzzle layoutPuzzle) {
        super(context);
        this.layoutPuzzle = layoutPuzzle;
        paint.setColor(Color.WHITE);
        // A shadow radius of 2 with no offset puts an even grey halo around each white handle.
        paint.setShadowLayer(2, 0, 0, Color.GRAY);
    }

    public void setHintControlState(HintControlState hintControlState) {
        this.hintControlState = hintControlState;
    }

    public void setImageLayout(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
    }

    @Override
    public void setVisibility(int visibility) {
        // The fade starts only on a real change, so repeated calls with the same value don't
        // restart it. The new visibility is applied in every case.
        if (visibility != getVisibility()) {
            boolean show = visibility == VISIBLE;
            AlphaAnimation animation = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
            animation.setDuration(300);
            startAnimation(animation);
        }
        super.setVisibility(visibility);
    }

    /**
     * clearAnimation cancels any fade still running, so the view jumps straight to the requested
     * state.
     */
    public void noAnimationVisibility(int visibility) {
        clearAnimation();
        super.setVisibility(visibility);
    }

    // The handles are read from the controls at each draw, so a rescale only redraws them.
    public void scalingToX(float xScaling) {
        invalidate();
    }

    public void scalingToY(float yScaling) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // SINGLE with no cell set falls back to drawing every divider, as in ALL.
        boolean single = hintControlState == HintControlState.SINGLE && imageLayout != null;
        float length = CollageConfig.TouchOffset;
        // Bars are TouchOffset long and a quarter of that thick. For example, an offset of 40
        // gives 40×10 bars with corner radius 5 and tilt dots of radius 10.
        float thick = length / 4;
        RectF rect = new RectF();
        RectF imageRect = new RectF();
        if (single) {
            imageLayout.getLocationRect(imageRect);
        }
        for (HorizontalControlLayout layout : layoutPuzzle.getHorControls()) {
            // In SINGLE mode a horizontal divider is drawn only when the cell lies directly above
            // or below it.
            if (single && !layout.getTopLayouts().contains(imageLayout) && !layout.getBottomLayouts().contains(imageLayout)) {
                continue;
            }
            layout.getLocationRect(rect);
            // The bar is centred on the cell rather than on the divider, so on a divider shared by
            // several cells it sits beside the selected one.
            float x = single ? imageRect.centerX() : rect.centerX();
            canvas.drawRoundRect(x - length / 2, rect.centerY() - thick / 2, x + length / 2, rect.centerY() + thick / 2, thick / 2, thick / 2, paint);
        }
        for (VerticalControlLayout layout : layoutPuzzle.getVerControls()) {
            if (single && !layout.getLeftLayouts().contains(imageLayout) && !layout.getRightLayouts().contains(imageLayout)) {
                continue;
            }
            layout.getLocationRect(rect);
            // Likewise, a vertical bar is moved to the cell's vertical centre in SINGLE mode.
            float y = single ? imageRect.centerY() : rect.centerY();
            canvas.drawRoundRect(rect.centerX() - thick / 2, y - length / 2, rect.centerX() + thick / 2, y + length / 2, thick / 2, thick / 2, paint);
        }
        // Tilted dividers are drawn regardless of the state or the selected cell.
        for (TiltControlLayout layout : layoutPuzzle.getTiltControls()) {
            layout.getLocationRect(rect);
            canvas.drawCircle(rect.centerX(), rect.centerY(), thick, paint);
        }
    }
}
