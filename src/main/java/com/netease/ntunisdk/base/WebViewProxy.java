/*
 * Keeps at most one page dialog open through a process-wide singleton. openWebView switches to the
 * activity's UI thread and closes any previous dialog. It then builds a WebView with JavaScript
 * enabled and a JsBridge attached, and shows it. Each bridge call goes to the listener set with
 * setWebViewListener, or is dropped when none is set. ctx must be an Activity.
 */
package com.netease.ntunisdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page in a full-screen WebView dialog. The page's JavaScript reaches the game through
 * the "UniSDK" object: UniSDK.nativeCall(name, param) is handed to the OnWebViewListener.
 */
public class WebViewProxy {
    private static final String TAG = "UniSDK WebViewProxy";
    public static final String JS_OBJECT = "UniSDK";

    private static final WebViewProxy instance = new WebViewProxy();

    private OnWebViewListener listener = null;
    /**
     * The open dialog, or null; openWebView sets it and close() clears it, both on the UI thread.
     */
    private Dialog dialog = null;

    public static WebViewProxy getInstance() {
        return instance;
    }

    public void setWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    public void openWebView(final Context ctx, final String url) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
            @Override
            public void run() {
                close();
                WebView webView = new WebView(ctx);
                webView.getSettings().setJavaScriptEnabled(true);
                // Setting a plain WebViewClient keeps link navigation inside this WebView instead
                // of handing it to a browser.
                webView.setWebViewClient(new WebViewClient());
                webView.addJavascriptInterface(new JsBridge(), JS_OBJECT);
                dialog = new Dialog(ctx, android.R.style.Theme_NoTitleBar_Fullscreen);
                // close() reads the owner activity, so it has to be set before close() can be
                // called on this dialog.
                dialog.setOwnerActivity((Activity) ctx);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                dialog.show();
                UniSdkUtils.d(TAG, "openWebView " + url);
                webView.loadUrl(url);
            }
        });
    }

    /** Keeps an open page filling the screen after a rotation. */
    public void onConfigChange(Configuration newConfig) {
        if (dialog != null && dialog.getWindow() != null) {
            // Resets the window to match the parent so the page fills the new screen size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Closes the open page; a page whose activity is gone went with it. */
    private void close() {
        if (dialog != null) {
            if (!dialog.getOwnerActivity().isDestroyed()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void nativeCall(String name, String param) {
            UniSdkUtils.d(TAG, "nativeCall " + name + " " + param);
            // The listener is read at call time, so one set after the page opened still receives
            // calls.
            if (listener != null) {
                listener.OnWebViewNativeCall(name, param);
            }
        }

    }
}
