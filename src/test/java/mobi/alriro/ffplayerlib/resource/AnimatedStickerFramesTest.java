/*
 * Tests that GIF and animated WebP stickers play the frames of a file built at run time, and that
 * every sticker kind draws only within its start and end time. The helpers write the animated
 * bytes: gif() uses ImageIO, and animatedWebp() wraps Android's still lossless WebP output in RIFF
 * chunks through chunk(). assets() puts those bytes into a one-file AssetManager. drawAt() renders
 * a sticker at a chosen time into a 20 x 20 bitmap, and the tests read single pixels from it to
 * check colour, size and placement.
 */
package mobi.alriro.ffplayerlib.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.droidsonroids.gif.GifDrawable;

/**
 * GIF and animated WebP stickers play the frames of their asset: each draw shows the frame its
 * time falls in (size, timing and picture from the file), looping. The animated files are written
 * here, at run time.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatedStickerFramesTest {

    @Test
    public void gifStickerPlaysTheFramesOfItsFile() throws Exception {
        // Plain 24-bit RGB values, because the GIF writer stores them as TYPE_INT_RGB pixels; the
        // WebP builder below takes ARGB Color ints instead.
        int[] colors = {0xff0000, 0x00ff00, 0x0000ff};
        // As the editors build it: a GifDrawable over the asset, in a TouchGifVideoSticker.
        GifDrawable gif = new GifDrawable(assets("gif/test.gif", gif(8, 6, colors, new int[]{0, 5, 20})), "gif/test.gif");
        TouchGifVideoSticker sticker = new TouchGifVideoSticker(RuntimeEnvironment.getApplication(), gif);

        // Delays of 0 (read as 100 ms), 50 and 200 ms: 350 ms a loop, 117 ms a frame.
        assertEquals(100 + 50 + 200, sticker.getGifDuration());
        // Pixel (7,5) and the two pixels just past it check that the frame is drawn at the file's
        // 8 x 6 size from the top-left corner, with the rest of the 20 x 20 shot left clear.
        Bitmap first = drawAt(sticker, 0);
        assertEquals(Color.RED, first.getPixel(7, 5));
        assertEquals(Color.TRANSPARENT, first.getPixel(8, 5));
        assertEquals(Color.TRANSPARENT, first.getPixel(7, 6));
        // Traced: 117 ms is one 117 ms share into the 350 ms loop, so it shows the second (green)
        // frame; 234 is two shares, so it shows the blue frame.
        assertEquals(Color.GREEN, drawAt(sticker, 117).getPixel(4, 3));
        assertEquals(Color.BLUE, drawAt(sticker, 234).getPixel(4, 3));
        // The loop starts again from the first frame; each frame is a new bitmap, as the sticker
        // recycles the one before.
        assertEquals(Color.RED, drawAt(sticker, 351).getPixel(0, 0));
        assertEquals(Color.GREEN, drawAt(sticker, 468).getPixel(4, 3));
    }

    @Test
    public void webpStickerPlaysTheFramesOfItsFile() throws Exception {
        // Durations here are in milliseconds and are written straight into each ANMF frame header.
        final AssetManager assets = assets("webp/test.webp", animatedWebp(16, 12, new int[]{Color.RED, Color.BLUE}, new int[]{80, 120}));
        // The sticker reads its file through the context's AssetManager, so a wrapper hands it the
        // one-file asset set.
        TouchWebpVideoSticker sticker = new TouchWebpVideoSticker(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }, "webp/test.webp");

        // Two frames of 80 and 120 ms play 100 ms each.
        assertEquals(200, sticker.getGifDuration());
        // At 100 ms the second of two 100 ms shares begins, so the frame is blue; (15,11) is
        // inside it while (16,11) and (15,12) are outside, which proves the 16 x 12 size.
        Bitmap second = drawAt(sticker, 100);
        assertEquals(Color.BLUE, second.getPixel(8, 6));
        assertEquals(Color.BLUE, second.getPixel(15, 11));
        assertEquals(Color.TRANSPARENT, second.getPixel(16, 11));
        assertEquals(Color.TRANSPARENT, second.getPixel(15, 12));
        // 200 is the loop's full length, so it wraps back to the red first frame.
        assertEquals(Color.RED, drawAt(sticker, 200).getPixel(8, 6));
    }

    @Test
    public void stickersShowOnlyInTheirTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A plain VideoSticker whose still picture is one red pixel, tested beside the GIF and
        // WebP kinds.
        VideoSticker still = new VideoSticker(app);
        still.setStickerBmp(Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888));
        // Its one keyframe comes after its start: until then it stands there too.
        StickerShowState keyframe = new StickerShowState();
        keyframe.startTime = 2500;
        keyframe.matrix = new Matrix();
        still.addStickerLocat(keyframe);
        // Every frame is red, so whichever frame a sticker shows at 2000 its corner pixel is red.
        GifDrawable gif = new GifDrawable(assets("gif/red.gif", gif(8, 6, new int[]{0xff0000, 0xff0000}, new int[]{10, 10})), "gif/red.gif");
        AssetManager webp = assets("webp/red.webp", animatedWebp(16, 12, new int[]{Color.RED, Color.RED}, new int[]{80, 120}));
        Context webpApp = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return webp;
            }
        };
        // One GifDrawable serves both GIF sticker kinds; the last WebP sticker is built with no
        // path.
        VideoSticker[] stickers = {still, new GifVideoSticker(app, gif), new TouchGifVideoSticker(app, gif),
                new TouchWebpVideoSticker(webpApp, "webp/red.webp"), new TouchWebpVideoSticker(app)};
        for (VideoSticker sticker : stickers) {
            sticker.setStartTime(1000);
            sticker.setEndTime(3000);
            sticker.setCanvasWidth(20);
            sticker.setShowAlphaAnim(false);
            // Before, within (unfaded, its first frame) and after its time, on the preview and in export;
            // the last, built with no file, has nothing to show.
            for (long time : new long[]{0, 2000, 4000}) {
                // A fresh shot for each time, so nothing drawn at an earlier time can linger.
                Bitmap shot = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                sticker.draw(new Canvas(shot), time);
                // Both draw paths paint into the same shot, so a stray draw from either one
                // outside the 1000 to 3000 window would show at (0,0).
                sticker.drawInBitmapCanvas(new Canvas(shot), time);
                boolean shown = time == 2000 && sticker != stickers[4];
                assertEquals(sticker + " at " + time, shown ? Color.RED : Color.TRANSPARENT, shot.getPixel(0, 0));
            }
        }
    }

    /** The sticker at time, shown from 0 on without fading, drawn on a 20 x 20 preview. */
    private static Bitmap drawAt(VideoSticker sticker, long time) {
        sticker.setShowAlphaAnim(false);
        // An end time of 10000 keeps every time these tests use, up to 468, inside the sticker's
        // time.
        sticker.setEndTime(10000);
        Bitmap shot = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(shot), time);
        return shot;
    }

    /** An asset set holding one file, as the app's AssetManager would. */
    private static AssetManager assets(String path, byte[] data) throws Exception {
        // The zip lays the file out under assets/, so the AssetManager finds it at the bare path;
        // the temp file is removed when the JVM exits.
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/" + path));
            out.write(data);
            out.closeEntry();
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        return assets;
    }

    /** A GIF of solid frames with the given delays in hundredths of a second. */
    private static byte[] gif(int w, int h, int[] rgb, int[] delays) throws Exception {
        // ImageIO's GIF writer writes a multi-frame sequence once prepareWriteSequence is called,
        // and endWriteSequence closes it.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < rgb.length; i++) {
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                // Fills every pixel in row order; for example p = 9 with w = 8 sets pixel (1,1).
                for (int p = 0; p < w * h; p++) {
                    image.setRGB(p % w, p / w, rgb[i]);
                }
                // The writer's default metadata for each frame is taken as its native tree and
                // given a GraphicControlExtension that carries the frame's delay; disposal "none"
                // and no transparent colour keep each frame solid.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", String.valueOf(delays[i]));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                // The delay only reaches the written frame through this merge of the edited tree.
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    /** An animated WebP of full-canvas lossless frames, made from Android's own WebP encoder. */
    private static byte[] animatedWebp(int w, int h, int[] colors, int[] durations) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The header chunk holds the canvas width minus one and height minus one, as WebP stores
        // them; an empty ANIM chunk follows it.
        chunk(body, "VP8X", new byte[]{2, 0, 0, 0, (byte) (w - 1), 0, 0, (byte) (h - 1), 0, 0});
        chunk(body, "ANIM", new byte[6]);
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            ByteArrayOutputStream still = new ByteArrayOutputStream();
            // Android encodes each solid frame as a still lossless WebP, and the image chunk of
            // that file is lifted into an ANMF chunk.
            frame.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, still);
            byte[] file = still.toByteArray();
            ByteArrayOutputStream anmf = new ByteArrayOutputStream();
            // The 16-byte ANMF header places the frame at the origin with full-canvas width and
            // height minus one, then stores the duration little-endian in its low two bytes: 120
            // becomes 120, 0.
            anmf.write(new byte[]{0, 0, 0, 0, 0, 0, (byte) (w - 1), 0, 0, (byte) (h - 1), 0, 0,
                    (byte) durations[i], (byte) (durations[i] >> 8), 0, 0}, 0, 16);
            // Walks the still file's chunks after its 12-byte RIFF and WEBP header. Each chunk is
            // an 8-byte tag plus a 24-bit little-endian size, with a pad byte when the size is
            // odd; only the VP8L chunk is copied.
            for (int pos = 12; pos < file.length; ) {
                int size = (file[pos + 4] & 0xff) | (file[pos + 5] & 0xff) << 8 | (file[pos + 6] & 0xff) << 16;
                if (new String(file, pos, 4).startsWith("VP8L")) {
                    anmf.write(file, pos, 8 + size + (size & 1));
                }
                pos += 8 + size + (size & 1);
            }
            chunk(body, "ANMF", anmf.toByteArray());
        }
        ByteArrayOutputStream riff = new ByteArrayOutputStream();
        // An empty RIFF chunk yields the 8-byte header, and its size bytes are then set to the
        // body length plus the 4-byte WEBP tag.
        chunk(riff, "RIFF", new byte[0]);
        byte[] head = riff.toByteArray();
        int size = 4 + body.size();
        head[4] = (byte) size;
        head[5] = (byte) (size >> 8);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head, 0, 8);
        all.write('W');
        all.write('E');
        all.write('B');
        all.write('P');
        all.write(body.toByteArray(), 0, body.size());
        return all.toByteArray();
    }

    /**
     * Writes one RIFF chunk: the four-character tag, the payload length as 4 little-endian bytes,
     * the payload, and a zero pad byte when the length is odd so the next chunk starts on an even
     * offset; a 5-byte payload takes 14 bytes.
     */
    private static void chunk(ByteArrayOutputStream out, String fourcc, byte[] payload) {
        out.write(fourcc.getBytes(), 0, 4);
        int n = payload.length;
        out.write(new byte[]{(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)}, 0, 4);
        out.write(payload, 0, n);
        if ((n & 1) == 1) {
            out.write(0);
        }
    }
}
