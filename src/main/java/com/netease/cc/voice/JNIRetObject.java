package com.netease.cc.voice;

/**
 * What CCVoiceEngine's ControlMini and GetJsonData hand back; the voice engine creates it.
 */
public class JNIRetObject {
}
