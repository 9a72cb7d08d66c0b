/*
 * Read-side contract that AudioSource implements by delegating each call to its AudioGrabber.
 */
package mobi.alriro.ffplayerlib.core;

public interface AudioReadSampleInterface {
    int getSampleRate();
    byte[] readSample();
    byte[] readSampleFromFifo(int availableSize);
    int getReadSampleFifoFlag();
    int getReadFifoSampleSize();
}
