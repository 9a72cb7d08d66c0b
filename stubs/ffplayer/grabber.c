/* Stand-in for the app's native media library (see ffplayer.h): the natives of VideoGrabber and
 * AudioGrabber, and the table of grabber handles that the other natives reach them through. */
#include "ffplayer.h"
#include <libavfilter/buffersink.h>
#include <libavfilter/buffersrc.h>
#include <libavutil/display.h>
#include <math.h>

static pthread_mutex_t tab_mu = PTHREAD_MUTEX_INITIALIZER;
static Handle *tab;
static int next_id = 1; /* ids are never reused, so a stale id finds nothing */

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    av_log_set_level(AV_LOG_ERROR); /* the encoders' statistics stay out of the logs */
    return JNI_VERSION_1_6;
}

char *jstr(JNIEnv *env, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char *r = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jbyteArray jbytes(JNIEnv *env, const void *p, int n) {
    jbyteArray r = (*env)->NewByteArray(env, n);
    if (r) (*env)->SetByteArrayRegion(env, r, 0, n, p);
    return r;
}

void put_i420(JNIEnv *env, jobjectArray yuv, const uint8_t *src, int w, int h) {
    int cw = (w + 1) / 2, ch = (h + 1) / 2, n[3] = {w * h, cw * ch, cw * ch};
    if (!yuv || (*env)->GetArrayLength(env, yuv) < 3) return;
    for (int i = 0; i < 3; src += n[i++]) {
        jbyteArray a = (*env)->GetObjectArrayElement(env, yuv, i);
        if (!a) continue;
        int len = (*env)->GetArrayLength(env, a);
        (*env)->SetByteArrayRegion(env, a, 0, n[i] < len ? n[i] : len, (const jbyte *)src);
        (*env)->DeleteLocalRef(env, a);
    }
}

/* ---- handles ---- */

static int h_add(Handle *h, int type, void (*close)(Handle *)) {
    pthread_mutex_init(&h->mu, NULL);
    h->type = type;
    h->refs = 1;
    h->close = close;
    pthread_mutex_lock(&tab_mu);
    h->id = next_id++;
    h->next = tab;
    tab = h;
    pthread_mutex_unlock(&tab_mu);
    return h->id;
}

static void h_unref(Handle *h) {
    pthread_mutex_lock(&tab_mu);
    int last = --h->refs == 0;
    pthread_mutex_unlock(&tab_mu);
    if (last) {
        pthread_mutex_destroy(&h->mu);
        free(h);
    }
}

/* The live handle of that id and type, locked; NULL if there is none. */
Handle *h_get(int id, int type) {
    Handle *h;
    pthread_mutex_lock(&tab_mu);
    for (h = tab; h && h->id != id; h = h->next);
    if (h && h->type == type) h->refs++;
    else h = NULL;
    pthread_mutex_unlock(&tab_mu);
    if (!h) return NULL;
    pthread_mutex_lock(&h->mu);
    if (h->dead) {
        h_put(h);
        return NULL;
    }
    return h;
}

void h_put(Handle *h) {
    if (!h) return;
    pthread_mutex_unlock(&h->mu);
    h_unref(h);
}

static void h_release(int id, int type) {
    Handle *h = h_get(id, type), **p;
    if (!h) return;
    pthread_mutex_lock(&tab_mu);
    for (p = &tab; *p != h; p = &(*p)->next);
    *p = h->next;
    pthread_mutex_unlock(&tab_mu);
    h->dead = 1;
    h->close(h);
    h_put(h);
    h_unref(h); /* the table's reference */
}

/* ---- decoding ---- */

static int dec_open(Dec *d, const char *path, enum AVMediaType type) {
    const AVCodec *c = NULL;
    int i;
    if (!path || avformat_open_input(&d->fmt, path, NULL, NULL) < 0) return -1;
    if (avformat_find_stream_info(d->fmt, NULL) < 0 || (i = av_find_best_stream(d->fmt, type, -1, -1, &c, 0)) < 0)
        return -1;
    d->st = d->fmt->streams[i];
    d->ctx = avcodec_alloc_context3(c);
    d->pkt = av_packet_alloc();
    d->frm = av_frame_alloc();
    if (!d->ctx || !d->pkt || !d->frm || avcodec_parameters_to_context(d->ctx, d->st->codecpar) < 0 ||
        avcodec_open2(d->ctx, c, NULL) < 0) {
        avcodec_free_context(&d->ctx);
        return -1;
    }
    return 0;
}

/* Decodes the next frame of the stream into d->frm; 0 at the end or on an error. */
static int dec_next(Dec *d) {
    for (;;) {
        int r = avcodec_receive_frame(d->ctx, d->frm);
        if (r >= 0) {
            d->ls = d->frm->linesize[0];
            return 1;
        }
        if (r != AVERROR(EAGAIN) || d->eof) return 0;
        if (av_read_frame(d->fmt, d->pkt) < 0) {
            d->eof = 1;
            avcodec_send_packet(d->ctx, NULL);
            continue;
        }
        if (d->pkt->stream_index == d->st->index) avcodec_send_packet(d->ctx, d->pkt);
        av_packet_unref(d->pkt);
    }
}

static void dec_seek(Dec *d, int stream, int64_t ts) {
    if (av_seek_frame(d->fmt, stream, ts, AVSEEK_FLAG_BACKWARD) < 0) av_seek_frame(d->fmt, stream, ts, 0);
    avcodec_flush_buffers(d->ctx);
    d->eof = 0;
}

static void dec_free(Dec *d) {
    avcodec_free_context(&d->ctx);
    avformat_close_input(&d->fmt);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frm);
}

