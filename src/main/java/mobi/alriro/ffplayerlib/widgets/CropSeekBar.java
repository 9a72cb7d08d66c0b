/*
 * A trim bar that lets the user drag a start and an end handle over a strip of thumbnail bitmaps.
 * Both handle positions and a playback marker are kept as per-mille values from 0 to 1000 of the
 * track width. onTouchEvent turns the finger x into per-mille, updates sProgress or eProgress and
 * reports start, changing and stop events to a ProgressChangeListener. onDraw turns the same
 * values back into rectangles on every frame. The crop type decides whether the selection or the
 * parts outside it are greyed, and how the playback marker is placed. The handle touched last
 * stays in moveThumb, which the nudge methods and getTouchThumbID read after the gesture ends.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class CropSeekBar extends View {
    /**
     * Track area. It is built on the first onDraw from the view size and then reused, so it is
     * null before the first draw.
     */
    private RectF bgRect;
    private RectF progressRect;
    private RectF sThumbRect;
    private RectF eThumbRect;
    /**
     * Hit areas for the handles: each drawn handle widened by thumbTouchOffset on the left and
     * right only. They start empty, so a touch before the first draw hits neither handle.
     */
    private RectF sThumbTouchRect;
    private RectF eThumbTouchRect;
    private RectF playThumbRect;
    private RectF leftRect;
    private RectF rightRect;

    private Bitmap sThumbBitmap;
    private Bitmap eThumbBitmap;
    private Bitmap sThumbPressBitmap;
    private Bitmap eThumbPressBitmap;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint retainPaint;
    private Paint deletePaint;
    private Paint thumbPaint;
    private Paint playThumbPaint;
    private Paint otherPaint;
    /**
     * True while a handle is being dragged. It hides the playback line in onDraw and is the value
     * onTouchEvent returns.
     */
    private boolean touchFlag;

    private float touchX;
    /**
     * Per-mille playback position, measured within the selection for RETAIN and within the parts
     * outside it for DELETE.
     */
    private int playProgress = -1;
    private int barHeight;
    private int thumbWidth;
    private int playThumbWidth;
    private int thumbHeight;
    private int bgColor = Color.parseColor("#dde2e7");; //背景区的背景色
    private int thumbTouchOffset;

    private ProgressChangeListener listener;
    /**
     * Starts at 1, so the start handle is drawn with its pressed image before any touch. The value
     * is kept after the finger lifts.
     */
    private int moveThumb = 1; //1表示滑动的是头部滑动器，2表示滑动的是尾部滑动器
    private List<Bitmap> bitmapList;
    private Handler handler = new Handler();
    private CropType cropType = CropType.RETAIN;

    /**
     * Per-mille handle positions; the touch and nudge code keep 0 <= sProgress < eProgress <=
     * 1000.
     */
    private int sProgress = 0;
    private int eProgress = 1000;
    public enum CropType {
        RETAIN,DELETE
    }

    public CropSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = ScreenInfoUtil.dip2px(context, 36);
        thumbWidth = ScreenInfoUtil.dip2px(context, 12);
        thumbHeight = ScreenInfoUtil.dip2px(context, 46);
        playThumbWidth = ScreenInfoUtil.dip2px(context, 1);
        thumbTouchOffset = ScreenInfoUtil.dip2px(context, 10);
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        retainPaint = new Paint();
        retainPaint.setColor(Color.TRANSPARENT);
        retainPaint.setStyle(Paint.Style.FILL);
        retainPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);

        deletePaint = new Paint();
        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setColor(Color.parseColor("#dd9b9b9b"));

        playThumbPaint = new Paint();
        playThumbPaint.setStyle(Paint.Style.FILL);
        playThumbPaint.setColor(Color.parseColor("#ffcd00"));

        retainPaint.setAntiAlias(true);
        // Default RETAIN styling: the selection is clear over the thumbnails and the outside is
        // covered with the grey delete paint. setCropType swaps these two references.
        progressPaint = retainPaint;
        otherPaint = deletePaint;

        progressRect = new RectF();
        sThumbRect = new RectF();
        eThumbRect = new RectF();
        sThumbTouchRect = new RectF();
        eThumbTouchRect = new RectF();
        playThumbRect = new RectF();
        leftRect = new RectF();
        rightRect = new RectF();

        sThumbBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_left);
        eThumbBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_right);
        sThumbPressBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_left_pressed);
        eThumbPressBitmap = BitmapUtil.getImageFromResourceFile(getResources(), R.mipmap.img_edit_cut_right_pressed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bgRect == null) {
            // Insets the track by half a handle width on each side and centres it vertically. For
            // example, a 1000x100 px view with 24 px handles and a 72 px bar gives (12, 14, 988,
            // 86), so a handle centred on either end stays inside the view.
            bgRect = new RectF((thumbWidth / 2f), (getHeight() - barHeight) / 2f, getWidth() - thumbWidth + thumbWidth / 2f, barHeight + (getHeight() - barHeight) / 2f);
        }


        //progressRect 为选中区
        progressRect.set(bgRect);
        // Right is set before left because both read progressRect.left, which must still equal
        // bgRect.left here. With width 976, eProgress 750 gives right 12 + 732 = 744, and
        // sProgress 250 gives left 12 + 244 = 256.
        progressRect.right = progressRect.left + bgRect.width() * eProgress / 1000;
        progressRect.left = progressRect.left + bgRect.width() * sProgress / 1000;
        //leftRect为蒙板区左边，rightRect为蒙版区右边
        leftRect.set(0, progressRect.top, progressRect.left, progressRect.bottom);
        rightRect.set(progressRect.right, progressRect.top, bgRect.right, progressRect.bottom);

        float playThumbX = 0f;
        if (cropType == CropType.RETAIN) {
            // The marker crosses only the selected span. For a selection of 256..744 and
            // playProgress 500, x is 256 + 244 = 500, minus half the line width.
            playThumbX = progressRect.left + progressRect.width() * playProgress / 1000 - playThumbWidth / 2f;
        }else if (cropType == CropType.DELETE){
            // The marker runs over the outside parts as if they were joined end to end. On a 1000
            // px track with a selection of 200..500 px, 700 px remain. playProgress 500 gives 350
            // px, which is past the 200 px left part, so the marker jumps the 300 px selection to
            // 650. playProgress 200 gives 140 and stays on the left.
            float progressDX = (bgRect.width() - progressRect.width()) * playProgress / 1000;
            //判断是否是在progressRect左边
            if (progressDX <= progressRect.left - bgRect.left){
                playThumbX = progressDX - playThumbWidth / 2f + bgRect.left;
            }
            else{
                playThumbX = progressDX + progressRect.width() - playThumbWidth / 2f + bgRect.left;
            }
        }
        playThumbRect.set(playThumbX, progressRect.top,
                playThumbX + playThumbWidth, progressRect.bottom);

        // The handles are taller than the bar, so centring them on the bar's middle makes them
        // overhang equally above and below.
        float y = progressRect.top + progressRect.height() / 2;

        float left = progressRect.left;
        float right = progressRect.right;
        // Handles are centred on the selection edges. At sProgress 0 the start handle therefore
        // spans the first thumbWidth pixels of the view, which the track inset allows for.
        sThumbRect.set(left - thumbWidth / 2f, y - thumbHeight / 2f, left + thumbWidth / 2f, y + thumbHeight / 2f);
        eThumbRect.set(right - thumbWidth / 2f, y - thumbHeight / 2f, right + thumbWidth / 2f, y + thumbHeight / 2f);

        sThumbTouchRect.set(sThumbRect);
        sThumbTouchRect.left -= thumbTouchOffset;
        sThumbTouchRect.right += thumbTouchOffset;
        eThumbTouchRect.set(eThumbRect);
        eThumbTouchRect.left -= thumbTouchOffset;
        eThumbTouchRect.right += thumbTouchOffset;
        // Draw order sets the layering: background, thumbnails, selection and mask paints,
        // playback line, then handles on top.
        canvas.drawRect(bgRect, bgPaint);

        if (bitmapList != null) {
            int k = 0;
            for (Bitmap b : bitmapList) {
                if (b != null && !b.isRecycled()) {
                    Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
                    // Each bitmap gets an equal slice, truncated to whole pixels. For example, 976
                    // px and 10 bitmaps give 97 px slices covering 970 px and leaving 6 px of
                    // background on the right.
                    int wb = (int) (bgRect.width() / bitmapList.size());
                    canvas.drawBitmap(b, rect, new RectF(bgRect.left + wb * k, bgRect.top, bgRect.left + wb * (k + 1), bgRect.bottom), bgPaint);
                }
                // Incremented even for null or recycled bitmaps, so every bitmap keeps its own
                // slot and gaps show the background.
                k++;
            }
        }
        canvas.drawRect(progressRect, progressPaint);
        canvas.drawRect(leftRect, otherPaint);
        canvas.drawRect(rightRect, otherPaint);
        if (!touchFlag) {//不拖动的时候就画时间刻度线
            canvas.drawRect(playThumbRect, playThumbPaint);
        }

        Bitmap sBitmap;
        // The handle touched last, or the start handle before any touch, is drawn with its pressed
        // image.
        if (moveThumb == 1) {
            sBitmap = sThumbPressBitmap;
        } else {
            sBitmap = sThumbBitmap;
        }
        Bitmap eBitmap;
        if (moveThumb == 2){
            eBitmap = eThumbPressBitmap;
        }else {
            eBitmap = eThumbBitmap;
        }
        Rect srcRect = new Rect(0, 0, sBitmap.getWidth(), sBitmap.getHeight());
        canvas.drawBitmap(sBitmap, srcRect, sThumbRect, thumbPaint);
        srcRect = new Rect(0, 0, eBitmap.getWidth(), eBitmap.getHeight());
        canvas.drawBitmap(eBitmap, srcRect, eThumbRect, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on each event; the return value decides whether this view keeps the gesture. DOWN
        // returns true only on a handle hit, so a touch elsewhere gets no MOVE or UP. Every MOVE
        // returns true and UP returns false.
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
            // The start handle is tested first, so it wins where the widened hit areas overlap
            // when the handles are close.
            if (sThumbTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                // Maps finger x to per mille of the track. With left 12 and width 976, x = 500
                // gives round(488 * 1000 / 976) = 500.
                int k = Math.round(((touchX - bgRect.left) * 1000) / bgRect.width());
                // An out-of-range position is ignored rather than clamped, and the handle stays
                // where it was. The strict limit keeps the start at least one per mille before the
                // end.
                if (k >= 0 && k < eProgress) {
                    sProgress = k;
                    if (listener != null) {
                        listener.onHeadStart(sProgress);
                    }
                }
                // Set even when the position was rejected, so a following MOVE still drags this
                // handle.
                moveThumb = 1;
            } else if (eThumbTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                int k = Math.round(((touchX - bgRect.left) * 1000) / bgRect.width());
                if (k > sProgress && k <= 1000){
                    eProgress = k;
                    if (listener != null){
                        listener.onEndStart(eProgress);
                    }
                }
                moveThumb = 2;
            } else {
                touchFlag = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {//移动
            touchFlag = true;
            touchX = event.getX();

            // MOVE arrives only after a DOWN that hit a handle, so moveThumb names the handle
            // being dragged.
            int k = Math.round(((touchX - bgRect.left) * 1000) / bgRect.width());

            if (moveThumb == 1) {
                if (k >= 0 && k < eProgress) {
                    sProgress = k;
                    if (listener != null){
                        listener.onHeadChanging(sProgress);
                    }
                }
            } else if (moveThumb == 2) {
                if (k > sProgress && k <= 1000) {
                    eProgress = k;
                    if (listener != null) {
                        listener.onEndChanging(eProgress);
                    }
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {//松开
            // Stop callbacks report the current value even if no MOVE was accepted. moveThumb is
            // left as is for later nudges.
            touchFlag = false;
            if (moveThumb == 1) {
                if (listener != null) {
                    listener.onHeadStop(sProgress);
                }
            } else if (moveThumb == 2){
                if (listener != null){
                    listener.onEndStop(eProgress);
                }
            }
        }
        return touchFlag;
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        this.bitmapList = bitmapList;
        // The Handler was created with the view, so it is tied to the Looper of that thread.
        // invalidate therefore runs there even if this is called from another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Returns 0 until the first onDraw has built bgRect; the float width is truncated.
     */
    public int getBarWidth() {
        return bgRect != null ? (int) bgRect.width() : 0;
    }

    public int getBarHeight() {
        return bgRect != null ? (int) bgRect.height() : 0;
    }

    /**
     * RETAIN clears the selection and greys the outside; DELETE greys the selection and clears the
     * outside. The type also switches the marker mapping in onDraw.
     */
    public void setCropType(CropType cropType) {
        switch (cropType) {
            case RETAIN:
                progressPaint = retainPaint;
                otherPaint = deletePaint;
                this.cropType = CropType.RETAIN;
                break;
            case DELETE:
                progressPaint = deletePaint;
                otherPaint = retainPaint;
                this.cropType = CropType.DELETE;
                break;
            default:
                break;
        }
        invalidate();
    }

    /**
     * Stored without a range check and redrawn at once. The value is read as per mille of the
     * selection or of the outside, depending on the crop type.
     */
    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
        invalidate();
    }

    /**
     * Moves the last touched handle right by a per mille. A step that would reach the end handle
     * or pass 1000 is skipped. playProgress resets to 0, which puts the marker at the start of the
     * played span.
     */
    public void addThumbAdvance(int a) {
        if (moveThumb == 1) {
            if (sProgress + a < eProgress) {
                sProgress += a;
            }
        } else if (moveThumb == 2) {
            if (eProgress + a <= 1000){
                eProgress += a;
            }
        }
        playProgress = 0;
        invalidate();
    }

    /**
     * Moves the last touched handle left by a per mille. A step below 0, or one that would reach
     * the start handle, is skipped. playProgress resets to 0.
     */
    public void addThumbBackup(int a) {
        if (moveThumb == 1) {
            if (sProgress - a >= 0) {
                sProgress -= a;
            }
        } else if (moveThumb == 2) {
            if (eProgress - a > sProgress){
                eProgress -= a;
            }
        }
        playProgress = 0;
        invalidate();
    }

    /**
     * 1 for the start handle, 2 for the end handle, as last touched.
     */
    public int getTouchThumbID(){
        return moveThumb;
    }

    public void setListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles every live bitmap and empties the list passed to setBitmapList, so that list must
     * be modifiable and the caller must not reuse its bitmaps afterwards.
     */
    public void release() {
        if (bitmapList != null) {
            for (Bitmap b : bitmapList) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmapList.clear();
        }
    }

    /**
     * Start callbacks fire on DOWN only when the new position was accepted. Changing callbacks
     * fire on each accepted MOVE, and stop callbacks fire on every UP with the current value.
     */
    public interface ProgressChangeListener {
        void onHeadStart(int progress);

        void onHeadStop(int progress);

        void onHeadChanging(int progress);

        void onEndStop(int progress);

        void onEndStart(int progress);

        void onEndChanging(int progress);
    }
}
