/*
 * Holds the frame position and play state shared by players, while subclasses supply the size.
 * seek only stores the frame number, and pause and stop both just clear the play flag, so they
 * differ only where a subclass overrides them.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 视频播放
 */

public abstract class Player {
    protected int curFrameNumber = 0;
    protected long rate = 0;
    protected boolean play = false;
    protected boolean autoPlay = true;

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * 定位到第几帧
     */
    public void seek(int frame) {
        this.curFrameNumber = frame;
    }

    /**
     * 开始播放
     */
    public void play() {
        play = true;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        play = false;
    }

    /**
     * 停止播放
     */
    public void stop() {
        play = false;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isPlay() {
        return play;
    }
}