/* ---- video ---- */

VG *vg_new(char *path) {
    VG *v = calloc(1, sizeof *v);
    if (v) v->path = path;
    else free(path);
    return v;
}

int vg_start(VG *v) {
    if (v->d.fmt) return v->d.ctx ? 0 : -1;
    if (dec_open(&v->d, v->path, AVMEDIA_TYPE_VIDEO) < 0) return -1;
    AVStream *st = v->d.st;
    AVRational r = st->avg_frame_rate.num > 0 && st->avg_frame_rate.den > 0 ? st->avg_frame_rate : st->r_frame_rate;
    double secs = st->duration > 0 ? st->duration * av_q2d(st->time_base) : v->d.fmt->duration / 1e6;
    int w = v->d.ctx->width, h = v->d.ctx->height;
    v->fps = r.num > 0 && r.den > 0 ? av_q2d(r) : 25;
    v->frames = st->nb_frames > 0 ? st->nb_frames : llround(secs * v->fps);
    v->buf = av_malloc((size_t)w * h * 2 + w + h + 4); /* one RGB565 or I420 picture */
    return v->buf ? 0 : -1;
}

static int64_t vg_index(VG *v, AVFrame *f) {
    int64_t ts = f->best_effort_timestamp, t0 = v->d.st->start_time;
    if (ts == AV_NOPTS_VALUE) return INT64_MAX;
    return llround((ts - (t0 == AV_NOPTS_VALUE ? 0 : t0)) * av_q2d(v->d.st->time_base) * v->fps);
}

/* Seeks back to a keyframe and decodes up to frame i, which the next read then returns. */
void vg_seek(VG *v, int frame) {
    if (!v->d.ctx) return;
    AVStream *st = v->d.st;
    dec_seek(&v->d, st->index,
             (st->start_time == AV_NOPTS_VALUE ? 0 : st->start_time) + llround(frame / v->fps / av_q2d(st->time_base)));
    v->pending = 0;
    while (dec_next(&v->d))
        if (vg_index(v, v->d.frm) >= frame) {
            v->pending = 1;
            break;
        }
}

AVFrame *vg_next(VG *v) {
    if (!v->d.ctx) return NULL;
    if (v->pending) {
        v->pending = 0;
        return v->d.frm;
    }
    return dec_next(&v->d) ? v->d.frm : NULL;
}

