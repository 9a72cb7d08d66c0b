/*
 * Subclasses ImageView with only the two constructors needed for creation from code and from XML
 * layouts.
 */
package mobi.alriro.lib.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of sticker icon list items.
 */
public class BorderImageView extends ImageView {

    public BorderImageView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form.
     */
    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
