/*
 * record drives an FFmpegFrameRecorder at 96x64 and 10 fps with rotation 90. It feeds in 20 grey
 * RGB_565 frames, then pulls sound from a tone file's AudioGrabber, and other tests reuse it to
 * make clips. The test opens the result with VideoSource and checks size, rotation, rate, frame
 * and time length, the grey of frame 15, and that the audio is not silent.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.ByteBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FFmpegFrameRecorder's natives, driven as PicRecorder drives them; the file is read back with the grabbers. */
@RunWith(RobolectricTestRunner.class)
public class FFmpegFrameRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records 20 RGB_565 frames at 10 fps (frame i grey at 10 * i + 20) and 2 s of a tone. */
    public static File record(File out, File tone) {
        AudioSource music = new AudioSource();
        music.setDataSource(tone.getPath());
        FFmpegFrameRecorder r = new FFmpegFrameRecorder(out.getPath(), 96, 64);
        r.setSampleRate(44100);
        r.setFrameRate(10);
        r.setVideoBitrate(400_000);
        r.setVideoQuality(6);
        r.setAudioQuality(6);
        r.setAudioChannels(1);
        r.setVideoRotate(90);
        // All settings are made before startUnsafe. The grabber is attached after the start but
        // before any recordAudio call.
        r.startUnsafe();
        r.setAudioGrabber(music.getmAudioGrabber());
        Bitmap frame = Bitmap.createBitmap(96, 64, Bitmap.Config.RGB_565);
        // 96*64 pixels at 2 bytes each in RGB_565 give 12288 bytes, and this buffer is reused for
        // every frame.
        byte[] pixels = new byte[96 * 64 * 2];
        for (int i = 0; i < 20; i++) {
            // Frame i is grey 10*i+20, so frame 0 is 20 and frame 19 is 210, which stays under
            // 255.
            frame.eraseColor(Color.rgb(10 * i + 20, 10 * i + 20, 10 * i + 20));
            // copyPixelsToBuffer writes the bitmap's raw RGB_565 bytes into pixels, which
            // recordImage then takes.
            frame.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
            r.recordImage(pixels);
        }
        for (int i = 0; i < 86; i++) r.recordAudio();
        r.stop();
        // music is released only after stop, because the recorder was reading from its grabber.
        music.release();
        return out;
    }

    @Test
    public void recordsFramesAndGrabberSoundIntoAnMp4() throws Exception {
        File tone = TestMedia.wav(tmp.newFile("tone.wav"), 44100, 2, 3, 440, 440, 8000);
        VideoSource v = new VideoSource();
        v.setDataSource(record(tmp.newFile("out.mp4"), tone).getPath());
        assertEquals(96, v.getVideoWidth());
        assertEquals(64, v.getVideoHeight());
        assertEquals(90, v.getRotate());
        assertEquals(10f, v.getFrameRate(), 0.01);
        assertEquals(20, v.getLengthInFrames());
        assertEquals(2_000_000, v.getLengthInTime(), 50_000);

        byte[] rgb = new byte[96 * 64 * 2];
        // Frame 15 was grey 170, which is 170*63/255 = 42 on the 6-bit green scale.
        v.getPreviewsGrabber().setFrameNumber(15);
        v.getPreviewsGrabber().readFrameToArray(rgb);
        int px = (rgb[3000] & 0xff) | (rgb[3001] & 0xff) << 8;
        assertEquals((10 * 15 + 20) * 63 / 255.0, (px >> 5) & 63, 2);

        assertTrue("has sound", v.getLengthInSamples() > 0);
        // The first FIFO chunk is discarded, and only the second is checked.
        byte[] pcm = v.readSampleFromFifo(1024);
        pcm = v.readSampleFromFifo(1024);
        // A tone of peak 8000 has an RMS near 5657, well above the threshold of 2000.
        assertTrue("not silent", TestMedia.rms(pcm, pcm.length) > 2000);
        v.release();
    }
}
