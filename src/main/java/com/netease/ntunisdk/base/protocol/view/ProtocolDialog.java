/*
 * Shows protocol HTML in a paged dialog that cannot be cancelled. show converts the text, resets
 * the paging state, inflates the layout by resource name and sizes the window. The first page is
 * built in a pre-draw callback once the content view has its measured size. Later pages are built
 * only as nextPage reaches them and are cached in mPageList, so prePage reuses them.
 * mShowedLastCharPos marks where the paged text ends, and mTotalPage stays 0 until hasNextPage
 * finds no visible text left. The arrow buttons' clickable flags double as the guards for page
 * changes. Accept stores the acceptance, reject kills the app, and confirm only dismisses.
 */
package com.netease.ntunisdk.base.protocol.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.protocol.data.ProtocolProvider;

import java.util.ArrayList;

public class ProtocolDialog implements View.OnClickListener {

    private static final String TAG = "UniSDK-protocol-dialog";

    /**
     * Text size in dp; it is multiplied by the screen density.
     */
    private static final int TEXT_PAINT_SIZE = 14;

    private Activity mActivity;
    private String mUid;

    private Dialog mDialog;

    private TextPaint mTextPaint;
    private ImageView mLeftPageBtn;
    private ImageView mRightPageBtn;
    private TextView mPageTextView;
    private ProtocolContentView mContentTextView;

    private CharSequence mContentText;

    private int mCurPage;
    private int mTextViewWidth;
    private int mTextViewHeight;

    /**
     * The pre-draw listener fires on every frame, so this flag makes the first-page setup run
     * once.
     */
    private boolean mInitPageFlag;
    private boolean mHasNextPage;
    private int mContentTextLength;
    /**
     * Index in mContentText just past the last char placed on a page.
     */
    private int mShowedLastCharPos;

    /**
     * 0 until the end of the text has been reached, then the number of the last page.
     */
    private int mTotalPage;
    /**
     * Page n is stored at index n-1, which holds only because pages are built strictly in order.
     */
    private ArrayList<StaticLayout> mPageList;

    public ProtocolDialog(Activity act, String uid) {
        this.mActivity = act;
        this.mUid = uid;
    }

    private StaticLayout createTextPage() {
        CharSequence ctpSequence = mContentText.subSequence(mShowedLastCharPos, mContentTextLength);
        StaticLayout stCreateLayout = new StaticLayout(ctpSequence, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // characters that fit into the visible height of the text view (all that is left when it fits)
        int pageTxtLen = stCreateLayout.getHeight() <= mTextViewHeight ? ctpSequence.length()
                : stCreateLayout.getLineEnd(stCreateLayout.getLineForVertical(mTextViewHeight) - 1);

        CharSequence realTxtSequence = mContentText.subSequence(mShowedLastCharPos, mShowedLastCharPos + pageTxtLen);
        StaticLayout realLayout = new StaticLayout(realTxtSequence, mTextPaint, mTextViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        mPageList.add(realLayout);

        mShowedLastCharPos += pageTxtLen;

        return realLayout;
    }

    private int getResId(final String name, final String type) {
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }

    /**
     * Returns false when the position is at the end or only whitespace remains. In both cases it
     * fixes mTotalPage at the current page, which switches nextPage to comparing against that
     * total.
     */
    private boolean hasNextPage() {
        boolean result = false;

        if (mShowedLastCharPos >= mContentTextLength) {
            UniSdkUtils.i(TAG, "mShowedLastCharPos =" + mShowedLastCharPos);
            mTotalPage = mCurPage;
        } else {
            String unShowWholeText = mContentText.subSequence(mShowedLastCharPos, mContentTextLength).toString().trim();
            if (TextUtils.isEmpty(unShowWholeText)) {
                UniSdkUtils.i(TAG, "unShowWholeText is empty");
                mTotalPage = mCurPage;
            } else {
                result = true;
            }
        }

        return result;
    }

    @SuppressLint("InflateParams")
    private void initDialogView(boolean compact) {
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(getResId("unisdk_protocol_view", "layout"), null);
        mContentTextView = rootView.findViewById(getResId("unisdk_protocol_tv", "id"));
        mContentTextView.setDialog(this);
        // StaticLayout needs the view's measured width and height, so the first page is built in
        // the pre-draw callback rather than here.
        mContentTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                initTextPage();
                return true;
            }
        });

