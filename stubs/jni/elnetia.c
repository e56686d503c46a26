/*
 * elnetia.c - stand-in for the vendor's native library "elnetia" (com.elnetia.JNI).
 *
 * Implements only the natives the app calls - DecodeBLE, ResetDecode, GetSigQua and
 * CalcFHR - for use with the stand-in probes in stubs/. The other natives declared in
 * JNI.java (CalcFHRPer500ms, GetSelSigQua, GetLinkCount, GetLossCount) are never called
 * and are deliberately left out.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libelnetia.so stubs/jni/elnetia.c
 */
#include <jni.h>
#include <math.h>
#include <string.h>

/* ---------------- BLE frame decoder (UI thread) ----------------
 * Frame: byte 0 = heart rate measured by the probe (unsigned, 0 = none), then
 * 100 signed 8-bit sound samples at 2000 Hz. Output: 400 samples at 8000 Hz. */
#define FRAME_LEN   101
#define FRAME_SMP   100
#define UPSAMPLE    4
#define DECODE_OUT  (FRAME_SMP * UPSAMPLE)

static int dec_prev;     /* last 8-bit sample of the previous frame */
static int dec_quality;  /* 0..100 sound level of the last decoded frame */

JNIEXPORT jint JNICALL
Java_com_elnetia_JNI_DecodeBLE(JNIEnv *env, jclass cls, jbyteArray in, jshortArray out, jint count)
{
    (void)cls;
    if (count != FRAME_LEN || in == NULL || out == NULL) return -1;
    if ((*env)->GetArrayLength(env, in) < count) return -1;
    if ((*env)->GetArrayLength(env, out) < DECODE_OUT) return -1;

    jbyte frame[FRAME_LEN];
    jshort pcm[DECODE_OUT];
    (*env)->GetByteArrayRegion(env, in, 0, FRAME_LEN, frame);

    double energy = 0.0;
    int prev = dec_prev;
    for (int i = 0; i < FRAME_SMP; i++) {
        int s = frame[1 + i];                     /* signed 8-bit */
        energy += (double)s * s;
        /* 4 steps from prev towards s, scaled 8 -> 16 bit (*256): 64*(prev*(4-k)+s*k) */
        for (int k = 0; k < UPSAMPLE; k++)
            pcm[i * UPSAMPLE + k] = (jshort)(64 * (prev * (UPSAMPLE - k) + s * k));
        prev = s;
    }
    (*env)->SetShortArrayRegion(env, out, 0, DECODE_OUT, pcm);

    dec_prev = prev;
    int q = (int)lround(100.0 * sqrt(energy / FRAME_SMP) / 127.0);
    dec_quality = q > 100 ? 100 : q;
    return (jint)((unsigned char)frame[0]);
}

JNIEXPORT void JNICALL
Java_com_elnetia_JNI_ResetDecode(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    dec_prev = 0;
    dec_quality = 0;
}

JNIEXPORT jint JNICALL
Java_com_elnetia_JNI_GetSigQua(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return dec_quality;
}

/* ---------------- Heart rate from sound (audio thread) ----------------
 * Per call: 4000 samples (0.5 s at 8000 Hz). Filter, rectify and average over
 * 80-sample blocks -> 100 Hz envelope; keep the last 4 s of envelope; find the
 * strongest autocorrelation peak over lags 25..100 (240..60 bpm). */
#define CHUNK      4000
#define BLOCK      80                    /* 8000 Hz / 80 = 100 Hz envelope */
#define ENV_RATE   100
#define ENV_PER    (CHUNK / BLOCK)       /* 50 envelope values per call */
#define ENV_LEN    (4 * ENV_RATE)        /* 4 s kept */
#define ENV_MIN    (3 * ENV_RATE)        /* need 3 s before answering */
#define LAG_MIN    25                    /* 240 bpm */
#define LAG_MAX    100                   /*  60 bpm */
#define HP_POLE    0.995f                /* DC blocker, ~6 Hz */
#define LP_ALPHA   0.4f                  /* one-pole low-pass, ~650 Hz */
#define MIN_PEAK   0.3                   /* r(lag)/r(0) needed for a clear beat */
#define MIN_DIP    0.3                   /* peak must rise this much (of r(0)) above the
                                            lowest r at shorter lags: a real beat, not the
                                            slow slope left by sound starting or stopping */
