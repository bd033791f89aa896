/*
 * Loads four native audio libraries in a fixed order when the class is first used, and exposes
 * four static native entry points: start with a Context, close, set a named integer control, and
 * fetch JSON data. If any library fails to load, the process exits, so none of the native methods
 * can be called unless all four loaded.
 */
package com.netease.cc.voice;

import android.content.Context;

public class CCVoiceEngine {

  static {
    try {
      System.loadLibrary("AudioCore");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("native code library failed to load AudioCore\n" + e);
      System.exit(1);
    }
    
    try {
      System.loadLibrary("AudioCC");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("native code library failed to load AudioCC\n" + e);
      System.exit(1);
    } 
    
    try {
      System.loadLibrary("AudioEngine");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("native code library failed to load AudioEngine\n" + e);
      System.exit(1);
    } 
  
    try {
      System.loadLibrary("AudioEngineJni");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("native code library failed to load AudioEngineJni\n" + e);
      System.exit(1);
    }
  };
  
  public static final native int StartCCMini(Context context);

  public static final native int CloseCCMini();

  public static final native JNIRetObject ControlMini(String controlName, int val);

  public static final native JNIRetObject GetJsonData();
  
}
