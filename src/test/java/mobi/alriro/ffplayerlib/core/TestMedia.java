/*
 * Generates the tests' media files and projects at run time. y4m writes raw frames whose luma
 * encodes the frame index through level, wav writes a PCM tone or sweep, and rms measures such PCM
 * after it has passed through the code under test. slideshow and addMusic build VideoProject
 * objects; addMusic reads the project length, so it must be called after the pictures or parts are
 * added.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import mobi.alriro.lib.io.BitmapIoCache;

/** Writes the tests' media at run time: a .y4m clip with a frame counter, .wav tones, slideshow pictures. */
public final class TestMedia {

    /** Frame i of the clip is grey all over at this luma: the counter shows as brightness. */
    public static int level(int i) {
        // Video-range luma starting at 16, so frame 5 is 66 and frame 17 is 186; past frame 23 the
        // value goes above 255 and wraps when it is written as a byte.
        return 16 + 10 * i;
    }

    /** A YUV4MPEG clip of w x h at fps, frames long. */
    public static File y4m(File f, int w, int h, int fps, int frames) throws IOException {
        try (BufferedOutputStream o = new BufferedOutputStream(new FileOutputStream(f))) {
            // Progressive frames, square pixels and 4:2:0 chroma.
            o.write(("YUV4MPEG2 W" + w + " H" + h + " F" + fps + ":1 Ip A1:1 C420jpeg\n").getBytes());
            // In 4:2:0 each chroma plane is a quarter of the luma plane, so U and V together take
            // w*h/2 bytes.
            byte[] y = new byte[w * h], uv = new byte[w * h / 2];
            // A value of 128 means zero chroma, so every frame is pure grey.
            Arrays.fill(uv, (byte) 128);
            for (int i = 0; i < frames; i++) {
                Arrays.fill(y, (byte) level(i));
                o.write("FRAME\n".getBytes());
                o.write(y);
                o.write(uv);
            }
        }
        return f;
    }

    /** A 16-bit PCM .wav: a sine whose pitch goes from f0 to f1 Hz (equal for a plain tone). */
    public static File wav(File f, int rate, int channels, double seconds, double f0, double f1, double amp)
            throws IOException {
        // For 22050 Hz, 2 channels and 3 s: n = 66150 sample frames and 264600 data bytes.
        int n = (int) (rate * seconds), bytes = n * channels * 2;
        try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            o.writeBytes("RIFF");
            // DataOutputStream writes big-endian, so each field is byte-reversed into the
            // little-endian WAV layout; the RIFF size counts the 36 header bytes after this field
            // plus the data.
            o.writeInt(Integer.reverseBytes(36 + bytes));
            o.writeBytes("WAVEfmt ");
            o.writeInt(Integer.reverseBytes(16));
            // Format 1 is integer PCM; it is followed by channels, sample rate, byte rate, block
            // align and bits per sample.
            o.writeShort(Short.reverseBytes((short) 1));
            o.writeShort(Short.reverseBytes((short) channels));
            o.writeInt(Integer.reverseBytes(rate));
            o.writeInt(Integer.reverseBytes(rate * channels * 2));
            o.writeShort(Short.reverseBytes((short) (channels * 2)));
            o.writeShort(Short.reverseBytes((short) 16));
            o.writeBytes("data");
            o.writeInt(Integer.reverseBytes(bytes));
            double phase = 0;
            for (int i = 0; i < n; i++) {
                // The phase accumulates the instantaneous frequency, which moves linearly from f0
                // toward f1, so a sweep has no jumps; with f0 == f1 it is a plain sine.
                phase += 2 * Math.PI * (f0 + (f1 - f0) * i / n) / rate;
                short s = (short) Math.round(amp * Math.sin(phase));
                // Every channel receives the same sample.
                for (int c = 0; c < channels; c++) o.writeShort(Short.reverseBytes(s));
            }
        }
        return f;
    }

    /** Root mean square of S16LE samples. */
    public static double rms(byte[] pcm, int len) {
        double sum = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            // The shift sign-extends the high byte, and the cast to short keeps the 16-bit signed
            // value.
            double s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += s * s;
        }
        // A trailing odd byte is ignored; a len below 2 divides by zero and gives NaN.
        return Math.sqrt(sum / (len / 2));
    }

    /** A photo slideshow as PicActivity builds it: w x h pictures of these colours kept in BitmapIoCache, ms each. */
    public static VideoProject slideshow(int w, int h, long ms, int... colors) {
        VideoProject project = new VideoProject();
        for (int i = 0; i < colors.length; i++) {
            Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            // Pictures are stored under picture0, picture1 and so on, and each part keeps only
            // that name and the w/h aspect, not the bitmap itself.
            BitmapIoCache.putJPG("picture" + i, picture);
            PicPart part = new PicPart(null, ms);
            part.setBmpName("picture" + i, (float) w / h);
            project.addPicPart(part);
        }
        // The time format is updated only after all parts have been added.
        project.updateTimeFormat();
        project.setSlideshow(true);
        project.setFrameWaitTime(50);
        project.setVideoScale(project.getPicPart(0).getPicScale());
        return project;
    }

    /** Music of musicMs over the whole project, as PicActivity.addMusic adds it. */
    public static void addMusic(VideoProject project, String path, long musicMs) {
        AudioSource song = new AudioSource();
        song.setDataSource(path);
        project.addMusicPart(new AddMusicPart(new AudioPart(song, 0, musicMs), 0, project.getLengthInTime()));
    }
}