static int vg_scale(VG *v, AVFrame *f, enum AVPixelFormat pf, uint8_t *const dst[4], const int ls[4]) {
    v->sws = sws_getCachedContext(v->sws, f->width, f->height, f->format, v->d.ctx->width, v->d.ctx->height, pf,
                                  SWS_BILINEAR, NULL, NULL, NULL);
    return v->sws ? sws_scale(v->sws, (const uint8_t *const *)f->data, f->linesize, 0, f->height, dst, ls) : -1;
}

/* The frame as tight I420 planes into dst; returns the byte count, 0 on failure. */
int vg_i420(VG *v, AVFrame *f, uint8_t *dst) {
    int w = v->d.ctx->width, h = v->d.ctx->height, cw = (w + 1) / 2, ch = (h + 1) / 2;
    uint8_t *p[4] = {dst, dst + w * h, dst + w * h + cw * ch, NULL};
    int ls[4] = {w, cw, cw, 0};
    return vg_scale(v, f, AV_PIX_FMT_YUV420P, p, ls) < 0 ? 0 : w * h + 2 * cw * ch;
}

static int vg_rotate(VG *v) {
    uint8_t *m = av_stream_get_side_data(v->d.st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
    AVDictionaryEntry *e = av_dict_get(v->d.st->metadata, "rotate", NULL, 0);
    double t = m ? -av_display_rotation_get((int32_t *)m) : e ? atof(e->value) : 0;
    return isnan(t) ? 0 : (((int)lround(t / 90) % 4 + 4) % 4) * 90;
}

void vg_close(Handle *h) {
    VG *v = (VG *)h;
    dec_free(&v->d);
    sws_freeContext(v->sws);
    v->sws = NULL;
    av_freep(&v->buf);
    free(v->path);
    v->path = NULL;
}

#define VGF(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_VideoGrabber_##name(JNIEnv *env, jobject o, jint id, ##__VA_ARGS__)
#define VGET VG *v = (VG *)h_get(id, 'V')
#define VINT(name, type, expr) \
    VGF(type, name) { \
        VGET; \
        type r = v && v->d.ctx ? (expr) : 0; \
        h_put((Handle *)v); \
        return r; \
    }

JNIEXPORT jint JNICALL Java_mobi_alriro_ffplayerlib_core_VideoGrabber_jniCreateDefault(JNIEnv *env, jobject o,
                                                                                       jstring path) {
    VG *v = vg_new(jstr(env, path));
    return v ? h_add(&v->h, 'V', vg_close) : 0;
}

VGF(void, jniStartUnsafe) {
    VGET;
    if (v) vg_start(v);
    h_put((Handle *)v);
}

VINT(jniGetImageWidth, jint, v->d.ctx->width)
VINT(jniGetImageHeight, jint, v->d.ctx->height)
VINT(jniGetLengthInFrames, jint, (jint)v->frames)
VINT(jniGetFrameRate, jdouble, v->fps)
VINT(jniGetLengthInTime, jlong, v->d.fmt->duration > 0 ? v->d.fmt->duration : 0)
VINT(jniGetVideoRotate, jint, vg_rotate(v))

/* Before the first read, the first picture is decoded for its line size and kept for that read. */
VGF(jint, jniGetLineSizeWidth) {
    VGET;
    if (v && v->d.ctx && !v->d.ls) v->pending = dec_next(&v->d);
    jint r = v && v->d.ctx ? v->d.ls : 0;
    h_put((Handle *)v);
    return r;
}

VGF(void, jniSetFrameNumber, jint i) {
    VGET;
    if (v) vg_seek(v, i);
    h_put((Handle *)v);
}

VGF(void, jniReadFrameToArray, jbyteArray b) {
    VGET;
    AVFrame *f;
    if (v && v->buf && b && (f = vg_next(v))) {
        int w = v->d.ctx->width, n = w * v->d.ctx->height * 2, len = (*env)->GetArrayLength(env, b);
        uint8_t *p[4] = {v->buf};
        int ls[4] = {w * 2};
        if (vg_scale(v, f, AV_PIX_FMT_RGB565LE, p, ls) >= 0)
            (*env)->SetByteArrayRegion(env, b, 0, n < len ? n : len, (jbyte *)v->buf);
    }
    h_put((Handle *)v);
}

VGF(void, jniReadFrameYUV, jobjectArray yuv) {
    VGET;
    AVFrame *f;
    if (v && v->buf && yuv && (f = vg_next(v)) && vg_i420(v, f, v->buf))
        put_i420(env, yuv, v->buf, v->d.ctx->width, v->d.ctx->height);
    h_put((Handle *)v);
}

VGF(void, jniSkipFrame) {
    VGET;
    if (v) vg_next(v);
    h_put((Handle *)v);
}

VGF(void, jniFlushBuffersVideo) {
    VGET;
    if (v && v->d.ctx) {
        avcodec_flush_buffers(v->d.ctx);
        v->pending = 0;
    }
    h_put((Handle *)v);
}

VGF(void, jniRelease) { h_release(id, 'V'); }

/* ---- audio ---- */

AG *ag_new(char *path) {
    AG *a = calloc(1, sizeof *a);
    if (!a) {
        free(path);
        return NULL;
    }
    a->path = path;
    a->vol = a->speed = 1;
    a->mix = -1;
    a->flag = -1;
    a->seek_us = AV_NOPTS_VALUE;
    return a;
}

void ag_start(AG *a) {
    if (a->started) return;
    a->started = 1;
    dec_open(&a->d, a->path, AVMEDIA_TYPE_AUDIO); /* without an audio stream a partner can still be mixed */
    a->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 2, CHUNK * 4);
    a->out = av_frame_alloc();
    ag_graph(a);
}

