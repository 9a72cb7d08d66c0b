/* Stand-in for the app's native media library (see ffplayer.h): VideoReverse's natives (one global
 * reverser that walks a clip's range backwards in segments, holding a segment's frames and sound in
 * memory) and FFmepgCmdLine's stream-copy remux of a time range. */
#include "ffplayer.h"

#define SEG_FRAMES 15 /* frames of one reversed video segment */
#define SEG_MS 1000   /* length of one reversed audio segment */

typedef struct Rev {
    int64_t start, end; /* ms */
    VG *v;
    int64_t f0, fcur; /* first frame of the range; end of the next video segment */
    uint8_t *frames[SEG_FRAMES];
    int nf, fsize;
    AG *a;
    int64_t acur; /* end (ms) of the next audio segment */
    int16_t *pcm; /* reversed S16 stereo samples, read from apos to an */
    int an, apos, active, flag, last, stop;
} Rev;

static Rev RV = {.flag = -1};
static pthread_mutex_t RV_mu = PTHREAD_MUTEX_INITIALIZER;

static void rv_free(void) {
    if (RV.v) {
        vg_close(&RV.v->h);
        free(RV.v);
    }
    if (RV.a) {
        ag_close(&RV.a->h);
        free(RV.a);
    }
    for (int i = 0; i < SEG_FRAMES; i++) av_free(RV.frames[i]);
    free(RV.pcm);
    RV = (Rev){.flag = -1};
}

int rv_audio_pop(int16_t *out, int n) {
    pthread_mutex_lock(&RV_mu);
    int k = RV.an - RV.apos < n ? RV.an - RV.apos : n;
    if (k > 0) {
        memcpy(out, RV.pcm + RV.apos * 2, (size_t)k * 4);
        RV.apos += k;
    } else k = RV.active ? 0 : -1;
    pthread_mutex_unlock(&RV_mu);
    return k;
}

#define RVF(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_tools_VideoReverse_##name(JNIEnv *env, jobject o, ##__VA_ARGS__)
#define LOCKED(ret, name, type, expr) \
    RVF(ret, name) { \
        pthread_mutex_lock(&RV_mu); \
        type r = expr; \
        pthread_mutex_unlock(&RV_mu); \
        return r; \
    }

RVF(void, createVideoReverse, jlong start, jlong end) {
    pthread_mutex_lock(&RV_mu);
    rv_free();
    RV.start = start;
    RV.end = end;
    pthread_mutex_unlock(&RV_mu);
}

/* The reverser decodes its own copy of the grabber's file, so the grabber's position is kept. */
RVF(void, prepareVideo, jint id) {
    pthread_mutex_lock(&RV_mu);
    VG *g = (VG *)h_get(id, 'V');
    char *p = g && g->path ? strdup(g->path) : NULL;
    h_put((Handle *)g);
    if (RV.v) free(p);
    else if ((RV.v = vg_new(p)) && vg_start(RV.v) == 0) {
        int w = RV.v->d.ctx->width, h = RV.v->d.ctx->height;
        RV.fsize = w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
        RV.f0 = llround(RV.start * RV.v->fps / 1000);
        RV.fcur = llround(RV.end * RV.v->fps / 1000);
        if (RV.fcur > RV.v->frames) RV.fcur = RV.v->frames;
    }
    pthread_mutex_unlock(&RV_mu);
}

RVF(void, prepareAudio, jint id) {
    pthread_mutex_lock(&RV_mu);
    AG *g = (AG *)h_get(id, 'A');
    char *p = g && g->path ? strdup(g->path) : NULL;
    float speed = g ? g->speed : 1;
    h_put((Handle *)g);
    if (RV.a) free(p);
    else if ((RV.a = ag_new(p))) {
        RV.a->speed = speed > 0 ? speed : 1;
        ag_start(RV.a);
        RV.acur = RV.end;
    }
    pthread_mutex_unlock(&RV_mu);
}

