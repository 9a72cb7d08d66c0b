/*
 * Java front end to a native recorder. The constructor sends the output path and frame size,
 * setters forward format, codec, rate, quality, channel and rotation settings, and startUnsafe,
 * recordImage, recordAudio and stop drive the recording. No native method takes an instance handle
 * and the class has no fields, so every value goes straight to native code. Audio comes from an
 * AudioGrabber linked through its call handle.
 */
package mobi.alriro.ffplayerlib.core;

public class FFmpegFrameRecorder {

	static{
		// Loads the same libraries in the same order as AudioGrabber; System.loadLibrary ignores a
		// second load of a library that is already loaded.
		System.loadLibrary("avutil");
        System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffplayer");

	}
	/**
	 * Path and size reach native code before any other setting, and no handle is kept, so every
	 * later call acts on native state alone.
	 */
	public FFmpegFrameRecorder(String videoPath, int imageWidth, int imageHeight) {
		jniSetVideoPath(videoPath);
		jniSetImageWidth(imageWidth);
		jniSetImageHeight(imageHeight);
	}
	
	public void setFormat(String format) {
		jniSetFormat(format);
	}

	public void setSampleRate(int sampleRate) {
		jniSetSampleRate(sampleRate);
	}

	public void setAudioQuality(double audioQuality) {
		jniSetAudioQuality(audioQuality);
	}
	
	public void setVideoQuality(double videoQuality) {
		jniSetVideoQuality(videoQuality);
	}


	public void setVideoCodec(int videoCodec) {
		jniSetVideoCodec(videoCodec);
	}

	public void setAudioCodec(int audioCodec) {
		jniSetAudioCodec(audioCodec);
	}
	
	public void setAudioChannels(int audioChannels) {
		jniSetAudioChannels(audioChannels);
	}

	public void setFrameRate(double frameRate) {
		jniSetFrameRate(frameRate);
	}

	public void setVideoBitrate(int videoBitrate) {
		jniSetVideoBitrate(videoBitrate);
	}

	public void setVideoRotate(int rotate) {
		jniSetVideoRotate(rotate);
	}

	public void setAudioGrabber(AudioGrabber audioGrabber) {
		// Sends the grabber's handle, which getCallID reports as 0 once that grabber is released;
		// a null grabber throws NullPointerException before any native call.
		jniSetAudioGrabber(audioGrabber.getCallID());
	}

	
	public void startUnsafe() {
		jniStartUnsafe();
	}

	public void stop() {
		jniStop();
	}

	public void recordImage(byte[] image) {
		jniRecordImage(image);
	}
	
	public void recordImage(byte[] image, long timeStamp) {
		// The timestamped form calls a separate native entry; the boolean results of both native
		// record calls are dropped here.
		jniRecordImageTimestamp(image,timeStamp);
	}

	public void recordAudio() {
		jniRecordAudioFromAudioGrabber();
	}

	public int recordAudioReverse() {
		// Unlike recordAudio, passes the native int result back to the caller unchanged.
		return jniRecordAudioReverseData();
	}


	// Native methods
	private native void jniSetVideoPath(String videoPath);

	private native void jniSetImageWidth(int imageWidth);

	private native void jniSetImageHeight(int imageHeight);

	private native void jniSetFormat(String format);

	private native void jniSetSampleRate(int sampleRate);

	private native void jniSetAudioQuality(double audioQuality);
	
	private native void jniSetVideoQuality(double videoQuality);
	
	private native void jniSetVideoCodec(int videoCodec);
	
	private native void jniSetAudioCodec(int audioCodec);
	
	private native void jniSetAudioChannels(int audioChannels);
	
	private native void jniSetFrameRate(double frameRate);
	
	private native void jniSetVideoBitrate(int videoBitrate);

	private native void jniSetVideoRotate(int rotate);

	private native void jniSetAudioGrabber(int callID);

	private native void jniStartUnsafe();
	
	private native void jniStop();
	
	private native boolean jniRecordImage(byte[] byte1);

	private native boolean jniRecordImageTimestamp(byte[] byte1,long timeStamp);

	private native void jniRecordAudioFromAudioGrabber();

	private native void putSameleArray(int length ,int offSet,byte[][] nativeBytes);

	private native int jniRecordAudioReverseData();
}
