/*
 * Stand-in for libAudioCC, the voice engine's chat client (loaded by com.netease.cc.voice.CCVoiceEngine).
 * Java declares no native method of its own here: the library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
