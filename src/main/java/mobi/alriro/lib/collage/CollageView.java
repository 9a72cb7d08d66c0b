/*
 * Hosts an interactive photo collage: a LayoutPuzzle supplies image cells, stickers, divider
 * controls and line data, which this view adds as children and then edits in response to touch.
 * Touch is routed in dispatchTouchEvent. While a SwitchLedsLayout is attached, it drives a
 * drag-and-drop swap of two cells' images. Otherwise, a press on a horizontal, vertical or tilt
 * control drags that divider, which is checked against a minimum size and the screen bounds before
 * it moves. Tapping a cell goes through onSelectedLayout, which toggles a selection overlay and
 * hint layer; that selection is the target of the rotate, flip, zoom, scroll, shape and colour
 * edits. getResultBitmap renders every cell and sticker onto an output canvas and reports the
 * collage's properties to an event listener.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop23;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.collage.core.HorizontalControlLayout;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.core.LayoutBase;
import mobi.alriro.lib.collage.core.LayoutLine;
import mobi.alriro.lib.collage.core.LinePathImageLayout;
import mobi.alriro.lib.collage.core.ShapePathImageLayout;
import mobi.alriro.lib.collage.core.SpecialShapePathImageLayout;
import mobi.alriro.lib.collage.core.StickerImageLayout;
import mobi.alriro.lib.collage.core.TiltControlLayout;
import mobi.alriro.lib.collage.core.VerticalControlLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;

/**
 * Registers itself as each image cell's selection listener in setLayoutPuzzle, so taps on cells
 * come back through onSelectedLayout.
 */
public class CollageView extends RelativeLayout implements ImageLayout.OnSelectedLayoutListener {
    /**
     * Current collage model, null until setLayoutPuzzle runs; several public methods such as
     * scalingToX, setAllpadding and getResultBitmap use it without a null check, so a puzzle must
     * be set before calling them.
     */
    private LayoutPuzzle layoutPuzzle;
    /**
     * 处理移动的坐标
     */
    private PointF pointF = new PointF();
    /**
     * 水平traget
     */
    private HorizontalControlLayout touchSelectHor;
    /**
     * 竖直traget
     */
    private VerticalControlLayout touchSelectVer;
    /**
     * 倾斜traget
     */
    private TiltControlLayout touchSelectTilt;
    /**
     * 触摸控制
     */
    private boolean touchControlFlag = true;
    /**
     * Scratch layout used to trial a divider move: each neighbour's rect is copied in and shifted,
     * and its size and bounds are checked before the real control is moved.
     */
    private DetectorLayout detectorLayout;

