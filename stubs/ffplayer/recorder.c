/* Stand-in for the app's native media library (see ffplayer.h): FFmpegFrameRecorder's natives
 * (one global recorder: RGB565 frames and grabber PCM in, H.264 or MPEG-4 and AAC out unless
 * other codecs are set) and FFmpegConverter.codingVideoFromAAC, which records a file's sound alone. */
#include "ffplayer.h"
#include <libavutil/display.h>
#include <libavutil/opt.h>
#include <libswresample/swresample.h>
#include <math.h>

typedef struct Rec {
    char *path, *format;
    int w, h, rate, channels, bitrate, abitrate, rotate, grabber, vcodec, acodec; /* codecs: AVCodecID, 0 = default */
    double fps, quality;
    AVFormatContext *oc;
    AVCodecContext *v, *a;
    AVStream *vs, *as;
    struct SwsContext *sws;
    SwrContext *swr;
    AVAudioFifo *fifo;
    AVFrame *vf, *af;
    AVPacket *pkt;
    int64_t vpts, apts;
} Rec;

static Rec R;
static pthread_mutex_t R_mu = PTHREAD_MUTEX_INITIALIZER;

static void rec_free(Rec *r) {
    avcodec_free_context(&r->v);
    avcodec_free_context(&r->a);
    if (r->oc && !(r->oc->oformat->flags & AVFMT_NOFILE)) avio_closep(&r->oc->pb);
    avformat_free_context(r->oc);
    r->oc = NULL;
    sws_freeContext(r->sws);
    r->sws = NULL;
    swr_free(&r->swr);
    av_audio_fifo_free(r->fifo);
    r->fifo = NULL;
    av_frame_free(&r->vf);
    av_frame_free(&r->af);
    av_packet_free(&r->pkt);
    r->vpts = r->apts = 0;
}

static AVStream *rec_stream(Rec *r, AVCodecContext *c, const AVCodec *codec) {
    AVStream *st;
    if (r->oc->oformat->flags & AVFMT_GLOBALHEADER) c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if (avcodec_open2(c, codec, NULL) < 0 || !(st = avformat_new_stream(r->oc, NULL))) return NULL;
    avcodec_parameters_from_context(st->codecpar, c);
    st->time_base = c->time_base;
    return st;
}