/* Decodes the next segment back from the end; returns its frame count, 0 once the start is reached. */
RVF(jint, videoReverse) {
    int n = 0;
    AVFrame *f;
    pthread_mutex_lock(&RV_mu);
    if (RV.v && RV.v->d.ctx && !RV.stop && RV.fcur > RV.f0) {
        int64_t s = RV.fcur - SEG_FRAMES > RV.f0 ? RV.fcur - SEG_FRAMES : RV.f0;
        vg_seek(RV.v, (int)s);
        for (; n < RV.fcur - s && (f = vg_next(RV.v)); n++)
            if ((!RV.frames[n] && !(RV.frames[n] = av_malloc(RV.fsize))) || !vg_i420(RV.v, f, RV.frames[n])) break;
        RV.fcur = s;
    }
    RV.nf = n;
    pthread_mutex_unlock(&RV_mu);
    return n;
}

/* Pops the segment's last remaining frame as I420 planes; 0 once the segment is drained. */
RVF(jint, getOutReverseFrame, jobjectArray yuv) {
    pthread_mutex_lock(&RV_mu);
    int r = RV.v && RV.nf > 0;
    if (r) put_i420(env, yuv, RV.frames[--RV.nf], RV.v->d.ctx->width, RV.v->d.ctx->height);
    pthread_mutex_unlock(&RV_mu);
    return r;
}

/* Appends the next audio segment back from the end, samples in reverse order; 0 once done. */
RVF(jint, audioReverse) {
    int n = 0, k;
    pthread_mutex_lock(&RV_mu);
    if (RV.a && !RV.stop && RV.acur > RV.start) {
        int64_t s = RV.acur - SEG_MS > RV.start ? RV.acur - SEG_MS : RV.start;
        int want = (int)((RV.acur - s) * (OUT_RATE / 1000.0) / RV.a->speed);
        int16_t *p;
        memmove(RV.pcm, RV.pcm + RV.apos * 2, (size_t)(RV.an - RV.apos) * 4);
        RV.an -= RV.apos;
        RV.apos = 0;
        if ((p = realloc(RV.pcm, (size_t)(RV.an + want) * 4 + 4))) {
            RV.pcm = p;
            p += RV.an * 2;
            ag_seek(RV.a, s);
            while (n < want && (k = ag_read(RV.a, p + n * 2, want - n < CHUNK ? want - n : CHUNK)) > 0) n += k;
            for (int i = 0, j = n - 1; i < j; i++, j--) { /* swap whole stereo samples */
                int32_t t;
                memcpy(&t, p + i * 2, 4);
                memcpy(p + i * 2, p + j * 2, 4);
                memcpy(p + j * 2, &t, 4);
            }
            RV.an += n;
        }
        RV.acur = s;
    }
    RV.active = n > 0;
    pthread_mutex_unlock(&RV_mu);
    return n;
}

/* Pops up to size samples; flag 0 = more left, 3 = now empty, -1 = nothing was there. */
RVF(jbyteArray, getOutAudioReverse, jint size) {
    jbyteArray r = NULL;
    pthread_mutex_lock(&RV_mu);
    int k = RV.an - RV.apos < size ? RV.an - RV.apos : size;
    if (k > 0) {
        r = jbytes(env, RV.pcm + RV.apos * 2, k * 4);
        RV.apos += k;
        RV.flag = RV.apos < RV.an ? 0 : 3;
    } else {
        k = 0;
        RV.flag = -1;
    }
    RV.last = k;
    pthread_mutex_unlock(&RV_mu);
    return r;
}

LOCKED(jint, getReadFifoSampleSize, jint, RV.last)
LOCKED(jint, getReadSampleFifoFlag, jint, RV.flag)

RVF(void, stopReleaseing) {
    pthread_mutex_lock(&RV_mu);
    RV.stop = 1;
    pthread_mutex_unlock(&RV_mu);
}

RVF(void, releaseNativeObject) {
    pthread_mutex_lock(&RV_mu);
    rv_free();
    pthread_mutex_unlock(&RV_mu);
}

RVF(void, deleteTempFiles) {} /* segments are held in memory: there are no spool files */

/* Copies the packets of [start, end) ms (end <= 0: to the end) of `in` into `out`, from the
 * keyframe at or before start, with timestamps moved so that the first shown one is 0. 0 on success, -1 on failure. */