    /**
     * Sets up a blue 5-pixel stroke paint and the trial layout; the puzzle itself arrives later
     * through setLayoutPuzzle.
     */
    public CollageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5);
        detectorLayout = new DetectorLayout();
    }

    /**
     * 初始化海报
     *
     * @param layoutPuzzle
     */
    public void setLayoutPuzzle(final LayoutPuzzle layoutPuzzle) {
        // Tears down the previous puzzle first: it hides each cell, detaches and recycles its
        // bitmap, disposes stickers, and removes all children here and in the external overlay
        // container.
        if (this.layoutPuzzle != null) {
            //清除原有对象
            for (ImageLayout imageLayout : this.layoutPuzzle.getImageLayouts()) {
                if (imageLayout != null) {
                    imageLayout.setVisibility(INVISIBLE);
                    Bitmap bitmap = imageLayout.getmBitmap();
                    // The bitmap is detached from the view before it is recycled, so the cell
                    // never holds a recycled bitmap.
                    imageLayout.setImageBitmap(null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            for (StickerImageLayout stickerImageLayout : this.layoutPuzzle.getStickerLayouts()) {
                stickerImageLayout.dispose();
            }
            removeAllViews();
            selectedLayout = null;
            if (selectedLayoutCan != null) {
                selectedLayoutCan.removeAllViews();
            }

            // Replacing this field makes any pending 3-second hide task from an earlier call see a
            // different instance and do nothing.
            hintControlLayout = null;
        }
        this.layoutPuzzle = layoutPuzzle;
        // Passing null leaves the view empty with no puzzle; touch then falls through to normal
        // dispatch.
        if (this.layoutPuzzle == null) {
            return;
        }
        // Reset so the delayed hint hide below can run, unless a divider is grabbed before it
        // fires.
        changeLayout = false;
        layoutPuzzle.setCollageView(this);
        // Cells are added before stickers, so stickers draw above cells; when no external
        // container is set, the overlays are added last and draw above both.
        for (ImageLayout view : this.layoutPuzzle.getImageLayouts()) {
            addView(view);
            view.setSelectedLayoutListener(this);
        }
        for (StickerImageLayout imageLayout : this.layoutPuzzle.getStickerLayouts()) {
            imageLayout.loadImage();
            addView(imageLayout);
        }
        // A fresh selection overlay and hint layer are built for each puzzle, and the overlay
        // starts hidden.
        selectedLayout = new SelectedLayout(getContext());
        selectedLayout.setLayoutPuzzle(this.layoutPuzzle);
        selectedLayout.setVisibility(INVISIBLE);
        hintControlLayout = new HintControlLayout(getContext(), this.layoutPuzzle);
        // Forgets the size tracked by scalingToX and scalingToY, so the next scaling call restarts
        // from the view's current width and height.
        sizePoint = null;

        // setSelectedLayoutCan has to be called before this method for the overlays to be placed
        // in that container rather than in this view.
        if (selectedLayoutCan != null) {
            selectedLayoutCan.addView(selectedLayout);
            selectedLayoutCan.addView(hintControlLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(selectedLayout);
            addView(hintControlLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // After 500 ms, rebuilds line-based cell paths and requests layout; the check inside
        // covers the puzzle having been cleared or having no line data by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CollageView.this.layoutPuzzle != null && CollageView.this.layoutPuzzle.getLayoutLines() != null) {
                    updateLineLayout();
                    requestLayout();
                }
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            // Captures the hint layer created by this call; if setLayoutPuzzle runs again within 3
            // seconds, the field no longer matches and this task does nothing.
            HintControlLayout layout = hintControlLayout;

            @Override
            public void run() {
                // Hides the hint only if no divider drag has started for this puzzle and no cell
                // is visibly selected.
                if (!changeLayout && hintControlLayout != null && selectedLayout != null && layout == hintControlLayout && selectedLayout.getVisibility() != VISIBLE) {

                    hintControlLayout.setVisibility(INVISIBLE);

                }

            }
        }, 3000);
        invalidate();

    }

    /**
     * Corner rounding factor for cells, where 0 means square corners; changeShapeLayout uses it to
     * decide whether cycling away from a circle ends on a rounded rect or on no shape.
     */
    private float layoutRoundScale = 0;
    private HintControlLayout hintControlLayout;
    private Paint paint = new Paint();
    /**
     * Set once a divider is grabbed and reset only by setLayoutPuzzle; while true, it stops the
     * delayed hint hide.
     */
    private boolean changeLayout = false;

    /**
     * Order matters here. A pending swap takes priority over everything, then the puzzle's adjust
     * flag decides whether dividers can be dragged at all, and the event reaches the cells only
     * while no divider drag is active, that is, while the touch layout flag is true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (layoutPuzzle == null) {
            return super.dispatchTouchEvent(event);
        }
        // Only counts of two or more are pushed, so single-pointer events leave each cell's stored
        // count unchanged.
        if (event.getPointerCount() >= 2) {
            for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
                imageLayout.setPointerCount(event.getPointerCount());
            }
        }
        // While a swap is pending, every event goes to switchLedsTouch and is consumed.
        if (switchLedLayout != null) {
            return switchLedsTouch(event);
        }
        if (layoutPuzzle != null) {
            touchControlFlag = layoutPuzzle.isAdjustLayoutFlag();
        }
        if (!touchControlFlag) {
            return super.dispatchTouchEvent(event);
        }

        // Takes only the first matching control of each kind, but one press can select a
        // horizontal, a vertical and a tilt control together, and the following moves then drag
        // all of them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchSelectHor = null;
            touchSelectVer = null;
            touchSelectTilt = null;
            pointF.set(event.getX(), event.getY());
            boolean isHit = false;
            for (HorizontalControlLayout layout : layoutPuzzle.getHorControls()) {
                if (layout.contains(event.getX(), event.getY())) {
                    touchSelectHor = layout;
                    isHit = true;
                    break;
                }
            }
            for (VerticalControlLayout layout : layoutPuzzle.getVerControls()) {
                if (layout.contains(event.getX(), event.getY())) {
                    touchSelectVer = layout;
                    isHit = true;
                    break;
                }
            }
            // Rebuilds line paths and crossover points before the tilt controls are hit-tested.
            if (layoutPuzzle.getTiltControls() != null) {
                updateLineLayout();
            }
            for (TiltControlLayout layout : layoutPuzzle.getTiltControls()) {
                if (layout.contains(event.getX(), event.getY())) {
                    touchSelectTilt = layout;
                    isHit = true;
                    break;
                }
            }
            // A hit turns the gesture into a layout drag: the puzzle's touch flag goes false,
            // which makes the end of this method consume the event instead of passing it to cells,
            // and the hint layer is shown.
            if (isHit) {
                changeLayout = true;
                layoutPuzzle.setTouchLayoutFlag(false);
                if (hintControlLayout != null) {
                    hintControlLayout.setVisibility(VISIBLE);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Applies the delta from the previous point, then stores this point as the new
            // reference, so deltas are incremental rather than measured from the press.
            onMove(event);
            pointF.x = event.getX();
            pointF.y = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release re-enables cell touch, and the hint hides only when no cell is selected; the
            // grabbed controls stay set until the next press clears them.
            layoutPuzzle.setTouchLayoutFlag(true);
            if (selectedLayout != null && hintControlLayout != null) {
                if (selectedLayout.getVisibility() == View.INVISIBLE) {
                    hintControlLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (hintControlLayout != null) {
            hintControlLayout.invalidate();
        }
        // While a divider drag is active, the event is consumed and layout is requested so the
        // cells follow the moved controls.
        if (!layoutPuzzle.isTouchLayoutFlag()) {
            requestLayout();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Vertical, horizontal and tilt moves all receive the same delta, and each does nothing unless
     * its control was grabbed on the press.
     */
    private void onMove(MotionEvent event) {
        float yDis = (event.getY() - pointF.y);
        verticalChangeMobile(yDis);
        float xDis = (event.getX() - pointF.x);
        horizontalChangeMobile(xDis);
        tiltChangeMobile(xDis, yDis);
        if (onMoveListener != null) {
            onMoveListener.onMove();
        }
    }

    /**
     * Shared scratch rect for reading neighbour locations during a divider move.
     */
    private RectF moveRect = new RectF();

    /**
     * 上下方向移动
     *
     * @param disY
     */
    public void verticalChangeMobile(float disY) {
        // The move is all-or-nothing. Every layout above and below the grabbed horizontal control
        // is trial-moved in detectorLayout; if any would drop to the minimum size or below, go
        // above 0, or pass the screen height, the control does not move.
        CollageConfig config = CollageConfig.getSingleton();
        if (touchSelectHor != null) {
            boolean isChange = true;
            for (LayoutBase layout : touchSelectHor.getTopLayouts()) {
                layout.getLocationRect(moveRect);
                detectorLayout.setLocationRect(moveRect);
                // A neighbouring horizontal control is shifted whole, with both edges moving,
                // while a cell above only has its bottom edge moved, so it grows or shrinks.
                if (layout instanceof HorizontalControlLayout) {
                    detectorLayout.changeBottomMobile(disY);
                    detectorLayout.changeTopMobile(disY);
                } else {
                    detectorLayout.changeBottomMobile(disY);
                }
                detectorLayout.getLocationRect(moveRect);
                // The bottom is truncated to int before it is compared with the screen height, and
                // a height equal to the minimum already rejects the move.
                if (detectorLayout.getHeight() <= config.getLayoutMinSize() || moveRect.top < 0 || (int) moveRect.bottom > config.getScreenHeight()) {
                    isChange = false;
                    break;
                }
            }
            // Cells below only have their top edge trialled; for example, with disY = 10, a cell
            // above spanning 100..300 trials 100..310 and a cell below spanning 300..500 trials
            // 310..500.
            for (LayoutBase layout : touchSelectHor.getBottomLayouts()) {
                layout.getLocationRect(moveRect);
                detectorLayout.setLocationRect(moveRect);
                if (layout instanceof HorizontalControlLayout) {
                    detectorLayout.changeBottomMobile(disY);
                    detectorLayout.changeTopMobile(disY);
                } else {
                    detectorLayout.changeTopMobile(disY);
                }
                detectorLayout.getLocationRect(moveRect);
                if (detectorLayout.getHeight() <= config.getLayoutMinSize() || moveRect.top < 0 || (int) moveRect.bottom > config.getScreenHeight()) {
                    isChange = false;
                    break;
                }
            }
            if (isChange) {
                // A positive delta is applied through the control's bottom edge and a negative one
                // through its top edge.
                if (disY > 0) {
                    touchSelectHor.changeBottomMobile(disY);
                } else {
                    touchSelectHor.changeTopMobile(disY);
                }
            }
        }
    }

    /**
     * Mirror of verticalChangeMobile for the grabbed vertical control. Left neighbours trial a
     * right-edge move and right neighbours a left-edge move, and the control moves only if every
     * trial keeps the width above the minimum and stays between 0 and the screen width.
     */
    public void horizontalChangeMobile(float disX) {
        CollageConfig config = CollageConfig.getSingleton();
        if (touchSelectVer != null) {
            boolean isChange = true;

            for (LayoutBase layout : touchSelectVer.getLeftLayouts()) {
                layout.getLocationRect(moveRect);
                detectorLayout.setLocationRect(moveRect);
                if (layout instanceof VerticalControlLayout) {
                    detectorLayout.changeLeftMobile(disX);
                    detectorLayout.changeRightMobile(disX);
                } else {
                    detectorLayout.changeRightMobile(disX);
                }
                detectorLayout.getLocationRect(moveRect);
                if (detectorLayout.getWidth() <= config.getLayoutMinSize() || moveRect.left < 0 || (int) moveRect.right > config.getScreenWidth()) {
                    isChange = false;
                    break;
                }
            }
            for (LayoutBase layout : touchSelectVer.getRightLayouts()) {
                layout.getLocationRect(moveRect);
                detectorLayout.setLocationRect(moveRect);
                if (layout instanceof VerticalControlLayout) {
                    detectorLayout.changeLeftMobile(disX);
                    detectorLayout.changeRightMobile(disX);
                } else {
                    detectorLayout.changeLeftMobile(disX);
                }
                detectorLayout.getLocationRect(moveRect);
                if (detectorLayout.getWidth() <= config.getLayoutMinSize() || moveRect.left < 0 || (int) moveRect.right > config.getScreenWidth()) {
                    isChange = false;
                    break;
                }
            }
            if (isChange) {
                if (disX > 0) {
                    touchSelectVer.changeRightMobile(disX);
                } else {
                    touchSelectVer.changeLeftMobile(disX);
                }
            }

        }
    }


    /**
     * Moves the grabbed tilt control by both deltas with no size or bounds check, then rebuilds
     * the line-based cell paths and crossover points.
     */
    public void tiltChangeMobile(float disX, float disY) {
        if (touchSelectTilt != null) {
            if (disX > 0) {
                touchSelectTilt.changeRightMobile(disX);
            } else {
                touchSelectTilt.changeLeftMobile(disX);
            }
            if (disY > 0) {
                touchSelectTilt.changeBottomMobile(disY);
            } else {
                touchSelectTilt.changeTopMobile(disY);
            }
            updateLineLayout();
        }
    }

    /**
     * 更新带线的图片
     */
    private void updateLineLayout() {
        // Runs three passes in a fixed order: clear every line's crossover points, rebuild each
        // line-path cell's data and path, then run countSEPoint on each line after every cell has
        // rebuilt. Callers that cannot be sure the puzzle has lines check getLayoutLines for null
        // first.
        for (LayoutLine layoutLine : layoutPuzzle.getLayoutLines()) {
            layoutLine.clearCrossoverPoints();
        }
        for (ImageLayout layout : layoutPuzzle.getImageLayouts()) {
            if (layout instanceof LinePathImageLayout) {
                LinePathImageLayout lineLayout = (LinePathImageLayout) layout;
                lineLayout.changeLineData();
                lineLayout.buildPath();
            }
        }
        for (LayoutLine layoutLine : layoutPuzzle.getLayoutLines()) {
            layoutLine.countSEPoint();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * 切换两个imageLayout的bitmap
     *
     * @param event
     * @return
     */
    public boolean switchLedsTouch(MotionEvent event) {
        // Drives a drag of the floating swap layout. ACTION_DOWN records the start, each move
        // shifts the layout by the delta and marks every cell not under the finger as avoided, and
        // ACTION_UP swaps images with the cell under the finger.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pointF.set(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float yDis = (event.getY() - pointF.y);
            // Edges are chosen by sign, as in a divider drag; for example, a move of (+12, -5)
            // calls changeBottomMobile is skipped and changeTopMobile(-5) runs for y, then
            // changeRightMobile(12) runs for x.
            if (yDis > 0) {
                switchLedLayout.changeBottomMobile(yDis);
            } else {
                switchLedLayout.changeTopMobile(yDis);
            }
            float xDis = (event.getX() - pointF.x);
            if (xDis > 0) {
                switchLedLayout.changeRightMobile(xDis);
            } else {
                switchLedLayout.changeLeftMobile(xDis);
            }

            for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
                if (imageLayout.contains(event.getX(), event.getY())) {
                    imageLayout.setIsAvoid(false);
                } else {
                    imageLayout.setIsAvoid(true);
                }
                imageLayout.invalidate();
            }

            pointF.x = event.getX();
            pointF.y = event.getY();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each cell under the finger swaps with the dragged layout. The null check stops
            // further swaps once a direct swap has cleared the field. If no cell is hit, the swap
            // is done with the dragged layout's own cell.
            boolean noTarget = true;
            for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
                imageLayout.setIsAvoid(false);
                imageLayout.invalidate();
                if (switchLedLayout != null && imageLayout.contains(event.getX(), event.getY())) {
                    swapImageLayout(imageLayout);
                    noTarget = false;
                }
            }
            if (noTarget && switchLedLayout != null) {
                swapImageLayout(switchLedLayout.getImageLayout());
            }
            invalidate();
        }
        // Always consumes the event, so cells get no touch input during a swap.
        return true;
    }

    /**
     * Non-null only while a swap is pending; switchLeds sets it, and it is cleared either when a
     * direct swap finishes or in the asynchronous crop callbacks.
     */
    private SwitchLedsLayout switchLedLayout;

    /**
     * Exchanges mask colour, source URI and both filter types between the target cell and the
     * dragged layout, then swaps the pixels.
     */
    private void swapImageLayout(final ImageLayout imageLayout) {
        switchLedLayout.getImageLayout().setIsMaskColor(imageLayout.isMaskColor());
        switchLedLayout.getImageLayout().setMaskColor(imageLayout.getMaskColor());
        switchLedLayout.getImageLayout().setOriImageUri(imageLayout.getOriImageUri());
        switchLedLayout.getImageLayout().setGpuFilterType(imageLayout.getGpuFilterType());
        switchLedLayout.getImageLayout().setFxGpuFilterType(imageLayout.getFxGpuFilterType());
        imageLayout.setIsMaskColor(switchLedLayout.isMaskColor());
        imageLayout.setMaskColor(switchLedLayout.getMaskColor());
        imageLayout.setOriImageUri(switchLedLayout.getOriImageUri());
        imageLayout.setGpuFilterType(switchLedLayout.getGpuFilterType());
        imageLayout.setFxGpuFilterType(switchLedLayout.getFxGpuFilterType());

        // Ratio of the smaller to the larger image size, never above 1. For example, sizes 600 and
        // 700 give about 0.857, so the live bitmaps are exchanged, each with the other cell's
        // display matrix; sizes 400 and 700 give about 0.571, so both images are reloaded at their
        // new cell's size.
        float imageSize = (float) Math.min(imageLayout.getImageSize(), switchLedLayout.getImageSize()) / (float) Math.max(imageLayout.getImageSize(), switchLedLayout.getImageSize());

        if (imageSize > 0.8) {
            switchLedLayout.getImageLayout().setImageBitmap(imageLayout.getmBitmap(), imageLayout.getDisplayMatrix());
            imageLayout.setImageBitmap(switchLedLayout.getmBitmap(), switchLedLayout.getDisplayMatrix());
            imageLayout.invalidate();
            switchLedLayout.getImageLayout().invalidate();
            // The swap ends here, and clearing the field returns touch dispatch to normal.
            removeView(switchLedLayout);
            switchLedLayout = null;
        } else {
            // Both current bitmaps are released before reloading: dispose runs on each, and a
            // bitmap is recycled only if it is still live.
            Bitmap oldBitmap = imageLayout.getmBitmap();
            imageLayout.dispose();
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
            oldBitmap = switchLedLayout.getmBitmap();
            switchLedLayout.dispose();
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }

            // Two crops are chained. The source crop loads the URI just copied into the dragged
            // layout's cell, at that cell's size, and its callback starts the target crop, so the
            // two decode one after the other.
            AsyncBitmapCrop23 sourceCrop = new AsyncBitmapCrop23();
            sourceCrop.setData(getContext(), switchLedLayout.getImageLayout().getOriImageUri(), switchLedLayout.getImageLayout().getImageSize());

            final AsyncBitmapCrop23 targetCrop = new AsyncBitmapCrop23();
            targetCrop.setData(getContext(), imageLayout.getOriImageUri(), imageLayout.getImageSize());
            sourceCrop.setOnBitmapCropListener(new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(final Bitmap bmp) {
                    // If the swap was abandoned before this callback, it returns without starting
                    // the target crop.
                    if (switchLedLayout == null || switchLedLayout.getImageLayout() == null) {
                        return;
                    }
                    GPUFilterType gpuFilterType = switchLedLayout.getImageLayout().getGpuFilterType();
                    GPUFilterType fxGpuFilterType = switchLedLayout.getImageLayout().getFxGpuFilterType();
                    // With no filters, the crop is shown as is. Otherwise, the colour and effect
                    // filters are grouped, skipping any the factory returns null for, and applied
                    // asynchronously; in both branches the cell receives the other cell's display
                    // matrix.
                    if (gpuFilterType == GPUFilterType.NOFILTER && fxGpuFilterType == GPUFilterType.NOFILTER) {
                        switchLedLayout.getImageLayout().setImageBitmap(bmp, imageLayout.getDisplayMatrix());
                    } else {
                        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                        GPUImageFilter gpuImageFilter = GPUFilterFactory.createFilterForType(getContext(), gpuFilterType);
                        GPUImageFilter fxImageFilter = GPUFilterFactory.createFilterForType(getContext(), fxGpuFilterType);
                        if (gpuImageFilter != null) {
                            gpuImageFilterGroup.addFilter(gpuImageFilter);
                        }
                        if (fxImageFilter != null) {
                            gpuImageFilterGroup.addFilter(fxImageFilter);
                        }
                        final ImageLayout sourceLayout = switchLedLayout.getImageLayout();
                        GPUFilter.asyncFilterForFilter(bmp, gpuImageFilterGroup, new OnPostFilteredListener() {
                            @Override
                            public void postFiltered(Bitmap bmps) {
                                // The unfiltered crop is recycled once the filtered copy has
                                // arrived.
                                if (bmp != null && !bmp.isRecycled()) {
                                    bmp.recycle();
                                }
                                sourceLayout.setImageBitmap(bmps, imageLayout.getDisplayMatrix());
                            }
                        });
                    }
                    // The target crop starts only after the source image has been set or its
                    // filtering queued.
                    targetCrop.execute();
                }
            });
            targetCrop.setOnBitmapCropListener(new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(final Bitmap bmp) {
                    if (switchLedLayout == null) {
                        return;
                    }
                    // Filter types and the display matrix come from the dragged layout's own
                    // getters; the matrix is captured before the field can be cleared.
                    GPUFilterType gpuFilterType = switchLedLayout.getGpuFilterType();
                    GPUFilterType fxGpuFilterType = switchLedLayout.getFxGpuFilterType();
                    if (gpuFilterType == GPUFilterType.NOFILTER && fxGpuFilterType == GPUFilterType.NOFILTER) {
                        imageLayout.setImageBitmap(bmp, switchLedLayout.getDisplayMatrix());
                        // Clearing the field only after the target image is set ends the swap;
                        // until then, touches keep going to switchLedsTouch.
                        switchLedLayout = null;
                    } else {
                        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                        GPUImageFilter gpuImageFilter = GPUFilterFactory.createFilterForType(getContext(), gpuFilterType);
                        GPUImageFilter fxImageFilter = GPUFilterFactory.createFilterForType(getContext(), fxGpuFilterType);
                        if (gpuImageFilter != null) {
                            gpuImageFilterGroup.addFilter(gpuImageFilter);
                        }
                        if (fxImageFilter != null) {
                            gpuImageFilterGroup.addFilter(fxImageFilter);
                        }
                        final Matrix matrix = switchLedLayout.getDisplayMatrix();
                        GPUFilter.asyncFilterForFilter(bmp, gpuImageFilterGroup, new OnPostFilteredListener() {
                            @Override
                            public void postFiltered(Bitmap bmps) {
                                if (bmp != null && !bmp.isRecycled()) {
                                    bmp.recycle();
                                }
                                imageLayout.setImageBitmap(bmps, matrix);
                                switchLedLayout = null;
                            }
                        });
                    }
                }
            });
            sourceCrop.execute();
            // The dragged layout leaves the view at once, but the field stays set until the target
            // crop finishes, so touches in between still go to switchLedsTouch.
            removeView(switchLedLayout);
        }

    }

    /**
     * 得到效果图的bitmap
     *
     * @param canvas
     */
    public void getResultBitmap(Canvas canvas, int width, int height) {
        //判断是否有滤镜，带圆角，不规则剪切
        boolean isFilter = false;
        // These flags record whether any cell uses a filter, a circular or rounded-rect shape, or
        // a path mask; they only feed the logged event, and drawing happens in the same loop.
        boolean isRound = false;
        boolean isImageStyle = false;
        for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
            if (imageLayout.getGpuFilterType() != GPUFilterType.NOFILTER || imageLayout.getFxGpuFilterType() != GPUFilterType.NOFILTER) {
                isFilter = true;
            }
            if (imageLayout.getLayoutDraw() instanceof CircularDrawExecutor ||
                    imageLayout.getLayoutDraw() instanceof RoundRectDrawExecutor) {
                isRound = true;
            }
            if (imageLayout.getLayoutDraw() instanceof PathMaskDrawExecutor) {
                isImageStyle = true;
            }
            // Cells are drawn in list order, so later cells paint over earlier ones where they
            // overlap.
            drawImageLayout(imageLayout, canvas, width, height);
        }
        // Stickers are drawn after all cells so they sit on top; each one's rect is mapped per
        // axis from view size to output size through screen2out.
        for (StickerImageLayout stickerImageLayout : layoutPuzzle.getStickerLayouts()) {
            RectF rectF = new RectF();
            stickerImageLayout.getLocationRect(rectF);
            CollageConfig collageConfig = CollageConfig.getSingleton();
            RectF outLocationRF = new RectF(collageConfig.screen2out(rectF.left, width, getWidth()),
                    collageConfig.screen2out(rectF.top, height, getHeight()),
                    collageConfig.screen2out(rectF.right, width, getWidth()),
                    collageConfig.screen2out(rectF.bottom, height, getHeight()));
            Bitmap bitmap = stickerImageLayout.getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), outLocationRF, null);
        }
        // Builds the logged properties. Padding counts as present whenever it is nonzero, and any
        // non-square output is reported as 5:4 whatever its actual ratio.
        Map<String, String> map = new HashMap<String, String>();
        if (isFilter) {
            map.put("isFilter", "YES");
        } else {
            map.put("isFilter", "NO");
        }
        if (paddingLayout == 0) {
            map.put("isPadding", "NO");
        } else {
            map.put("isPadding", "YES");
        }
        if (isRound) {
            map.put("isRound", "YES");
        } else {
            map.put("isRound", "NO");
        }
        if (isImageStyle) {
            map.put("isIrregular", "YES");
        } else {
            map.put("isIrregular", "NO");
        }
        if (width == height) {
            map.put("isScale", "1:1");
        } else {
            map.put("isScale", "5:4");
        }
        if (flurryAgentListener != null) {
            flurryAgentListener.logEvent("share4", map);
        }
        // A second event carries the template name; both events are skipped when no listener is
        // set.
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("templateName", layoutPuzzle.getName());
        if (flurryAgentListener != null) {
            flurryAgentListener.logEvent("template4", map1);
        }
    }

    /**
     * 得到每一个imageLayout的bitmap
     *
     * @param imageLayout
     * @param canvas
     * @param outWidth
     * @param outHeight
     */
    public void drawImageLayout(ImageLayout imageLayout, Canvas canvas, int outWidth, int outHeight) {
        // Each cell is clipped to its on-screen rect mapped into output coordinates, and save and
        // restore keep that clip from carrying over to the next cell.
        canvas.save();
        RectF rectF = new RectF();
        imageLayout.getShowLocationRect(rectF);
        CollageConfig collageConfig = CollageConfig.getSingleton();
        RectF outLocationRF = new RectF(collageConfig.screen2out(rectF.left, outWidth, getWidth()),
                collageConfig.screen2out(rectF.top, outHeight, getHeight()),
                collageConfig.screen2out(rectF.right, outWidth, getWidth()),
                collageConfig.screen2out(rectF.bottom, outHeight, getHeight()));
        canvas.clipRect(outLocationRF);
        // A shape executor draws the cell itself. Without one, the bitmap is drawn with the cell's
        // image matrix, moved to the cell's screen position and then scaled by output width over
        // view width.
        if (imageLayout.getLayoutDraw() != null) {
            imageLayout.getLayoutDraw().drawInBitmap(canvas, outWidth, outHeight, getWidth(), getHeight());
        } else {
            // The cast assumes the cell's drawable is a FastBitmapDrawable.
            FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) imageLayout.getDrawable();
            if (fastBitmapDrawable != null) {
                Bitmap bitmap = fastBitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    Matrix imageMatrix = imageLayout.getImageViewMatrix();
                    Matrix matrix = new Matrix();
                    matrix.set(imageMatrix);
                    // One factor serves both axes; for example, a 1080-wide output from a 540-wide
                    // view gives s = 2, so a cell at (100, 50) lands at (200, 100). Only the clip
                    // uses the separate height mapping.
                    float s = (float) outWidth / (float) getWidth();
                    matrix.postTranslate(rectF.left, rectF.top);
                    matrix.postScale(s, s);
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            }
        }
        // The mask colour fills the clipped cell area after the image is drawn.
        if (imageLayout.isMaskColor()) {
            canvas.drawColor(imageLayout.getMaskColor());
        }
        canvas.restore();
    }

    /**
     * Posts the delayed hint and line tasks and defers switchLeds to a later message on the thread
     * that created this view.
     */
    private Handler handler = new Handler();

    /**
     * Starts a swap on a later turn of the message loop and is ignored when the argument is null
     * or a swap is already pending. The layout is added as a child, and every cell is marked
     * avoided until the drag reports a target.
     */
    public void switchLeds(final SwitchLedsLayout imageLayout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imageLayout != null && switchLedLayout == null) {
                    switchLedLayout = imageLayout;
                    addView(switchLedLayout);
                    for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
                        imageLayout.setIsAvoid(true);
                        imageLayout.invalidate();
                    }
                }
            }

        });
    }

    /**
     * Overlay marking the tapped cell. Its visibility is the selection state checked by the hint
     * logic and setSeletLayoutColor, while the other edit methods act on its last selected cell
     * even when it is hidden.
     */
    private SelectedLayout selectedLayout;
    /**
     * Optional external container for the overlays; when it is null, they are added to this view.
     */
    private RelativeLayout selectedLayoutCan;

    /**
     * Tapping the cell that is already visibly selected deselects it and switches the hint to all
     * controls. Tapping any other cell moves the overlay onto it, rewires the layout listener, and
     * switches the hint to that single cell.
     */
    @Override
    public void onSelectedLayout(ImageLayout imageLayout) {
        imageLayout.invalidate();
        if (selectedLayout == null || hintControlLayout == null) {
            return;
        }
        if (selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getSelectedImageLayout() == imageLayout) {
            hintControlLayout.setHintControlState(HintControlLayout.HintControlState.ALL);
            selectedLayout.setVisibility(View.INVISIBLE);
            hintControlLayout.noAnimationVisibility(INVISIBLE);
            // The listener is told the new selection state, which is false on this path.
            if (selectedEditListener != null) {
                selectedEditListener.onSelectEdit(selectedLayout.getVisibility() == View.VISIBLE);
            }
            return;
        }
        RectF rectF = new RectF();
        imageLayout.getShowLocationRect(rectF);
        selectedLayout.setLocationRect(rectF);
        ImageLayout oldL = selectedLayout.getSelectedImageLayout();
        if (oldL != null) {
            // Only the selected cell keeps the overlay as its layout listener.
            oldL.setLayoutListener(null);
        }
        imageLayout.setLayoutListener(selectedLayout);
        selectedLayout.setSelectedImageLayout(imageLayout);
        hintControlLayout.setHintControlState(HintControlLayout.HintControlState.SINGLE);
        hintControlLayout.setImageLayout(imageLayout);
        selectedLayout.setVisibility(View.VISIBLE);
        hintControlLayout.noAnimationVisibility(View.VISIBLE);
        hintControlLayout.invalidate();
        if (selectedEditListener != null) {
            selectedEditListener.onSelectEdit(selectedLayout.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Running target size of this view for scalingToX and scalingToY, kept in floats across calls;
     * it is null until the first scaling call after a puzzle is set.
     */
    private PointF sizePoint;

    /**
     * @param xScaling x轴方向的比例
     */
    public void scalingToX(float xScaling) {
        // Stretches every cell and horizontal control along x; vertical controls keep their width
        // and only move their centre through scalingValue.
        CollageConfig collageConfig = CollageConfig.getSingleton();
        RectF rectF = new RectF();
        for (ImageLayout layout : layoutPuzzle.getImageLayouts()) {
            layout.getLocationRect(rectF);
            collageConfig.scalingRectF(rectF, xScaling, 1);
            layout.setLocationRect(rectF);
            if (layout instanceof LinePathImageLayout) {
                ((LinePathImageLayout) layout).scalingToX(xScaling);
            }
        }
        for (HorizontalControlLayout layout : layoutPuzzle.getHorControls()) {
            layout.getLocationRect(rectF);
            collageConfig.scalingRectF(rectF, xScaling, 1);
            layout.setLocationRect(rectF);
        }
        for (VerticalControlLayout layout : layoutPuzzle.getVerControls()) {
            layout.getLocationRect(rectF);
            float centerX = collageConfig.scalingValue(rectF.left + rectF.width() / 2, xScaling);
            float halfWidth = rectF.width() / 2;
            rectF.left = centerX - halfWidth;
            rectF.right = centerX + halfWidth;
            layout.setLocationRect(rectF);
        }
        if (sizePoint == null) {
            sizePoint = new PointF(getWidth(), getHeight());
        }
        // The cast requires this view's layout params to be RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        sizePoint.x = collageConfig.scalingValue(sizePoint.x, xScaling);
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 719.6 becomes
        // 720.
        layoutParams.width = (int) (sizePoint.x + 0.5f);
        if (hintControlLayout != null) {
            hintControlLayout.scalingToX(xScaling);
        }
    }

    /**
     * Same as scalingToX along y: horizontal controls keep their height and only move their
     * centre, while cells and vertical controls are stretched.
     */
    public void scalingToY(float yScaling) {
        CollageConfig collageConfig = CollageConfig.getSingleton();
        RectF rectF = new RectF();
        for (ImageLayout layout : layoutPuzzle.getImageLayouts()) {
            layout.getLocationRect(rectF);
            collageConfig.scalingRectF(rectF, 1, yScaling);
            layout.setLocationRect(rectF);
            if (layout instanceof LinePathImageLayout) {
                ((LinePathImageLayout) layout).scalingToY(yScaling);
            }
        }
        for (HorizontalControlLayout layout : layoutPuzzle.getHorControls()) {
            layout.getLocationRect(rectF);
            float centerY = collageConfig.scalingValue(rectF.top + rectF.height() / 2, yScaling);
            float halfHeight = rectF.height() / 2;
            rectF.top = centerY - halfHeight;
            rectF.bottom = centerY + halfHeight;
            layout.setLocationRect(rectF);
        }
        for (VerticalControlLayout layout : layoutPuzzle.getVerControls()) {
            layout.getLocationRect(rectF);
            collageConfig.scalingRectF(rectF, 1, yScaling);
            layout.setLocationRect(rectF);
        }
        if (sizePoint == null) {
            sizePoint = new PointF(getWidth(), getHeight());
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        sizePoint.y = collageConfig.scalingValue(sizePoint.y, yScaling);
        layoutParams.height = (int) (sizePoint.y + 0.5f);
        if (hintControlLayout != null) {
            hintControlLayout.scalingToY(yScaling);
        }
    }

    /**
     * Direction for imageScrollBy; each step is 1 percent of the cell's size on that axis.
     */
    public enum ImageMoveGravity {
        TOP, BOTTOM, RIGHT, LEFT
    }

    /**
     * Rotates the selected cell's bitmap by 90 degrees into a new bitmap. When a new bitmap was
     * actually created, the old one is detached and recycled first, and the rotated one is then
     * set with the cell's display matrix.
     */
    public void rotationLayout() {
        if (selectedLayout == null) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        Bitmap bitmap = imageLayout.getmBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap != rotated) {
            if (bitmap != null && !bitmap.isRecycled()) {
                imageLayout.setImageBitmap(null);
                bitmap.recycle();
            }
        }
        imageLayout.setImageBitmap(rotated, imageLayout.getDisplayMatrix(), 1, 4);
    }

    /**
     * Like the other edit methods below, this does nothing unless a cell has been selected since
     * the puzzle was set.
     */
    public void flipHorizontal() {
        if (selectedLayout == null) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        imageLayout.flipHorizontal();
    }

    public void flipVertical() {
        if (selectedLayout == null) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        imageLayout.flipVertical();
    }

    /**
     * Steps the scale down by a fixed 0.15, so 1.0 becomes 0.85.
     */
    public void imageZoomOut() {
        if (selectedLayout == null) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        imageLayout.zoomTo(imageLayout.getScale() - 0.15f, 100);
    }

    /**
     * Steps the scale up by a fixed 0.15, so 1.0 becomes 1.15.
     */
    public void imageZoomIn() {
        if (selectedLayout == null) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        imageLayout.zoomTo(imageLayout.getScale() + 0.15f, 100);
    }

    /**
     * Scrolls the selected cell's image by 1 percent of the cell's height or width; for example,
     * TOP on a 400-pixel-tall cell moves it by 4 pixels up.
     */
    public void imageScrollBy(ImageMoveGravity imageMoveGravity) {
        if (selectedLayout == null) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        float x = 0, y = 0;
        switch (imageMoveGravity) {
            case TOP:
                y = -imageLayout.getHeight() * 0.01f;
                break;
            case BOTTOM:
                y = imageLayout.getHeight() * 0.01f;
                break;
            case RIGHT:
                x = imageLayout.getWidth() * 0.01f;
                break;
            case LEFT:
                x = -imageLayout.getWidth() * 0.01f;
                break;
        }
        imageLayout.scrollBy(x, y);
    }


    /**
     * Cycles the selected cell's shape. Any non-circular draw becomes circular. A circular one
     * returns to the cell type's own path mask when it has one, otherwise to a rounded rect when a
     * rounding scale is set, otherwise to no executor.
     */
    public void changeShapeLayout() {
        if (selectedLayout == null) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        if (!(imageLayout.getLayoutDraw() instanceof CircularDrawExecutor)) {
            imageLayout.setLayoutDraw(new CircularDrawExecutor(imageLayout));
        } else if (imageLayout instanceof ShapePathImageLayout) {
            imageLayout.setLayoutDraw(new PathMaskDrawExecutor(imageLayout, ((ShapePathImageLayout) imageLayout).getDrawPath()));
        } else if (imageLayout instanceof SpecialShapePathImageLayout) {
            imageLayout.setLayoutDraw(new PathMaskDrawExecutor(imageLayout, ((SpecialShapePathImageLayout) imageLayout).getDrawPath()));
        } else if (imageLayout instanceof LinePathImageLayout) {
            imageLayout.setLayoutDraw(new PathMaskDrawExecutor(imageLayout, ((LinePathImageLayout) imageLayout).getPath()));
        } else if (layoutRoundScale != 0) {
            RoundRectDrawExecutor drawExecutor = new RoundRectDrawExecutor(imageLayout);
            drawExecutor.setRoundScale(layoutRoundScale);
            drawExecutor.setRoundSize(layoutPuzzle.getMinRelativelySize());
            imageLayout.setLayoutDraw(drawExecutor);
        } else {
            imageLayout.setLayoutDraw(null);
        }
        imageLayout.invalidate();
    }

    /**
     * Padding last applied to the cells; getResultBitmap logs padding as present when this is
     * nonzero.
     */
    private float paddingLayout;

    /**
     * Does nothing unless the puzzle allows padding; otherwise it applies the same padding to
     * every cell and, when the puzzle has them, to every tilt control.
     */
    public void setAllpadding(float padding) {
        if (!layoutPuzzle.getPuzzleExtras().isSetPadding()) {
            return;
        }
        paddingLayout = CollageConfig.getSingleton().layout2screen(padding);
        paddingLayout = padding;
        for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
            imageLayout.setPaddingLayout(padding);
        }
        if (layoutPuzzle.getTiltControls() != null){
            for (TiltControlLayout  layout : layoutPuzzle.getTiltControls()) {
				layout.setPadding(padding);
			}
		}
    }


    /**
     * @param scale layou切图比例
     */
    public void setLayoutRound(float scale) {
        // Gated by the same padding permission as setAllpadding.
        if (!layoutPuzzle.getPuzzleExtras().isSetPadding()) {
            return;
        }
        // A scale of 0 strips rounded-rect executors from the cells that have one. Any other value
        // first gives every cell without an executor a rounded rect, then sets the scale on every
        // rounded-rect cell, leaving circular and path-mask cells untouched.
        layoutRoundScale = scale;
        /***********设置圆角值**************/
        if (layoutRoundScale == 0) {
            for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
                if (imageLayout.getLayoutDraw() instanceof RoundRectDrawExecutor) {
                    imageLayout.setLayoutDraw(null);
                    imageLayout.invalidate();
                }
            }
        } else {
            for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
                if (imageLayout.getLayoutDraw() == null) {
                    RoundRectDrawExecutor roundRectDrawExecutor = new RoundRectDrawExecutor(imageLayout);
                    roundRectDrawExecutor.setRoundSize(layoutPuzzle.getMinRelativelySize());
                    imageLayout.setLayoutDraw(roundRectDrawExecutor);
                }
            }
            for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
                LayoutDrawInterface layoutDrawInterface = imageLayout.getLayoutDraw();
                if (layoutDrawInterface instanceof RoundRectDrawExecutor) {
                    ((RoundRectDrawExecutor) layoutDrawInterface).setRoundScale(layoutRoundScale);
                    imageLayout.invalidate();
                }
            }
        }

        /******************设置区域圆角值***************/
        for (ImageLayout imageLayout : layoutPuzzle.getImageLayouts()) {
            // Path-based cell types get the scale directly whatever their draw executor, and line
            // data is rebuilt afterwards when the puzzle has lines.
            if (imageLayout instanceof LinePathImageLayout) {
                ((LinePathImageLayout) imageLayout).setLayoutRound(scale);
            }
            if (imageLayout instanceof ShapePathImageLayout) {
                ((ShapePathImageLayout) imageLayout).setLayoutRound(scale);
            }
            if (imageLayout instanceof SpecialShapePathImageLayout) {
                ((SpecialShapePathImageLayout) imageLayout).setLayoutRound(scale);
            }
        }
        if (layoutPuzzle.getLayoutLines() != null) {
            updateLineLayout();
        }
    }


    /**
     * Notified with the overlay's visibility after each tap that changes the selection.
     */
    private SelectedEditListener selectedEditListener;

    public float getPaddingLayout() {
        return paddingLayout;
    }

    public SelectedLayout getSelectedLayout() {
        return selectedLayout;
    }

    public void setSelectedEditListener(SelectedEditListener selectedEditListener) {
        this.selectedEditListener = selectedEditListener;
    }

    /**
     * Works only while a cell is visibly selected; white switches the mask off, and any other
     * colour turns it on with that colour.
     */
    public void setSeletLayoutColor(int color) {
        if (selectedLayout == null || selectedLayout.getVisibility() != VISIBLE) {
            return;
        }
        ImageLayout imageLayout = selectedLayout.getSelectedImageLayout();
        if (imageLayout == null) {
            return;
        }
        if (color == Color.WHITE) {
            imageLayout.setIsMaskColor(false);
        } else {
            imageLayout.setIsMaskColor(true);
            imageLayout.setMaskColor(color);
        }
        imageLayout.invalidate();
    }

    /**
     * Hides the overlay only; the cell stays recorded as selected, and neither the hint layer nor
     * the listener is updated.
     */
    public void cancelSelectLayout() {
        if (selectedLayout != null) {
            selectedLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Receives true when a cell has become selected and false when it has been deselected.
     */
    public interface SelectedEditListener {
        void onSelectEdit(boolean isSelect);
    }

    public float getLayoutRoundScale() {
        return layoutRoundScale;
    }

    /**
     * Stores the scale without touching any cell; setLayoutRound is what applies a scale.
     */
    public void setLayoutRoundScale(float layoutRoundScale) {
        this.layoutRoundScale = layoutRoundScale;
    }


    public RelativeLayout getSelectedLayoutCan() {
        return selectedLayoutCan;
    }

    /**
     * Takes effect at the next setLayoutPuzzle, which places the overlays here and clears this
     * container when a puzzle is replaced.
     */
    public void setSelectedLayoutCan(RelativeLayout selectedLayoutCan) {
        this.selectedLayoutCan = selectedLayoutCan;
    }

    /**
     * Called after each move step while divider dragging is allowed, even when no control was
     * grabbed.
     */
    public interface OnMoveListener {
        void onMove();
    }

    private OnMoveListener onMoveListener;

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    /**
     * Optional receiver of the share and template events logged by getResultBitmap.
     */
    FlurryAgentListener flurryAgentListener;

    public void setFlurryAgentListener(FlurryAgentListener flurryAgentListener) {
        this.flurryAgentListener = flurryAgentListener;
    }
}
