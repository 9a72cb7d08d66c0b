/*
 * Shows a video part as a strip of thumbnails, one per item, taken from evenly spaced frames.
 * Binding a row queues a job on a single background thread. The job seeks the shared grabber,
 * reads the raw frame into one reused RGB_565 buffer and bitmap, and draws that frame scaled,
 * rotated and centred into a new thumbnail. The image is then set on the main thread through the
 * handler. The grabber, pixel buffer and cached frame are shared by every job, so getThumb and
 * release are synchronized on the adapter, and the isRelease flag makes jobs that run after
 * release return null.
 */
package com.jalvomex.editoreffect.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private Context context;
	private VideoPart videoPart;
	private VideoGrabber previewGrabber;

	private List<ThumbHolder> thumbHolders;

	private static final int FILL_HOLDER = 1;
	private static final int THUMB_HOLDER = 2;

	private int thumbCount= 8;
	private int thumbWidth =48;
	private int thumbHeight= 60;

	/**
	 * Raw frame bytes from the grabber; sized at two bytes per pixel to match the RGB_565
	 * cacheFrame, so copyPixelsFromBuffer fills it exactly.
	 */
	private byte[] pixs;

	private Bitmap cacheFrame;
	private ExecutorService executorService;

	private boolean isRelease;

	/**
	 * Created on the thread that builds the adapter and bound to that thread's looper; decoded
	 * thumbnails are posted back through it.
	 */
	private Handler handler=new Handler();

	public PreviewAdapter(Context con,final VideoPart videoPart,VideoGrabber grabber) {
		context = con;
		this.videoPart =videoPart;
		previewGrabber=grabber;

		int w=previewGrabber.getImageWidth();
		int h=previewGrabber.getImageHeight();
		// A width or height of zero gives an empty buffer and leaves cacheFrame null, and getThumb
		// then returns blank thumbnails.
		pixs=new byte[w*h*2];

		if(w>0 && h>0) {
			cacheFrame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		}
		// The defaults are dp values converted to pixels here; the setters further down store
		// their argument as given, with no conversion.
		thumbWidth= ScreenInfoUtil.dip2px(context, thumbWidth);
		thumbHeight=ScreenInfoUtil.dip2px(context,thumbHeight);
		thumbHolders=new ArrayList<>();
		executorService= Executors.newSingleThreadExecutor();
	}


	@Override
	public int getItemViewType(int position) {
		return THUMB_HOLDER;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if(viewType == FILL_HOLDER){
			View v=new View(context);
			FillHolder holder=new FillHolder(v);
			return holder;
		}

		if(viewType == THUMB_HOLDER){
			IgnoreRecycleImageView imageView=new IgnoreRecycleImageView(context);
			ThumbHolder holder=new ThumbHolder(imageView);
			// Kept so release can recycle the bitmap of every image view this adapter created.
			thumbHolders.add(holder);
			return holder;
		}

		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		if(holder instanceof  FillHolder){
			RecyclerView.LayoutParams params=new RecyclerView.LayoutParams(ScreenInfoUtil.screenWidth(context)/2,thumbHeight);
			holder.itemView.setLayoutParams(params);

		}else if(holder instanceof  ThumbHolder){

			final ImageView imageView=(ImageView)holder.itemView;
			// Recycles the bitmap from the row's earlier binding before a new thumbnail is
			// fetched.
			BitmapUtil.RecycleImageView(imageView);

			if(executorService!=null){
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						final  Bitmap bmp=getThumb(position);
						if(bmp==null){
							return;
						}
						// The thumbnail is drawn at full thumb size and shown at half size. The
						// full-size bitmap is recycled on the main thread only after the half-size
						// copy is set.
						final  Bitmap thumbil=Bitmap.createScaledBitmap(bmp, bmp.getWidth()/2, bmp.getHeight()/2, true);
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(thumbil);
								bmp.recycle();
							}
						});
					}
				});
			}
			// Set at once on the calling thread, so the row has its size before the background job
			// finishes.
			imageView.setLayoutParams(new RecyclerView.LayoutParams(thumbWidth,thumbHeight));
		}
	}


	public int getShowPartWidth(){
		return thumbWidth*thumbCount;
	}
	/**
	 * Synchronized with release, so cacheFrame cannot be recycled while a frame is being copied
	 * into it. isRelease is checked again after each slow step because release may be waiting for
	 * this lock.
	 */
	private synchronized Bitmap getThumb(int position) {

		if(isRelease){
			return null;
		}

		int thumbW=thumbWidth;
		int thumbH=thumbHeight;

		final Bitmap thumbNail = Bitmap.createBitmap(thumbW, thumbH, Bitmap.Config.RGB_565);

		if(isRelease){
			if(!thumbNail.isRecycled()){
				thumbNail.recycle();
			}
			return null;
		}

		// Spaces frames evenly over the part: 240 frames and 8 thumbs give an offset of 30, so
		// position 3 reads startFrameIndex + 90.
		int frameOffset=videoPart.getFrameLength()/thumbCount;
		Canvas canvas = new Canvas(thumbNail);
		Matrix matrix = new Matrix();

		float videoScale= (float) thumbW / thumbH;
		if((cacheFrame==null) || (cacheFrame.isRecycled())){
			// No frame bitmap could be made, so a blank thumbnail is returned instead of null.
			return thumbNail;
		}

		int frameWidth=cacheFrame.getWidth();
		int frameHeight=cacheFrame.getHeight();
		int rotate= previewGrabber.getVideoRotate();
		// rotated video: swap frame dimensions
		if(rotate==90 || rotate==270) {
			frameWidth = cacheFrame.getHeight();
			frameHeight = cacheFrame.getWidth();
		}

		// Scales to cover the thumbnail and crops the excess. For a 144x180 px thumb (ratio 0.8)
		// and an unrotated 1920x1080 frame (ratio 1.78), the else branch gives 180/1080 ≈ 0.167.
		// The scaled width is 320, and the translate shifts it by (144−320)/2 = −88 so the centre
		// stays visible.
		float scale;
		if(videoScale>frameWidth/(float)frameHeight){
			if(rotate==90 || rotate==270) {
				scale = thumbH / (float) frameWidth;
			}else{
				scale = thumbW / (float) frameWidth;
			}
		}else{
			scale = thumbH / (float) frameHeight;
		}

		matrix.setScale(scale,scale);
		// The matrix scales first, then rotates about the thumbnail centre, then shifts the
		// scaled, dimension-swapped frame to the centre.
		matrix.postRotate(rotate, thumbW/2,thumbH/2);
		matrix.postTranslate((thumbW - frameWidth*scale)/2,(thumbH - frameHeight*scale)/2);
		// Seeks the shared grabber; because this runs under the lock, the seek and the read that
		// follows cannot interleave with another thumbnail's.
		previewGrabber.setFrameNumber(videoPart.getStartFrameIndex()+frameOffset * position);

		if(isRelease){
			if(!thumbNail.isRecycled()){
				thumbNail.recycle();
			}
			return null;
		}
		previewGrabber.readFrameToArray(pixs);

		if(isRelease){
			if(!thumbNail.isRecycled()){
				thumbNail.recycle();
			}
			return null;
		}
		ByteBuffer buf= ByteBuffer.wrap(pixs);
		cacheFrame.copyPixelsFromBuffer(buf);
		canvas.drawBitmap(cacheFrame, matrix, null);

		matrix.postTranslate(thumbW, 0);

		return thumbNail;
	}

	@Override
	public int getItemCount() {
		return thumbCount;
	}

	public void setThumbCount(int thumbCount){
		this.thumbCount=thumbCount;
	}
	public int getThumbWidth(){
		return  thumbWidth;
	}

	public void setThumbWidth(int width){
		this.thumbWidth=width;
	}

	public void setThumbHeight(int thumbHeight){
		this.thumbHeight=thumbHeight;
	}

	/**
	 * Holds the lock getThumb holds, so a running getThumb finishes before the frame is recycled;
	 * the flag then makes queued ones bail out. shutdown() still runs queued tasks, but they
	 * return null. Rewinds the grabber to frame 0.
	 */
	public synchronized void release() {
		isRelease=true;
		// Every image view created here has its bitmap recycled. The list is then emptied, so a
		// second release finds nothing to recycle.
		for(ThumbHolder thumbHolder:thumbHolders){
			if(thumbHolder.itemView instanceof ImageView ){
				BitmapUtil.RecycleImageView((ImageView)thumbHolder.itemView);
			}
		}
		thumbHolders.clear();
		if(cacheFrame!=null && !cacheFrame.isRecycled()){
			cacheFrame.recycle();
		}
		if(executorService!=null){
			executorService.shutdown();
			executorService=null;
		}
		if(previewGrabber!=null){
			previewGrabber.setFrameNumber(0);
		}
	}


	public class ThumbHolder extends RecyclerView.ViewHolder{

		ThumbHolder(View v) {
			super(v);
		}
	}

	public class FillHolder extends RecyclerView.ViewHolder{

		FillHolder(View v) {
			super(v);
		}
	}
}
