/*
 * Picker thumbnail that also carries a selection number and a Uri. When the view is selected,
 * drawSelected tints the whole image and draws the number centred on it in white.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView {
    private Paint paint = new Paint();
    private Rect rect;
    private int number;
    private int paintSize;
    private Uri uri;

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        rect = new Rect();
    }

    @Override
    protected void drawSelected(Canvas canvas) {
        if (isSelected()) {
            // Fills the whole canvas with the overlay colour before the number is drawn on top.
            canvas.drawColor(Color.parseColor("#994285F4"));
            // The text size is half the view width, so a 200 px wide view gets 100 px digits.
            paint.setTextSize(getWidth() / 2);
            String str = "" + number;
            // getTextBounds measures the glyph box relative to the baseline origin. Subtracting
            // rect.left and rect.top when drawing puts the box's top-left corner at (x, y), which
            // centres the digits exactly.
            paint.getTextBounds(str, 0, str.length(), rect);
            int x = (getWidth() - rect.width()) / 2;
            int y = (getHeight() - rect.height()) / 2;
            canvas.drawText("" + number, x - rect.left, y - rect.top, paint);
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
