/*
 * Stand-in for libGame, the game engine's native library (not rebuilt here). It holds the JNI
 * functions that com.netease.game.MessiahNativeActivity and com.netease.messiah.* declare: each
 * call from Java prints one line naming the call and its arguments, and the getters return plain
 * values. The lines are also kept for the host's com.game.sdk.host.EngineCalls (tests).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static char calls[65536];
static size_t calls_len = 0;

static void call(const char *fmt, ...)
{
    char line[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    fprintf(stderr, "engine: %s\n", line);
    fflush(stderr);
    size_t n = strlen(line);
    if (calls_len + n + 2 < sizeof calls) {
        memcpy(calls + calls_len, line, n);
        calls_len += n;
        calls[calls_len++] = '\n';
        calls[calls_len] = 0;
    }
}

/* a Java string as UTF-8 into buf ("null" for null) */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) {
        snprintf(buf, size, "null");
        return buf;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

#define REGISTER(pkg, cls) \
    JNIEXPORT void JNICALL Java_##pkg##_##cls##_NativeRegisterClass(JNIEnv *env, jclass c) \
    { call(#cls ".NativeRegisterClass()"); }

REGISTER(com_netease_game, MessiahNativeActivity)
REGISTER(com_netease_messiah, Channel)
REGISTER(com_netease_messiah, Dump)
REGISTER(com_netease_messiah, Photo)
REGISTER(com_netease_messiah, Social)
REGISTER(com_netease_messiah, Push)
REGISTER(com_netease_messiah, Platform)
REGISTER(com_netease_messiah, CCChat)

/* Channel */
JNIEXPORT void JNICALL Java_com_netease_messiah_Channel_NativeOnWebViewCallback(JNIEnv *env, jclass c, jstring name, jstring params)
{
    char a[512], b[1024];
    call("Channel.NativeOnWebViewCallback(%s, %s)", str(env, name, a, sizeof a), str(env, params, b, sizeof b));
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Channel_NativeOnInitialized(JNIEnv *env, jclass c)
{
    call("Channel.NativeOnInitialized()");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Channel_NativeOnLoginDoneWithDetail(JNIEnv *env, jclass c, jint details)
{
    call("Channel.NativeOnLoginDoneWithDetail(%d)", details);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Channel_NativeOnLogin(JNIEnv *env, jclass c)
{
    call("Channel.NativeOnLogin()");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Channel_NativeOnLogout(JNIEnv *env, jclass c)
{
    call("Channel.NativeOnLogout()");
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Channel_NativeOnPaymentClosed(JNIEnv *env, jclass c, jstring orderId, jint details)
{
    char a[512];
    call("Channel.NativeOnPaymentClosed(%s, %d)", str(env, orderId, a, sizeof a), details);
}

JNIEXPORT void JNICALL Java_com_netease_messiah_Channel_NativeOnOpenExitViewFail(JNIEnv *env, jclass c)
{
    call("Channel.NativeOnOpenExitViewFail()");
}

/* Dump: the engine's identity, read from its packaged settings on a device */
JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetProjectId(JNIEnv *env, jclass c, jobject am)
{
    call("Dump.NativeGetProjectId(AssetManager)");
    return (*env)->NewStringUTF(env, "messiah_game");
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetAppKey(JNIEnv *env, jclass c, jobject am)
{
    call("Dump.NativeGetAppKey(AssetManager)");
    return (*env)->NewStringUTF(env, "messiah_appkey");
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetEngineVersion(JNIEnv *env, jclass c, jobject am)
{
    call("Dump.NativeGetEngineVersion(AssetManager)");
    return (*env)->NewStringUTF(env, "1.0.0");
}

JNIEXPORT jstring JNICALL Java_com_netease_messiah_Dump_NativeGetScriptStack(JNIEnv *env, jclass c)
{
    call("Dump.NativeGetScriptStack()");
    return (*env)->NewStringUTF(env, "script stack:\n  main.py:1 <module>\n");
}

/* Photo */
JNIEXPORT void JNICALL Java_com_netease_messiah_Photo_OnGetPhotoPathCallback(JNIEnv *env, jclass c, jstring path, jint width, jint height)
{
    char a[1024];
    call("Photo.OnGetPhotoPathCallback(%s, %d, %d)", str(env, path, a, sizeof a), width, height);
}

/* Social */
JNIEXPORT void JNICALL Java_com_netease_messiah_Social_NativeOnShareEnd(JNIEnv *env, jclass c, jint errCode, jint shareType, jstring actType)
{
    char a[512];
    call("Social.NativeOnShareEnd(%d, %d, %s)", errCode, shareType, str(env, actType, a, sizeof a));
}

/* the host's (tests') view of the calls received so far; reading clears them */
JNIEXPORT jstring JNICALL Java_com_game_sdk_host_EngineCalls_take(JNIEnv *env, jclass c)
{
    jstring s = (*env)->NewStringUTF(env, calls);
    calls_len = 0;
    calls[0] = 0;
    return s;
}
