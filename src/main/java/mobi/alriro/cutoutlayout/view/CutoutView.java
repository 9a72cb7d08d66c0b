/*
 * Provides a freehand and shape-based cut-out overlay drawn on top of an ImageView's own image. In
 * draw mode (isDraw true), touches build a Path of quadratic segments through the midpoints of
 * successive touches. While the finger moves, a magnifier copied from the window's drawing cache
 * follows it. On lift, the loop is closed and erased from a dimmed background with DST_OUT. In
 * shape mode, a mask bitmap is placed by baseMatrix, which drags, a corner scale handle and
 * two-finger gestures translate, scale and rotate around mCenter. drawCutoutCanvas then cuts a
 * caller's bitmap along the recorded points or an SVG asset path, crops it to the cut's bounds and
 * keeps the shifted outline for getPath.
 */
package mobi.alriro.cutoutlayout.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.lib.collage.SvgPathParser;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 图片随意裁剪的view
 */

public class CutoutView extends AppCompatImageView {

    /**
     * Notified at the start of every ACTION_DOWN; onTouchEvent calls it without a null check, so
     * it must be set before the view receives touches.
     */
    private OnPointerMoveListener listener;
    /**
     * Shared paint for the lasso stroke, magnifier image and its frame. The shape-mode branch of
     * onDraw sets a DST_OUT xfermode on it, and initPaint replaces it with a fresh Paint.
     */
    private Paint mPaint;
    //手指滑动的点
    private Path path;
    /**
     * Mode switch: true for freehand lasso drawing, false for positioning maskBitmap. onDraw,
     * onTouchEvent, touchMove and drawCutoutCanvas branch on it.
     */
    private boolean isDraw = true;
    /**
     * Coordinates of the non-transparent pixels collected by getPixAlpha, kept as two parallel
     * lists; cleared on each touch down and by setDraw.
     */
    private List<Integer> cacheX = new ArrayList<>();
    private List<Integer> cacheY = new ArrayList<>();

    /**
     * mStartPoint anchors the lasso and its marker. mCurrentPoint is set on each move and cleared
     * on lift in draw mode, which hides the magnifier. mCenter is the pivot for postScale and
     * postRotation: the mask centre on touch down, or the two-finger midpoint.
     */
    private PointF mStartPoint, mStopPoint, mCurrentPoint, mCenter;//中心点
    private Drawable scaleButton, startButton, centerButton;//缩放/起点/中心点按钮
    /**
     * Shape mask placed by baseMatrix. The view recycles the previous one whenever it is replaced,
     * on switching to draw mode and in recycleMask.
     */
    private Bitmap maskBitmap;

    /**
     * Number of the asset shape/path/<maskPath>.xml whose SVG path ShapeBitmap cuts along; set by
     * the two-argument setMaskBitmap.
     */
    private int maskPath = 1;

    /**
     * Rectangle the magnifier is drawn into, chosen by getFingerLocation. locationInWindow is this
     * view's offset in the window, added to touch coordinates to find the finger in the decor
     * view's cache.
     */
    private RectF locationRect;
    private int[] locationInWindow;

    /**
     * Pixel sizes derived from dp by adding 0.5. At density 2.75, margin is (int)(27.5 + 0.5) =
     * 28, while the float fields keep the fraction, e.g. offSets = 55.5.
     */
    private int margin = (int) (10 * getContext().getResources().getDisplayMetrics().density + 0.5);//按钮半径/边框边距
    private float offPoint = (float) (15 * getContext().getResources().getDisplayMetrics().density + 0.5);//动态点击范围
    private float strokeWidth = (float) (1 * getContext().getResources().getDisplayMetrics().density + 0.5);//线条宽度
    private float offSets = (float) (20 * getContext().getResources().getDisplayMetrics().density + 0.5);//按钮为中心点的偏移量

    /**
     * startX/startY hold the last touch that produced a segment; stopX/stopY hold the midpoint
     * ending that segment.
     */
    private float startX, startY, stopX, stopY;

    /**
     * Finger distance and angle from mCenter at the previous scale-handle step, so each move
     * applies only the change since then.
     */
    private float length;
    private float oldDegree;

    /**
     * Maps mask bitmap coordinates to view coordinates. Every shape-mode translate, scale and
     * rotate is post-concatenated here. The frame, handle, centre and SVG cut path are all mapped
     * through it.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * Lasso samples after mapping through the image matrix; DrawBitmap rebuilds the cut outline
     * from them.
     */
    private List<PointF> pointFList;
    /**
     * Vertical corrections computed by checkBounds for callers to read; nothing here applies them
     * to baseMatrix.
     */
    float dTop = 0;
    float dBottom = 0;
    /**
     * True while a touch that began on the scale handle continues, so moves scale and rotate
     * instead of translating.
     */
    private boolean isClickButton;
    private boolean isLevel;
    /**
     * Margins given through setBitmapWidthAndHeight; checkBounds uses the height margin as the
     * allowed top and bottom inset.
     */
    private float bitmapWidthOffSet;
    private float bitmapHeightOffSet;
    /**
     * Last canvas size seen in onDraw. getFingerLocation reads these during touch handling, so it
     * relies on at least one draw having happened.
     */
    private int locationWidth;
    private int locationHeight;
    private int locationSize;
    /**
     * Window whose decor view is copied for the magnifier; cleared by recycleMask.
     */
    private Activity activity;

