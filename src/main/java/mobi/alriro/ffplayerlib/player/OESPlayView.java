/*
 * Shows decoded video in a GPUImageView through a filter group that is rebuilt whenever one of its
 * parts changes. The group holds a source filter (the external OES texture, or the YUV filter once
 * planes arrive), then the chosen video filter, then an optional vignette. The player gets its
 * texture from createTexture, then calls update after drawing into that texture, or
 * updateFrameToYUV with planes; each path ends in a render request. initLayout folds rotation,
 * mirror, flip and the valid-size scales into one matrix for the OES filter, so setValidWidthScale
 * and setValidHeightScale must be called before it.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.nio.ByteBuffer;

import mobi.alriro.lib.filter.gpu.GPUImageView;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageExternalOES;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;

/**
 * The video preview: the decoder draws into this view's external texture (MediaCodec sources) or
 * hands it I420 planes (software sources). The texture's transform carries the rotation, mirror,
 * flip and the valid part of the decoded picture; the chosen filter and an optional vignette
 * follow it.
 */
public class OESPlayView extends GPUImageView implements VideoPlayObserver {
    private final GPUImageExternalOES oesFilter = new GPUImageExternalOES();
    /**
     * Holds the three I420 planes in its own textures, built with the units GL_TEXTURE5 to
     * GL_TEXTURE7.
     */
    private final GPUImageYUV420PFilter yuvFilter = new GPUImageYUV420PFilter(
            GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6, GLES20.GL_TEXTURE7, 5, 6, 7);
    /**
     * Starts on the OES texture. updateFrameToYUV switches it to yuvFilter, and nothing in this
     * class switches it back.
     */
    private GPUImageFilter sourceFilter = oesFilter;
    private GPUImageFilter videoFilter;
    private boolean useVignette;
    /**
     * Read only by initLayout, so a change made later needs another initLayout call.
     */
    private float validWidthScale = 1f;
    private float validHeightScale = 1f;

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initialisers have run by this point, so oesFilter is in place as the source of the
        // first group.
        buildFilter();
    }

    /**
     * Creates a new external texture with its SurfaceTexture and hands both to the listener, on
     * every call: this is what starts (or, after releaseSurfaceTexture, resumes) the player.
     */
    public void createTexture(GPUImageRenderer.CreateTextureListener listener) {
        GPUImageRenderer renderer = mGPUImage.getRenderer();
        SurfaceTexture surfaceTexture = renderer.createSurfaceTexture();
        listener.onCreate(renderer.getTextureId(), surfaceTexture);
    }

    public void setValidWidthScale(float validWidthScale) {
        this.validWidthScale = validWidthScale;
    }

    public void setValidHeightScale(float validHeightScale) {
        this.validHeightScale = validHeightScale;
    }

    /**
     * Sizes the view to viewWidth x viewHeight and builds the texture transform: the source
     * rotation plus the part's rotation, mirror (horizontal) and flip (vertical), and the scale
     * to the valid part of the decoded picture.
     */
    public void initLayout(int videoWidth, int videoHeight, float viewWidth, float viewHeight,
                           int oriRotate, int setRotate, boolean mirror, boolean flip) {
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        // Each call multiplies on the right, so a texture coordinate is first scaled to the valid
        // part, then mirrored or flipped, then rotated about z by oriRotate + setRotate degrees;
        // for example 90 + 180 gives 270.
        Matrix.rotateM(transform, 0, oriRotate + setRotate, 0, 0, 1f);
        Matrix.scaleM(transform, 0, mirror ? -1f : 1f, flip ? -1f : 1f, 1f);
        Matrix.scaleM(transform, 0, validWidthScale, validHeightScale, 1f);
        oesFilter.setTransform(transform);

        // Needs the view to have layout parameters already. The float sizes are rounded, so 719.6
        // becomes 720.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.round(viewWidth);
        params.height = Math.round(viewHeight);
        setLayoutParams(params);
        mGPUImage.requestRender();
    }

    /** The filter drawn after the video texture; null for none. */
    public void setVideoFilter(GPUImageFilter filter) {
        videoFilter = filter;
        buildFilter();
    }

    public void setUseVignetteFilter(boolean useVignette) {
        this.useVignette = useVignette;
        buildFilter();
    }

    private void buildFilter() {
        // A new group is built on every call, always in the order source, video filter, vignette,
        // and each rebuild makes a fresh vignette.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(sourceFilter);
        if (videoFilter != null) {
            group.addFilter(videoFilter);
        }
        if (useVignette) {
            group.addFilter(new GPUImageVignetteFilter());
        }
        setFilter(group);
    }

    @Override
    public void update() {
        mGPUImage.requestRender();
    }

    @Override
    public void updateFrame(Bitmap nextFrame) {
    }

    @Override
    public void updateFrameToYUV(ByteBuffer[] yuvBuff, int width, int height) {
        yuvFilter.buildTextures(yuvBuff[0], yuvBuff[1], yuvBuff[2], width, height);
        // The group is rebuilt only on the first I420 frame; later frames just refill the plane
        // textures.
        if (sourceFilter != yuvFilter) {
            // From the first I420 frame on, the picture comes from the planes, not the texture.
            sourceFilter = yuvFilter;
            buildFilter();
        }
        mGPUImage.requestRender();
    }
}
