/*
 * Holds the whole editing state of one output video. That means ordered lists of video, picture,
 * filter, music, touch-animation and frame parts and stickers. It also holds output settings such
 * as size, volumes, bit rate, rotation, reverse mode and the output file path. Total length in
 * time and in frames is summed from the video parts, or from the picture parts when slideshow mode
 * is on. The time, frame and progress helpers all build on those sums. The list getters return the
 * live lists, so callers that change them change the project.
 */
package mobi.alriro.ffplayerlib.core;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.OriginalMusicRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.FabricLogListener;

public class VideoProject {
	private VideoOutputSize outputSize = VideoOutputSize.DPI_1080;
	private float videoScale = -1;
	private boolean isCanvasScaleFollowVideo = true;
	private float videoVolume = 1.0f;
	private float musicVolume = 1.0f;
	protected String videoOutPath = "";
	private BackgroundRes backgroundRes;
	private WatermarkHandler watermarkHandler;
	private double frameWaitTime;
	private boolean isUseVignette;
	private VideoRotation videoRotation = VideoRotation.ROTATE_0;
	private boolean bgMirrorFlag = false;
	private int outBitrate;
	private int mediaCodecQuality = 4;
	private boolean isSlideshow = false;
	/**
	 * Bit rate handed out by getConvertToMp3BitRate until it is changed.
	 */
	private int convertToMp3BitRate = 128000;
	private VideoReverse.ReverseModel reverseModel = VideoReverse.ReverseModel.NONE;
	private VideoReverse.AudioModel audioModel = VideoReverse.AudioModel.REVERSE;


	private MusicRes musicRes = new OriginalMusicRes();
	private List<VideoPart> videoPartList;
	private List<PicPart> picPartList;
	private List<FilterPart> filterPartList;
	private List<AddMusicPart> musicPartList;
	private List<AbsTouchAnimPart> touchAnimPartList;
	private List<PartInterface> framePartList;
	private List<VideoSticker> videoStickerList;
	/**
	 * Formats millisecond counts as elapsed clock time; updateTimeFormat swaps it between hour and
	 * minute patterns.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Static, so one listener is shared by every project.
	 */
	public static FabricLogListener fabricLogListener;


