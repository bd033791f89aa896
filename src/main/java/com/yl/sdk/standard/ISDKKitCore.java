/*
 * Every method returns void; operations take their input in a Bundle and report back through the
 * ISDKKitCallBack passed with them, while the app and on methods only forward events and take no
 * callback, except onSaveInstanceState.
 */
package com.yl.sdk.standard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The operations a game calls on the SDK core, and the lifecycle events it forwards.
 */
public interface ISDKKitCore {
    void init(Activity mContext, Bundle bundle, ISDKKitCallBack callBack);

    void login(Bundle bundle, ISDKKitCallBack callBack);

    void pay(Bundle bundle, ISDKKitCallBack callBack);

    void userCenter(Bundle bundle, ISDKKitCallBack callBack);

    void logout(Bundle bundle, ISDKKitCallBack callBack);

    /**
     * exitGame takes the activity itself instead of a bundle.
     */
    void exitGame(Activity activity, ISDKKitCallBack callBack);

    void getOrderInfo(Bundle bundle, ISDKKitCallBack callBack);

    void appOnCreate(Context ctx, Bundle bundle);

    void appAttachBaseContext(Context ctx, Bundle bundle);

    void appOnTerminate(Context ctx, Bundle bundle);

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle bundle, ISDKKitCallBack callBack);

    @Deprecated
    void setContext(Context mContext);

    @Deprecated
    void switchAccount(Bundle bundle, ISDKKitCallBack callBack);
}
