/*
 * Converts the first video part's source file to the project's output path on a new thread, using
 * FFmpegConverter.codingVideoFromAAC with the project's MP3 bit rate. The listener hears start,
 * scaled progress and stop, each posted through the handler; progress arrives through the static
 * ConvertProgressProvider, which is set before the conversion runs.
 */
package mobi.alriro.ffplayerlib.tools;

import android.os.Handler;

import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.VideoCodingListener;
import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;

public class ConvertToMP3Recorder implements Recorder {
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so
	 * callbacks run there and construction needs a thread with a Looper.
	 */
	private Handler handler = new Handler();
	private VideoProject videoProject;
	private VideoCodingListener listener;

	public ConvertToMP3Recorder(VideoProject videoProject) {
		this.videoProject = videoProject;
	}

	@Override
	public void startCodeing(final VideoCodingListener listener) {
		this.listener = listener;
		new Thread() {
			@Override
			public void run() {
				//通知 预备工作
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.start();
					}
				});
				//启动进度监听
				ConvertProgressProvider.SetProviderListener(new ConvertProgressProvider(){

                    @Override
                    public void onConvertProgress(final int progress) {
						//通知 转换进度
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Progress is multiplied by 10 before it reaches the listener, so
                                // 7 becomes 70.
                                listener.codingProgress(progress*10);
                            }
                        });
                    }
                });
				//启动转换
				VideoPart videoPart = videoProject.getVideoPart(0);
				VideoSource videoSource = videoPart.getVideoSource();
				String inputpath = videoSource.getVideoPath();
				String outputpath = videoProject.getVideoOutPath();//输出路径
				// Blocks this thread until the conversion returns, so stop is posted only after it
				// finishes.
				FFmpegConverter.codingVideoFromAAC(inputpath, outputpath, videoProject.getConvertToMp3BitRate());

				//通知 转换完成
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.stop();
					}
				});
			}
		}.start();
	}

	@Override
	public void stopCodeing() {

	}
}
