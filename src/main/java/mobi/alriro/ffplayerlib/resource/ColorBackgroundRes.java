/*
 * Supplies a one-colour background as a bitmap filled with the stored colour int.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

/**
 * A background of one colour.
 */
public class ColorBackgroundRes extends BackgroundRes {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** A small tile of the colour, stretched by the view that shows it. */
    @Override
    public Bitmap getLocalImageBitmap() {
        // A new 60 x 60 bitmap is made on every call. If color was never set it stays 0, which
        // fills the bitmap fully transparent.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
