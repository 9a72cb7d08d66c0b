/*
 * Wraps one native audio decoding instance, identified by the integer handle that jniCreateDefault
 * returns, and forwards its operations to native methods along with that handle. All public
 * methods other than the constructor are synchronized on the grabber and first check the release
 * flag. Once release has run, each call does nothing or returns a fallback such as 0, null, -1 or
 * READ_SAMPLE_FIFO_RET_NONE. Mixing links two grabbers by passing the other's handle, and the FIFO
 * flag and size getters report on the FIFO read path.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioGrabber {

	/**
	 * Native handle from jniCreateDefault; it is the first argument of every jni call except
	 * creation, and it reaches other objects through setMixAudio and getCallID.
	 */
	private int callID ;
	static{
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
     * Set only by release and never cleared, so a released grabber stays inert for the rest of its
     * life.
     */
    private boolean isRelease;
	
	/**
	 * The handle is stored without any check, and later calls pass on whatever jniCreateDefault
	 * returned.
	 */
	public AudioGrabber(String path) {
		 callID = jniCreateDefault(path);
	}

	// Native methods
	 private native int jniCreateDefault(String path);

    /**
     * The partner's handle is read straight from its field, so a partner that was already released
     * still passes its old handle, whereas its getCallID would give 0.
     */
    public synchronized void setMixAudio(AudioGrabber audioGrabber) {
        if (isRelease) return;
        if ( audioGrabber== null){
            jniSetMixAudio(callID, -1);
        }else {
            jniSetMixAudio(callID, audioGrabber.callID);
        }
    }

    public synchronized void configureFilters() {
        if (isRelease) return;
        jniConfigureFilters(callID);
    }

    /**
	 * 开始调用
	 */
	public synchronized void startUnsafe() {
        if (isRelease) return;
		jniStartUnsafe(callID);
	}

	/**
	 * 得到所有音频数据数组的长度
	 * 
	 * @return
	 */
	public synchronized int getLengthInSamples() {
        // A released grabber reports 0 here, which AudioSource.setDataSource treats as having no
        // samples, so waitTime stays at 0.0.
        if (isRelease) return 0;
		return jniGetLengthInSamples(callID);
	}

    public synchronized int getAudioChannels() {
        if (isRelease) return 0;
        return jniGetAudioChannels(callID);
    }

	/**
	 * AudioSource treats this value as microseconds: it divides it by 1000 for waitTime and
	 * compares time * 1000 against it when seeking.
	 */
	public synchronized long getLengthInTime() {
        if (isRelease) return 0;
		return jniGetLengthInTime(callID);
	}

    public synchronized int getSampleRate() {
        if (isRelease) return 0;
        return jniGetSampleRate(callID);
    }

    public synchronized int getOriSampleRate() {
        if (isRelease) return 0;
        return jniGetOriSampleRate(callID);
    }
    private native int jniGetAudioChannels(int callID);
    private native int jniGetOriSampleRate(int callID);
	private native int jniGetSampleRate(int callID);
	private native int jniGetLengthInSamples(int callID);
	private native long jniGetLengthInTime(int callID);
	private native byte[] jniReadSample(int callID);
    private native byte[] jniReadSampleFromFifo(int callID,int availableSize);
	private native void jniStartUnsafe(int callID);
	private native void jniSetMixAudio(int callID, int audioCallID);
	private native void jniSetTimestamp(int callID, long timestamp);
	private native int jniGetReadSampleFifoFlag(int callID);
	private native int jniGetReadFifoSampleSize(int callID);
    private native void jniSetVolume(int callID ,float volume);
    private native float jniGetVolume(int callID);
    private native void jniSetAudioSpeed(int callID ,float audioSpeed);
    private native float jniGetAudioSpeed(int callID);
	private native void jniFlushBuffersAudio(int callID);
	private native void jniConfigureFilters(int callID);

    private native void jniRelease(int callID);
	/**
	 * 得到某一音频数据
	 * 
	 * @return
	 */
	public synchronized byte[] readSample() {
        // Returns null once released, the same value AudioSource gives when it holds no grabber.
        if (isRelease) return null;
		return jniReadSample(callID);
	}

    /**
     * availableSize goes to the native reader unchanged, with no range check here.
     */
    public synchronized byte[] readSampleFromFifo(int availableSize) {
        if (isRelease) return null;
        return jniReadSampleFromFifo(callID,availableSize);
    }

	/**
	 * Result codes of getReadSampleFifoFlag; NONE (-1) is also what a released grabber or an
	 * AudioSource without a grabber returns.
	 */
	public  final static  int READ_SAMPLE_FIFO_RET_NONE = -1;
	public  final static  int READ_SAMPLE_FIFO_RET_READ = 0 ;
	public  final static  int READ_SAMPLE_FIFO_RET_UNDERFILL = 1 ;
    public  final static  int READ_SAMPLE_FIFO_RET_LEGACY_DATA = 2;
    public  final static  int READ_SAMPLE_FIFO_RET_EMPTY_DATA = 3;
    public  final static  int READ_SAMPLE_FIFO_RET_FILE_END_OR_ERROR = 4;


	public synchronized int getReadSampleFifoFlag(){
        if (isRelease) return  READ_SAMPLE_FIFO_RET_NONE;
		return   jniGetReadSampleFifoFlag(callID);
	}

	public final static int READ_SAMPLE_FLAG_GET_SAMPLE = 11;
	public final static int READ_SAMPLE_FLAG_READ_FIFO = 12;

    /**
     * -1 marks a released grabber, matching AudioSource's fallback when it holds no grabber.
     */
    public synchronized int getReadFifoSampleSize(){
        if (isRelease) return  -1;
		return   jniGetReadFifoSampleSize(callID);

	}
	/**
	 * 设置 seek到的时间点
	 *
	 * @param timestamp
	 */
	public synchronized void setTimestamp(long timestamp) {
        // The timestamp is passed on as given; AudioSource.seekTime sends milliseconds, and only
        // when they fall inside the length.
        if (isRelease) return ;
		jniSetTimestamp(callID,timestamp);
	}


    public synchronized void  flushBuffersAuido() {
        if (isRelease) return ;
		jniFlushBuffersAudio(callID);
	}

    public synchronized  void setVolume(float volume){
        if (isRelease) return ;
        jniSetVolume(callID, volume);
    }

    /**
     * A released grabber reports volume 0, while AudioSource reports 1.0f when it holds no
     * grabber.
     */
    public synchronized  float getVolume(){
        if (isRelease) return 0;
        return jniGetVolume(callID);
    }

    public synchronized  void setAudioSpeed(float audioSpeed){
        if (isRelease) return ;
        jniSetAudioSpeed(callID, audioSpeed);
    }

    public synchronized  float getAudioSpeed(){
        if (isRelease) return 0;
        return jniGetAudioSpeed(callID);
    }

    public synchronized void start() {
        if (isRelease) return ;
        // startUnsafe takes this same lock again; Java monitors are reentrant, so the nested call
        // runs, and its own release check repeats this one.
        startUnsafe();
    }

    /**
     * Returns 0 after release instead of the stored handle, so FFmpegFrameRecorder.setAudioGrabber
     * then passes 0.
     */
    public synchronized int getCallID() {
        if (isRelease) return 0;
        return callID;
    }

    public synchronized void release() {
        // Repeated calls stop here, and the flag is set only after jniRelease returns, so if that
        // call throws, the grabber is not marked released.
        if (isRelease) return;
        jniRelease(callID);
        isRelease = true;
        return;
    }
}
