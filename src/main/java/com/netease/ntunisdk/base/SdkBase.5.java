package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.update.dex.DexLoader;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for one SDK instance. Most nt* entry points cast myCtx to Activity and post their work with
 * runOnUiThread, so myCtx must be an Activity before any of them is called. Broadcast calls run
 * every instance in sdkInstMap first and this instance last. HashMap iteration order is
 * unspecified, so no caller may rely on which channel instance runs first.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    private ProtocolManager mProtocolManager;
    private RetrieveUser retrieveUser;

    protected Context myCtx = null;
    private OnLoginDoneListener loginListener = null;
    private OnLogoutDoneListener logoutListener = null;
    protected long uiThreadId = 0L;
    private String cmccPaytype;

    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();


    public abstract void logout();


    /**
     * Props are written before the listener runs, so a listener reading WEB_UID, SAUTH_STR and the
     * rest sees this login's values. With LOGIN_CALLER_THREAD at 2 the callback is posted to the
     * GL thread. With any other value, default 1, it runs synchronously on the thread that called
     * loginDone.
     */
    public void loginDone(final int code) {

        // cache webgame params
        setPropStr("WEB_UID", getPropStr("UIN"));
        setPropStr("WEB_SESSION", getPropStr("SESSION"));
        // This status is written on the SdkMgr instance, not on this instance like the props
        // around it.
        SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "0");
        setPropStr("LOGIN_CHANNEL", getChannel());
        setPropStr("SAUTH_STR", getJFSauth());
        setPropStr("SAUTH_JSON", getJFSauthJson());

        if (loginListener != null) {
            if (getPropInt("LOGIN_CALLER_THREAD", 1) == 2) {
                // caller expects loginDone callback on gl thread
                runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "runOnGLThread, loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());
                        loginListener.loginDone(code);
                    }
                });
            } else {
                //Caller of login is at UI Thread
                Log.i("UniSDK Base", "runOnUIThread, loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());
                loginListener.loginDone(code);
            }
        } else {
            Log.e("UniSDK Base", "OnLoginDoneListener not set");
        }
    }

    /**
     * Same threading rule as loginDone, keyed on LOGOUT_CALLER_THREAD. No props are cached here.
     */
    public void logoutDone(final int code) {
        if (logoutListener != null) {
            if (getPropInt("LOGOUT_CALLER_THREAD", 1) == 2) {
                // caller expects logoutDone callback on gl thread
                runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        logoutListener.logoutDone(code);
                    }
                });
            } else {
                //Caller of logout is at UI Thread
                logoutListener.logoutDone(code);
            }
        } else {
            Log.e("UniSDK Base", "OnLogoutDoneListener not set");
        }
    }

    public void moreGame(){}



    @Override
    public void ntAntiAddiction(final String accessToken) {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                antiAddiction(accessToken);

            }
        });

    }

    @Override
    public void ntApplyFriend(final String accountId) {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                applyFriend(accountId);

            }
        });

    }

    @Override
    public void ntCCStartService() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.ccStartService();
                }

                ccStartService();
            }
        });
    }

    @Override
    public void ntCCStopService() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.ccStopService();
                }

                ccStopService();
            }
        });
    }

    @Override
    public void ntCallbackFail(final String method) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.callbackFail(method);
                }

                callbackFail(method);
            }
        });
    }

    @Override
    public void ntCallbackSuccess(final String method) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.callbackSuccess(method);
                }

                callbackSuccess(method);
            }
        });
    }

    @Override
    public void ntCancelLocalNotification(final int localPushID) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                cancelLocalNotification(localPushID);

            }
        });
    }

    @Override
    public void ntCheckOrder(final OrderInfo order) {
        // Captured before posting, so the log can compare the calling thread with the UI thread.
        final long myThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Log.d("UniSDK Base", "cur thread:" + myThreadId + ",ui thread:" + uiThreadId);

                // An unregistered product fails at once with status 7 and the same text as its
                // error reason. checkOrderDone is called without any order being created.
                if (!OrderInfo.hasProduct(order.getProductId())) {
                    Log.e("UniSDK Base", "道具编号 " + order.getProductId() + " 不存在，请先通过regProduct注册商品");
                    order.setOrderStatus(7);
                    order.setOrderErrReason("道具编号 " + order.getProductId() + " 不存在，请先通过regProduct注册商品");
                    checkOrderDone(order);
                } else {
                    // Routing priority: GAS3 for all orders, or GAS3_WEB for web payments, wins
                    // first. Next come web payments or REQUEST_UNISDK_SERVER, which get a server
                    // order. Only the rest are created locally. The GAS3 checks read features from
                    // SdkMgr, while REQUEST_UNISDK_SERVER is read from this instance.
                    if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                            || (order.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
                        // 支持新版JFGAS3的直接转给新版
                        JfGas mJfGas = new JfGas((SdkBase) SdkMgr.getInst());
                        mJfGas.createOrder(order);
                    } else if (order.isWebPayment() || hasFeature("REQUEST_UNISDK_SERVER")) {
                        // 非app内支付需要从服务器申请
                        createOrder(order);
                    } else {
                        //app内支付直接在客户端创建订单
                        _ntCheckOrder(order);
                    }

                }

            }
        });

    }

    @Override
    public void ntCloseFlash() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                StartupDialog.ntCloseFlash();

            }
        });
    }

    @Override
    public void ntCollectEvent(final String eventId) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                collectEvent(eventId);

            }
        });
    }

    @Override
    public void ntConnectToChannel() {
        // Not posted to the UI thread; runs on the caller's thread.
        connectToChannel();
    }


    @Override
    public void ntConsume(final OrderInfo order) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // An order with a null channel throws here. Only a non-null channel that matches
                // no instance falls back to this instance.
                String orderChannel = order.getOrderChannel();
                String curChannel = getChannel();
                if (orderChannel.equals(curChannel)) {
                    //自己消耗
                    consume(order);
                } else {
                    SdkBase sdkBase = sdkInstMap.get(orderChannel);
                    if (sdkBase != null) {
                        //下单渠道的sdk处理
                        sdkBase.consume(order);
                    } else {
                        Log.w("UniSDK Base", "orderChannel SdkBase is null, use login channel: " + curChannel);
                        //找不到下单渠道，由登录的Sdk处理
                        consume(order);
                    }
                }
            }
        });

    }

    @Override
    public void ntDeleteInviters(final List<String> inviterPlayerIDList) {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                deleteInviters(inviterPlayerIDList);

            }
        });
    }

    @Override
    public void ntDisConnectFromChannel() {
        // Runs on the caller's thread, like ntConnectToChannel.
        disConnectFromChannel();
    }

    @Override
    public void ntDisplayAchievement() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.displayAchievement();
                }

                displayAchievement();
            }
        });
    }

    @Override
    public void ntDisplayLeaderboard(final String leaderboardId) {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.displayLeaderboard(leaderboardId);
                }

                displayLeaderboard(leaderboardId);
            }
        });
    }


    @Override
    public void ntDisplayQuests(final int[] questSelectors) {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.displayQuests(questSelectors);
                }

                displayQuests(questSelectors);
            }
        });
    }

    @Override
    public void ntDoSdkRealNameRegister() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                doSdkRealNameRegister();
            }
        });
    }

    @Override
    public void ntExtendFunc(final String json) {
        final long myThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The first id is the posting thread and the second is the thread actually running
                // the task.
                Log.d("UniSDK Base", "cur thread:" + myThreadId + ",ui thread:" + Thread.currentThread().getId());

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.extendFunc(json);
                }

                extendFunc(json);

            }
        });
    }

    @Override
    public void ntFlushCustomEvents() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.flushCustomEvents();
                }


                flushCustomEvents();
            }
        });
    }

    @Override
    public void ntGameLoginSuccess() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Each channel instance runs gameLoginSuccess, queryInventory and anonymousLogin
                // in that order before the next instance. This instance follows, and the
                // retrieve-user request goes last.
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.gameLoginSuccess();
                    b.queryInventory();
                    b.anonymousLogin();
                }
                gameLoginSuccess();
                queryInventory();
                anonymousLogin();

                if (retrieveUser != null) {
                    retrieveUser.requestRetrieveUser4Login();
                }
            }
        });
    }

    @Override
    public void ntGetAnnouncementInfo() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase base = sdkInstMap.get(channel);
                    base.getAnnouncementInfo();
                }

                getAnnouncementInfo();
            }
        });
    }

    @Override
    public String ntGetChannelID() {
        return getChannelID();
    }

    @Override
    public void ntGetNotice(final boolean isforce) {

        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase base = sdkInstMap.get(channel);
                    base.getNotice(isforce);
                }

                getNotice(isforce);

            }
        });
    }

    @Override
    public void ntGetUsePushNotification() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUsePushNotification();

            }
        });
    }

    @Override
    public void ntGuestBind() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                guestBind();

            }
        });
    }

    @Override
    public boolean ntHasChannelConnected() {
        return hasChannelConnected();
    }

    @Override
    public boolean ntHasPlatform(String feature) {
        boolean ret;
        // When an "ngshare" instance is registered, only its answer counts and this instance's
        // hasPlatform is not consulted.
        if (!sdkInstMap.isEmpty() &&  sdkInstMap.containsKey("ngshare")) {
            Log.d("UniSDK Base", "call ngshare hasPlatform");
            ret = sdkInstMap.get("ngshare").hasPlatform(feature);
        } else {
            ret = hasPlatform(feature);
        }

        return ret;
    }


    /**
     * Runs entirely on the caller's thread. The HTTP queue is initialized before initAllSdk, so it
     * exists when the SDK instances start. On a repeated call only a log line is written, and the
     * listener passed in is never invoked.
     */
    @Override
    public void ntInit(OnFinishInitListener listener) {
        if (!hasInitAlready()) {

            UniSdkUtils.checkIsDebug();


            HTTPQueue.getInstance("UniSDK").init(myCtx, m_HTTPQCallback);

            // init all sdk instances(base + channel)
            initAllSdk(0, listener);

            if (retrieveUser != null) {
                retrieveUser.requestRetrieveUser4Device();
                retrieveUser.requestRetrieveUser4Config();
            }

            UniSdkUtils.d("UniSDK Base", "needCheckChannelRemote()="+needCheckChannelRemote());
            if (needCheckChannelRemote()) {
                // The default pay type is stored before the query, so cmccPaytype holds "mm_10086"
                // or the configured default even if the query never answers.
                cmccPaytype = getPropStr("DEFAULT_CMCC_PAYTYPE", "mm_10086");
                queryCmccPaytype();
            }

            //dex update
            DexLoader.startCheck(myCtx, this, loginSdkInstMap.values(), sdkInstMap.values(),
                    getPropStr("JF_GAMEID"), SdkMgr.getBaseVersion(),
                    getPropStr("UPDATE_CHECK_URL"),getPropStr("UPDATE_DOWNLOAD_URL"));


            //获取总协议
            mProtocolManager = new ProtocolManager ((Activity)myCtx);
            mProtocolManager.init();


        } else {
            Log.i("UniSDK Base", "ntInit already");
        }
    }

    @Override
    public void ntInviteFriendList(final String message, final String title) {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                inviteFriendList(message, title);

            }
        });
    }

    @Override
    public void ntIsDarenUpdated() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                isDarenUpdated();

            }
        });
    }

    @Override
    public void ntLogin() {
        final long myThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Log.d("UniSDK Base", "cur thread:" + myThreadId + ",ui thread:" + Thread.currentThread().getId());
                login();
            }
        });
    }

    @Override
    public void ntLogout() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                logout();
            }
        });
    }

    @Override
    public void ntMoreGame(){
        // The feature gate is checked on the calling thread. Unlike the exit and manager views,
        // every instance whose FEATURE_HAS_MOREGAME_BTN prop is non-zero is called, this one
        // included.
        if (hasFeature("FEATURE_HAS_MOREGAME_BTN")) {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (String channel : sdkInstMap.keySet()) {
                        SdkBase b = sdkInstMap.get(channel);
                        if (b.getPropInt("FEATURE_HAS_MOREGAME_BTN", 0) != 0) {
                            b.moreGame();
                        }
                    }
                    if (getPropInt("FEATURE_HAS_MOREGAME_BTN", 0) != 0) {
                        moreGame();
                    }
                }
            });
        }
    }

    /**
     * Exactly one instance opens the exit view. This instance wins if its prop is non-zero. Next
     * is the instance for the IMSI-derived channel, where "mm_10086" falls back to the "g_10086"
     * instance. Last is the first supporting instance met in map iteration.
     */
    @Override
    public void ntOpenExitView() {
        if (hasFeature("FEATURE_EXIT_VIEW")) {

            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
                        openExitView();
                        // Return so no channel instance opens a second exit view.
                        return;
                    }
                    String channel = getChannelByImsi();
                    SdkBase b = sdkInstMap.get(channel);
                    if (b == null) {
                        if ("mm_10086".equals(channel)) {
                            b = sdkInstMap.get("g_10086");
                        }
                    }
                    if (b != null && b.getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
                        b.openExitView();
                        return;
                    }

                    // otherwise the first sdk that supports an exit view handles it
                    for (String channel2 : sdkInstMap.keySet()) {
                        SdkBase b2 = sdkInstMap.get(channel2);
                        if (b2.getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
                            b2.openExitView();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Not an override and not gated by any feature; always posts openGmView.
     */
    public void ntOpenGmView() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openGmView();
            }
        });
    }

    @Override
    public void ntOpenManager() {

        // Only one manager opens: this instance if its prop is non-zero, else the first supporting
        // instance in iteration order.
        if (hasFeature("FEATURE_HAS_MANAGER")) {
            ((Activity) myCtx).runOnUiThread(new Runnable() {


                @Override
                public void run() {
                    if (getPropInt("FEATURE_HAS_MANAGER", 0) != 0) {

                        openManager();

                    } else {
                        for (String channel : sdkInstMap.keySet()) {

                            SdkBase b = sdkInstMap.get(channel);
                            if (b.getPropInt("FEATURE_HAS_MANAGER", 0) != 0) {
                                b.openManager();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void ntOpenNearby() {
        // Checked with hasFeature rather than the prop, and checked again once the task runs on
        // the UI thread.
        if (hasFeature("FEATURE_HAS_NEARBY")) {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasFeature("FEATURE_HAS_NEARBY")) {
                        openNearby();
                    } else {
                        for (String channel : sdkInstMap.keySet()) {
                            SdkBase b = sdkInstMap.get(channel);
                            if (b.hasFeature("FEATURE_HAS_NEARBY")) {
                                b.openNearby();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void ntOpenPauseView() {
        // Same single-handler rule as ntOpenManager, keyed on FEATURE_HAS_PAUSE_VIEW.
        if(hasFeature("FEATURE_HAS_PAUSE_VIEW")) {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getPropInt("FEATURE_HAS_PAUSE_VIEW",0) != 0) {
                        openPauseView();
                    } else {
                        for (String channel : sdkInstMap.keySet()) {
                            SdkBase b = sdkInstMap.get(channel);
                            if (b.getPropInt("FEATURE_HAS_PAUSE_VIEW",0) != 0) {
                                b.openPauseView();
                                break;
                            }
                        }

                    }
                }
            });
        }
    }


    @Override
    public void ntOpenWebView(final String url) {
        // Not posted to the UI thread; the proxy is called on the caller's thread.
        WebViewProxy.getInstance().openWebView(myCtx, url);
    }

    @Override
    public void ntPrePay() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                prePay();

            }
        });
    }

    @Override
    public void ntPresentQRCodeScanner() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.presentQRCodeScanner();
                }
                presentQRCodeScanner();
            }
        });
    }


    @Override
    public void ntPresentQRCodeScanner(final String type, final int scanMax) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each instance gets the no-argument overload first and then the typed one.
                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.presentQRCodeScanner();
                    b.presentQRCodeScanner(type, scanMax);
                }

                // This instance also receives both overloads, after all channel instances.
                presentQRCodeScanner();
                presentQRCodeScanner(type, scanMax);
            }
        });
    }

    @Override
    public void ntQueryAvailablesInvitees() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                queryAvailablesInvitees();

            }
        });
    }

    @Override
    public void ntQueryFriendList() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                queryFriendList();

            }
        });
    }

}