	public VideoProject() {
		videoPartList = new ArrayList<VideoPart>();
		picPartList = new ArrayList<PicPart>();
		filterPartList = new ArrayList<FilterPart>();
		musicPartList = new ArrayList<AddMusicPart>();
		touchAnimPartList = new ArrayList<AbsTouchAnimPart>();
		framePartList = new ArrayList<PartInterface>();
		videoStickerList = new ArrayList<VideoSticker>();


		// UTC keeps a millisecond count from being shifted by the device's time zone when it is
		// formatted as a clock time.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}



	/**
	 * 更新时间格式
	 */
	public void updateTimeFormat() {
		// Integer seconds above 3600 use HH:mm:ss; e.g. 4,000,000 ms is 4000 s and includes hours.
		// Anything up to 3600 s uses mm:ss.
		if ((getLengthInTime()/1000) > 3600) {
			formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		}else {
			formatter = new SimpleDateFormat("mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		}
	}
	
	/**
	 * 毫秒转时间格式化
	 * @param ms
	 * @return
	 */
	public String msConvertedMin(double ms){
	     // The value is formatted as an offset from the epoch in UTC, so with mm:ss, 75000 ms
	     // prints 01:15.
	     return formatter.format(Double.valueOf(ms));
	}

	public VideoOutputSize getOutputSize() {
		return outputSize;
	}

	public VideoProject setOutputSize(VideoOutputSize outputSize) {
		this.outputSize = outputSize;
		return this;
	}

	public int getFrameFromProgress(int progress) {
		// Progress runs from 0 to 1000 across all frames; e.g. 500 of 2000 frames gives frame
		// 1000.
		return (int) (getLengthInFrames() * (progress / 1000.0f));
	}

	public int getProgressFromFrame(int frame) {
		// Inverse of getFrameFromProgress; e.g. frame 1000 of 2000 gives 500.
		return (int) ((float) frame / (float) getLengthInFrames() * 1000);
	}

	/**
	 * Builds a timestamped .mp4 name in the save folder under external storage, creates the folder
	 * if needed, and creates an empty file. The path is stored in videoOutPath even if creating
	 * the file throws, since the IOException is only printed.
	 */
	public void createVideoPath() {
		File file = Environment.getExternalStorageDirectory();
		String fileName = "video_"+new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date(System.currentTimeMillis())) + ".mp4";
		if (file != null) {
			String path = file.getAbsolutePath();
			path = path + "/" + AppContext.save_folder_name;
			videoOutPath = path + "/" + fileName;
			File f = new File(path);
			if (!f.exists()){
				f.mkdirs();
			}
			File video_file = new File(videoOutPath);
			try {
				video_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same steps as createVideoPath but with the given name plus .AAC, and it also overwrites
	 * videoOutPath.
	 */
	public void createMP3FilePath(String name) {
		File file = Environment.getExternalStorageDirectory();
		String fileName = name+".AAC";
		if (file != null) {
			String path = file.getAbsolutePath();
			path = path + "/" + AppContext.save_folder_name;
			videoOutPath = path + "/" + fileName;
			File f = new File(path);
			if (!f.exists()){
				f.mkdirs();
			}
			File video_file = new File(videoOutPath);
			try {
				video_file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取背景
	 * 
	 * @return
	 */
	public BackgroundRes getBackgroundRes() {
		return backgroundRes;
	}

	public VideoProject setBackgroundRes(BackgroundRes backgroundRes) {
		this.backgroundRes = backgroundRes;
		return this;
	}

	public MusicRes getMusicRes() {
		return musicRes;
	}

	public VideoProject setMusicRes(MusicRes musicRes) {
		this.musicRes = musicRes;
		return this;
	}

	public String getVideoOutPath() {
		return videoOutPath;
	}

	public VideoProject setVideoOutPath(String videoOutPath) {
		this.videoOutPath = videoOutPath;
		return this;
	}

	public void addVideoPart(VideoPart part) {
		videoPartList.add(part);
	}

	public void addPicPart(PicPart part){
		picPartList.add(part);
	}

	public void addFilterPart(FilterPart part){
		filterPartList.add(part) ;
	}

	public void addFramePart(PartInterface framePart){
		framePartList.add(framePart);
	}

	/**
	 * An index from 0 to the current size is accepted, and the size itself appends. Anything else,
	 * or a null part, is ignored silently.
	 */
	public void addVideoPart(int index, VideoPart part) {
		if ((part == null) || (index < 0) || (index > videoPartList.size()))
			return;
		videoPartList.add(index, part);
	}

	public void addPicPart(int index,PicPart part) {
		if ((part == null) || (index < 0) || (index > picPartList.size()))
			return;
		picPartList.add(index, part);
	}

	public void addFilterPart(int index,FilterPart part){
		if ((part == null) || (index < 0) || (index > filterPartList.size()))
			return;
		filterPartList.add(index,part);
	}

	/**
	 * Unlike the add methods, the index must name an existing element, so it must be below the
	 * size.
	 */
	public void setFilterPart(int index,FilterPart part){
		if ((part == null) || (index < 0) || (index >= filterPartList.size()))
			return;
		filterPartList.set(index, part);
	}

	public void delVideoPart(VideoPart part) {
		videoPartList.remove(part);
	}

	public void delPicPart(PicPart part){
		picPartList.remove(part);
	}
	public void delPicPart(int index){
		// Has no bounds check, so an out-of-range index throws IndexOutOfBoundsException from
		// List.remove.
		picPartList.remove(index);
	}

	public void delFilterPart(FilterPart filterPart){
		filterPartList.remove(filterPart);
	}

	/**
	 * Frame parts are released as they are removed, so a removed FramePart should not be added
	 * again.
	 */
	public void delFramePart(PartInterface framePart){
		framePartList.remove(framePart);
		if(framePart instanceof FramePart){
			((FramePart) framePart).release();
		}
	}

	public int indexOfPart(VideoPart part){
		return videoPartList.indexOf(part);
	}

	public List<VideoPart> getVideoPartList() {
		return videoPartList;
	}

	public List<PicPart> getPicPartList(){
		return picPartList;
	}

	public List<FilterPart> getFilterPartList(){
		return filterPartList;
	}

	public List<PartInterface> getFramePartList() {
		return framePartList;
	}

	public VideoPart getVideoPart(int index) {
		// Returns null when the index is at or past the end of the list.
		if ((videoPartList != null) && (videoPartList.size() > index)) {
			return videoPartList.get(index);
		}
		return null;
	}

	public PicPart getPicPart(int index){
		if ((picPartList != null) && (picPartList.size()>index)){
			return picPartList.get(index);
		}
		return null;
	}

	public FilterPart getFilterPart(int index){
		if ((filterPartList != null) && (filterPartList.size()>index)){
			return filterPartList.get(index);
		}
		return null;
	}

	public int getVideoPartSize() {
		if (videoPartList != null) {
			return videoPartList.size();
		}
		return 0;
	}

	public int getPicPartSize() {
		if (picPartList != null) {
			return picPartList.size();
		}
		return 0;
	}

	public int getFilterPartSize(){
		if (filterPartList != null){
			return filterPartList.size();
		}
		return 0;
	}

	public int getFramePartSize(){
		if (framePartList != null){
			return framePartList.size();
		}
		return 0;
	}

	/**
	 * 设置VideoPart 列表
	 * @param partList
	 */
	public void setVideoPartList(List<VideoPart> partList) {
		// Replaces the list itself, so later add and delete calls act on the caller's list.
		videoPartList = partList;
	}
	public void addMusicPart(AddMusicPart part){
		Log.i("MyData", " add music part ");
		musicPartList.add(part);
	}
	public void addMusicPart(int index, AddMusicPart part) {
		if ((part == null) || (index < 0) || (index > musicPartList.size()))
			return;
		musicPartList.add(index, part);
	}
	public void delMusicPart(AddMusicPart part) {
		musicPartList.remove(part);
	}

	public void delMusicPart(int index) {
		musicPartList.remove(index);
	}

	public int indexOfPart(AddMusicPart part){
		return musicPartList.indexOf(part);
	}
	public AddMusicPart getMusicPart(int index) {
		if ((musicPartList != null) && (musicPartList.size() > index)) {
			return musicPartList.get(index);
		}
		return null;
	}
	
	public int getMusicPartSize() {
		if (musicPartList != null) {
			return musicPartList.size();
		}
		return 0;
	}

	public List<AbsTouchAnimPart> getTouchAnimPartList() {
		return touchAnimPartList;
	}
	public void addTouchAnimPart(AbsTouchAnimPart part){
		touchAnimPartList.add(part);
	}

	public void delTouchAnimPart(AbsTouchAnimPart part){
		// Removal and release happen under the list's monitor, as one step for any code that also
		// locks this list.
		synchronized (touchAnimPartList){
			touchAnimPartList.remove(part);
			part.release();
		}
	}

	public List<AddMusicPart> getMusicPartList() {
		return musicPartList;
	}

	public double getFrameWaitTime() {
		return frameWaitTime;
	}

	public VideoProject setFrameWaitTime(double frameWaitTime) {
		this.frameWaitTime = frameWaitTime;
		return this;
	}

	public VideoRotation getVideoRotation() {
		return videoRotation;
	}

	public VideoProject setVideoRotation(VideoRotation videoRotation) {
		this.videoRotation = videoRotation;
		return this;
	}

	/**
	 * 背景镜像标志
	 * @return
	 */
	public boolean isBgMirrorFlag() {
		return bgMirrorFlag;
	}

	/**
	 * 设置背景镜像
	 * @param flag
	 */
	public void setBgMirrorFlag(boolean flag) {
		this.bgMirrorFlag = flag;
	}

	public void setVideoStickerList(List<VideoSticker> videoStickerList) {
		this.videoStickerList = videoStickerList;
	}

	public List<VideoSticker> getVideoStickerList() {
		return videoStickerList;
	}
	
	
	
	public boolean isUseVignette() {
		return isUseVignette;
	}
	public void setUseVignette(boolean isUseVignette) {
		this.isUseVignette = isUseVignette;
	}
	/**
	 * Example: video parts of 3000 ms and 2000 ms give 5000 ms. ORIGINAL_REVERSE and
	 * REVERSE_ORIGINAL double that to 10000 ms, since both halves play. Other non-NONE modes keep
	 * the single sum.
	 */
	public long getLengthInTime() {
		long totalTime = 0;
		if (isSlideshow) {
			for (PicPart picPart : picPartList) {
				totalTime += picPart.getLengthInTime();
			}
		}else {
			if (reverseModel != VideoReverse.ReverseModel.NONE) {
				for (VideoPart videoPart : videoPartList) {
					totalTime += (videoPart.getLengthInTime());
				}
				// 原视频+倒序合并
				if (reverseModel == VideoReverse.ReverseModel.ORIGINAL_REVERSE || reverseModel == VideoReverse.ReverseModel.REVERSE_ORIGINAL) {
					totalTime *= 2;
				}
			}else {
				for (VideoPart videoPart : videoPartList) {
					totalTime += (videoPart.getLengthInTime());
				}
			}
		}
		return totalTime;
	}


	/**
	 * Unlike getLengthInTime, the frame count is not doubled for reverse modes.
	 */
	public int getLengthInFrames() {
		int totalFrame = 0;
		if (isSlideshow) {
			for (PicPart picPart : picPartList) {
				totalFrame += picPart.getFrameLength();
			}
		}else {
			for (VideoPart videoPart : videoPartList) {
				totalFrame += videoPart.getFrameLength();
			}
		}
		return totalFrame;
	}

	/**
	 * Walks the parts, adding each one's length until the running total passes the time. Example:
	 * a 2000 ms part of 50 frames at 40 ms, then a 1000 ms part; 2500 ms gives 50 + round(500/40)
	 * = 63. A time past the end returns the total frame count. Slideshow mode divides by the
	 * project-wide wait time set by setFrameWaitTime.
	 */
	public int getFrameNumberFromTime(long time) {
		int selectFrameNumber = 0;
		
		if (isSlideshow) {
			selectFrameNumber = (int) (time/getFrameWaitTime());
		}else {
			long addedTime = 0;
			int frameNumber = 0;
			for (VideoPart videoPart : getVideoPartList()) {
				addedTime += videoPart.getLengthInTime();
				if (addedTime > time) {
					selectFrameNumber = frameNumber+ (int) Math.round((time-(addedTime-videoPart.getLengthInTime()))/videoPart.getFrameWaitTime()) ;
					break;
				}
				frameNumber += videoPart.getFrameLength();
				selectFrameNumber = frameNumber;
			}
		}
		return selectFrameNumber;
	}

	/**
	 * 获取当前的第几张图片
	 * @param time
	 * @return
	 */
	public int getCurPicPos(long time){
		long addTime = 0;
		for ( int i=0;i<picPartList.size();i++ ){
			addTime += picPartList.get(i).getLengthInTime();
			if(time <= addTime){
				return i;
			}else{
				if(i == picPartList.size() - 1){
					return i;
				}
			}
		}
		return 0;
	}
	/**
	 * Same rule as getCurPicPos, but applied to running frame counts instead of times.
	 */
	public int getCurPicPosByFrame(int frameNumber){
		int addFrame = 0;
		for ( int i=0;i<picPartList.size();i++ ){
			addFrame += picPartList.get(i).getFrameLength();
			if(frameNumber <= addFrame){
				return i;
			}else{
				if(i == picPartList.size() - 1){
					return i;
				}
			}
		}
		return 0;
	}
	public int getOutBitrate() {
		return outBitrate;
	}

	public void setOutBitrate(int outBitrate) {
		this.outBitrate = outBitrate;
	}

	public float getVideoScale() {
		return videoScale;
	}

	public void setVideoScale(float videoScale) {
		this.videoScale = videoScale;
	}

	public float getVideoVolume() {
		return videoVolume;
	}

	public void setVideoVolume(float videoVolume) {
		this.videoVolume = videoVolume;
	}

	public float getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
	}

	public WatermarkHandler getWatermarkHandler() {
		return watermarkHandler;
	}

	public void setWatermarkHandler(WatermarkHandler watermarkHandler) {
		this.watermarkHandler = watermarkHandler;
	}

	public int getMediaCodecQuality() {
		return mediaCodecQuality;
	}


	public void setMediaCodecQuality(int mediaCodecQuality) {
		this.mediaCodecQuality = mediaCodecQuality;
	}


	public boolean isSlideshow() {
		return isSlideshow;
	}


	public void setSlideshow(boolean isSlideshow) {
		this.isSlideshow = isSlideshow;
	}


	public VideoPart getRetainCropData() {
		return null;
	}


	public VideoReverse.ReverseModel getReverseModel() {
		return reverseModel;
	}


	public void setReverseModel(VideoReverse.ReverseModel reverseModel) {
		this.reverseModel = reverseModel;
	}


	public VideoReverse.AudioModel getAudioModel() {
		return audioModel;
	}


	public void setAudioModel(VideoReverse.AudioModel audioModel) {
		this.audioModel = audioModel;
	}


	public int getRotate() {
		return 0;
	}


	public int getConvertToMp3BitRate() {
		return convertToMp3BitRate;
	}


	public void setConvertToMp3BitRate(int convertToMp3BitRate) {
		this.convertToMp3BitRate = convertToMp3BitRate;
	}


	public boolean isCanvasScaleFollowVideo() {
		return isCanvasScaleFollowVideo;
	}


	public void setCanvasScaleFollowVideo(boolean isCanvasScaleFollowVideo) {
		this.isCanvasScaleFollowVideo = isCanvasScaleFollowVideo;
	}

}
