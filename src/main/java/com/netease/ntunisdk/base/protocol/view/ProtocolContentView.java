/*
 * Draws one pre-built text page and turns horizontal swipes into page changes on its owning
 * dialog. The dialog supplies each page through setLayout, and setDialog must be called before any
 * touch ends.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ProtocolContentView extends View implements View.OnTouchListener {

    private ProtocolDialog mDialog;
    /**
     * The current page; while it is null, nothing is drawn.
     */
    private Layout mPLayout;
    private float mTouchX;

    /**
     * Swipe threshold in raw pixels, not dp.
     */
    private static final int MIN_MOVE_SIZE = 50;

    public ProtocolContentView(Context context) {
        super(context);
        init();
    }

    public ProtocolContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProtocolContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (mPLayout != null) {
            mPLayout.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Compares the raw x of the down and up events. A swipe of 50 px or more to the right goes
     * back a page, and one to the left goes forward. For example, down at 300 and up at 220 gives
     * -80, so nextPage is called. Returning true is what keeps the up event coming after the down.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                float moveX = event.getRawX() - mTouchX;
                if (Math.abs(moveX) >= MIN_MOVE_SIZE) {
                    if (moveX > 0) {
                        mDialog.prePage();
                    } else {
                        mDialog.nextPage();
                    }
                }
                break;
        }
        return true;
    }

    public void setDialog(ProtocolDialog dialog) {
        mDialog = dialog;
    }

    /**
     * postInvalidate lets this be called from any thread.
     */
    public void setLayout(Layout layout) {
        mPLayout = layout;
        postInvalidate();
    }
}
