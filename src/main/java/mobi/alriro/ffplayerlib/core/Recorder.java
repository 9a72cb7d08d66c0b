package mobi.alriro.ffplayerlib.core;

/**
 * 录制接口
 */

public interface Recorder {
    /**
     * 开始录制
     */
    void startCodeing(VideoCodingListener listener);

    /**
     * 停止录制
     */
    void stopCodeing();
}