static int src_args(char *s, size_t n, const char *name, AVCodecContext *c) {
    AVChannelLayout l = {0};
    char lay[64] = "";
    if (c->ch_layout.order == AV_CHANNEL_ORDER_NATIVE) av_channel_layout_copy(&l, &c->ch_layout);
    else av_channel_layout_default(&l, c->ch_layout.nb_channels);
    av_channel_layout_describe(&l, lay, sizeof lay);
    av_channel_layout_uninit(&l);
    return snprintf(s, n, "abuffer@%s=sample_rate=%d:sample_fmt=%s:channel_layout=%s:time_base=1/%d", name,
                    c->sample_rate, av_get_sample_fmt_name(c->sample_fmt), lay, c->sample_rate);
}

/* (Re)builds [own stream] volume,atempo (+ [partner] volume, amix) -> s16 stereo 44100. */
void ag_graph(AG *a) {
    static const char *fl = ",aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo";
    char s[512] = "", m[512] = "", desc[1100];
    AG *p = a->mix > 0 && a->mix != a->h.id ? (AG *)h_get(a->mix, 'A') : NULL;
    AVFilterInOut *in = NULL, *out = NULL;
    avfilter_graph_free(&a->g);
    a->src = a->msrc = a->sink = NULL;
    a->in_self = a->in_mix = 0;
    a->self_eof = a->mix_eof = a->out_eof = 0;
    if (a->d.ctx) {
        int k = src_args(s, 256, "s", a->d.ctx);
        k += snprintf(s + k, 64, ",volume=%f", a->vol);
        if (a->speed > 0 && a->speed != 1) k += snprintf(s + k, 64, ",atempo=%f", a->speed);
        strcat(s, fl);
    }
    if (p && p->d.ctx) {
        int k = src_args(m, 256, "m", p->d.ctx);
        snprintf(m + k, 200, ",volume=%f%s", p->vol, fl);
        a->mix_rate = p->d.ctx->sample_rate;
    }
    h_put((Handle *)p);
    if (!*s && !*m) return;
    snprintf(desc, sizeof desc, *s && *m ? "%s[a];%s[b];[a][b]amix=inputs=2:duration=longest:normalize=0,%s" : "%s%s,%s",
             s, m, "aformat=sample_fmts=s16:sample_rates=44100:channel_layouts=stereo,abuffersink@o");
    a->g = avfilter_graph_alloc();
    if (!a->g || avfilter_graph_parse2(a->g, desc, &in, &out) < 0 || in || out || avfilter_graph_config(a->g, NULL) < 0) {
        avfilter_inout_free(&in);
        avfilter_inout_free(&out);
        avfilter_graph_free(&a->g);
        return;
    }
    a->src = avfilter_graph_get_filter(a->g, "abuffer@s");
    a->msrc = avfilter_graph_get_filter(a->g, "abuffer@m");
    a->sink = avfilter_graph_get_filter(a->g, "abuffersink@o");
}

