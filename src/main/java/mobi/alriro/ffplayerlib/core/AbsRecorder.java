/*
 * Base for recorders that compose each output frame at nowTime. The frame gets an optional filter
 * pass, then stickers, touch animations, frame parts and a watermark are drawn onto a canvas.
 * Filters run on a fresh worker thread per call: the caller holds filterThread's monitor, starts
 * the worker and waits on it for at most three seconds, and the worker notifies when done. Filter
 * parts from videoProject are applied through a lazily created FilterPartHandler, while
 * onDrawFilter uses the filterGroup fields set by subclasses.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

public abstract class AbsRecorder implements Recorder {

	protected FilterPartHandler filterPartHandler;
	protected VideoProject videoProject;

	protected GPUImageAddMatBlendFilter blendFilter;

	// 滤镜组
	protected GPUImageFilterGroup filterGroup;
	protected GPUImageVignetteFilter vignetteFilter;
	protected GPUImageFilter videoFilter;
	protected GPUFilterType filterType;

	protected Bitmap blendCacheFrame;
	protected Bitmap cacheFrame;
	Bitmap filterBmp;
	Thread filterThread;

	/**
	 * Current playback time; it picks the active filter part, stickers, animations and frame
	 * parts, and is cast to long for them.
	 */
	protected double nowTime = 0;

	protected int outImageWidth;
	protected int outImageHeight;
	/**
	 * Frame source that onDrawFilter filters and draws.
	 */
	protected Bitmap cacheBitamp;

	/**
	 * Only the filter part handler is destroyed here.
	 */
	public void release() {
		if (filterPartHandler != null) {
			filterPartHandler.destroy();
		}
	}

	private Rect dstRect = new Rect();
	private RectF showRect = new RectF();

	/**
	 * Center-crops bgImg to the canvas aspect ratio and stretches the crop over the whole canvas;
	 * dstRect serves as the source rectangle.
	 */
	protected void onDrawBgInCanvas(Canvas canvas, Bitmap bgImg) {
		int src_width = bgImg.getWidth();
		int src_height = bgImg.getHeight();

		float rate = (float) canvas.getHeight() / canvas.getWidth();

		int draw_width = src_width;
		int draw_height = (int) (src_width * rate);
		// Example: a 1080x1920 canvas gives rate 1.78. A 1000x1000 image has ratio 1 <= rate, so
		// the crop is 562x1000 at left 219. A 1000x3000 image keeps its full width, giving a
		// 1000x1777 crop at top 611.
		if (src_height / (float) src_width <= rate) {
			draw_width = (int) (src_height / rate);
			draw_height = src_height;
		}

		int left = (src_width - draw_width) / 2;
		int top = (src_height - draw_height) / 2;

		dstRect.set(left, top, left + draw_width, top + draw_height);
		showRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(bgImg, dstRect, showRect, null);
	}

	protected Bitmap onDrawFilterEffect(Bitmap lastBmp) {
		return onDrawFilterEffect(lastBmp, true);
	}

	/**
	 *
	 * @param lastBmp
	 * @param lastBmpRecyle 得到滤镜结果后是否回收lastBmp
	 * @return
	 */
	protected Bitmap onDrawFilterEffect(Bitmap lastBmp,final boolean lastBmpRecyle) {
		final Bitmap bitmap = lastBmp;
		// Cleared first so a timeout, or a filter that returns nothing, leaves it null and lastBmp
		// is returned below.
		filterBmp = null;
		filterThread=  new Thread(new Runnable() {
			@Override
			public void run() {
				// 先同步
				synchronized (filterThread) {
					// The worker gets in only once the caller's wait releases the monitor, because
					// the caller holds it while starting this thread.
					if (videoFilter != null) {
						filterBmp = AsyncGpuFliterUtil.filter(bitmap, videoFilter, false);
					} else {
						// videoFilter为空的时候，需要睡眠一些时间
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					filterThread.notify();
				}

			}
		});

		synchronized (filterThread) {
			// The handler is created once, the first time the project has any filter part.
			if(filterPartHandler==null && videoProject.getFilterPartSize()>0){
				filterPartHandler=new FilterPartHandler(videoProject, AppContext.context);
			}
			if(filterPartHandler!=null ) {
				// Selects the filter part active at nowTime.
				filterPartHandler.playTime((long) nowTime);
				FilterPart nowFilterPart = filterPartHandler.getNowFilterPart();
				if (nowFilterPart != null) {
					boolean isTimerFilter = false;
					if (filterPartHandler.getNowFilter() instanceof GPUImageFilterGroup) {
						for (GPUImageFilter gpuImageFilter : ((GPUImageFilterGroup) filterPartHandler.getNowFilter()).getFilters()) {
							if (gpuImageFilter instanceof FilterTimeChangeListener) {
								isTimerFilter = true;
								break;
							}
						}
					}
					// Time-dependent groups keep the handler's own filter instance. Spotlight
					// parts rebuild and redraw their filter for this time. Any other part gets a
					// new filter built from its type.
					if (isTimerFilter) {
						videoFilter = filterPartHandler.getNowFilter();
					} else if(nowFilterPart instanceof SpotlightFilterPart) {
						SpotlightFilterPart spotlightFilterPart=(SpotlightFilterPart) nowFilterPart;
						spotlightFilterPart.createFilter();
						spotlightFilterPart.onDrawBitmap((long)nowTime);
						videoFilter=spotlightFilterPart.getFilter();
					}else {
						videoFilter = GPUFilterFactory
								.createFilterForType(AppContext.context, nowFilterPart.getFilterType());
					}

					// Started while holding the monitor; wait releases it so the worker can enter,
					// and returns on notify or after three seconds.
					filterThread.start();

					try {
						filterThread.wait(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// On timeout or no filter output, the input is returned untouched. lastBmp is
					// recycled only when a new bitmap replaced it and the flag allows.
					if (filterBmp == null)
						filterBmp = lastBmp;
					else {
						if(lastBmpRecyle){
							if(lastBmp!=null&&!lastBmp.isRecycled()){
								lastBmp.recycle();
							}
						}
					}
					return filterBmp;
				}
			}
		}
		// Reached when there are no filter parts or none is active at nowTime; no worker thread is
		// started.
		return lastBmp;

	}

	protected void onDrawFilter(final Canvas canvas) {
		// Skips the pass when there is neither an active filter group nor a vignette filter.
		if ((filterGroup == null
				|| filterType == GPUFilterType.NOFILTER) && vignetteFilter == null)
			return;
		if (blendFilter != null) {
			blendFilter.setBitmap(blendCacheFrame);
		}
		filterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 先同步
				synchronized (filterThread) {
					if (cacheBitamp != null
							&& !cacheBitamp.isRecycled() && filterGroup != null) {
							Bitmap tmpBitmap = AsyncGpuFliterUtil.filter(cacheBitamp, filterGroup, false);
							// The filtered result is drawn at the canvas origin from the worker
							// thread while the caller is blocked in wait, then recycled.
							if(tmpBitmap!=null&&!tmpBitmap.isRecycled()){canvas.drawBitmap(tmpBitmap, 0, 0, null);tmpBitmap.recycle();}
					} else {
						// videoFilter为空的时候，需要睡眠一些时间
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					filterThread.notify();
				}

			}
		});

		synchronized (filterThread) {
			filterThread.start();

			try {
				filterThread.wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Layers go in this order: filtered frame, stickers, touch animations, frame parts, watermark.
	 * Each is drawn only when nowTime falls in its range.
	 */
	protected void onDraw(Canvas canvas) {
		// Draw BG
		onDrawFilter(canvas);
		// Anti-aliasing and bitmap filtering apply to the overlays only. The filtered frame is
		// drawn before this, and the draw filter is cleared at the end.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		List<VideoSticker> stickerList = videoProject.getVideoStickerList();

		if (stickerList != null) {
			for (VideoSticker vs : stickerList) {
				// Sticker ranges include both their start and end times.
				if (vs.getStartTime() <= nowTime && nowTime <= vs.getEndTime()) {
					vs.drawInBitmapCanvas(canvas, (long) nowTime);
				}
			}
		}

		List<AbsTouchAnimPart> animPartList=videoProject.getTouchAnimPartList();
		if(animPartList!=null){
			for (AbsTouchAnimPart animPart : animPartList) {
				if(animPart.contains((long) nowTime)){
					animPart.onDraw(canvas,(long)nowTime);
				}
			}
		}

		List<PartInterface> frameList=videoProject.getFramePartList();
		if(frameList!=null){
			for (PartInterface s : frameList) {
				// Only FrameParts are drawn from the frame part list.
				if(!(s instanceof FramePart)){
					continue;
				}
					if(s.contains((long)nowTime)){
						FramePart fp=(FramePart) s;
						fp.draw(canvas, (long)nowTime);
					}
			}
		}

		WatermarkHandler mWatermarkHandler=videoProject.getWatermarkHandler();
		if(mWatermarkHandler!=null){
			Bitmap bmp=mWatermarkHandler.getWatermarkBitmap();
			if(bmp!=null&&!bmp.isRecycled()){
				// Watermark width is a fraction of the output width, and its height follows from
				// its aspect; it is placed by right and bottom margins. Example: output 1000x800,
				// width scale 0.2, aspect 2, right 0.05 and bottom 0.05 give w 200, h 100, rs 50
				// and bs 40, so dst is (750, 660, 950, 760).
				float w=outImageWidth*mWatermarkHandler.getWidthScale();
				float h=w/mWatermarkHandler.getWhScale();
				float rs=outImageWidth*mWatermarkHandler.getRightScale();
				float bs=outImageHeight*mWatermarkHandler.getBottomScale();
				RectF dst=new RectF(outImageWidth -w-rs, outImageHeight -h-bs, outImageWidth -rs, outImageHeight -bs);
				canvas.drawBitmap(bmp,new Rect(0,0,bmp.getWidth(),bmp.getHeight()), dst, null);
			}
		}

		canvas.setDrawFilter(null);

	}
}
