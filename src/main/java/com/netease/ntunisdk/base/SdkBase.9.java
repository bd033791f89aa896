package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;

/**
 * sdk基类。
 *
 * 共性的逻辑放在这里面，各sdk接口在这里封装一下，缺省提供空实现。
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	
	/**
	 * Must hold an Activity whenever a dispatch goes to the UI thread, because those paths cast it
	 * to Activity.
	 */
	protected Context myCtx = null;
	
	private OnStartupListener startupListener = null;
	private OnLoginDoneListener webLoginListener = null;
	private OnOrderCheckListener orderListener = null;
	private QueryRankListener rankListener = null;
	private OnShareListener shareListener = null;
	private OnPushListener pushListener = null;
	private OnShowViewListener showViewListener = null;
	private OnVerifyListener verifyListener = null;
	
	private GLSurfaceView glView = null;
	/**
	 * Holds Runnables for glView. They are handed to glView.queueEvent only in surfaceChanged, and
	 * only while the surface is valid.
	 */
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	private boolean isSurfaceViewValid = false;
	
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();

	/**
	 * Passes the listener to every child instance in both maps, so a callback fired by any channel
	 * reaches the same listener. Thread value 2 selects the GL thread; any other value selects the
	 * UI thread.
	 */
	@Override
	public void setShowViewListener( final OnShowViewListener listener, int thread )
	{
		for(String key : sdkInstMap.keySet()) {
			SdkBase value = sdkInstMap.get(key);
			value.setShowViewListener(listener, thread);
			value.setPropInt("SHOW_VIEW_THREAD", thread);
		}
		
		for(String key : loginSdkInstMap.keySet()) {
			SdkBase value = loginSdkInstMap.get(key);
			value.setShowViewListener(listener, thread);
		}
		
		showViewListener = listener;
		setPropInt("SHOW_VIEW_THREAD", thread);
	}
	
	@Override
	public void setVerifyListener( final OnVerifyListener listener, int thread )
	{
		for(String key : sdkInstMap.keySet()) {
			SdkBase value = sdkInstMap.get(key);
			value.setVerifyListener(listener, thread);
		}
		
		for(String key : loginSdkInstMap.keySet()) {
			SdkBase value = loginSdkInstMap.get(key);
			value.setVerifyListener(listener, thread);
		}
		
		verifyListener = listener;
		setPropInt("VERIFY_CALLER_THREAD", thread);
	}
	
	/**
	 * Only login instances receive the startup listener.
	 */
	@Override
	public void setStartupListener( final OnStartupListener listener, int thread )
	{
		for(String key : loginSdkInstMap.keySet()) {
			SdkBase value = loginSdkInstMap.get(key);
			value.setStartupListener(listener, thread);
		}
		startupListener = listener;
		setPropInt("LOGIN_CALLER_THREAD", thread);
	}

	public void setWebLoginByCodeScannerListener(final OnLoginDoneListener listener, int thread) {
		for(String key : loginSdkInstMap.keySet()) {
			SdkBase value = loginSdkInstMap.get(key);
			value.setWebLoginByCodeScannerListener(listener, thread);
		}
		webLoginListener = listener;
		setPropInt("WEB_LOGIN_CALLER_THREAD", thread);
	}

	@Override
	public void setWebViewListener(OnWebViewListener listener, int thread) {
		WebViewProxy.getInstance().setWebViewListener(listener);
		setPropInt("WEBVIEW_CALLER_THREAD", thread);
	}

	/**
	 * Dispatch is chosen by CONTINUE_CALLER_THREAD, not the key stored in setStartupListener. With
	 * the default 1 the listener runs on the calling thread.
	 */
	public void startupDone()
	{
		if( null == startupListener )
		{
			Log.e( "UniSDK Base" , "startupListener not set" );
		}
		else
		{
			if( getPropInt("CONTINUE_CALLER_THREAD", 1 ) == 2 )
			{
				runOnGLThread( new Runnable() {

					@Override
					public void run() {
						startupListener.startupDone();
					}

				});
			}
			else
			{
				startupListener.startupDone();				
			}
		}
	}

	public abstract void upLoadUserInfo();

	/**
	 * The default reports success at once, with code 0.
	 */
	public void webLoginByCodeScanner() {
		webLoginByCodeScannerDone( 0 );
	}

	protected void webLoginByCodeScannerDone(final int code) {
		if (null == webLoginListener) {
			Log.e("UniSDK Base", "OnWebLoginDoneListener not set");
		} else {
			// The status is set before the listener runs, so the callback already sees
			// WEB_LOGIN_STATUS as "1".
			if (0 == code) {
				SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "1");
			}

			if (getPropInt("WEB_LOGIN_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Log.i("UniSDK Base", "runOnGLThread, web loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());
						webLoginListener.loginDone(code);
					}
				});
			} else {
				Log.i("UniSDK Base", "runOnUIThread, web loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());
				webLoginListener.loginDone(code);
			}
		}
	}

	
	public void switchAccount()
	{
		
	}

	protected void trackCustomEvent(String eventName, String eventValue) {}

	@Override
	public void setUserInfo( String k , String v )
	{
		setPropStr( k , v );
	}

	public void updateRank( String commonId , double v ) {}
	public void updateAchievement(String commonId , int v) {}
	public void updateApi(String apiName , String v) {}

    protected void showBoard(String mode , String commonId, String configId) {}
    protected void showRewardView(List<String> ads) {}
	/**
	 * cb must match exactly, parentheses included. Any other string dispatches nothing.
	 */
	public void showViewFinished( final String cb )
	{
		if( null == showViewListener )
		{
			Log.e( "UniSDK Base" , "showViewListener not set" );
		}
		else
		{
			if( getPropInt("SHOW_VIEW_THREAD", 1 ) == 2 )
			{
				runOnGLThread( new Runnable() {

					@Override
					public void run() {
						Log.i( "UniSDK Base" , "showViewFinished, current thread=" + Thread.currentThread().getId() );
						if( "onRewarded()".equals( cb ) )
							showViewListener.onRewarded();
						if( "onOpened()".equals( cb ) )
							showViewListener.onOpened();
						if( "onFailed()".equals( cb ) )
							showViewListener.onFailed();
						if( "onClosed()".equals( cb ) )
							showViewListener.onClosed();
					}

				});
			}
			else
			{
				Activity ctx = (Activity) myCtx;
				ctx.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						Log.i( "UniSDK Base" , "showViewListener, current thread=" + Thread.currentThread().getId() );
						if( "onRewarded()".equals( cb ) )
							showViewListener.onRewarded();
						if( "onOpened()".equals( cb ) )
							showViewListener.onOpened();
						if( "onFailed()".equals( cb ) )
							showViewListener.onFailed();
						if( "onClosed()".equals( cb ) )
							showViewListener.onClosed();
					}
				});
			}
		}
	}

	protected void setUsePushNotification(boolean isUseDefaultNotification) {}

	public void setUserIdentifier(String i) {}

	public void setUserPushFinished( final boolean isSuccess )
	{	
		if( null == pushListener )
		{
			Log.e( "UniSDK Base" , "pushListener not set" );
		}
		else
		{
			// The thread choice reads SHOW_VIEW_THREAD, the key written by setShowViewListener.
			int t = getPropInt("SHOW_VIEW_THREAD", 1 );
			if( t == 2 )
			{
				runOnGLThread( new Runnable() {
					@Override
					public void run() {
						Log.i( "UniSDK Base" , "onSetUserPushFinished, current thread=" + Thread.currentThread().getId() );
						pushListener.onSetUserPushFinished(isSuccess);
					}

				});
			}
			else
			{
				Activity ctx = (Activity) myCtx;
				ctx.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						Log.i( "UniSDK Base" , "onSetUserPushFinished, current thread=" + Thread.currentThread().getId() );
						pushListener.onSetUserPushFinished(isSuccess);
					}
				});
			}
		}
	}
	
	public void updateEvent(String commonId , int v) {}

	public void showFAQs() {}
	public void share( ShareInfo shareInfo ) {}
    public void shareFinished( final boolean isSuccess )
    {       
        if( null == shareListener )
        {
            Log.e( "UniSDK Base" , "shareListener not set" );
        }
        else
        {
            int t = getPropInt("SHARE_CALLER_THREAD", 1 );
            if( t == 2 )
            {
                runOnGLThread( new Runnable() {
                    @Override
                    public void run() {
                        Log.i( "UniSDK Base" , "shareFinished, current thread=" + Thread.currentThread().getId() );
                        shareListener.onShareFinished(isSuccess);
                    }

                });
            }
            else
            {
                Activity ctx = (Activity) myCtx;
                ctx.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        Log.i( "UniSDK Base" , "shareFinished, current thread=" + Thread.currentThread().getId() );
                        shareListener.onShareFinished(isSuccess);
                    }
                });
            }
        }
    }
	
	protected void showWeb(String url) {}

	public void showDaren() {}
	public void showConversation() {}
	
	protected void setZone(String zone) {}

	public void updateRankFinished(final boolean rankUpdated)
	{
		if( null == rankListener )
		{
			Log.e( "UniSDK Base" , "QueryRankListener not set" );
		}
		else
		{
			if( getPropInt("RANK_CALLER_THREAD", 1 ) == 2 )
			{
				runOnGLThread( new Runnable() {

					@Override
					public void run() {
						Log.i( "UniSDK Base" , "updateRankFinished, current thread=" + Thread.currentThread().getId() );
						rankListener.onUpdateRankFinished(rankUpdated);
					}
				});
			}
			else
			{
				Activity ctx = (Activity) myCtx;
				ctx.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						Log.i( "UniSDK Base" , "updateRankFinished, current thread=" + Thread.currentThread().getId() );
						rankListener.onUpdateRankFinished(rankUpdated);
					}
				});
			}
		}
	}

	public void updateAchievementFinished(final boolean rankUpdated)
	{
		if( null == rankListener )
		{
			Log.e( "UniSDK Base" , "QueryRankListener not set" );
		}
		else
		{
			if( getPropInt("RANK_CALLER_THREAD", 1 ) == 2 )
			{
				runOnGLThread( new Runnable() {

					@Override
					public void run() {
						Log.i( "UniSDK Base" , "updateAchievementFinished, current thread=" + Thread.currentThread().getId() );
						rankListener.onUpdateAchievement(rankUpdated);
					}
				});
			}
			else
			{
				Activity ctx = (Activity) myCtx;
				ctx.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						Log.i( "UniSDK Base" , "updateAchievementFinished, current thread=" + Thread.currentThread().getId() );
						rankListener.onUpdateAchievement(rankUpdated);
					}
				});
			}
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceViewValid = true;
	}

	/**
	 * Runs every queued Runnable on the GL thread, then empties the queue. While the surface is
	 * invalid, Runnables stay queued until a later surfaceChanged.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (isSurfaceViewValid) {
			for (Runnable r : runnableQueue) {
				glView.queueEvent(r);
			}
			runnableQueue.clear();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isSurfaceViewValid = false;
	}

	/**
	 * failMessage is passed to onSuccess as well as to onFailure.
	 */
	public void verifyDone(final boolean isSuccessful, final int requestCode, final String failMessage)
	{
		if (null == verifyListener) {
			Log.e("UniSDK Base", "OnVerifyListener not set");
		} else {
			if ( getPropInt("VERIFY_CALLER_THREAD", 1 ) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.i( "UniSDK Base" , "verifyDone, current thread=" + Thread.currentThread().getId());
						if (isSuccessful) {
							verifyListener.onSuccess(requestCode, failMessage);
						} else {
							verifyListener.onFailure(requestCode, failMessage);
						}
					}
				});
			} else {
				Activity activity = (Activity) myCtx;
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i( "UniSDK Base" , "verifyDone, current thread=" + Thread.currentThread().getId());
						if (isSuccessful) {
							verifyListener.onSuccess(requestCode, failMessage);
						} else {
							verifyListener.onFailure(requestCode, failMessage);
						}
					}
				});
			}
		}
	}
	public void verifyMobile(final int requestCode) { }

	/**
	 * Handles the consume-order response. Every path returns false, including success.
	 */
	private class VerifyOrderCallback implements HTTPCallback {
		public VerifyOrderCallback() {}

		@Override
		public boolean processResult(String result, String transParam) {
			UniSdkUtils.d("UniSDK Base", "VerifyOrderCallback result="+result+", transParam="+transParam);
			
			if (TextUtils.isEmpty(result)) {
				return false;
			}
			
			try {
				Map<String, Object> contentMap = new TreeMap<String, Object>();
				contentMap = StrUtil.jsonToMapSet(result);
				
				// code must be a JSON integer. A missing or non-integer value throws, and the
				// outer catch handles it.
				int code = (Integer) contentMap.get("code");
				
				if (200 == code) {
					String roleid = (String) contentMap.get("roleid");
					
					//检查roleid
					String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
					// Rejects the response when it is for a role other than the one logged in. A
					// missing roleid throws here.
					if (!roleid.equals(uid)) {
						UniSdkUtils.e("UniSDK Base", String.format("roleid mismatch %s<>%s", roleid, uid));
						return false;
					}
					
					String privateParam = (String) contentMap.get("privateparam");
					
					//检查privateparam
					if (!transParam.equals(privateParam)) {
						UniSdkUtils.e("UniSDK Base", String.format("VerifyOrderCallback verify privateparam failed: %s<>%s", transParam, privateParam));
						return false;
					}
					
					String strSuccess = (String) contentMap.get("success");
					String strExpired = (String) contentMap.get("expired");
					String strInvalid = (String) contentMap.get("invalid");
					String encryptedOld = (String) contentMap.get("encryptedold");
					String encryptedNew = (String) contentMap.get("encryptednew");
					String sign = (String) contentMap.get("sign");
					
					// Field names and order must match the signer byte for byte. Reordering or
					// renaming a field makes rsaVerify fail for every response.
					String signContent = "code="+code+"&roleid="+roleid+"&success="+strSuccess+
							"&expired="+strExpired+"&invalid="+strInvalid+"&encryptedold="+encryptedOld+
							"&encryptednew="+encryptedNew+"&privateparam="+privateParam;
					String key = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
					
					//检查sign
					if (!Crypto.rsaVerify(signContent.getBytes("UTF-8"), sign, key)) {
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaVerify failed");
						return false;
					}
					
					//解析订单确认结果
					strSuccess = new String(android.util.Base64.decode(strSuccess, android.util.Base64.DEFAULT), "UTF-8");
					Map<String, Object> mapSuccess = new TreeMap<String, Object>();
					try {
						mapSuccess = StrUtil.jsonToMapSet(strSuccess);
					} catch (JSONException e1) {
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:"+e1+", strSuccess="+strSuccess);
						e1.printStackTrace();
						return false;
					}
					
					strExpired = new String(android.util.Base64.decode(strExpired, android.util.Base64.DEFAULT), "UTF-8");
					Map<String, Object> mapExpired = new TreeMap<String, Object>();
					try {
						mapExpired = StrUtil.jsonToMapSet(strExpired);
					} catch (JSONException e1) {
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:"+e1+", strExpired="+strExpired);
						e1.printStackTrace();
						return false;
					}
					
					strInvalid = new String(android.util.Base64.decode(strInvalid, android.util.Base64.DEFAULT), "UTF-8");
					Map<String, Object> mapInvalid = new TreeMap<String, Object>();
					try {
						mapInvalid = StrUtil.jsonToMapSet(strInvalid);
					} catch (JSONException e1) {
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:"+e1+", strInvalid="+strInvalid);
						e1.printStackTrace();
						return false;
					}
					
					//有效订单
					Iterator<String> iterator = null;
					Set<String> setDeletedOrders = new TreeSet<String>();
					iterator = mapSuccess.keySet().iterator();
					while (iterator.hasNext()) {
						String oid = iterator.next();
						TreeMap<String, Object> value = (TreeMap<String, Object>) mapSuccess.get(oid);
						// Delivered orders are also removed locally, just like expired and invalid
						// ones.
						setDeletedOrders.add(oid);
						final String bid = (String)value.get("bid");
						final String sn = (String)value.get("sn");
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order to ship, id:%s, info:%s", oid, value));
						// bid and sn come from the order entry. sn becomes the order id reported
						// to the listener.
						final OrderInfo orderInfo = new OrderInfo(bid);
						orderInfo.setOrderId(sn);
						// With ORDER_CALLER_THREAD 2 the listener runs on the GL thread. Otherwise
						// it runs on the thread calling processResult.
						if ( getPropInt("ORDER_CALLER_THREAD", 1 ) == 2 ) {
							runOnGLThread( new Runnable() {
								@Override
								public void run() {
									orderListener.orderConsumeDone(orderInfo);
								}
							});
						} else {
							orderListener.orderConsumeDone(orderInfo);
						}
					}
					
					//过期订单
					iterator = mapExpired.keySet().iterator();
					while (iterator.hasNext()) {
						String oid = iterator.next();
						TreeMap<String, Object> value = (TreeMap<String, Object>) mapExpired.get(oid);
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order expired, id:%s, info:%s", oid, value));
						setDeletedOrders.add(oid);
					}
					
					//无效订单
					iterator = mapInvalid.keySet().iterator();
					while (iterator.hasNext()) {
						String oid = iterator.next();
						TreeMap<String, Object> value = (TreeMap<String, Object>) mapInvalid.get(oid);
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order invalid, id:%s, info:%s", oid, value));
						setDeletedOrders.add(oid);
					}
					
					//有效订单encrypted串
					String oldEncrypted = getSharedPrefUniSDKServer().getString("OrdersEncrypted_"+roleid, "");
					// If the stored blob matches encryptedold, no order was created locally during
					// the request, so encryptednew replaces it.
					if (oldEncrypted.equals(encryptedOld)) {
						UniSdkUtils.i("UniSDK Base", "no order created when calling /consumeorder");
						getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_"+roleid, encryptedNew).commit();
					} else {
						//本地订单与服务器端不一致
						UniSdkUtils.w("UniSDK Base", "order created when calling /consumeorder");
						
						// Otherwise the previous blob, when present, is kept under "encrypted",
						// and each removed order id is added with an empty value. The whole map is
						// RSA-encrypted with the same server key and stored.
						Map<String, Object> mapLocal = new TreeMap<String, Object>();
						if (!TextUtils.isEmpty(oldEncrypted)) {
							mapLocal.put("encrypted", oldEncrypted);
						}
						iterator = setDeletedOrders.iterator();
						while (iterator.hasNext()) {
							String oid = iterator.next();
							mapLocal.put(oid, "");
						}
						
						String json = StrUtil.mapToJson(mapLocal).toString();
						String strEncrypted = null;
						try {
							strEncrypted = Crypto.rsaEncrypt(json, key);
						} catch (Exception e) {
							UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaEncrypt error:"+e);
							e.printStackTrace();
							// On an encryption failure the stored blob is left unchanged, and the
							// local order cleanup below is skipped.
							return false;
						}
						
						getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_"+roleid, strEncrypted).commit();
					}
					
					//删除本地订单
					String strOrdersCreated = getSharedPrefUniSDKServer().getString("OrdersCreated_"+roleid, "");
					Map<String, Object> mapOrdersOld = new TreeMap<String, Object>();
					try {
						mapOrdersOld = StrUtil.jsonToMapSet(new String(android.util.Base64.decode(strOrdersCreated, android.util.Base64.DEFAULT), "UTF-8"));
					} catch (JSONException e) {
						// On a parse error mapOrdersOld is a new empty map, so the stored index is
						// rewritten without its previous entries.
						e.printStackTrace();
					}
					
					SharedPreferences.Editor ed = getSharedPrefUniSDKServer().edit();
					iterator = setDeletedOrders.iterator();
					while (iterator.hasNext()) {
						String k = iterator.next();
						mapOrdersOld.remove(k);
						ed.remove(k);
					}
					
					// Per-order entries are committed before the index is rewritten.
					ed.commit();
					strOrdersCreated = android.util.Base64.encodeToString(StrUtil.mapToJson(mapOrdersOld).toString().getBytes(), android.util.Base64.DEFAULT);
					getSharedPrefUniSDKServer().edit().putString("OrdersCreated_"+roleid, strOrdersCreated).commit();
				} else if (430 == code) {
					
					//清除所有本地订单
					String roleid = (String) contentMap.get("roleid");
					String strOrdersCreated = getSharedPrefUniSDKServer().getString("OrdersCreated_"+roleid, "");
					Map<String, Object> mapOrder = new TreeMap<String, Object>();
					try {
						mapOrder = StrUtil.jsonToMapSet(new String(android.util.Base64.decode(strOrdersCreated, android.util.Base64.DEFAULT), "UTF-8"));
					} catch (JSONException e) {
						// On a parse error no per-order entries are removed, but both index
						// strings are still reset below.
						e.printStackTrace();
					}
					
					SharedPreferences.Editor ed = getSharedPrefUniSDKServer().edit();
					Iterator<String> iterator = mapOrder.keySet().iterator();
					String oid = null;
					while (iterator.hasNext()) {
						oid = iterator.next();
						ed.remove(oid);
					}
					ed.putString("OrdersCreated_"+roleid, "");
					ed.putString("OrdersEncrypted_"+roleid, "");
					ed.commit();
				}
			} catch(Exception e1) {
				UniSdkUtils.e("UniSDK Base", "/consumeorder processResult error:"+e1);
				e1.printStackTrace();
			}
			
			return false;
		}
	}
	
}
