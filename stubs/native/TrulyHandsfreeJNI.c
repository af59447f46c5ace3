/*
 * Stand-in for the wake-word engine's native library (libTrulyHandsfreeJNI), which can't be had.
 * It backs RecordManager's native methods: recogPipeInit checks that the model files are in the
 * given directory, recogPipePipe "hears" the wake word as a loud burst after quiet, judged from
 * the samples' energy, and reports it through RecordManager.asyncPrint("Result 1: alexa ...").
 *
 * Each recogPipePipe call is one frame: the whole direct buffer, read as 16-bit little-endian
 * mono samples. A frame with RMS below QUIET_RMS extends the quiet run; any other frame ends it,
 * and it is the wake word when the run lasted at least half a second (sampleRate / 2 samples)
 * and the frame's RMS is at least LOUD_RATIO times the run's RMS (taken as at least NOISE_FLOOR).
 * Energies are compared squared (mean squares), so no libm is needed.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/stat.h>

#define QUIET_RMS 1000.0
#define NOISE_FLOOR 250.0
#define LOUD_RATIO 8.0

static const char *MODELS[] = {
    "thfft_alexa_jajp_v3b_1mb_am.raw",
    "thfft_alexa_jajp_v3b_1mb_search_9.raw",
    "amazon_alexa_en_US_sfs14_am.raw",
    "amazon_alexa_en_US_sfs14_search_4.raw"
};

typedef struct {
    long quietSamples;   /* length of the current quiet run */
    double quietEnergy;  /* sum of the squared samples over that run */
} Pipe;

JNIEXPORT jlong JNICALL
Java_com_zentalia_sdk_sensory_manager_RecordManager_recogPipeInit(JNIEnv *env, jobject thiz, jstring dirPath) {
    const char *dir = (*env)->GetStringUTFChars(env, dirPath, NULL);
    char path[4096];
    struct stat st;
    int found = 1;
    for (size_t i = 0; i < sizeof(MODELS) / sizeof(MODELS[0]) && found; i++) {
        snprintf(path, sizeof(path), "%s/%s", dir, MODELS[i]);
        found = stat(path, &st) == 0 && S_ISREG(st.st_mode);
    }
    (*env)->ReleaseStringUTFChars(env, dirPath, dir);
    return found ? (jlong) (intptr_t) calloc(1, sizeof(Pipe)) : 0;
}

JNIEXPORT jlong JNICALL
Java_com_zentalia_sdk_sensory_manager_RecordManager_recogPipePipe(JNIEnv *env, jobject thiz, jlong handle,
        jobject buffer, jlong sampleRate, jstring dirPath) {
    Pipe *pipe = (Pipe *) (intptr_t) handle;
    const unsigned char *bytes = (*env)->GetDirectBufferAddress(env, buffer);
    long count = (long) ((*env)->GetDirectBufferCapacity(env, buffer) / 2);
    if (bytes == NULL || count <= 0) {
        return 0;
    }
    double energy = 0;
    for (long i = 0; i < count; i++) {
        double sample = (int16_t) (bytes[2 * i] | bytes[2 * i + 1] << 8);
        energy += sample * sample;
    }
    double meanSquare = energy / count;
    if (meanSquare < QUIET_RMS * QUIET_RMS) {
        pipe->quietSamples += count;
        pipe->quietEnergy += energy;
        return 0;
    }
    double quietMeanSquare = pipe->quietSamples > 0 ? pipe->quietEnergy / pipe->quietSamples : 0;
    if (quietMeanSquare < NOISE_FLOOR * NOISE_FLOOR) {
        quietMeanSquare = NOISE_FLOOR * NOISE_FLOOR;
    }
    int heard = pipe->quietSamples >= sampleRate / 2 && meanSquare >= LOUD_RATIO * LOUD_RATIO * quietMeanSquare;
    long quietSamples = pipe->quietSamples;
    pipe->quietSamples = 0;
    pipe->quietEnergy = 0;
    if (!heard) {
        return 0;
    }
    char text[128];
    snprintf(text, sizeof(text), "Result 1: alexa (burst after %ld quiet samples)", quietSamples);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID asyncPrint = (*env)->GetMethodID(env, cls, "asyncPrint", "(Ljava/lang/String;)V");
    jstring result = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, thiz, asyncPrint, result);
    (*env)->DeleteLocalRef(env, result);
    (*env)->DeleteLocalRef(env, cls);
    return 1;
}

JNIEXPORT void JNICALL
Java_com_zentalia_sdk_sensory_manager_RecordManager_recogPipeClose(JNIEnv *env, jobject thiz, jlong handle) {
    free((Pipe *) (intptr_t) handle);
}
