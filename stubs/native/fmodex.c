/*
 * Stand-in for libfmodex, the FMOD Ex sound library the engine links (loaded by com.netease.game.MessiahNativeActivity).
 * Java declares no native method of its own here: the library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
