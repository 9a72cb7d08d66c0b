/*
 * Builds eight thumbnails from the first video part on a background thread. GripperRunnable opens
 * a VideoGrabber and, for each thumbnail, seeks, skips frames and reads one frame into a reused
 * RGB_565 bitmap, which it then scales. It then releases the grabber and passes the list to the
 * listener on that worker thread. setShowSize must run before startGripper because scaling reads
 * showHeight.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;

public class FramePreviewGripper {

	private VideoGrabber mFrameGrabber;

	private int showWidth;

	private int showHeight;

	private int curFrameNumber = 0;

	private VideoProject videoProject;

	private FrameGripperListener frameGripperListener;

	private byte[] pixs;

	private ByteBuffer pixsBuffer;

	private Bitmap cacheFrame;

	public FramePreviewGripper(VideoProject videoProject) {
		this.videoProject = videoProject;
	}

	// 设置数据源，初始化视频抓取对象
	private void setDataSource(String path) {
		try {
			if (mFrameGrabber != null) {
				mFrameGrabber.stop();
				mFrameGrabber.release();
				mFrameGrabber = null;
			}
			mFrameGrabber = new VideoGrabber(path);
			mFrameGrabber.start();
			int width = mFrameGrabber.getImageWidth();
			int height = mFrameGrabber.getImageHeight();
			// Two bytes per pixel matches the RGB_565 layout of cacheFrame, so one read fills the
			// whole bitmap.
			pixs = new byte[width * height * 2];
			cacheFrame = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startGripper(FrameGripperListener frameGripperListener) {
		this.frameGripperListener = frameGripperListener;

		new Thread(new GripperRunnable()).start();
	}
	
	public interface FrameGripperListener {
		void gripperFinish(List<Bitmap> bitmapList);
	}

	private class GripperRunnable implements Runnable {

		@Override
		public void run() {
			setDataSource(videoProject.getVideoPart(0).getVideoSource().getVideoPath());
			synchronized (mFrameGrabber) {
				List<Bitmap> bitmapList=new ArrayList<Bitmap>();
				curFrameNumber = 0;
				if (curFrameNumber == 0) {
					// The first thumbnail comes from frame 30 when the project has at least 30
					// frames, otherwise from frame 0.
					if (videoProject.getLengthInFrames() >= 30) {
						curFrameNumber = 30;
					}
				}
				for(int i=0;i<8;i++){
				    seek(curFrameNumber);
					for (int j = 0; j < 6; j++) {
						// 跳帧处理
						mFrameGrabber.skipFrame();
					}
					// 读取当前帧，给图片指针赋值(也就是对应当前的 bitmap)
					mFrameGrabber.readFrameToArray(pixs);
						pixsBuffer = ByteBuffer.wrap(pixs);
					Log.i("MyData", " pixsle " + pixs.length + " curFrameNumber "
							+ curFrameNumber);
					cacheFrame.copyPixelsFromBuffer(pixsBuffer);
					// With 806 frames the step is (806-6)/8 = 100, so later seeks go to 100
					// through 700, and the value set on the last pass goes unused.
					curFrameNumber = (videoProject.getLengthInFrames() - 6) / 8 * (i+1);
					Bitmap zoomBitmap = draw(cacheFrame);
					// A null scaling result adds no entry, so the list can hold fewer than eight
					// bitmaps.
					if(zoomBitmap!=null){
						bitmapList.add(Bitmap.createBitmap(zoomBitmap));
					}
				}
				mFrameGrabber.stop();
				mFrameGrabber.release();
				mFrameGrabber = null;
				
				if(frameGripperListener!=null){
					frameGripperListener.gripperFinish(bitmapList);
				}
			}
		}

	}

	private Bitmap draw(Bitmap curretnBitmap) {
		return BitmapUtil.sampeMinZoomFromBitmap(curretnBitmap,
				showHeight); 
	}

	public void seek(int step) {
		synchronized (mFrameGrabber) {
			// A target past the grabber's frame count leaves the position unchanged.
			if (step > mFrameGrabber.getLengthInFrames()) {
				return;
			}
			try {
				mFrameGrabber.setFrameNumber(step);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setShowSize(int width, int height) {
		this.showWidth = width;
		this.showHeight = height;
	}
	
	/**
	 * 旋转图片
	 * 
	 * @param degree
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		// The input is recycled after rotation about its centre, so callers must keep only the
		// returned bitmap.
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		if (bitmap != null) {
			bitmap.recycle();
		}
		return bmp;
	}
}