static int rec_start(Rec *r) {
    const AVCodec *vc, *ac;
    AVCodecContext *c;
    if (r->oc || !r->path) return -1;
    if (avformat_alloc_output_context2(&r->oc, NULL, r->format, r->path) < 0 &&
        avformat_alloc_output_context2(&r->oc, NULL, "mp4", r->path) < 0)
        return -1;
    if (!(r->pkt = av_packet_alloc())) goto fail;
    if (r->w > 1 && r->h > 1) {
        vc = r->vcodec > 0 ? avcodec_find_encoder(r->vcodec) : NULL;
        if (!vc) vc = avcodec_find_encoder_by_name("libx264");
        if (!vc) vc = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
        if (!vc || !(c = r->v = avcodec_alloc_context3(vc))) goto fail;
        c->width = r->w & ~1;
        c->height = r->h & ~1;
        c->pix_fmt = AV_PIX_FMT_YUV420P;
        c->framerate = av_d2q(r->fps > 0 ? r->fps : 25, 100000);
        c->time_base = av_inv_q(c->framerate);
        c->gop_size = (int)ceil(av_q2d(c->framerate)); /* a keyframe each second */
        if (r->bitrate > 0) c->bit_rate = r->bitrate;
        else if (r->quality > 0) { /* smaller is better: crf for H.264, qscale for MPEG-4 */
            c->flags |= AV_CODEC_FLAG_QSCALE;
            c->global_quality = (int)(FF_QP2LAMBDA * r->quality);
            av_opt_set_double(c->priv_data, "crf", r->quality, 0);
        }
        if (!(r->vs = rec_stream(r, c, vc))) goto fail;
        if (r->rotate) {
            uint8_t *m = av_stream_new_side_data(r->vs, AV_PKT_DATA_DISPLAYMATRIX, 9 * sizeof(int32_t));
            if (m) av_display_rotation_set((int32_t *)m, r->rotate);
        }
        r->vf = av_frame_alloc();
        if (!r->vf) goto fail;
        r->vf->format = c->pix_fmt;
        r->vf->width = c->width;
        r->vf->height = c->height;
        if (av_frame_get_buffer(r->vf, 0) < 0) goto fail;
    }
    if (r->rate > 0) {
        ac = r->acodec > 0 ? avcodec_find_encoder(r->acodec) : NULL;
        if (!ac) ac = avcodec_find_encoder(AV_CODEC_ID_AAC);
        if (!ac || !(c = r->a = avcodec_alloc_context3(ac))) goto fail;
        c->sample_fmt = ac->sample_fmts ? ac->sample_fmts[0] : AV_SAMPLE_FMT_FLTP;
        c->sample_rate = r->rate;
        av_channel_layout_default(&c->ch_layout, r->channels == 1 ? 1 : 2);
        c->bit_rate = r->abitrate > 0 ? r->abitrate : 128000;
        c->time_base = (AVRational){1, r->rate};
        if (!(r->as = rec_stream(r, c, ac))) goto fail;
        AVChannelLayout stereo = AV_CHANNEL_LAYOUT_STEREO;
        if (swr_alloc_set_opts2(&r->swr, &c->ch_layout, c->sample_fmt, c->sample_rate, &stereo, AV_SAMPLE_FMT_S16,
                                OUT_RATE, 0, NULL) < 0 || swr_init(r->swr) < 0)
            goto fail;
        r->fifo = av_audio_fifo_alloc(c->sample_fmt, c->ch_layout.nb_channels, CHUNK * 4);
        r->af = av_frame_alloc();
        if (!r->fifo || !r->af) goto fail;
        r->af->nb_samples = c->frame_size > 0 ? c->frame_size : CHUNK;
        r->af->format = c->sample_fmt;
        r->af->sample_rate = c->sample_rate;
        av_channel_layout_copy(&r->af->ch_layout, &c->ch_layout);
        if (av_frame_get_buffer(r->af, 0) < 0) goto fail;
    }
    if ((!r->v && !r->a) || (!(r->oc->oformat->flags & AVFMT_NOFILE) && avio_open(&r->oc->pb, r->path, AVIO_FLAG_WRITE) < 0) ||
        avformat_write_header(r->oc, NULL) < 0)
        goto fail;
    return 0;
fail:
    rec_free(r);
    return -1;
}

static int rec_send(Rec *r, AVCodecContext *c, AVStream *st, AVFrame *f) {
    if (avcodec_send_frame(c, f) < 0) return 0;
    while (avcodec_receive_packet(c, r->pkt) >= 0) {
        if (c == r->v && !r->pkt->duration) r->pkt->duration = 1;
        av_packet_rescale_ts(r->pkt, c->time_base, st->time_base);
        r->pkt->stream_index = st->index;
        av_interleaved_write_frame(r->oc, r->pkt);
    }
    return 1;
}