        mPageTextView = rootView.findViewById(getResId("unisdk_protocol_page_tv", "id"));
        mLeftPageBtn = rootView.findViewById(getResId("unisdk_protocol_left_btn", "id"));
        mLeftPageBtn.setOnClickListener(this);
        mRightPageBtn = rootView.findViewById(getResId("unisdk_protocol_right_btn", "id"));
        mRightPageBtn.setOnClickListener(this);

        // compact shows only a confirm button; otherwise accept and reject are shown.
        if (compact) {
            rootView.findViewById(getResId("unisdk_protocol_accept_btn", "id")).setVisibility(View.GONE);
            rootView.findViewById(getResId("unisdk_protocol_reject_btn", "id")).setVisibility(View.GONE);
            Button confirmBtn = rootView.findViewById(getResId("unisdk_protocol_confirm_btn", "id"));
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setOnClickListener(this);
        } else {
            rootView.findViewById(getResId("unisdk_protocol_confirm_btn", "id")).setVisibility(View.GONE);
            Button accept = rootView.findViewById(getResId("unisdk_protocol_accept_btn", "id"));
            Button reject = rootView.findViewById(getResId("unisdk_protocol_reject_btn", "id"));
            accept.setVisibility(View.VISIBLE);
            accept.setOnClickListener(this);
            reject.setVisibility(View.VISIBLE);
            reject.setOnClickListener(this);
        }

