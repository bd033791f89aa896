/*
 * Stand-in for the KProgressHUD library's com.kaopiz.kprogresshud.KProgressHUD (not on Maven
 * Central): a dialog with a turning spinner, a label and a details label over a dimmed screen.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only part of the library's builder is here: it has no custom view, progress, window colour,
 * corner radius, size, grace time or isShowing.
 */
public class KProgressHUD {
    /**
     * The library also has determinate pie, annular and bar styles that are driven by setProgress.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;
    private final ImageView mSpinner;
    private final TextView mLabel;
    private final TextView mDetailsLabel;
    private int mAnimationSpeed = 1;
    private float mDimAmount = 0;

    private KProgressHUD(Context context) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#b0000000"));
        bg.setCornerRadius(pad / 2f);
        box.setBackground(bg);
        mSpinner = new ImageView(context);
        mSpinner.setImageResource(android.R.drawable.ic_popup_sync);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mDetailsLabel = new TextView(context);
        mDetailsLabel.setTextColor(Color.LTGRAY);
        box.addView(mSpinner);
        box.addView(mLabel);
        box.addView(mDetailsLabel);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(box);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setLabel(null);
        setDetailsLabel(null);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** SPIN_INDETERMINATE, the one style there is: a spinner that turns until dismissed. */
    public KProgressHUD setStyle(Style style) {
        // The style is ignored; the library swaps its indicator view for the chosen style.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        mLabel.setVisibility(label == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        mDetailsLabel.setText(detailsLabel);
        mDetailsLabel.setVisibility(detailsLabel == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    /** Turns of the spinner per second. */
    public KProgressHUD setAnimationSpeed(int speed) {
        mAnimationSpeed = speed;
        return this;
    }

    /** 0 (no dimming) to 1 (black) behind the dialog. */
    public KProgressHUD setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        Window window = mDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(mDimAmount);
        RotateAnimation turn = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000 / Math.max(1, mAnimationSpeed));
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        mSpinner.startAnimation(turn);
        mDialog.show();
        return this;
    }

    public void dismiss() {
        mSpinner.clearAnimation();
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