    //基本变换参数
    private float mScaleFactor = 1.0f;
    /**
     * Set to 50dp in the constructor and exposed through getDistance and setDistance.
     */
    private float distance;
    private boolean mScaleEnabled;//默认不开启
    private boolean mRotationEnabled;
    private boolean isEnd;

    //记录上次移动的旋转角度和缩放值
    protected float oldDist;//缩放初值
    /**
     * Two-finger spacing and line angle from the previous step. ACTION_POINTER_DOWN seeds them,
     * and touchMove replaces them after each applied change.
     */
    protected float oldRotation;


    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Paint and paths are built first, so onDraw and the touch handlers find them non-null
        // from the start.
        initPaint();
        initPath();
        pointFList = new ArrayList<>();
        //初始化辅助参数
        distance = ScreenInfoUtil.dip2px(getContext(), 50);

        // Magnifier side is a third of the screen width, e.g. 360px on a 1080px-wide screen.
        locationSize = ScreenInfoUtil.screenWidth(getContext()) / 3;

        //初始化按钮
        scaleButton = getResources().getDrawable(R.drawable.sticker_zoom);
        startButton = getResources().getDrawable(R.drawable.shape_oval_red);
        centerButton = getResources().getDrawable(R.drawable.shape_oval_green);

        // Rendering into a software layer lets the DST_OUT drawing in onDraw clear pixels of this
        // view's own layer, background included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context) {
        this(context, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Cached for getFingerLocation, which runs during touch handling rather than drawing.
        locationWidth = canvas.getWidth();
        locationHeight = canvas.getHeight();

        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas,
        // including the drawables' own paints.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Draw-mode order: erase the closed loop, stroke the outline over it, draw the start
        // marker, then the magnifier last so nothing covers it.
        if (isDraw) {
            drawEndCanvas(canvas);
            canvas.drawPath(path, mPaint);

            drawStartPoint(canvas);

            if (mCurrentPoint != null && locationRect != null) {
                // The square copied around the finger is scaled into locationRect and then
                // outlined with the stroke paint.
                Bitmap mBitmap = getThumbnailsBitmap();
                canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())
                        , locationRect, mPaint);
                canvas.drawRect(locationRect, mPaint);

            }

        } else {
            // Shape mode: the mask's opaque pixels erase this view's layer where baseMatrix places
            // them. The frame and scale handle are then drawn over the result.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (baseMatrix != null && maskBitmap != null && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, baseMatrix, mPaint);
            }

            drawScaleButtonBounds(canvas);
        }

    }

    /**
     * Must be called before a draw-mode drag, because getThumbnailsBitmap dereferences both
     * values.
     */
    public void setLocationParram(Activity activity, int[] locationInWindow) {
        this.activity = activity;
        this.locationInWindow = locationInWindow;
    }

    /**
     * Copies an 80dp square of the window, centred on the finger in window coordinates, and clamps
     * it inside the cache bitmap. With size 240 and the finger at window x 50, x = 50 - 120 = -70,
     * which becomes 0. At x 1050 on a 1080px cache, 930 + 240 > 1080, so x becomes 840. Caching is
     * switched off once the square has been copied.
     */
    public Bitmap getThumbnailsBitmap() {

        View decorView = activity.getWindow().getDecorView();
        //设置允许截图
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        //获取截图后的bitmap
        Bitmap bmp = decorView.getDrawingCache();

        int size = ScreenInfoUtil.dip2px(getContext(), 80);
        float x = 0;
        float y = 0;

        x = locationInWindow[0] + mCurrentPoint.x - size / 2;
        y = locationInWindow[1] + mCurrentPoint.y - size / 2;

        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x + size > bmp.getWidth()) {
            x = bmp.getWidth() - size;
        }
        if (y + size > bmp.getHeight()) {
            y = bmp.getHeight() - size;
        }

        Rect frame = new Rect();
        //获取窗口可见区域
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        //获取截图后的以指定宽高的bitmap
        Bitmap new_bitmap = Bitmap.createBitmap(bmp, (int) x, (int) y, size, size);
        //关闭截图缓存
        decorView.setDrawingCacheEnabled(false);
        return new_bitmap;
    }

    /**
     * Start marker is a square of side 2 × margin centred on mStartPoint; it is skipped until the
     * first touch.
     */
    private void drawStartPoint(Canvas canvas) {
        if (mStartPoint != null) {
            startButton.setBounds((int) (mStartPoint.x - margin), (int) (mStartPoint.y - margin), (int) (mStartPoint.x + margin), (int) (mStartPoint.y + margin));
            startButton.draw(canvas);
        }
    }

    /**
     * Marker at the last segment midpoint. Since && binds tighter than ||, the condition holds
     * when stopY is nonzero, or when stopX is nonzero and isEnd is set.
     */
    private void drawCenterPoint(Canvas canvas) {
        if (stopY != 0 || stopX != 0 && isEnd) {
            centerButton.setBounds((int) (stopX - margin), (int) (stopY - margin), (int) (stopX + margin), (int) (stopY + margin));
            centerButton.draw(canvas);
        }

    }

    /**
     * Fills the closed loop with an opaque paint in DST_OUT mode, clearing this view's layer
     * inside it; only coverage matters, not colour. Nothing is drawn until ACTION_UP has set
     * isEnd.
     */
    private void drawEndCanvas(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (isEnd) {
            canvas.drawPath(path, p);
        }
        p.setXfermode(null);
    }

    /**
     * Takes the new bitmap and recycles the previous mask first, so a bitmap passed earlier must
     * not be used again.
     */
    public void setMaskBitmap(Bitmap image) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = image;
        invalidate();
    }

    /**
     * Like the one-argument form, but also picks which shape/path/<type>.xml asset ShapeBitmap
     * loads.
     */
    public void setMaskBitmap(Bitmap image, int type) {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = image;
        maskPath = type;
        invalidate();
    }

    //初始化画笔
    private void initPaint() {
        // A new Paint each time, so the DST_OUT xfermode set in onDraw's shape branch does not
        // survive setDraw.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaint.setStrokeWidth(ScreenInfoUtil.dip2px(getContext(), 5));
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setColor(getResources().getColor(R.color.cutout_border));

    }

    /**
     * Creates new Path objects rather than resetting them, so a Path previously returned by
     * getPath is left untouched.
     */
    private void initPath() {
        path = new Path();
        pathOut = new Path();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with ACTION_MASK strips the pointer index, so secondary-pointer actions such as
        // ACTION_POINTER_DOWN match their case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                listener.pointerMove();
                // Each gesture starts a new outline: paths, pixel caches and recorded points are
                // discarded before touchDown records the first point.
                initPath();
                cacheX.clear();
                cacheY.clear();
                touchDown(event);
                isClickButton = false;

                // Pivot for single-finger scaling and rotation; null when there is no mask.
                mCenter = getMaskCenter();

                if (!isDraw) {
                    // The handle's hit box comes from the bounds set by the last
                    // drawScaleButtonBounds, so it matches what is on screen. The finger's
                    // distance and angle from the centre become the baseline for touchMove.
                    if (isClickScaleButton((int) event.getX(), (int) event.getY())) {
                        mPointF.set(event.getX(), event.getY());
                        length = distance(mCenter, mPointF);
                        oldDegree = rotation(event);
                        isClickButton = true;
                    } else {
                        isClickButton = false;
                    }
                } else {
                    // Starting a new lasso restores the start marker, clears the dim background
                    // and reopens the loop, so the previous cut-out disappears.
                    startButton = getResources().getDrawable(R.drawable.shape_oval_red);
                    setBackgroundColor(Color.parseColor("#00000000"));
                    isEnd = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:

                // touchMove extends the path or moves the mask. The magnifier then follows this
                // event's position, placed by getFingerLocation.
                touchMove(event);
                //绘制图片时的当前位置
                mCurrentPoint = new PointF(event.getX(), event.getY());

                getFingerLocation(event);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting closes the loop with a curve from the lift point back to the start and
                // marks it finished. It also switches the start marker and darkens the background
                // so the erased loop stands out.
                if (isDraw) {
                    mStopPoint = new PointF(event.getX(), event.getY());
                    //连结收尾
                    try {
                        // mStartPoint is null if the lift arrives without a recorded down; the
                        // exception is printed and the path is closed as it stands.
                        path.quadTo(mStopPoint.x, mStopPoint.y, mStartPoint.x, mStartPoint.y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    path.close();
                    isEnd = true;
                    startButton = getResources().getDrawable(R.drawable.shape_oval_green);
                    setBackgroundColor(Color.parseColor("#bb000000"));

                    //置空当前位置的值
                    mCurrentPoint = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Seeds a two-finger gesture with spacing and angle baselines, and moves the pivot
                // to the midpoint of the first two pointers.
                if (event.getPointerCount() > 1) {
                    oldDist = spacing(event);
                    oldRotation = rotate(event);
                    //两指中点
                    mCenter = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                }
                break;
        }
        // Always consumes the event, so the view receives the rest of the gesture.
        invalidate();
        return true;
    }

    /**
     * The touch point becomes the path start, the start marker and the reference for the next
     * move; it is also the first entry of pointFList.
     */
    private void touchDown(MotionEvent event) {
        path.reset();
        mStartPoint = new PointF(event.getX(), event.getY());
        pointFList.clear();

        startX = event.getX();
        startY = event.getY();

        updatePoints(startX, startY);
        //移动path到x、y
        path.moveTo(startX, startY);
    }

    /**
     * Maps a view point through the ImageView's image matrix and appends it to pointFList, the
     * list DrawBitmap later rebuilds the cut from.
     */
    private void updatePoints(float x, float y) {
        float[] points = {x, y};
        getImageMatrix().mapPoints(points);
        PointF mPoint = new PointF();
        mPoint.set(points[0], points[1]);
        pointFList.add(mPoint);
    }


    private void touchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final float previousX = startX;
        final float previousY = startY;

        // (startX, startY) is the previous accepted touch. Moves under 2px on both axes are
        // ignored and leave it unchanged, so small moves add up until one crosses the threshold.
        final float dx2 = Math.abs(x - previousX);
        final float dy2 = Math.abs(y - previousY);

        // 两点之间的距离大于等于2时 ，生成贝塞尔绘制曲线
        if (dx2 >= 2 || dy2 >= 2) {
            // 取前一个点和当前点的中点作为曲线终点
            stopX = (x + previousX) / 2;
            stopY = (y + previousY) / 2;
            // The midpoint, not the raw touch, is recorded: previous (100, 200) and current (110,
            // 204) store (105, 202).
            updatePoints(stopX, stopY);

            if (!isDraw) {
                if (isClickButton) {
                    // The scale factor is the ratio of the finger's current and previous distances
                    // from the centre; 150 / 120 = 1.25 enlarges the mask by a quarter.
                    PointF pTmp = new PointF(event.getX(), event.getY());
                    float curLength = distance(mCenter, pTmp);
                    mScaleFactor = curLength / length;
                    //检查临界值
                    //动画的边界检测
                    if (maskBitmap != null) {
                        // Minimum-size guard. At density 2, dp50 is 100. A mask with a 90px mapped
                        // diagonal (8100 < 10000) ignores any factor ≤ 1 and returns before the
                        // path and start point update, so at that size only growth is accepted.
                        int dp50 = (int) (50 * getContext().getResources().getDisplayMetrics().density + 0.5);

                        float[] pts = getUpdateConnerPts();

                        float dx = pts[0] - pts[2];
                        float dy = pts[1] - pts[3];
                        float dist = dx * dx + dy * dy;
                        if (dist < dp50 * dp50 && mScaleFactor <= 1) return;
                    }

                    postScale(mScaleFactor);
                    length = curLength;

                    // Rotation follows the change in the finger's angle around the centre. A jump
                    // from 179° to -179° gives -358°, which turns the mask the same as +2°.
                    float newDegrees = rotation(event);
                    postRotation(newDegrees - oldDegree);
                    oldDegree = newDegrees;
                } else {
                    // stopX - startX is half the finger's movement, so doubling it moves the mask
                    // by the full delta: previous x 100, current 110, stopX 105, shift 2 × 5 = 10.
                    baseMatrix.postTranslate(2 * (stopX - startX), 2 * (stopY - startY));
                    // With a second finger down, the mask also scales by the change in finger
                    // spacing and rotates by the change in their line's angle, around the midpoint
                    // stored at ACTION_POINTER_DOWN.
                    if (event.getPointerCount() >= 2) {
                        float newDist = spacing(event);
                        // oldDist is 0 before any pointer-down measurement, which would give an
                        // infinite ratio.
                        if (oldDist != 0) {
                            float scale = newDist / oldDist;
                            postScale(scale);
                        }
                        oldDist = newDist;
                        float newRotation = rotate(event);
                        postRotation(newRotation - oldRotation);
                        oldRotation = newRotation;
                    }
                }

            } else {
                // Moving keeps the lasso open until the finger lifts.
                isEnd = false;
            }
            /*
             * quadTo(float x1, float y1, float x2, float y2)方法绘制二次贝塞尔曲线
                * 开始点为path的当前点
                * 前一个点(previousX,previousY)为控制点
                * 结束点(x2,y2)为(stopX,stopY)
             */
            //绘制贝塞尔曲线path
            path.quadTo(previousX, previousY, stopX, stopY);
            // 再次更新上一个事件的位置
            startX = x;
            startY = y;
        }
    }

    /**
     * Cuts image, drawn with mMatrix onto a width × height canvas, along the lasso in draw mode or
     * the SVG shape in shape mode. Returns the result cropped to the cut's bounds.
     */
    public Bitmap drawCutoutCanvas(Bitmap image, Matrix mMatrix, int width, int height) {

        if (isDraw) {
            return DrawBitmap(image, mMatrix, width, height);
        } else {
            return ShapeBitmap(image, mMatrix, width, height);
        }

    }

    private Bitmap DrawBitmap(Bitmap bitmap, Matrix mMatrix, int width, int height) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.FILL);

        Bitmap desBitmap = null;// 结果图片
        // Falls back to ARGB_4444 when a full-colour canvas does not fit in memory; a second
        // OutOfMemoryError is not caught.
        try {
            desBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);// 创建画板
        } catch (OutOfMemoryError e) {
            desBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_4444);// 创建画板
        }
        Canvas canvas = new Canvas(desBitmap);// 创建画布

        final int saveFlags = Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // saveLayer()的方法就相当于单独创建了一个透明图层，
        // canvas的所有操作都会画在这个图层上，save()方法可以任意调用，
        // 但是绘制到该图层的内容一般情况下只有在调用restore()方法和restoreToCount()方法时才会绘制到canvas上
        int i = canvas.saveLayer(0, 0, width, height, null,
                saveFlags);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Rebuilds the outline from the recorded points. The first point is appended to pointFList
        // itself so the last segment returns to the start; the list therefore grows by one on each
        // call.
        if (pointFList.size() > 0) {
            pointFList.add(pointFList.size(), pointFList.get(0));
            path.reset();
            pathOut.reset();
            path.moveTo(pointFList.get(0).x, pointFList.get(0).y);
            float minX = pointFList.get(0).x;
            // minX and minY are found separately, so pathOut is the outline shifted by the
            // smallest coordinates: points (40, 60) and (90, 30) give minX 40 and minY 30.
            for (int k = 1; k < pointFList.size(); k++) {
                if (pointFList.get(k).x < minX) {
                    minX = pointFList.get(k).x;
                }
            }
            float minY = pointFList.get(0).y;

            for (int k = 1; k < pointFList.size(); k++) {
                if (pointFList.get(k).y < minY) {
                    minY = pointFList.get(k).y;
                }
            }

            pathOut.moveTo(pointFList.get(0).x - minX, pointFList.get(0).y - minY);

            // Each quad uses the previous point as its control and the current point as its end,
            // starting from a position that already equals the previous point.
            for (int k = 1; k < pointFList.size(); k++) {
                path.quadTo(pointFList.get(k - 1).x, pointFList
                                .get(k - 1).y, pointFList.get(k).x,
                        pointFList.get(k).y);

                pathOut.quadTo(pointFList.get(k - 1).x - minX, pointFList
                                .get(k - 1).y - minY, pointFList.get(k).x - minX,
                        pointFList.get(k).y - minY);
            }
            // Filling the outline in the layer marks the area that the later SRC_IN image draw
            // keeps.
            canvas.drawPath(path, p);
        }

        // java.lang.UnsupportedOperationException: This method is not
        // supported
        // on devices running SDK version 18 or lower.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Path.op needs API 19, so on older devices the outline is not clipped to the canvas
            // rectangle before its bounds are measured.
            Path r1 = new Path();
            r1.addRect(0, 0, width, height, Path.Direction.CCW);
            Path r2 = new Path();
            r2.op(r1, path, Path.Op.INTERSECT);

            path = r2;
        }

        // Walks the outline's first contour in 1px steps, keeping the extremes of the sampled
        // points as the crop box; a 300.5px contour is sampled at distances 0 to 300. The box is
        // then clamped to this view's size, not the canvas size.
        PathMeasure pm = new PathMeasure(path, true);
        // 路径上点的坐标
        float[] mCurrentPosition = new float[2];
        // 初始化firsrt的 left right top bottom
        pm.getPosTan(0, mCurrentPosition, null);
        float dst_left = mCurrentPosition[0], dst_right = mCurrentPosition[0], dst_top = mCurrentPosition[1], dst_bottom = mCurrentPosition[1];
        for (float distance = 0; distance < pm.getLength(); distance++) {
            // 获取相应的坐标值
            pm.getPosTan(distance, mCurrentPosition, null);
            if (mCurrentPosition[0] < dst_left)
                dst_left = mCurrentPosition[0];
            if (mCurrentPosition[0] > dst_right)
                dst_right = mCurrentPosition[0];
            if (mCurrentPosition[1] < dst_top)
                dst_top = mCurrentPosition[1];
            if (mCurrentPosition[1] > dst_bottom)
                dst_bottom = mCurrentPosition[1];
        }
        if (dst_left < 0)
            dst_left = 0;
        if (dst_right > getWidth())
            dst_right = getWidth();
        if (dst_top < 0)
            dst_top = 0;
        if (dst_bottom > getHeight())
            dst_bottom = getHeight();

        // 平移
        Matrix mm = new Matrix();
        // The outline is shifted so the crop box's top-left becomes the origin, then stored as
        // pathOut, so getPath matches the returned bitmap.
        mm.postTranslate(-dst_left, -dst_top);
        path.transform(mm);

        setPath(path);

        // SRC_IN keeps the image only where the layer already holds the filled outline.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 画原始图片
        canvas.drawBitmap(bitmap, mMatrix, p);

        // Restoring composites the layer into desBitmap, so the crop must come after it.
        canvas.restoreToCount(i);// 还原画布
        Bitmap b = null;
        // Sizes are truncated to int; if either is zero or negative, the uncropped canvas bitmap
        // is returned instead.
        int w = (int) (dst_right - dst_left);
        if (w > 0) {
            int h = (int) (dst_bottom - dst_top);
            if (h > 0) {
                b = Bitmap.createBitmap(desBitmap, (int) dst_left, (int) dst_top, w,
                        h);// 创建裁剪对象
            }
        }
        if (b == null)
            return desBitmap;
        return b;
    }

    private Path pathOut;


    /**
     * Same pipeline as DrawBitmap, but the cut comes from an SVG path asset mapped through
     * baseMatrix, the transform that places the mask.
     */
    private Bitmap ShapeBitmap(Bitmap image, Matrix mMatrix, int width, int height) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.FILL);

        Bitmap desBitmap = null;// 结果图片
        try {
            desBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);// 创建画板
        } catch (OutOfMemoryError e) {
            desBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_4444);// 创建画板
        }
        Canvas canvas = new Canvas(desBitmap);// 创建画布

        final int saveFlags = Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
        // saveLayer()的方法就相当于单独创建了一个透明图层，
        // canvas的所有操作都会画在这个图层上，save()方法可以任意调用，
        // 但是绘制到该图层的内容一般情况下只有在调用restore()方法和restoreToCount()方法时才会绘制到canvas上
        int i = canvas.saveLayer(0, 0, width, height, null,
                saveFlags);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));



        String svg = null;

        try {
            // Reads the d attribute of the first path element in assets/shape/path/<maskPath>.xml;
            // any failure is printed and leaves svg null.
            InputStream xmlInputStream = getContext().getAssets().open("shape/path/" + maskPath + ".xml");
            DocumentBuilder builder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            Document document = builder.parse(xmlInputStream);
            // 获得root元素
            Element root = document.getDocumentElement();
            NodeList nodeList = root.getElementsByTagName("path");
            Node node = nodeList.item(0);
            NamedNodeMap namedNodeMap = node.getAttributes();

            Node itemNode = namedNodeMap.getNamedItem("d");

            svg = itemNode.getNodeValue();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // The SVG is parsed twice. One copy becomes pathOut for the bounds and getPath; the other
        // is filled into the layer. The fill colour is irrelevant, because SRC_IN keeps the image
        // wherever the layer is covered.
        SvgPathParser pathParser = new SvgPathParser();
        try {
            pathOut = pathParser.parsePath(svg);
            pathOut.transform(baseMatrix);

            Path path1 = pathParser.parsePath(svg);
            path1.transform(baseMatrix);


            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLUE);
            canvas.drawPath(path1, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // java.lang.UnsupportedOperationException: This method is not
        // supported
        // on devices running SDK version 18 or lower.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Same API 19 requirement as in DrawBitmap.
            Path r1 = new Path();
            r1.addRect(0, 0, width, height, Path.Direction.CCW);
            Path r2 = new Path();
            r2.op(r1, pathOut, Path.Op.INTERSECT);

            pathOut = r2;
        }

        // Bounds come from 1px sampling of the first contour, as in DrawBitmap, clamped to this
        // view's size.
        PathMeasure pm = new PathMeasure(pathOut, true);
        // 路径上点的坐标
        float[] mCurrentPosition = new float[2];
        // 初始化firsrt的 left right top bottom
        pm.getPosTan(0, mCurrentPosition, null);
        float dst_left = mCurrentPosition[0], dst_right = mCurrentPosition[0], dst_top = mCurrentPosition[1], dst_bottom = mCurrentPosition[1];
        for (float distance = 0; distance < pm.getLength(); distance++) {
            // 获取相应的坐标值
            pm.getPosTan(distance, mCurrentPosition, null);
            if (mCurrentPosition[0] < dst_left)
                dst_left = mCurrentPosition[0];
            if (mCurrentPosition[0] > dst_right)
                dst_right = mCurrentPosition[0];
            if (mCurrentPosition[1] < dst_top)
                dst_top = mCurrentPosition[1];
            if (mCurrentPosition[1] > dst_bottom)
                dst_bottom = mCurrentPosition[1];
        }
        if (dst_left < 0)
            dst_left = 0;
        if (dst_right > getWidth())
            dst_right = getWidth();
        if (dst_top < 0)
            dst_top = 0;
        if (dst_bottom > getHeight())
            dst_bottom = getHeight();

        // 平移
        Matrix mm = new Matrix();
        mm.postTranslate(-dst_left, -dst_top);
        pathOut.transform(mm);


        // The shifted shape outline replaces pathOut, so getPath describes the returned bitmap's
        // cut edge.
        setPath(pathOut);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 画原始图片
        canvas.drawBitmap(image, mMatrix, p);

        canvas.restoreToCount(i);// 还原画布
        Bitmap b = null;
        // Width and height stay float and are truncated only when cropping, which gives the same
        // integer sizes as DrawBitmap.
        float w = dst_right - dst_left;
        if (w > 0) {
            float h = dst_bottom - dst_top;
            if (h > 0) {
                b = Bitmap.createBitmap(desBitmap, (int) dst_left, (int) dst_top, (int) w,
                        (int) h);// 创建裁剪对象
            }
        }
        if (b == null)
            return desBitmap;
        return b;
    }


    public boolean isDraw() {
        return isDraw;
    }

    /**
     * Switches mode and resets all gesture state: new paint and paths, cleared caches, identity
     * baseMatrix and zeroed segment end. Draw mode releases the mask. Shape mode centres an
     * existing mask using integer halves, so the mask must be set and the view laid out first. A
     * 1080×1920 view with a 400×300 mask shifts it by (340, 810).
     */
    public void setDraw(boolean draw) {
        isDraw = draw;
        initPaint();
        initPath();
        //坐标清空
        cacheY.clear();
        cacheX.clear();
        pointFList.clear();

        baseMatrix.reset();

        mStartPoint = null;
        mStopPoint = null;

        //值回归初值
        stopX = 0;
        stopY = 0;

        if (isDraw) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
        } else {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                baseMatrix.postTranslate(getWidth() / 2 - maskBitmap.getWidth() / 2,
                        getHeight() / 2 - maskBitmap.getHeight() / 2);

            }
        }

        if (!isDraw) {
            setBackgroundColor(Color.parseColor("#bb000000"));
        } else {
            setBackgroundColor(Color.parseColor("#00000000"));
        }

        invalidate();
    }

    /**
     * Returns the live matrix, so changes made by the caller move the mask.
     */
    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * Appends the coordinates of every pixel with nonzero alpha, scanning row by row with one
     * getPixel per pixel, so the cost grows with width × height. The lists are not cleared here.
     */
    public void getPixAlpha(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (Color.alpha(bitmap.getPixel(j, i)) != 0) {
                    cacheX.add(j);
                    cacheY.add(i);
                }
            }
        }

    }

    /**
     * Sorts both lists in place, independently, so the result pairs the largest x with the largest
     * y. That is a corner of the opaque pixels' bounding box, not necessarily a real pixel; null
     * when nothing was collected.
     */
    private Point getMaxPoint() {
        if (cacheY.size() > 0 && cacheX.size() > 0) {

            Collections.sort(cacheX);
            Collections.sort(cacheY);

            return new Point(cacheX.get(cacheX.size() - 1), cacheY.get(cacheY.size() - 1));
        }

        return null;
    }

    /**
     * Counterpart of getMaxPoint giving the smallest x and smallest y, or null when the lists are
     * empty.
     */
    private Point getMinPoint() {
        if (cacheY.size() > 0 && cacheX.size() > 0) {

            Collections.sort(cacheX);
            Collections.sort(cacheY);

            return new Point(cacheX.get(0), cacheY.get(0));
        }

        return null;
    }


    /**
     * 计算两个触碰点之间的距离
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers in the event.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 旋转
     *
     * @param degrees 旋转角度
     */
    public void postRotation(float degrees) {

        // Rotates around mCenter, which must be non-null: set from a mask on touch down or by a
        // second finger.
        baseMatrix.postRotate(degrees, mCenter.x, mCenter.y);
        invalidate();
    }

    /**
     * 缩放
     *
     * @param scale 缩放值
     */
    public void postScale(float scale) {

        // Scales uniformly around mCenter, under the same non-null requirement as postRotation.
        baseMatrix.postScale(scale, scale, mCenter.x, mCenter.y);
        invalidate();
    }

    /**
     * 移动
     */
    protected void postTranslate(float dx, float dy) {
        // Skips the redraw when there is nothing to move.
        if (dx != 0 || dy != 0) {

            baseMatrix.postTranslate(dx, dy);
            invalidate();
        }
    }

    /**
     * 通过手指触摸点，锁定变化后的位置，获得偏移角度
     */
    private float rotation(MotionEvent event) {
        // Angle of the primary pointer around mCenter in degrees, between -180 and 180. A finger
        // straight below the centre gives 90, because y grows downward.
        double delta_x = (event.getX() - mCenter.x);
        double delta_y = (event.getY() - mCenter.y);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float rotate(MotionEvent event) {
        // Angle of the line between the first two pointers. Only differences between calls are
        // used, so its direction convention cancels out.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 绘制遮罩边框和缩放按钮
     */
    public void drawScaleButtonBounds(Canvas canvas) {

        // Local paint shadows mPaint, so the thin frame stroke leaves the lasso paint unchanged.
        Paint mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.cutout_border));
        mPaint.setStrokeWidth(strokeWidth);
        //绘制缩放偏移量的盒子
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            // Frame corners in mask coordinates: top-left, bottom-right, bottom-left, top-right.
            // They reach offSets - margin beyond the top-left edge and margin beyond the
            // bottom-right; at density 2 that spans (-20.5, -20.5) to (w + 20, h + 20). Mapping
            // them makes the frame follow the mask's rotation and scale.
            float[] pts = {
                    margin - offSets, margin - offSets,
                    maskBitmap.getWidth() + margin, maskBitmap.getHeight() + margin,
                    margin - offSets, maskBitmap.getHeight() + margin,
                    maskBitmap.getWidth() + margin, margin - offSets
            };
            baseMatrix.mapPoints(pts);

            // Edges: top-left to top-right, top-left to bottom-left, bottom-left to bottom-right,
            // top-right to bottom-right.
            canvas.drawLine(pts[0], pts[1], pts[6], pts[7], mPaint);
            canvas.drawLine(pts[0], pts[1], pts[4], pts[5], mPaint);
            canvas.drawLine(pts[4], pts[5], pts[2], pts[3], mPaint);
            canvas.drawLine(pts[6], pts[7], pts[2], pts[3], mPaint);
            //绘制缩放图标
            scaleButton.setBounds((int) (pts[2] - offPoint), (int) (pts[3] - offPoint), (int) (pts[2] + offPoint),
                    (int) (pts[3] + offPoint));
            // The handle is a 2 × offPoint square on the mapped bottom-right corner; these bounds
            // are also what isClickScaleButton tests.
            scaleButton.draw(canvas);
        }
    }


    /**
     * Same mapped frame corners as drawScaleButtonBounds, kept in the pts field; maskBitmap must
     * be non-null.
     */
    public float[] getBoundsPoints() {
        pts = new float[]{
                margin - offSets, margin - offSets,
                maskBitmap.getWidth() + margin, maskBitmap.getHeight() + margin,
                margin - offSets, maskBitmap.getHeight() + margin,
                maskBitmap.getWidth() + margin, margin - offSets
        };
        baseMatrix.mapPoints(pts);

        return pts;
    }

    private float[] pts;

    /**
     * Tests the handle's last drawn bounds widened by 4px per side, so it only matches after the
     * frame has been drawn.
     */
    private boolean isClickScaleButton(int x, int y) {
        Rect r = scaleButton.getBounds();
        r.inset(-4, -4);
        return r.contains(x, y);
    }

    /**
     * Same test for the centre marker, whose bounds come from drawCenterPoint.
     */
    private boolean isClickCenterButton(int x, int y) {
        Rect r = centerButton.getBounds();
        r.inset(-4, -4);
        return r.contains(x, y);
    }


    /**
     * 获取中心点
     */
    private PointF getMaskCenter() {
        // Returns null without a mask, which leaves mCenter null.
        if (maskBitmap == null) return null;
        // Each coordinate adds an integer half of the far-corner offset to the near-corner inset.
        // At density 2 with a 400px-wide mask, x = -20.5 + 420 / 2 = 189.5 in mask space before
        // mapping.
        float[] pts = {
                margin - offSets + (maskBitmap.getWidth() + margin) / 2,
                margin - offSets + (maskBitmap.getHeight() + margin) / 2,
        };
        baseMatrix.mapPoints(pts);

        float cx = pts[0];
        float cy = pts[1];

        return new PointF(cx, cy);
    }


    /**
     * Scratch point reused for the handle's starting touch.
     */
    private PointF mPointF = new PointF();

    private float distance(PointF c, PointF p) {
        return (float) Math.sqrt((p.x - c.x) * (p.x - c.x)
                + (p.y - c.y) * (p.y - c.y));
    }

    /**
     * Degrees of the vector from e to s.
     */
    private float angle(PointF s, PointF e) {
        float cx = s.x - e.x;
        float cy = s.y - e.y;
        return (float) Math.toDegrees(Math.atan2(cy, cx));
    }

    /**
     * Mapped bottom-right and top-left of the mask itself, without the frame insets; touchMove's
     * size guard measures the diagonal between them.
     */
    private float[] getUpdateConnerPts() {

        float[] pts = {
                maskBitmap.getWidth(), maskBitmap.getHeight(),
                0, 0
        };
        baseMatrix.mapPoints(pts);
        return pts;

    }

    /**
     * Maps the frame's top-left and a bottom-right extended by offSets / 2 + offPoint, then
     * records how far the frame overshoots the vertical margins. With bitmapHeightOffSet 100,
     * margin 20 and a top at 60, dTop = -60 + 100 - 20 = 20. dBottom turns negative once the
     * bottom passes getHeight() - bitmapHeightOffSet.
     */
    public void checkBounds() {
        float[] pts = {
                margin - offSets, margin - offSets,
                maskBitmap.getWidth() + offSets / 2 + offPoint, maskBitmap.getHeight() + offSets / 2 + offPoint,
        };
        baseMatrix.mapPoints(pts);

        Rect r = new Rect((int) pts[0], (int) pts[1], (int) pts[2], (int) pts[3]);

        if (r.top < bitmapHeightOffSet) {
            dTop = -(r.top) + bitmapHeightOffSet - margin;
        } else {
            dTop = 0;
        }


        if (r.bottom > getHeight() - bitmapHeightOffSet) {

            dBottom = getHeight() - r.bottom - (bitmapHeightOffSet) + offPoint + margin;
        } else {
            dBottom = 0;
        }


    }

    /**
     * Frees the mask and drops the activity; setLocationParram is needed again before the
     * magnifier can work.
     */
    public void recycleMask() {
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        activity = null;
    }

    public interface OnPointerMoveListener {
        public void pointerMove();
    }

    public void setOnPointerMoveListener(OnPointerMoveListener listener) {
        this.listener = listener;
    }

    /**
     * True once a shape mask is present or a lasso has been closed.
     */
    public boolean isCutout() {
        return maskBitmap != null || isEnd;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
        invalidate();
    }

    /**
     * Stores the margins checkBounds measures against; level is only stored.
     */
    public void setBitmapWidthAndHeight(boolean level, float bitmapWidthOffSet, float bitmapHeightOffSet) {
        this.bitmapWidthOffSet = bitmapWidthOffSet;
        this.bitmapHeightOffSet = bitmapHeightOffSet;
        this.isLevel = level;
    }

    /**
     * Outline from the last drawCutoutCanvas, shifted to the crop origin. After a touch down or
     * setDraw it is a new empty path.
     */
    public Path getPath() {
        return pathOut;
    }

    public void setPath(Path pathOut) {
        this.pathOut = pathOut;
    }

    /**
     * Which top corner square the finger is in, if any.
     */
    private enum type {left, right, def}

    /**
     * Keeps the magnifier out from under the finger: a finger in the top-left square moves it to
     * the top-right square; otherwise it sits top-left. With a 1080px canvas and 360px squares, a
     * touch at (800, 100) hits the right square (720–1080), so the magnifier goes to (0, 0, 360,
     * 360).
     */
    private void getFingerLocation(MotionEvent event) {


        int x = (int) event.getX();
        int y = (int) event.getY();

        Rect rect_left = new Rect(0, 0, locationSize, locationSize);
        Rect rect_right = new Rect(locationWidth - locationSize, 0, locationWidth, locationSize);

        type t = type.def;
        if (rect_left.contains(x, y)) {
            t = type.left;
        } else if (rect_right.contains(x, y)) {
            t = type.right;
        }

        switch (t) {
            case left:
                locationRect = new RectF(rect_right);
                break;
            case right:
                locationRect = new RectF(rect_left);
                break;
            case def:
                locationRect = new RectF(0, 0, locationSize, locationSize);
                break;
        }
    }

}
