/*
 * Guards drawing of a bitmap that may be recycled elsewhere while it is still set. The check runs
 * at each draw.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose bitmap may be recycled elsewhere (by the bitmap pools) while it still shows
 * it: such a bitmap is not drawn, instead of crashing the draw.
 */
public class IgnoreRecycleImageView extends ImageView {

    public IgnoreRecycleImageView(Context context) {
        super(context);
    }

    public IgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Drawing a recycled bitmap makes the canvas throw. Returning early leaves the view
            // blank for this frame instead.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        // Any other drawable, including none, draws as a normal ImageView would.
        super.onDraw(canvas);
    }
}
