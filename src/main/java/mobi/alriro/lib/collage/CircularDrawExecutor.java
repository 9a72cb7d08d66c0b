/*
 * Draws an image layout cut to a circle, both on screen and into an export bitmap. Each path opens
 * an offscreen layer and fills the circle with an opaque paint. It then switches that paint to
 * SRC_IN, so the bitmap keeps only the pixels that fall on the circle, and restores the layer. The
 * screen path then tints the whole cell when the layout is avoiding and when a mask colour is set.
 * The export path first maps the view-space cell and image matrix into output pixels, so both
 * steps line up at the output size.
 */
package mobi.alriro.lib.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import mobi.alriro.lib.collage.core.ImageLayout;

public class CircularDrawExecutor implements LayoutDrawInterface {
    /**
     * Source of the cell size, bitmap, matrices and the avoid and mask flags that both draw paths
     * read.
     */
    private ImageLayout imageLayout;

    public CircularDrawExecutor(ImageLayout imageLayout) {
        this.imageLayout = imageLayout;
    }

    /**
     * The layer spans the layout's own width and height from the origin, so the canvas is expected
     * to be in this cell's local coordinates.
     */
    @Override
    public void drawInView(Canvas canvas) {
        // 把必要的保存起来，在离开这个方法的时候恢复。这里使用了透明。
        int sc = canvas.saveLayer(0, 0, imageLayout.getWidth(), imageLayout.getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);


        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Scale 1 because on screen the mask is drawn in view pixels; the circle is inscribed in
        // the whole cell.
        drawMask(canvas, new RectF(0, 0, imageLayout.getWidth(), imageLayout.getHeight()), 1, paint);
        // Set only after the mask is drawn, so the mask lands normally and the bitmap then keeps
        // its pixels only where the mask has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap bitmap = imageLayout.getmBitmap();
        if (bitmap != null && !bitmap.isRecycled() && canvas != null) {
            canvas.drawBitmap(bitmap, imageLayout.getImageMatrix(), paint);
        }

        paint.setXfermode(null);

        // 恢复画布
        canvas.restoreToCount(sc);

        //避让的时候，要绘制颜色
        if (imageLayout.isAvoid()) {
            // Drawn after the layer is restored, so the tint covers the canvas's own clip and not
            // only the circle.
            canvas.drawColor(Color.parseColor("#99000000"));
        }

        //蒙板
        if(imageLayout.isMaskColor()){
            // Applied after the avoid tint, so when both flags are set the mask colour stacks on
            // top.
            canvas.drawColor(imageLayout.getMaskColor());
        }


    }

    @Override
    public void drawInBitmap(Canvas canvas, int outWidth, int outHeight, int viewWidth, int viewHeight) {
        //只列出在展示位置上的
        RectF showRect = new RectF();
        // The shown rect is in view pixels and is scaled into output pixels below.
        imageLayout.getShowLocationRect(showRect);
        //把展示位置影射到最终画面
        CollageConfig config = CollageConfig.getSingleton();
        // Each edge is multiplied by outSize/screenSize, e.g. 100 with out 500 and screen 1000
        // gives 50.
        RectF rect = new RectF(
                config.screen2out(showRect.left, outWidth, viewWidth),
                config.screen2out(showRect.top, outHeight, viewHeight),
                config.screen2out(showRect.right, outWidth, viewWidth),
                config.screen2out(showRect.bottom, outHeight, viewHeight));
        // The drawable must be a FastBitmapDrawable, or this cast throws ClassCastException.
        FastBitmapDrawable drawable = (FastBitmapDrawable) imageLayout.getDrawable();
        if (drawable != null) {
            Bitmap imageBitmap = drawable.getBitmap();
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                Matrix m = imageLayout.getImageViewMatrix();
                Matrix outMatrix = new Matrix();
                // A copy, so the post operations below leave the layout's own view matrix
                // untouched.
                outMatrix.set(m);

                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStyle(Paint.Style.FILL);

                // 把必要的保存起来，在离开这个方法的时候恢复。这里使用了透明。
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                        Canvas.MATRIX_SAVE_FLAG |
                                Canvas.CLIP_SAVE_FLAG |
                                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                // 先画出圆形区域，再用SRC_IN只保留圆内的图片

                drawMask(canvas, rect, (float) outWidth / (float) viewWidth, paint);

                // The mask above is drawn into rect, which is already in output pixels; SRC_IN
                // then keeps the image only inside that circle.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                // 把图片矩阵平移到展示位置，再缩放到输出尺寸

                //比例应该一样，因为最小图片的时候的实际比例是一样的
                float scaleW = (float) outWidth / (float) viewWidth;

                // The view matrix places the image relative to the cell, so it is first shifted by
                // the cell's view-space origin.
                outMatrix.postTranslate(showRect.left, showRect.top);
                // Scaling about the origin also scales that shift. For example, left 100 with out
                // 500 and view 1000 lands the image at 50, where the mask rect begins.
                outMatrix.postScale(scaleW, scaleW);
                canvas.drawBitmap(imageBitmap, outMatrix, paint);

                // Merges the masked layer back onto the output canvas.
                canvas.restoreToCount(sc);
            }
        }
    }

    /**
     * Fills the mask shape over rect, the cell in canvas coordinates; scale is canvas pixels per
     * view pixel. The radius is half the shorter side, e.g. a 300x200 layout gives radius 100
     * centred at (150,100). Other shapes override this and keep the rest of the pattern.
     */
    protected void drawMask(Canvas canvas, RectF rect, float scale, Paint paint) {
        canvas.drawCircle(rect.left+rect.width()/2, rect.top+ rect.height()/2,
                rect.width() > rect.height() ? rect.height()/2 : rect.width()/2,
                paint);
    }
}
