/*
 * Fills its whole area with one color, black unless setColor changes it, sized to the parent
 * through initLayout.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ColorBgView extends View{
    private int color=Color.BLACK;

    public ColorBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Needs existing layout params, since it edits the object getLayoutParams returns.
     */
    public void initLayout(int parentWidth,int parentHeight) {
        getLayoutParams().width=parentWidth;
        getLayoutParams().height=parentHeight;
        setLayoutParams(getLayoutParams());
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(color);
    }

    /**
     * Only the field changes with no invalidate, so the new color appears at the next redraw.
     */
    public void setColor(int color) {
        this.color=color;
    }
}