JNIEXPORT jint JNICALL Java_mobi_alriro_ffplayerlib_core_FFmepgCmdLine_remux(JNIEnv *env, jclass c, jstring jin, jstring jout,
                                                                           jlong start, jlong end) {
    char *in = jstr(env, jin), *out = jstr(env, jout);
    AVFormatContext *ic = NULL, *oc = NULL;
    AVPacket *pkt = av_packet_alloc();
    int64_t off = AV_NOPTS_VALUE, end_us = end > 0 ? end * 1000 : INT64_MAX;
    int ret = -1, left = 0, *map = NULL, first;
    if (!in || !out || !pkt || avformat_open_input(&ic, in, NULL, NULL) < 0 || avformat_find_stream_info(ic, NULL) < 0 ||
        avformat_alloc_output_context2(&oc, NULL, NULL, out) < 0 || !(map = calloc(ic->nb_streams, sizeof *map)))
        goto done;
    for (unsigned i = 0; i < ic->nb_streams; i++) {
        AVStream *is = ic->streams[i], *st;
        map[i] = -1;
        if (is->codecpar->codec_type != AVMEDIA_TYPE_VIDEO && is->codecpar->codec_type != AVMEDIA_TYPE_AUDIO) continue;
        if (!(st = avformat_new_stream(oc, NULL)) || avcodec_parameters_copy(st->codecpar, is->codecpar) < 0) goto done;
        st->codecpar->codec_tag = 0;
        st->time_base = is->time_base;
        for (int j = 0; j < is->nb_side_data; j++) { /* keeps the rotation */
            uint8_t *d = av_stream_new_side_data(st, is->side_data[j].type, is->side_data[j].size);
            if (d) memcpy(d, is->side_data[j].data, is->side_data[j].size);
        }
        map[i] = st->index;
        left++;
    }
    if ((!(oc->oformat->flags & AVFMT_NOFILE) && avio_open(&oc->pb, out, AVIO_FLAG_WRITE) < 0) ||
        avformat_write_header(oc, NULL) < 0)
        goto done;
    first = av_find_best_stream(ic, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0); /* its keyframe becomes time 0 */
    if (start > 0) av_seek_frame(ic, -1, start * 1000 + (ic->start_time != AV_NOPTS_VALUE ? ic->start_time : 0), AVSEEK_FLAG_BACKWARD);
    while (left > 0 && av_read_frame(ic, pkt) >= 0) {
        AVStream *is = ic->streams[pkt->stream_index];
        int o = map[pkt->stream_index];
        int64_t t = pkt->dts != AV_NOPTS_VALUE ? pkt->dts : pkt->pts, pts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : t;
        if (o >= 0 && t != AV_NOPTS_VALUE) {
            /* the first packet shown at or past the end closes its stream; all before it decodes */
            if (av_rescale_q(pts, is->time_base, AV_TIME_BASE_Q) >= end_us) {
                map[pkt->stream_index] = -1;
                left--;
            } else {
                if (off == AV_NOPTS_VALUE && (first < 0 || pkt->stream_index == first))
                    off = av_rescale_q(pts, is->time_base, AV_TIME_BASE_Q);
                int64_t d = off == AV_NOPTS_VALUE ? 0 : av_rescale_q(off, AV_TIME_BASE_Q, is->time_base);
                if (off != AV_NOPTS_VALUE && pts - d >= 0) { /* sound before the keyframe is left out */
                    if (pkt->pts != AV_NOPTS_VALUE) pkt->pts -= d;
                    if (pkt->dts != AV_NOPTS_VALUE) pkt->dts -= d;
                    av_packet_rescale_ts(pkt, is->time_base, oc->streams[o]->time_base);
                    pkt->stream_index = o;
                    pkt->pos = -1;
                    av_interleaved_write_frame(oc, pkt);
                }
            }
        }
        av_packet_unref(pkt);
    }
    ret = av_write_trailer(oc) < 0 ? -1 : 0;
done:
    if (oc && !(oc->oformat->flags & AVFMT_NOFILE)) avio_closep(&oc->pb);
    avformat_free_context(oc);
    avformat_close_input(&ic);
    av_packet_free(&pkt);
    free(map);
    free(in);
    free(out);
    return ret;
}
