package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Built for API 21 and later, which the per-index getOutputBuffer call and the
 * MediaCodecList(REGULAR_CODECS) constructor both need.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MediaCodecRecorder21 extends MediaCodecRecorder {
    public MediaCodecRecorder21(int width, int height, int frameRate, int sampleRate, int bitRate) {
        super(width,height,frameRate,sampleRate,bitRate);
    }

    @Override
    public boolean drainEncoder( boolean endOfStream) {
        if (mEncoder == null)
            return false;
        if (endOfStream) {
            try {
                mEncoder.signalEndOfInputStream();
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        try {
            while (true) {
                // The timeout is in microseconds, so 10000 means 10 ms per wait.
                int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000L);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        // When ending, the loop keeps polling here until the end-of-stream buffer
                        // shows up.
                        break;      // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once

                    MediaFormat newFormat = mEncoder.getOutputFormat();

                    // now that we have the Magic Goodies, start the muxer
                    mTrackIndex = mMuxer.addTrack(newFormat);
                    // Only the video format change starts the muxer, so the audio track must
                    // already be added by now, because MediaMuxer refuses addTrack after start.
                    mMuxer.start();
                    isStartMuxer = true;
                } else if (encoderStatus < 0) {
                    // unexpected status, ignored
                } else {
                    ByteBuffer encodedData = mEncoder.getOutputBuffer(encoderStatus);
                    if (encodedData == null) {
                        return false;
                    }
                    // Codec config buffers have their size zeroed so they are never written as
                    // samples.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        mBufferInfo.size = 0;
                    }
                    if (mBufferInfo.size != 0) {

                        // Limits the buffer to the valid bytes, e.g. offset 0 and size 4096 give
                        // position 0 and limit 4096.
                        encodedData.position(mBufferInfo.offset);
                        encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                        // Samples that arrive before the muxer starts are released without being
                        // written, so they are dropped.
                        if (isStartMuxer) {
                            mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                        }
                    }
                    // Render is false because the output goes to the muxer, not to a surface. The
                    // buffer must not be read after this call.
                    mEncoder.releaseOutputBuffer(encoderStatus, false);
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w("MyData", "reached end of stream unexpectedly");
                        }
                        break;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean drainAudioEncoder(boolean endOfStream) {
        if (audioEncoder == null)
            return false;
        if (endOfStream) {

            try {
                // An audio encoder takes buffers, not a Surface: its end is an empty buffer flagged
                // END_OF_STREAM. Any exception here returns false before any output is read.
                int index = audioEncoder.dequeueInputBuffer(10000L);
                if (index < 0) {
                    return false;
                }
                audioEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        try {
            while (true) {
                int encoderStatus = audioEncoder.dequeueOutputBuffer(mAudioBufferInfo, 10000L);

                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    if (!endOfStream) {
                        break;      // out of while
                    }
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    MediaFormat newFormat = audioEncoder.getOutputFormat();

                    mAudioTrackIndex = mMuxer.addTrack(newFormat);

                } else if (encoderStatus < 0) {
                    // unexpected status, ignored
                } else {
                    ByteBuffer encodedData = audioEncoder.getOutputBuffer(encoderStatus);
                    if (encodedData == null) {
                        return false;
                    }
                    if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        mAudioBufferInfo.size = 0;
                    }
                    if (mAudioBufferInfo.size != 0) {
                        encodedData.position(mAudioBufferInfo.offset);
                        encodedData.limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);
                        if (isStartMuxer) {
                            mMuxer.writeSampleData(mAudioTrackIndex, encodedData, mAudioBufferInfo);
                        }
                    }
                    audioEncoder.releaseOutputBuffer(encoderStatus, false);
                    if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (!endOfStream) {
                            Log.w("MyData", "reached end of stream unexpectedly");
                        }
                        break;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Returns the first codec capable of encoding the specified MIME type, or null if no
     * match was found.
     */
    @Override
    protected MediaCodecInfo selectAudioCodec(String mimeType) {
        // Returns the first encoder in list order whose supported types match the MIME type,
        // ignoring case.
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

}