static int rec_image(Rec *r, const uint8_t *rgb, int len, int64_t pts) {
    const uint8_t *src[4] = {rgb};
    int ls[4] = {r->w * 2};
    if (!r->v || len < r->w * r->h * 2 || av_frame_make_writable(r->vf) < 0) return 0;
    r->sws = sws_getCachedContext(r->sws, r->w, r->h, AV_PIX_FMT_RGB565LE, r->v->width, r->v->height,
                                  AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    if (!r->sws) return 0;
    sws_scale(r->sws, src, ls, 0, r->h, r->vf->data, r->vf->linesize);
    r->vf->pts = pts;
    return rec_send(r, r->v, r->vs, r->vf);
}

/* Encodes whole frames from the FIFO; with last also the rest as a short last frame. */
static void rec_audio_frames(Rec *r, int last) {
    int fs = r->af->nb_samples, k;
    while ((k = av_audio_fifo_size(r->fifo)) >= fs || (last && k > 0)) {
        if (av_frame_make_writable(r->af) < 0) return;
        r->af->nb_samples = k < fs ? k : fs;
        av_audio_fifo_read(r->fifo, (void **)r->af->data, r->af->nb_samples);
        r->af->pts = r->apts;
        r->apts += r->af->nb_samples;
        rec_send(r, r->a, r->as, r->af);
        r->af->nb_samples = fs;
    }
}

/* n samples of S16 stereo 44100 PCM (NULL: flush the resampler); returns n. */
static int rec_audio(Rec *r, const int16_t *pcm, int n) {
    uint8_t **buf = NULL;
    if (!r->a) return 0;
    int max = swr_get_out_samples(r->swr, n);
    if (max > 0 && av_samples_alloc_array_and_samples(&buf, NULL, r->a->ch_layout.nb_channels, max, r->a->sample_fmt, 0) >= 0) {
        int k = swr_convert(r->swr, buf, max, pcm ? (const uint8_t **)&pcm : NULL, pcm ? n : 0);
        if (k > 0) av_audio_fifo_write(r->fifo, (void **)buf, k);
        av_freep(&buf[0]);
        av_freep(&buf);
    }
    rec_audio_frames(r, 0);
    return n;
}

static void rec_stop(Rec *r) {
    if (!r->oc) return;
    if (r->a) {
        rec_audio(r, NULL, 0);
        rec_audio_frames(r, 1);
        rec_send(r, r->a, r->as, NULL);
    }
    if (r->v) rec_send(r, r->v, r->vs, NULL);
    av_write_trailer(r->oc);
    rec_free(r);
}

#define RF(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_FFmpegFrameRecorder_##name(JNIEnv *env, jobject o, ##__VA_ARGS__)
#define RSET(name, type, stmt) \
    RF(void, name, type x) { \
        pthread_mutex_lock(&R_mu); \
        stmt; \
        pthread_mutex_unlock(&R_mu); \
    }

/* A new path starts a new recording: an unfinished one is closed and the settings reset. */
RF(void, jniSetVideoPath, jstring p) {
    char *s = jstr(env, p);
    pthread_mutex_lock(&R_mu);
    rec_stop(&R);
    free(R.path);
    free(R.format);
    R = (Rec){.path = s, .channels = 2, .fps = 25};
    pthread_mutex_unlock(&R_mu);
}

/* The container by its name (else the path's extension decides, then mp4). */
RF(void, jniSetFormat, jstring f) {
    char *s = jstr(env, f);
    pthread_mutex_lock(&R_mu);
    free(R.format);
    R.format = s;
    pthread_mutex_unlock(&R_mu);
}

RSET(jniSetImageWidth, jint, R.w = x)
RSET(jniSetImageHeight, jint, R.h = x)
RSET(jniSetSampleRate, jint, R.rate = x)
RSET(jniSetAudioChannels, jint, R.channels = x)
RSET(jniSetAudioQuality, jdouble, (void)x) /* AAC is encoded at its bitrate */
RSET(jniSetVideoQuality, jdouble, R.quality = x)
RSET(jniSetFrameRate, jdouble, R.fps = x)
RSET(jniSetVideoBitrate, jint, R.bitrate = x)
RSET(jniSetVideoRotate, jint, R.rotate = x)
RSET(jniSetVideoCodec, jint, R.vcodec = x)
RSET(jniSetAudioCodec, jint, R.acodec = x)
RSET(jniSetAudioGrabber, jint, R.grabber = x)
RF(void, jniStartUnsafe) {
    pthread_mutex_lock(&R_mu);
    rec_start(&R);
    pthread_mutex_unlock(&R_mu);
}

RF(void, jniStop) {
    pthread_mutex_lock(&R_mu);
    rec_stop(&R);
    pthread_mutex_unlock(&R_mu);
}

static jboolean image(JNIEnv *env, jbyteArray b, int64_t ts) {
    jbyte *p = b ? (*env)->GetByteArrayElements(env, b, NULL) : NULL;
    if (!p) return JNI_FALSE;
    pthread_mutex_lock(&R_mu);
    int ok = rec_image(&R, (const uint8_t *)p, (*env)->GetArrayLength(env, b), ts < 0 ? R.vpts++ : ts);
    pthread_mutex_unlock(&R_mu);
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
    return ok ? JNI_TRUE : JNI_FALSE;
}

RF(jboolean, jniRecordImage, jbyteArray b) { return image(env, b, -1); }
RF(jboolean, jniRecordImageTimestamp, jbyteArray b, jlong ts) { return image(env, b, ts); }

RF(void, jniRecordAudioFromAudioGrabber) {
    int16_t buf[CHUNK * 2];
    pthread_mutex_lock(&R_mu);
    int n = R.a && R.grabber > 0 ? ag_read_id(R.grabber, buf, CHUNK) : 0;
    if (n > 0) rec_audio(&R, buf, n);
    pthread_mutex_unlock(&R_mu);
}

/* All reversed audio the reverser holds; without a running audio reverse, one grabber chunk. */
RF(jint, jniRecordAudioReverseData) {
    int16_t buf[CHUNK * 2];
    int n = 0, total = 0;
    pthread_mutex_lock(&R_mu);
    if (R.a) {
        while ((n = rv_audio_pop(buf, CHUNK)) > 0) total += rec_audio(&R, buf, n);
        if (!total && n < 0 && R.grabber > 0 && (n = ag_read_id(R.grabber, buf, CHUNK)) > 0) total = rec_audio(&R, buf, n);
    }
    pthread_mutex_unlock(&R_mu);
    return total;
}

/* Transcodes the sound of `in` to AAC at bitRate into `out` (container from its extension),
 * calling ConvertProgressProvider.convertProgress(0..100) on the way. 0 on success, -1 on failure. */
JNIEXPORT jint JNICALL Java_mobi_alriro_ffplayerlib_tools_FFmpegConverter_codingVideoFromAAC(JNIEnv *env, jclass cls, jstring in,
                                                                                            jstring out, jint bitRate) {
    jclass pc = (*env)->FindClass(env, "mobi/alriro/ffplayerlib/tools/ConvertProgressProvider");
    jmethodID cb = pc ? (*env)->GetStaticMethodID(env, pc, "convertProgress", "(I)V") : NULL;
    AG *a = ag_new(jstr(env, in));
    Rec r = {.path = jstr(env, out), .rate = OUT_RATE, .channels = 2, .abitrate = bitRate};
    int16_t buf[CHUNK * 2];
    int n, last = -1, ret = -1;
    if (!cb) (*env)->ExceptionClear(env);
    if (a) ag_start(a);
    if (a && a->d.ctx && rec_start(&r) == 0) {
        double total = fmax(1, a->d.fmt->duration * (OUT_RATE / 1e6)), done = 0;
        while ((n = ag_read(a, buf, CHUNK)) > 0) {
            int p = (int)fmin(99, (done += rec_audio(&r, buf, n)) * 100 / total);
            if (cb && p != last) (*env)->CallStaticVoidMethod(env, pc, cb, last = p);
            if (cb && (*env)->ExceptionCheck(env)) cb = NULL;
        }
        rec_stop(&r);
        ret = 0;
        if (cb) (*env)->CallStaticVoidMethod(env, pc, cb, 100);
    }
    free(r.path);
    if (a) {
        ag_close(&a->h);
        free(a);
    }
    return ret;
}
