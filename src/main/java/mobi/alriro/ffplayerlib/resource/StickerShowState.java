/*
 * A sticker placement that takes effect at startTime with its matrix; toString prints only the
 * time.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

public class StickerShowState {
    public long startTime;
    public Matrix matrix;
    public boolean first;

    @Override
    public String toString() {
        return "StickerShowState{" +
                "startTime=" + startTime +
                '}';
    }
}
