/*
 * Receives each UniSDK.nativeCall(name, param) made by a page that WebViewProxy opens.
 */
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
    void OnWebViewNativeCall(String name, String param);
}
