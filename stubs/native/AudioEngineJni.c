/*
 * Stand-in for libAudioEngineJni, the voice engine's JNI bridge behind
 * com.netease.cc.voice.CCVoiceEngine (not rebuilt here). Each call prints one line naming the call
 * and its arguments; StartCCMini/CloseCCMini answer 0 (done), ControlMini/GetJsonData a new
 * com.netease.cc.voice.JNIRetObject.
 */
#include <jni.h>
#include <stdio.h>

static jobject new_ret(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "com/netease/cc/voice/JNIRetObject");
    if (cls == NULL)
        return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    return (*env)->NewObject(env, cls, init);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_StartCCMini(JNIEnv *env, jclass c, jobject context)
{
    fprintf(stderr, "engine: CCVoiceEngine.StartCCMini(Context)\n");
    fflush(stderr);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_voice_CCVoiceEngine_CloseCCMini(JNIEnv *env, jclass c)
{
    fprintf(stderr, "engine: CCVoiceEngine.CloseCCMini()\n");
    fflush(stderr);
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_netease_cc_voice_CCVoiceEngine_ControlMini(JNIEnv *env, jclass c, jstring name, jint val)
{
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    fprintf(stderr, "engine: CCVoiceEngine.ControlMini(%s, %d)\n", n ? n : "null", val);
    fflush(stderr);
    if (n)
        (*env)->ReleaseStringUTFChars(env, name, n);
    return new_ret(env);
}

JNIEXPORT jobject JNICALL Java_com_netease_cc_voice_CCVoiceEngine_GetJsonData(JNIEnv *env, jclass c)
{
    fprintf(stderr, "engine: CCVoiceEngine.GetJsonData()\n");
    fflush(stderr);
    return new_ret(env);
}
