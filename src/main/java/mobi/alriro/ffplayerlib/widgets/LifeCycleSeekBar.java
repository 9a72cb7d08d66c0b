/*
 * A trim bar over a thumbnail strip with start and end handles plus a draggable playback handle,
 * all positioned as per-mille values from 0 to 1000 of the track width. onDraw rebuilds every
 * rectangle from sProgress, eProgress and playProgress. onTouchEvent maps the finger x back to per
 * mille, records in moveThumb which handle moves (1 start, 2 end, 3 playback) and reports to a
 * ProgressChangeListener. The playback position spans the whole track. The selection is clear
 * while the outside is covered with the light paint, and the start and end handles sit inside the
 * selection edges. During a drag, setPlayProgress stops overwriting the playback position.
 */
package mobi.alriro.ffplayerlib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class LifeCycleSeekBar extends View {
    /**
     * Track area, null until the first onDraw builds it from the view size; getBarWidth and
     * getBarHeight return 0 until then.
     */
    private RectF bgRect;
    private RectF progressRect;
    private RectF sThumbRect;
    private RectF eThumbRect;
    private RectF playThumbRect;
    private RectF sThumbTouchRect;
    private RectF eThumbTouchRect;
    /**
     * Hit areas widened by thumbTouchOffset on the left and right only. They are empty before the
     * first draw, so early touches hit nothing.
     */
    private RectF playThumbTouchRect;
    private RectF leftRect;
    private RectF rightRect;

    private Bitmap sThumbBitmap;
    private Bitmap eThumbBitmap;
    private Bitmap playThumbBitmap;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint retainPaint;
    private Paint deletePaint;
    private Paint thumbPaint;
    private Paint otherPaint;
    private boolean touchFlag;

    private float touchX;
    /**
     * At -1 the playback handle is drawn centred one per mille left of the track start until a
     * value is set.
     */
    private int playProgress = -1;
    private int barHeight;
    private int thumbWidth;
    private int thumbHeight;
    private int playThumbWidth;
    private int playThumbHeight;
    private int bgColor = Color.parseColor("#ffcd00");
    private int thumbTouchOffset;

    private ProgressChangeListener listener;
    /**
     * Also takes 3 while the playback handle is being dragged; the value is kept after the finger
     * lifts.
     */
    private int moveThumb = 1; //1表示滑动的是头部滑动器，2表示滑动的是尾部滑动器
    private List<Bitmap> bitmapList;
    private Handler handler = new Handler();

    /**
     * Per-mille handle positions; the touch path keeps 0 <= sProgress < eProgress <= 1000.
     */
    private int sProgress = 0;
    private int eProgress = 1000;

    public LifeCycleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = ScreenInfoUtil.dip2px(context, 36);
        thumbWidth = ScreenInfoUtil.dip2px(context, 10);
        thumbHeight = ScreenInfoUtil.dip2px(context, 36);
        playThumbWidth = ScreenInfoUtil.dip2px(context, 10);;
        playThumbHeight = ScreenInfoUtil.dip2px(context, 48);;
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
        deletePaint.setColor(Color.parseColor("#dde2e7"));

        retainPaint.setAntiAlias(true);
        progressPaint = retainPaint;
        otherPaint = deletePaint;

        progressRect = new RectF();
        sThumbRect = new RectF();
        eThumbRect = new RectF();
        playThumbRect = new RectF();
        sThumbTouchRect = new RectF();
        eThumbTouchRect = new RectF();
        playThumbTouchRect = new RectF();
        leftRect = new RectF();
        rightRect = new RectF();

        sThumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_edit_cut_left);
        eThumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_edit_cut_right);
        playThumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_edit_play_thumb);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bgRect == null) {
            // The inset is half the playback handle width, so that handle stays in the view when
            // centred at 0 or 1000. For example, a 1000 px view with a 20 px handle gives a track
            // from 10 to 990.
            bgRect = new RectF(playThumbWidth / 2f, (getHeight() - barHeight) / 2f, getWidth() - playThumbWidth + playThumbWidth / 2f, barHeight + (getHeight() - barHeight) / 2f);
        }

        //progressRect 为选中区
        progressRect.set(bgRect);
        // Right is computed first, while progressRect.left still equals bgRect.left, because both
        // edges are offsets from it.
        progressRect.right = progressRect.left + bgRect.width() * eProgress / 1000;
        progressRect.left = progressRect.left + bgRect.width() * sProgress / 1000;
        //leftRect为蒙板区左边，rightRect为蒙版区右边
        leftRect.set(bgRect.left, progressRect.top, progressRect.left, progressRect.bottom);
        rightRect.set(progressRect.right, progressRect.top, bgRect.right, progressRect.bottom);

        // The playback handle spans the whole track regardless of the selection. With track
        // 10..990 and playProgress 500, the centre is at 10 + 490 = 500.
        float playThumbX = bgRect.left + bgRect.width() * playProgress / 1000;
        // The playback handle is centred in the whole view rather than on the bar, and is taller
        // than the bar.
        float playThumbY = (getHeight() - playThumbHeight) / 2f;
        playThumbRect.set(playThumbX - playThumbWidth / 2f, playThumbY,
                playThumbX + playThumbWidth / 2f, playThumbY + playThumbHeight);

        float y = progressRect.top + progressRect.height() / 2;

        float left = progressRect.left;
        float right = progressRect.right;
        // The start handle's left edge sits on the selection start and the end handle's right edge
        // on the selection end, so at 0 and 1000 both stay inside the track.
        sThumbRect.set(left, y - thumbHeight / 2f, left + thumbWidth, y + thumbHeight / 2f);
        eThumbRect.set(right - thumbWidth, y - thumbHeight / 2f, right, y + thumbHeight / 2f);

        sThumbTouchRect.set(sThumbRect);
        sThumbTouchRect.left -= thumbTouchOffset;
        sThumbTouchRect.right += thumbTouchOffset;
        eThumbTouchRect.set(eThumbRect);
        eThumbTouchRect.left -= thumbTouchOffset;
        eThumbTouchRect.right += thumbTouchOffset;

        // The playback hit area is widened like the others, horizontally only.
        playThumbTouchRect.set(playThumbRect);
        playThumbTouchRect.left -= thumbTouchOffset;
        playThumbTouchRect.right += thumbTouchOffset;

        canvas.drawRect(bgRect, bgPaint);

        if (bitmapList != null) {
            int k = 0;
            for (Bitmap b : bitmapList) {
                if (b != null && !b.isRecycled()) {
                    Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
                    // Equal whole-pixel slices per bitmap; a null or recycled bitmap still uses
                    // its slot because k always advances.
                    int wb = (int) (bgRect.width() / bitmapList.size());
                    canvas.drawBitmap(b, rect, new RectF(bgRect.left + wb * k, bgRect.top, bgRect.left + wb * (k + 1), bgRect.bottom), bgPaint);
                }
                k++;
            }
        }

        canvas.drawRect(progressRect, progressPaint);
        canvas.drawRect(leftRect, otherPaint);
        canvas.drawRect(rightRect, otherPaint);

        Rect srcRect = new Rect(0, 0, sThumbBitmap.getWidth(), sThumbBitmap.getHeight());
        canvas.drawBitmap(sThumbBitmap, srcRect, sThumbRect, thumbPaint);
        srcRect = new Rect(0, 0, eThumbBitmap.getWidth(), eThumbBitmap.getHeight());
        canvas.drawBitmap(eThumbBitmap, srcRect, eThumbRect, thumbPaint);
        // drawBitmap accepts a null Paint and draws with default settings.
        canvas.drawBitmap(playThumbBitmap, new Rect(0, 0, playThumbBitmap.getWidth(), playThumbBitmap.getHeight()), playThumbRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchFlag = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
            // The playback handle is tested first, so it wins where it overlaps a start or end
            // handle. This DOWN does not notify the listener.
            if (playThumbTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                int k = Math.round(((touchX - bgRect.left) * 1000) / bgRect.width());
                // Set before the range check, so a following MOVE drags the playback handle even
                // if this position was rejected.
                moveThumb = 3;
                if (k >= 0 && k <= 1000) {
                    playProgress = k;
                }
            } else if (sThumbTouchRect.contains(event.getX(), event.getY())) {
                touchFlag = true;
                touchX = event.getX();
                int k = Math.round(((touchX - bgRect.left) * 1000) / bgRect.width());
                // An out-of-range position is ignored, not clamped. The strict limit keeps the
                // start at least one per mille before the end.
                if (k >= 0 && k < eProgress) {
                    sProgress = k;
                    if (listener != null) {
                        listener.onHeadStart(sProgress);
                    }
                }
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

            // MOVE only arrives after a DOWN that hit a handle, since other DOWNs return false;
            // moveThumb names that handle.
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
            } else if (moveThumb == 3){
                // The playback position may be anywhere from 0 to 1000, including outside the
                // selection.
                if (k >= 0 && k <= 1000) {
                    playProgress = k;
                    if (listener != null){
                        listener.onPlayAdjust(playProgress);
                    }
                }
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {//松开
            // Reset so that setPlayProgress accepts outside updates again; every UP returns false.
            touchFlag = false;
            if (moveThumb == 1) {
                if (listener != null) {
                    listener.onHeadStop(sProgress);
                }
            } else if (moveThumb == 2){
                if (listener != null){
                    listener.onEndStop(eProgress);
                }
            }else if (moveThumb == 3){
                if (listener != null){
                    listener.onPlayStop(playProgress);
                }
            }
        }
        return touchFlag;
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        this.bitmapList = bitmapList;
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public int getBarWidth() {
        return bgRect != null ? (int) bgRect.width() : 0;
    }

    public int getBarHeight() {
        return bgRect != null ? (int) bgRect.height() : 0;
    }


    /**
     * Outside updates are ignored between a DOWN that hit a handle, or any MOVE, and the next UP,
     * so playback reports cannot fight a drag. The view still redraws.
     */
    public void setPlayProgress(int playProgress) {
        if (!touchFlag) {
            this.playProgress = playProgress;
        }
        invalidate();
    }

    /**
     * Adds a per mille directly to the last touched start or end handle, and the caller keeps the
     * result in range. When moveThumb is 3, no handle moves but playProgress still resets to 0.
     */
    public void addThumbAdvance(int a) {
        if (moveThumb == 1) {
            sProgress += a;
        } else if (moveThumb == 2) {
            eProgress += a;
        }
        playProgress = 0;
        invalidate();
    }

    /**
     * Subtracts a per mille from the last touched start or end handle on the same terms, then
     * resets playProgress to 0 and redraws.
     */
    public void addThumbBackup(int a) {
        if (moveThumb == 1) {
            sProgress -= a;
        } else if (moveThumb == 2) {
            eProgress -= a;
        }
        playProgress = 0;
        invalidate();
    }

    public int getsProgress() {
        return sProgress;
    }

    /**
     * Stored as given with no redraw; the new position appears at the next invalidate.
     */
    public void setsProgress(int sProgress) {
        this.sProgress = sProgress;
    }

    public int geteProgress() {
        return eProgress;
    }

    /**
     * Stored as given with no redraw; the new position appears at the next invalidate.
     */
    public void seteProgress(int eProgress) {
        this.eProgress = eProgress;
    }

    /**
     * 1, 2 or 3 for the start, end or playback handle touched last.
     */
    public int getTouchThumbID(){
        return moveThumb;
    }

    public void setListener(ProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles every live bitmap and empties the caller's list, so the list must be modifiable and
     * its bitmaps must not be used afterwards.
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
     * Start callbacks fire on an accepted DOWN and changing callbacks on each accepted MOVE.
     * onPlayAdjust fires on accepted playback MOVEs, and every UP sends the stop callback matching
     * moveThumb.
     */
    public interface ProgressChangeListener {
        void onHeadStart(int progress);

        void onHeadStop(int progress);

        void onHeadChanging(int progress);

        void onEndStop(int progress);

        void onEndStart(int progress);

        void onEndChanging(int progress);

        void onPlayAdjust(int progress);

        void onPlayStop(int progress);
    }
}
