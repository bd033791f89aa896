/*
 * Tracks a single splash dialog. popStartupSecond posts its work to the activity's UI thread,
 * closes any splash already open, then shows a new one and stores it in the static splash field.
 * ntCloseFlash dismisses whatever is stored there. ctx must be an Activity because of the cast.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The second splash, shown after init: a full-screen view in the SPLASH_COLOR colour that
 * closes on a click and tells the listener.
 */
public class StartupDialog {
    /**
     * Only the latest dialog is kept; ntCloseFlash dismisses it and clears the field.
     */
    private static Dialog splash = null;

    public interface OnClickSplashFinishListener {
        void onClickSplash();
    }

    public static void popStartupSecond(final Context ctx, final OnClickSplashFinishListener listener) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing first means a second call replaces the old splash instead of stacking a
                // new one on top.
                ntCloseFlash();
                final Dialog dialog = new Dialog(ctx, android.R.style.Theme_NoTitleBar_Fullscreen);
                View view = new View(ctx);
                view.setBackgroundColor(splashColor());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ntCloseFlash();
                        listener.onClickSplash();
                    }
                });
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Back cannot close it, so the only ways out are a click or ntCloseFlash.
                dialog.setCancelable(false);
                dialog.show();
                // Stored only after show(), inside the posted runnable, so an ntCloseFlash that
                // runs before this runnable finds nothing to close.
                splash = dialog;
            }
        });
    }

    public static void ntCloseFlash() {
        if (splash != null) {
            splash.dismiss();
            splash = null;
        }
    }

    private static int splashColor() {
        String color = SdkMgr.getInst() == null ? null : SdkMgr.getInst().getPropStr("SPLASH_COLOR");
        try {
            // An empty or missing SPLASH_COLOR, or no SdkMgr instance, gives black.
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on others, which also gives black.
            return TextUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
