/*
 * Preset output sizes, each pairing a width with a bit rate and a quality value.
 */
package mobi.alriro.ffplayerlib.core;

public  enum  VideoOutputSize {
    /**
     * Wider presets carry higher bit rates and lower quality numbers.
     */
    DPI_320(320,150*1000,16),//320
    DPI_480(480,300*1000,14),//480
    DPI_640(640,600*1000,10),//640
    DPI_720(720,700*1000,8),//720
    DPI_1080(1080,800*1000,4);//1080

    public int width;

    VideoOutputSize(int width, int bitRate, int quality) {
        this.width = width;
        this.bitRate = bitRate;
        this.quality = quality;
    }

    public int bitRate;
    public int quality;


}