static void push(AVFilterContext *src, AVFrame *f, int64_t *count, int *eof) {
    if (f) {
        f->pts = *count;
        *count += f->nb_samples;
        if (av_buffersrc_add_frame(src, f) >= 0) return;
        av_frame_unref(f);
    }
    *eof = 1;
    av_buffersrc_add_frame(src, NULL);
}

/* Cuts off the own samples before a seek's target, so that a partner is mixed in from the target
 * on; 0 when the whole frame lies before it. */
static int ag_cut(AG *a, AVFrame *f) {
    if (a->seek_us == AV_NOPTS_VALUE || f->best_effort_timestamp == AV_NOPTS_VALUE) return 1;
    int64_t at = av_rescale_q(f->best_effort_timestamp, a->d.st->time_base, AV_TIME_BASE_Q);
    int k = at < a->seek_us ? (int)av_rescale(a->seek_us - at, f->sample_rate, AV_TIME_BASE) : 0;
    if (k >= f->nb_samples || av_frame_make_writable(f) < 0) return 0;
    int planar = av_sample_fmt_is_planar(f->format), ch = f->ch_layout.nb_channels;
    int size = av_get_bytes_per_sample(f->format) * (planar ? 1 : ch);
    /* moved, not skipped: the filters' SIMD code needs the planes' aligned starts */
    for (int i = 0; i < (planar ? ch : 1); i++)
        memmove(f->extended_data[i], f->extended_data[i] + k * size, (size_t)(f->nb_samples - k) * size);
    f->nb_samples -= k;
    a->seek_us = AV_NOPTS_VALUE;
    return 1;
}

/* Decodes through the filters until the FIFO holds n samples or the input ends. */
static void ag_fill(AG *a, int n) {
    while (a->g && !a->out_eof && av_audio_fifo_size(a->fifo) < n) {
        int r = av_buffersink_get_frame(a->sink, a->out);
        if (r >= 0) {
            av_audio_fifo_write(a->fifo, (void **)a->out->data, a->out->nb_samples);
            av_frame_unref(a->out);
            continue;
        }
        if (r != AVERROR(EAGAIN)) {
            a->out_eof = 1;
            break;
        }
        int self = a->src && !a->self_eof, mix = a->msrc && !a->mix_eof;
        if (self && mix) self = a->in_self / (a->d.ctx->sample_rate * a->speed) <= a->in_mix / a->mix_rate;
        if (self) {
            AVFrame *f = dec_next(&a->d) ? a->d.frm : NULL;
            if (!f || ag_cut(a, f)) push(a->src, f, &a->in_self, &a->self_eof);
        } else if (mix) {
            AG *p = (AG *)h_get(a->mix, 'A');
            push(a->msrc, p && p->d.ctx && dec_next(&p->d) ? p->d.frm : NULL, &a->in_mix, &a->mix_eof);
            h_put((Handle *)p);
        } else break;
    }
}

int ag_read(AG *a, int16_t *out, int n) {
    if (!a->fifo || !a->out) return 0;
    ag_fill(a, n);
    int k = av_audio_fifo_size(a->fifo);
    return av_audio_fifo_read(a->fifo, (void **)&out, k < n ? k : n);
}

int ag_read_id(int id, int16_t *out, int n) {
    AG *a = (AG *)h_get(id, 'A');
    int r = a ? ag_read(a, out, n) : 0;
    h_put((Handle *)a);
    return r;
}

void ag_seek(AG *a, int64_t ms) {
    if (a->d.ctx) {
        a->seek_us = ms * 1000 + (a->d.fmt->start_time != AV_NOPTS_VALUE ? a->d.fmt->start_time : 0);
        dec_seek(&a->d, -1, a->seek_us);
    }
    if (a->fifo) av_audio_fifo_reset(a->fifo);
    ag_graph(a);
}