#define MIN_VAR    1.0                   /* envelope variance floor (silence) */

static float hp_x1, hp_y1, lp_y1;        /* filter state */
static float env_buf[ENV_LEN];           /* shift buffer, oldest first */
static int env_seen;                     /* envelope values seen, saturates at ENV_LEN */
static jshort fhr_in[CHUNK], fhr_out[CHUNK];

static double autocorr(const double *e, int n, int lag)
{
    double r = 0.0;
    for (int i = 0; i + lag < n; i++) r += e[i] * e[i + lag];
    return r;                            /* biased: not divided by n - lag */
}

static int envelope_rate(void)
{
    int n = env_seen < ENV_LEN ? env_seen : ENV_LEN;
    const float *src = env_buf + ENV_LEN - n;
    double e[ENV_LEN], mean = 0.0, r[LAG_MAX + 2], dip;

    for (int i = 0; i < n; i++) mean += src[i];
    mean /= n;
    for (int i = 0; i < n; i++) e[i] = src[i] - mean;

    double r0 = autocorr(e, n, 0);
    if (r0 < MIN_VAR * n) return 0;      /* silence or a steady level */

    for (int lag = 1; lag <= LAG_MAX + 1; lag++) r[lag] = autocorr(e, n, lag);

    int best = 0;
    for (int lag = LAG_MIN; lag <= LAG_MAX; lag++)   /* strongest local maximum */
        if (r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1] && (best == 0 || r[lag] > r[best]))
            best = lag;
    if (best == 0 || r[best] < MIN_PEAK * r0) return 0;
    dip = r0;
    for (int lag = 1; lag < best; lag++) if (r[lag] < dip) dip = r[lag];
    if (r[best] - dip < MIN_DIP * r0) return 0;

    double a = r[best - 1], b = r[best], c = r[best + 1], den = a - 2.0 * b + c;
    double d = den < 0.0 ? 0.5 * (a - c) / den : 0.0;   /* parabolic refinement */
    if (d > 0.5) d = 0.5;
    if (d < -0.5) d = -0.5;
    return (jint)lround(60.0 * ENV_RATE / (best + d));
}

JNIEXPORT jint JNICALL
Java_com_elnetia_JNI_CalcFHR(JNIEnv *env, jclass cls, jshortArray in, jshortArray out)
{
    (void)cls;
    if (in == NULL || out == NULL) return 0;
    if ((*env)->GetArrayLength(env, in) < CHUNK || (*env)->GetArrayLength(env, out) < CHUNK) return 0;
    (*env)->GetShortArrayRegion(env, in, 0, CHUNK, fhr_in);

    memmove(env_buf, env_buf + ENV_PER, (ENV_LEN - ENV_PER) * sizeof env_buf[0]);
    for (int b = 0; b < ENV_PER; b++) {
        float sum = 0.0f;
        for (int j = 0; j < BLOCK; j++) {
            int i = b * BLOCK + j;
            float x = fhr_in[i];
            float hp = x - hp_x1 + HP_POLE * hp_y1;
            hp_x1 = x;
            hp_y1 = hp;
            lp_y1 += LP_ALPHA * (hp - lp_y1);
            float y = lp_y1 > 32767.0f ? 32767.0f : lp_y1 < -32768.0f ? -32768.0f : lp_y1;
            fhr_out[i] = (jshort)lrintf(y);
            sum += fabsf(y);
        }
        env_buf[ENV_LEN - ENV_PER + b] = sum / BLOCK;
    }
    if (env_seen < ENV_LEN) env_seen += ENV_PER;
    (*env)->SetShortArrayRegion(env, out, 0, CHUNK, fhr_out);

    return env_seen < ENV_MIN ? 0 : envelope_rate();
}
