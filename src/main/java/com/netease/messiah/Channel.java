/*
 * Bridges a native game engine, loaded from the "Game" library, to the SdkMgr unified SDK on
 * Android. Calls coming from the engine go through thin wrappers that forward to SdkMgr, and
 * SdkMgr results come back through the listener interfaces this class implements, which pass them
 * to the static native methods. The required order is construct, then initialize. Listeners are
 * registered only when ntInit reports success, so callbacks reach native code only after that. The
 * static instance, the pending sdkPids map and the splash dialog are shared state, and the
 * progress HUD is always created and dismissed on the activity's UI thread.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.game.sdk.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.QueryRankListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Channel implements OnWebViewListener, OnContinueListener, OnLoginDoneListener, OnLogoutDoneListener, OnExitListener, OnOrderCheckListener, QueryRankListener, QueryFriendListener {
	static {
    	System.loadLibrary("Game");
    }
	
    private Activity m_activity;
    
    /**
     * Assigned in the ntInit callback whenever it runs and null until then, so code that later
     * dismisses the splash has to check for null.
     */
    public static SplashDialog splashdialog = null;
    
    /**
     * Pending map from product id to SDK id, filled by updateSdkPids and reset to null by
     * regProduct or clearSdkPids; being static, it is shared by every Channel.
     */
    public static Map<String, String> sdkPids = null;

    /**
     * Returns the object stored by initialize, not by the constructor, so it stays null until
     * initialize has been called at least once; it only logs that case and never creates an
     * instance.
     */
    public static Channel getInstance() {
        Log.d("Channel", "getChannel");
        if(instance == null){
        	
        	Log.d("Channel", "instance is null");
        }
        return instance;
    }

    public static Channel instance = null;

    /**
     * m_is_init becomes true only on a successful init, while m_is_initializing is reset after any
     * init result, so a failed init can be retried by calling initialize again.
     */
    private boolean m_is_init = false;
    private boolean m_is_initializing = false;
    private final String TAG = "Messiah Channel";
    
    /**
     * SdkMgr.init must run before any SdkMgr.getInst call made by the other methods; the native
     * registration can run here because the static block has already loaded the library.
     */
    public Channel(Activity act) {
        m_activity = act;
        SdkMgr.init(m_activity);
        NativeRegisterClass();
    }

    public boolean IsBinded(String chn) {
        Log.d(TAG, "IsBinded");
        return SdkMgr.getInst().isBinded(chn);
    }

    public void OnPause() {
        Log.d(TAG, "native activity onPause");
        SdkMgr.getInst().handleOnPause();
    }

    /**
     * Forwards web view calls to native code with name and parameters unchanged.
     */
    @Override
    public void OnWebViewNativeCall(String name, String param)
    {
        NativeOnWebViewCallback(name, param);
    }
    
    public static native void NativeOnWebViewCallback(String funname, String parameters);
    public static native void NativeOnInitialized();
    public static native void NativeOnLoginDoneWithDetail(int details);
    public static native void NativeOnLogin();
    public static native void NativeOnLogout();
    public static native void NativeOnPaymentClosed(String orderId, int details);
    public static native void NativeRegisterClass();
    public static native void NativeOnOpenExitViewFail();
    
    /**
     * These constants are written to the JF_ SDK properties in initialize, before ntInit starts.
     */
    private final String jellyGameid = "";
    private final String jellyOpenLog = "http://log-host.example:9990/open_log";
    private final String jellyPayLog = "http://log-host.example:9990/pay_log";
    private final String jellyLogKey = "";
    
    /**
     * Stores this as the shared instance on every call, even when it then returns early; the guard
     * stops a second ntInit while one is pending or after one has succeeded.
     */
    public void initialize() {
        instance = this;
        if (m_is_init == true || m_is_initializing)
            return;
        m_is_initializing = true;
        
        // Properties are set before ntInit so the SDK can read them during its own initialization.
        SdkMgr.getInst().setPropInt("GAME_ENGINE",  0);
        SdkMgr.getInst().setPropStr("JF_GAMEID", jellyGameid);
        SdkMgr.getInst().setPropStr("JF_OPEN_LOG_URL",jellyOpenLog);
        SdkMgr.getInst().setPropStr("JF_PAY_LOG_URL",  jellyPayLog);
        SdkMgr.getInst().setPropStr("JF_LOG_KEY",  jellyLogKey);
        
        SdkMgr.getInst().ntInit(new OnFinishInitListener() {

            @Override
            public void finishInit(int code) {
                Log.d(TAG, "onfinishInit:" + code);
                if (code == 0) {

                    // Listeners are attached only after a successful init, so login, logout, order
                    // and web view results reach this object only from this point on.
                    SdkMgr.getInst().setLoginListener(Channel.this, 1);
                    SdkMgr.getInst().setLogoutListener(Channel.this, 1);
                    SdkMgr.getInst().setOrderListener(Channel.this, 1);
                    SdkMgr.getInst().setContinueListener(Channel.this, 1);
                    SdkMgr.getInst().setExitListener(Channel.this, 1);
                    SdkMgr.getInst().setQueryFriendListener(Channel.this, 1);
                    SdkMgr.getInst().setQueryRankListener(Channel.this, 1);
                    SdkMgr.getInst().setWebViewListener(Channel.this,1);
                    
                    Log.d(TAG, "succeed to init unisdk");
                    // The flag is set before notifying native code, so an isInitialized call made
                    // from inside NativeOnInitialized already returns true.
                    m_is_init = true;
                    NativeOnInitialized();
                    
                }else{
                    Log.e(TAG, "fail to init unisdk");
                }
                
                // Cleared after both success and failure, which lets a later initialize call start
                // a new ntInit after a failure.
                m_is_initializing = false;
                // splash image stretched to the full screen size
                Bitmap bitmap = BitmapFactory.decodeResource(m_activity.getResources(), R.drawable.engine_splash);
                try
                {
                    DisplayMetrics dm = m_activity.getResources().getDisplayMetrics();
                    // Scaling ignores aspect ratio; for example a 1024x768 image on a 1080x2340
                    // screen is stretched to 1080x2340. If scaling throws, the unscaled bitmap is
                    // used.
                    bitmap = Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.heightPixels, true);
                } catch (Exception e)  {}
                SplashDialog.Builder builder = new SplashDialog.Builder(m_activity);
                builder.setImage(bitmap);
                splashdialog = builder.create(false);
                // Keeps taps outside the dialog from closing the splash.
                splashdialog.setCanceledOnTouchOutside(false);
                splashdialog.show();
            }
        });
    }
    
    public boolean isInitialized() {
        return m_is_init;
    }
    
    public boolean isInitializing() {
        return m_is_initializing;
    }
    

    public void login() {
        Log.d(TAG, "login");
        SdkMgr.getInst().ntLogin();
    }

    public void logout() {
        Log.d(TAG, "logout");
        SdkMgr.getInst().ntLogout();
    }

    public void openManager() {
        Log.d(TAG, "openManager");
        SdkMgr.getInst().ntOpenManager();
    }

    /**
     * The order outcome does not come back through this call; it arrives later in orderCheckDone.
     * The currentRate argument is stored as the order currency.
     */
    public void pay(String productId, String orderId,String productName,String extra,String currentRate) {
        Log.d(TAG, "pay");
        OrderInfo order = new OrderInfo(productId);
        order.setOrderId(orderId);
        order.setOrderDesc(productName);
        order.setOrderEtc(extra);
        order.setOrderCurrency(currentRate);
        SdkMgr.getInst().ntCheckOrder(order);
    }

    public void getAnnouncementInfo() {
        Log.d(TAG, "getAnnouncementInfo");
        SdkMgr.getInst().ntGetAnnouncementInfo();
    }

    public void presentQRCodeScanner(String url, int rect_width) {
        Log.d(TAG, "presentQRCodeScanner");
        SdkMgr.getInst().ntPresentQRCodeScanner(url, rect_width);
    }

    public void openWebView(String url) {
        Log.d(TAG, "openWebView");
        SdkMgr.getInst().ntOpenWebView(url);
    }

    @Override
    public void exitApp() {
        SdkMgr.getInst().exit();
        m_activity.finish();
    }

    public void uploadUserInfo() {
        Log.d(TAG, "uploadUserInfo");
        SdkMgr.getInst().ntUpLoadUserInfo();
    }

    public void openExitView() {
        Log.d(TAG, "openExitView");
        SdkMgr.getInst().ntOpenExitView();
    }

    public void switchAccount() {
        Log.d(TAG, "switchAccount");
        SdkMgr.getInst().ntSwitchAccount();
    }

    public void setFloatBtnVisible(boolean visible) {
        Log.d(TAG, "setFloatBtnVisible");
        SdkMgr.getInst().ntSetFloatBtnVisible(visible);
    }

    public void showCompactView(boolean visible) {
        Log.d(TAG, "showCompactView");
        SdkMgr.getInst().ntShowCompactView(visible);
    }
    
    /**
     * A null property is turned into an empty string, so callers on the native side never get
     * null; getSdkVersion applies the same rule.
     */
    public String getPropStr( String name) {
        Log.d(TAG, "getPropStr");
        String key = SdkMgr.getInst().getPropStr(name);
        if (key == null)
            key = "";

        return key;
    }

    public void setPropStr( String name, String value) {
        Log.d(TAG, "setPropStr");
        SdkMgr.getInst().setPropStr(name, value);
    }

    /**
     * defaultValue is passed to SdkMgr, which decides when to return it.
     */
    public int getPropInt( String name, int defaultValue) {
        Log.d(TAG, "getPropInt");
        return SdkMgr.getInst().getPropInt(name, defaultValue);
    }

    public void setPropInt( String name, int value) {
        Log.d(TAG, "setPropInt");
        SdkMgr.getInst().setPropInt(name, value);
    }
    
    public void drpf(String jsonstr){
    	Log.d(TAG, "");
    	SdkMgr.getInst().DRPF(jsonstr);
    }

    public void guestBind() {
        Log.d(TAG, "guestBind");
        SdkMgr.getInst().ntGuestBind();
    }

    public String getChannel() {
        Log.d(TAG, "getChannel");
        String ret = SdkMgr.getInst().getChannel();
        Log.d(TAG, ret);
        return ret;
    }

    public String getSdkVersion(String channel) {
        Log.d(TAG, "GetSdkVersion");
        String sdkVersion = SdkMgr.getInst().getSDKVersion(channel);
        if (sdkVersion == null)
            sdkVersion = "";

        return sdkVersion;
    }

    /**
     * Unlike getPropStr, this returns whatever SdkMgr gives, null included.
     */
    public String getPayChannelByPid(String pid) {
        Log.d(TAG, "getPayChannelByPid");
        return SdkMgr.getInst().getPayChannelByPid(pid);
    }

    public void gameSuccessLogin() {
        Log.d(TAG, "gameSuccessLogin");
        SdkMgr.getInst().ntGameLoginSuccess();
    }

    public String getPlatform() {
        Log.d(TAG, "getPlatform");
        return SdkMgr.getInst().getPlatform();
    }

    /**
     * Creates the map lazily. A repeated pid overwrites its earlier SDK id: calling ("p","a") then
     * ("p","b") leaves only p mapped to b.
     */
    public void updateSdkPids(String pid, String sdkId) {
        Log.d(TAG, "updateSdkPids");
        if (sdkPids == null) {
            sdkPids = new HashMap<String ,String>();
        }
        sdkPids.put(pid, sdkId);
    }

    // pending sdk pids are consumed by the next registered product
    public void regProduct(String pid, String desc, float price, int speciesid) {
        if (sdkPids == null)  {
            OrderInfo.regProduct(pid, desc, price, speciesid);
        } else  {
            OrderInfo.regProduct(pid, desc, price, speciesid, sdkPids);
            sdkPids = null;
        }
    }

    public void clearSdkPids() {
        Log.d(TAG, "clearSdkPids");
        sdkPids = null;
    }

    public void setUserInfo(String name, String value) {
        Log.d(TAG, "setUserInfo");
        SdkMgr.getInst().setUserInfo(name, value);
    }

    public boolean hasLogin() {
        Log.d(TAG, "hasLogin");
        boolean ret = SdkMgr.getInst().hasLogin();
        Log.d(TAG, Boolean.toString(ret));

        return ret;
    }

    public boolean hasFeature(String feature) {
        Log.d(TAG, "hasFeature");
        return SdkMgr.getInst().hasFeature(feature);
    }

    public String getAuthTypeName() {
        Log.d(TAG, "getAuthTypeName");
        return SdkMgr.getInst().getAuthTypeName();
    }

    @Override
    public void loginDone(int details) {
        Log.d(TAG, "login code:" + details + " current thread:" + Thread.currentThread().getId());
        if (details == 0) {
            Log.d(TAG, "LOGIN_SUCCESS\nuid:" + SdkMgr.getInst().getPropStr(""));
            NativeOnLogin();
        } else if (details == 1) {
            Log.d(TAG, "");
        } else if (details == 2) {
            Log.d(TAG, "");
        } else if (details == 3) {
            Log.d(TAG, "");
        } else if (details == 4) {
            Log.d(TAG, "");
        } else if (details == 5) {
            Log.d(TAG, "");
        } else if (details == 6) {
            Log.d(TAG, "");
        } else if (details == 11) {
            Log.d(TAG, "");
        } else {
            Log.d(TAG, "");
        }
        NativeOnLoginDoneWithDetail(details);
    }

    @Override
    public void logoutDone(int details) {
        Log.d(TAG, "logout code:" + details + " current thread:" + Thread.currentThread().getId());
        if (details == 0) {
            Log.d(TAG, "LOGOUT_SUCCESS");
            NativeOnLogout();
        } else if (details == 1) {
            Log.d(TAG, "");
        } else if (details == 2) {
            Log.d(TAG, "");

        } else if (details == 3) {
            Log.d(TAG, "");

        } else {
            Log.d(TAG, "");
        }
    }

    @Override
    public void orderCheckDone(OrderInfo order) {
        if (2 == order.getOrderStatus()
                || 1 == order.getOrderStatus()) {
            Log.d(TAG, "PAY_SUCCESS\norder:" + order.getOrderId() + "\ndone:"
                    + order.getOrderStatus() + "\nerr:"
                    + order.getOrderErrReason() + "\norderChannel:"
                    + order.getPayChannel());
        } else if (order.getOrderStatus() == 0) {
            Log.d(TAG, "PAY_FAIL:" + order.getOrderErrReason());
        } else if (3 == order.getOrderStatus()) {
            Log.d(TAG, "PAY_FAIL:" + order.getOrderErrReason());
        } else if (7 == order.getOrderStatus()) {
            Log.d(TAG, "PAY_FAIL:" + order.getOrderErrReason());
        } else if (8 == order.getOrderStatus()) {
            Log.d(TAG, "PAY_FAIL:" + order.getOrderErrReason());
        } else {
            Log.d(TAG, "PAY_FAIL");
        }
        NativeOnPaymentClosed(order.getOrderId(), order.getOrderStatus());
    }

    @Override
    public void orderConsumeDone(OrderInfo order) {
    }
    
    @Override
    public void onOpenExitViewFailed() {
        NativeOnOpenExitViewFail();
    }
    
    @Override
    public void continueGame() {
    }

    @Override
    public void onQueryRankFinished(List<AccountInfo> list) {
        Log.d(TAG, "queryRankFinished, count: " + list.size());
    }

    @Override
    public void onApplyFriendFinished(boolean success) {

    }

    @Override
    public void onInviteFriendListFinished(List<String> list) {

    }

    @Override
    public void onInviterListFinished(List<AccountInfo> list) {

    }

    @Override
    public void onIsDarenUpdated(boolean isDaren) {

    }

    @Override
    public void onQueryAvailablesInviteesFinished(List<AccountInfo> list) {

    }

    @Override
    public void onQueryFriendListFinished(List<AccountInfo> list) {

    }

    @Override
    public void onQueryFriendListInGameFinished(List<AccountInfo> list) {

    }

    @Override
    public void onQueryMyAccountFinished(AccountInfo info) {

    }

    @Override
    public void onUpdateAchievement(boolean success) {

    }

    @Override
    public void onUpdateRankFinished(boolean success) {

    }
    

    /**
     * One Runnable type carries both HUD operations to the UI thread: operation 0 shows the HUD
     * with _msg, and any other value dismisses it.
     */
    public class ProgressRunnable implements Runnable
    {
        Channel _channel = null;
        String _msg = null;
        int _operation = 0; // 0-show 1-dismiss
        public ProgressRunnable(Channel channel, String msg, int operation)
        {
            this._channel = channel;
            this._msg = msg;
            this._operation = operation;
        }

        @Override
        public void run()
        {
            Log.d(TAG, "ProgressRunnable:" + String.valueOf(_operation));
            if(_operation == 0)
            {
                _channel._showProgress(_msg);
            } else
            {
                _channel._dismissProgress();
            }
        }
        
    }

    private KProgressHUD progress = null;
    /**
     * Safe to call from any thread because the work is posted with runOnUiThread; _showProgress
     * itself builds views and must run on the UI thread.
     */
    public void showProgress(String text)
    {
        m_activity.runOnUiThread(new ProgressRunnable(this,text, 0));
    }
    
    public void _showProgress(String text)
    {
        // Dismisses any current HUD first so only one is held in the field; otherwise the old
        // HUD's reference would be overwritten while it stays on screen.
        _dismissProgress();
        // Cancellable means the user can close the HUD, and the field still keeps the reference
        // until the next dismiss or show.
        progress = KProgressHUD.create(m_activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(text)
                .setDetailsLabel("...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                ;
        progress.show();
    }
    
    public void dismissProgress()
    {
        m_activity.runOnUiThread(new ProgressRunnable(this,null, 1));
    }

    public void _dismissProgress()
    {
        // The null check makes a dismiss without an earlier show do nothing, and clearing the
        // field makes repeated dismisses no-ops.
        if(progress != null)
        {
            progress.dismiss();
        }
        progress = null;
    }

    /**
     * The lifecycle methods from here on only work if the host activity calls them from its own
     * callbacks; each one passes the event straight to the matching SdkMgr handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "native activity onActivityResult");
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        Log.d(TAG, "native activity onBackPressed");
        SdkMgr.getInst().handleOnBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "native activity onConfigurationChanged");
        SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
    }

    /**
     * Only logs; unlike the other lifecycle methods, nothing is passed to SdkMgr.
     */
    public void onDestroy() {
        Log.d(TAG, "native activity onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "native activity onNewIntent");
        SdkMgr.getInst().handleOnNewIntent(intent);
    }

    public void onRestart() {
        Log.d(TAG, "native activity onRestart");
        SdkMgr.getInst().handleOnRestart();
    }

    public void onResume() {
        Log.d(TAG, "native activity onResume");
        SdkMgr.getInst().handleOnResume();
    }

    /**
     * Gives SdkMgr the outgoing Bundle so it can store its own state alongside the activity's.
     */
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "native activity onSaveInstanceState");
        SdkMgr.getInst().handleOnSaveInstanceState(outState);
    }

    public void onStart() {
        Log.d(TAG, "native activity onStart");
        SdkMgr.getInst().handleOnStart();
    }

    public void onStop() {
        Log.d(TAG, "native activity onStop");
        SdkMgr.getInst().handleOnStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "native activity onWindowFocusChanged");
        SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
    }

    
}
