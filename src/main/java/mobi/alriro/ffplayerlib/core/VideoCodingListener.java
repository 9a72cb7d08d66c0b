/*
 * Callbacks for an encoding run: start, progress, error and stop.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 编码进度
 */

public interface VideoCodingListener {
    void codingProgress(int progress);

    void onError();

    void start();

    void stop();
}