        mDialog = new Dialog(mActivity, getResId("unisdk_protocol_dialog", "style"));
        mDialog.setContentView(rootView);
        // Back and outside touches do not close it, so the user must press one of the buttons.
        mDialog.setCancelable(false);
    }

    private void initTextPage() {
        if (!mInitPageFlag) {
            mInitPageFlag = true;
            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            float density = mActivity.getResources().getDisplayMetrics().density;
            mTextPaint.density = density;
            mTextPaint.setTextSize(TEXT_PAINT_SIZE * density);

            // These sizes are fixed here. The page split does not follow any later resize.
            mTextViewWidth = mContentTextView.getMeasuredWidth();
            mTextViewHeight = mContentTextView.getMeasuredHeight();
            UniSdkUtils.i(TAG, String.format("mTextViewWidth = %d," + "mTextViewHeight = %d", mTextViewWidth, mTextViewHeight));

            // The label shows "1", set by show.
            updatePageText();
            mPageList = new ArrayList<>();
            mContentTextView.setLayout(createTextPage());


            // Page 1 has no previous page. If the whole text fits on it, the right arrow is
            // disabled too.
            mLeftPageBtn.setClickable(false);
            mHasNextPage = hasNextPage();
            if (!mHasNextPage) {
                mRightPageBtn.setImageResource(getResId("unisdk_protocol_right_white", "drawable"));
                mRightPageBtn.setClickable(false);
            }
        }
    }

    private void setDialogWindowAttributes() {
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams windowAttr = dialogWindow.getAttributes();
        Display display;
        display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        UniSdkUtils.i(TAG, String.format("screenWidth = %d," + "screenHeight = %d", screenWidth, screenHeight));

        // Landscape gets 65% width and 85% height; portrait gets the reverse. For example,
        // 1920x1080 gives 1248x918.
        if (screenWidth >= screenHeight) {
            windowAttr.width = (int) (0.65 * screenWidth);
            windowAttr.height = (int) (0.85 * screenHeight);
        } else {
            windowAttr.width = (int) (0.85 * screenWidth);
            windowAttr.height = (int) (0.65 * screenHeight);
        }

        dialogWindow.setAttributes(windowAttr);
    }

    private void updatePageText() {
        mPageTextView.setText(mCurPage + "");
    }

    /**
     * Returns early when the right arrow is disabled, which also makes swipes past the last page
     * do nothing. A cached page is reused. Reading past the end of the list throws
     * IndexOutOfBoundsException, and that builds the next page instead.
     */
    public void nextPage() {
        if (!mRightPageBtn.isClickable()) {
            return;
        }
        mCurPage++;
        updatePageText();

        StaticLayout targetLayout = null;
        try {
            targetLayout = mPageList.get(mCurPage - 1);
        } catch (IndexOutOfBoundsException e) {
            targetLayout = createTextPage();
        } catch (Exception e) {
        }

        if (targetLayout != null) {
            mContentTextView.setLayout(targetLayout);
        }

        // Once the total is known, reaching it disables the right arrow. Before that, the
        // remaining text is checked after each new page.
        if (mTotalPage > 0) {
            if (mCurPage == mTotalPage) {
                mRightPageBtn.setImageResource(getResId("unisdk_protocol_right_white", "drawable"));
                mRightPageBtn.setClickable(false);
            }
        } else {
            mHasNextPage = hasNextPage();
            if (!mHasNextPage) {
                mRightPageBtn.setImageResource(getResId("unisdk_protocol_right_white", "drawable"));
                mRightPageBtn.setClickable(false);
            }
        }
        // Leaving page 1 enables the left arrow.
        if (mCurPage == 2) {
            mLeftPageBtn.setImageResource(getResId("unisdk_protocol_left", "drawable"));
            mLeftPageBtn.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if (getResId("unisdk_protocol_left_btn", "id") == viewId) {

            prePage();

        } else if (getResId("unisdk_protocol_right_btn", "id") == viewId) {

            nextPage();

        } else if (getResId("unisdk_protocol_confirm_btn", "id") == viewId) {
            mDialog.dismiss();
        } else if (getResId("unisdk_protocol_reject_btn", "id") == viewId) {
            // Reject dismisses the dialog and then kills the app's processes.
            mDialog.dismiss();
            ProtocolManager.killProcess(mActivity);
        } else if (getResId("unisdk_protocol_accept_btn", "id") == viewId) {
            mDialog.dismiss();
            ProtocolProvider.saveConfirmByUid(mActivity, mUid);
        }

    }

    /**
     * Returns early when the left arrow is disabled. Going back reuses the cached layout for the
     * target page.
     */
    public void prePage() {
        if (!mLeftPageBtn.isClickable()) {
            return;
        }
        mCurPage--;
        updatePageText();

        StaticLayout targetLayout = null;
        try {
            targetLayout = mPageList.get(mCurPage - 1);
        } catch (Exception e) {
        }

        if (targetLayout != null) {
            mContentTextView.setLayout(targetLayout);
        }

        if (mCurPage == 1) {
            mLeftPageBtn.setImageResource(getResId("unisdk_protocol_left_white", "drawable"));
            mLeftPageBtn.setClickable(false);
        }

        // Re-enables the right arrow when leaving the last page. For example, with a total of 5,
        // moving from 5 to 4 enables it.
        if (mTotalPage > 0) {
            if (mCurPage == mTotalPage - 1) {
                mRightPageBtn.setImageResource(getResId("unisdk_protocol_right", "drawable"));
                mRightPageBtn.setClickable(true);
            }
        }
    }

    /**
     * Empty or null content shows nothing. The paging state is reset before the view is inflated
     * because the pre-draw callback reads it. Must run on the UI thread, as ProtocolManager does.
     */
    public void show(String content, boolean compact) {
        if (!TextUtils.isEmpty(content)) {
            mCurPage = 1;
            mShowedLastCharPos = 0;
            mHasNextPage = true;
            mContentText = Html.fromHtml(content.trim());
            mContentTextLength = mContentText.length();
            initDialogView(compact);
            setDialogWindowAttributes();
            mDialog.show();
        }
    }
}
