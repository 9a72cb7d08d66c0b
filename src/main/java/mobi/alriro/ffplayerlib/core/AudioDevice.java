package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays S16LE PCM through a streaming AudioTrack. writeSamples blocks while the track's buffer is
 * full, which paces the players' audio threads.
 */
public class AudioDevice {
    private AudioTrack track;

    /** channels: 1 = mono, otherwise stereo. */
    public AudioDevice(int sampleRate, int channels) {
        int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(size, 4096 * 2), AudioTrack.MODE_STREAM);
        track.play();
    }

    public void writeSamples(byte[] pcm) {
        AudioTrack t = track;
        if (t != null && pcm != null) {
            t.write(pcm, 0, pcm.length);
        }
    }

    /** Stops and frees the track; later writes are ignored. */
    public synchronized void release() {
        if (track != null) {
            AudioTrack t = track;
            track = null;
            t.stop();
            t.release();
        }
    }
}
