/*
 * Fills the view with a color, then draws a bitmap center-cropped to the view's aspect ratio so it
 * covers the view without distortion. The view owns its bitmap: setBmp recycles the one it
 * replaces and release recycles the current one.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BitmpBgView extends View{
    private int color=Color.BLACK;
    private Bitmap bmp;
    private Rect dstRect=new Rect();
    private RectF showRect=new RectF();
    public BitmpBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public void initLayout(int parentWidth,int parentHeight) {
        getLayoutParams().width=parentWidth;
        getLayoutParams().height=parentHeight;
        setLayoutParams(getLayoutParams());
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color shows alone whenever no usable bitmap is set.
        canvas.drawColor(color);
        if (bmp==null||bmp.isRecycled()){
            return;
        }

        int w=bmp.getWidth();
        int h=bmp.getHeight();
        int maskW=w;
        int maskH=h;
        float maskHW=h/(float)w;
        float bgHW=getHeight()/(float)getWidth();
        // crop the bitmap centrally to the view's aspect ratio
        if (maskHW / bgHW > 1) {
            // For a 1000x1000 bitmap in a 500x1000 view, maskHW / bgHW is 0.5, so maskW = 1000 / 2
            // = 500 and left = 250, taking the central 500x1000 strip.
            maskH = (int) (maskW * bgHW);
        } else {
            maskW = (int) (maskH / bgHW);
        }
        int left=(bmp.getWidth() - maskW) / 2;
        int top=(bmp.getHeight() - maskH) / 2;
        dstRect.set(left,top,left+maskW,top+maskH);
        showRect.set(0,0,getWidth(),getHeight());
        canvas.drawBitmap(bmp,dstRect,showRect,null);
    }

    /**
     * The previous bitmap is recycled before it is replaced, so callers must not keep using it.
     */
    public void setBmp(Bitmap bmp) {
        if (this.bmp!=null&&!this.bmp.isRecycled()) {
            this.bmp.recycle();
        }
        this.bmp = bmp;
        invalidate();
    }

    /**
     * The reference is kept after recycling; onDraw's isRecycled check then skips the bitmap.
     */
    public void release() {
        if (bmp!=null&&!bmp.isRecycled()){
            bmp.recycle();
        }
    }
}
