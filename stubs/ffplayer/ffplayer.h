/* Stand-in for the app's native media library libffplayer.so (outside code that can't be had):
 * the JNI natives of VideoGrabber, AudioGrabber, FFmpegFrameRecorder, VideoReverse,
 * FFmpegConverter and FFmepgCmdLine, over Debian's FFmpeg 5.1 libraries. Shared declarations. */
#ifndef FFPLAYER_H
#define FFPLAYER_H

#include <jni.h>
#include <pthread.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavfilter/avfilter.h>
#include <libavutil/audio_fifo.h>
#include <libswscale/swscale.h>

#define OUT_RATE 44100 /* PCM out: S16LE, 2 channels interleaved, 44100 Hz */
#define CHUNK 1024     /* samples per channel in one readSample() chunk */

/* One demuxer and decoder for one stream of a file. */
typedef struct Dec {
    AVFormatContext *fmt;
    AVCodecContext *ctx;
    AVStream *st;
    AVPacket *pkt;
    AVFrame *frm;
    int eof, ls; /* ls: the line size of the last decoded frame's first plane */
} Dec;

/* A grabber reachable by its id; mu serialises all work on it, refs keeps it alive while used. */
typedef struct Handle {
    pthread_mutex_t mu;
    int id, type, refs, dead;
    struct Handle *next;
    void (*close)(struct Handle *);
} Handle;

typedef struct VG {
    Handle h;
    char *path;
    Dec d;
    struct SwsContext *sws;
    uint8_t *buf;
    int pending; /* d.frm holds the frame that the next read returns */
    double fps;
    int64_t frames;
} VG;

typedef struct AG {
    Handle h;
    char *path;
    Dec d;
    float vol, speed;
    int mix, started;
    AVFilterGraph *g;
    AVFilterContext *src, *msrc, *sink;
    AVAudioFifo *fifo;
    AVFrame *out;
    double mix_rate;
    int64_t in_self, in_mix, seek_us;
    int self_eof, mix_eof, out_eof, flag, last;
} AG;

Handle *h_get(int id, int type);
void h_put(Handle *h);

VG *vg_new(char *path);
int vg_start(VG *v);
void vg_seek(VG *v, int frame);
AVFrame *vg_next(VG *v);
int vg_i420(VG *v, AVFrame *f, uint8_t *dst);
void vg_close(Handle *h);

AG *ag_new(char *path);
void ag_start(AG *a);
void ag_seek(AG *a, int64_t ms);
void ag_graph(AG *a);
int ag_read(AG *a, int16_t *out, int n);
int ag_read_id(int id, int16_t *out, int n);
void ag_close(Handle *h);

/* Reverser (tools.c): pops up to n reversed samples; -1 when no audio reverse is running. */
int rv_audio_pop(int16_t *out, int n);

char *jstr(JNIEnv *env, jstring s);
jbyteArray jbytes(JNIEnv *env, const void *p, int n);
void put_i420(JNIEnv *env, jobjectArray yuv, const uint8_t *src, int w, int h);

#endif
