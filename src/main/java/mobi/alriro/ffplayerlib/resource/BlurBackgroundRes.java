/*
 * Holds a blur radius for a background resource, raising any value below 1 to 1.
 */
package mobi.alriro.ffplayerlib.resource;

public class BlurBackgroundRes extends BackgroundRes {
    private int blurRadius;

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        if (blurRadius <= 1) {
            blurRadius = 1;
        }
        this.blurRadius = blurRadius;
    }
}