void ag_close(Handle *h) {
    AG *a = (AG *)h;
    dec_free(&a->d);
    avfilter_graph_free(&a->g);
    av_audio_fifo_free(a->fifo);
    a->fifo = NULL;
    av_frame_free(&a->out);
    free(a->path);
    a->path = NULL;
}

#define AGF(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_AudioGrabber_##name(JNIEnv *env, jobject o, jint id, ##__VA_ARGS__)
#define AGET AG *a = (AG *)h_get(id, 'A')
#define AVAL(name, type, expr, none) \
    AGF(type, name) { \
        AGET; \
        type r = a ? (expr) : (none); \
        h_put((Handle *)a); \
        return r; \
    }
#define ASET(name, type, stmt) \
    AGF(void, name, type x) { \
        AGET; \
        if (a) stmt; \
        h_put((Handle *)a); \
    }

JNIEXPORT jint JNICALL Java_mobi_alriro_ffplayerlib_core_AudioGrabber_jniCreateDefault(JNIEnv *env, jobject o,
                                                                                       jstring path) {
    AG *a = ag_new(jstr(env, path));
    return a ? h_add(&a->h, 'A', ag_close) : 0;
}

AVAL(jniGetSampleRate, jint, OUT_RATE, 0)
AVAL(jniGetOriSampleRate, jint, a->d.ctx ? a->d.ctx->sample_rate : 0, 0)
AVAL(jniGetAudioChannels, jint, a->d.ctx ? a->d.ctx->ch_layout.nb_channels : 0, 0)
AVAL(jniGetLengthInTime, jlong, a->d.fmt && a->d.fmt->duration > 0 ? a->d.fmt->duration : 0, 0)
AVAL(jniGetLengthInSamples, jint,
     !a->d.ctx ? -1 : (jint)fmax(1, ceil(fmax(a->d.fmt->duration, 0) * (OUT_RATE / 1e6) / CHUNK)), -1)
AVAL(jniGetReadSampleFifoFlag, jint, a->flag, -1)
AVAL(jniGetReadFifoSampleSize, jint, a->last, -1)
AVAL(jniGetVolume, jfloat, a->vol, 0)
AVAL(jniGetAudioSpeed, jfloat, a->speed, 0)
ASET(jniSetVolume, jfloat, a->vol = x)
ASET(jniSetAudioSpeed, jfloat, a->speed = x)
ASET(jniSetMixAudio, jint, a->mix = x)
ASET(jniSetTimestamp, jlong, ag_seek(a, x))

AGF(void, jniStartUnsafe) {
    AGET;
    if (a) ag_start(a);
    h_put((Handle *)a);
}

AGF(void, jniConfigureFilters) {
    AGET;
    if (a && a->started) ag_graph(a);
    h_put((Handle *)a);
}

AGF(void, jniFlushBuffersAudio) {
    AGET;
    if (a && a->d.ctx) avcodec_flush_buffers(a->d.ctx);
    if (a && a->fifo) av_audio_fifo_reset(a->fifo);
    h_put((Handle *)a);
}

AGF(jbyteArray, jniReadSample) {
    AGET;
    int16_t buf[CHUNK * 2];
    int n = a ? ag_read(a, buf, CHUNK) : 0;
    h_put((Handle *)a);
    return n > 0 ? jbytes(env, buf, n * 4) : NULL;
}

/* FIFO read of n samples: flag 2 = more than n left, 1 = less left, 4 = the end (a short or no
 * read), 3 = nothing to decode at all. */
AGF(jbyteArray, jniReadSampleFromFifo, jint n) {
    AGET;
    jbyteArray r = NULL;
    int16_t *buf = a && n > 0 && a->fifo ? malloc((size_t)n * 4) : NULL;
    if (buf) {
        int k = ag_read(a, buf, n), left = av_audio_fifo_size(a->fifo);
        a->flag = k == n ? (left >= n ? 2 : 1) : (a->g || k > 0 ? 4 : 3);
        a->last = k;
        if (k > 0) r = jbytes(env, buf, k * 4);
        free(buf);
    }
    h_put((Handle *)a);
    return r;
}

AGF(void, jniRelease) { h_release(id, 'A'); }
