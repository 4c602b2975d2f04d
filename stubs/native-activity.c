/*
 * Stand-in for the game's engine, the native library native-activity: the real engine and renderer
 * are not part of this project. Each native of Triniti2DViewerRenderer prints its name and arguments
 * on one flushed line on stderr, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) Java_com_sysaria_android_Triniti2DViewerRenderer_##name

/* Prints a Java string, or null, after a space. */
static void put(JNIEnv *env, jstring s)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    fprintf(stderr, " %s", c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void end(void)
{
    fputc('\n', stderr);
    fflush(stderr);
}

JNIEXPORT void JNICALL FN(T2DViewerInit)(JNIEnv *env, jclass cls) { fprintf(stderr, "T2DViewerInit"); end(); }
JNIEXPORT void JNICALL FN(T2DViewerDone)(JNIEnv *env, jclass cls) { fprintf(stderr, "T2DViewerDone"); end(); }
JNIEXPORT void JNICALL FN(T2DViewerRender)(JNIEnv *env, jclass cls) { fprintf(stderr, "T2DViewerRender"); end(); }
JNIEXPORT void JNICALL FN(T2DViewerPause)(JNIEnv *env, jclass cls) { fprintf(stderr, "T2DViewerPause"); end(); }
JNIEXPORT void JNICALL FN(T2DViewerResume)(JNIEnv *env, jclass cls) { fprintf(stderr, "T2DViewerResume"); end(); }

JNIEXPORT void JNICALL FN(T2DMViewerResize)(JNIEnv *env, jclass cls, jint width, jint height)
{
    fprintf(stderr, "T2DMViewerResize %d %d", width, height);
    end();
}

JNIEXPORT void JNICALL FN(T2DViewerTouch)(JNIEnv *env, jclass cls, jint id, jint action, jint x, jint y)
{
    fprintf(stderr, "T2DViewerTouch %d %d %d %d", id, action, x, y);
    end();
}

JNIEXPORT void JNICALL FN(T2DViewerSetPath)(JNIEnv *env, jclass cls, jstring appPath, jstring extPath,
                                            jstring internalPath, jobject assetManager, jobject ctx)
{
    fprintf(stderr, "T2DViewerSetPath");
    put(env, appPath);
    put(env, extPath);
    put(env, internalPath);
    end();
}

JNIEXPORT void JNICALL FN(T2DJavaToCppEvent)(JNIEnv *env, jclass cls, jint af, jstring sf)
{
    fprintf(stderr, "T2DJavaToCppEvent %d", af);
    put(env, sf);
    end();
}
