/*
 * Stand-in for the crash reporter's com.netease.androidcrashhandler.MyCrashCallBack (not
 * available): run by AndroidCrashHandler on a crash, before the report is posted.
 */
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
