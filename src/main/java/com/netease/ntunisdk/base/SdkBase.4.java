package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface
{
	protected Context myCtx = null;
	
	private OnStartupListener startupListener = null;
	private OnLeaveSdkListener leaveListener = null;
	private OnExitListener exitViewListener = null;
	private QueryFriendListener friendListener = null;
	private OnPushListener pushListener = null;
	private OnExtendFuncListener extendFuncListener = null;
	private GLSurfaceView glView = null;
	/**
	 * Keyed by channel name. Lifecycle handlers dispatch to this map first, then to
	 * loginSdkInstMap, then to this object.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
	private String cmccPaytype;
	/**
	 * All props are stored as strings. getPropInt parses them on every read.
	 */
	private Hashtable<String, String> propDict = new Hashtable<String, String>();  	// sdk中重要的变量可以放这里
	boolean hasInit = false;
	
	@Override
	public void exit()
	{
		// The shared HTTP queue is closed first, then every sub-instance exits, and fields are
		// reset only after all of them have finished.
		HTTPQueue.getInstance( "UniSDK").close();
		for (String channel : sdkInstMap.keySet())
		{
			sdkInstMap.get(channel).exit();
		}
		resetFields();
	}
    
	public void exitDone()
	{
		if(exitViewListener==null)
		{
			Log.e("UniSDK Base", "exitViewListener not set");
			return;
		}
		// Value 2 runs the callback on the GL thread. Value 1, an absent key, or any other number
		// calls it directly on the current thread, because default shares case 1.
		switch(getPropInt("EXIT_CALLER_THREAD", 1))
		{
		default:
		case 1:
			exitViewListener.exitApp();
			break;
		case 2:
			// The task reads exitViewListener when it runs, not when it is queued, so the null
			// check above covers only the moment of posting.
			final Runnable exitTask = new Runnable()
			{
				@Override
				public void run()
				{
					exitViewListener.exitApp();
				}
			};
			runOnGLThread(exitTask);
			break;
		}
	}
	/*获取公告*/
	protected void getNotice(boolean hasLogin)
	{
		;	// 子类实现
	}
	
	protected void getUsePushNotification()
	{
		;	// 子类实现
	}
	
	public void getAnnouncementInfo()
	{
		
	}
	
	public void getNoticeMsgDone(final String msgstr)
	{
		if(startupListener==null)
		{
			Log.e("UniSDK Base", "startupListener not set");
			return;
		}
		switch(getPropInt("CONTINUE_CALLER_THREAD", 1))
		{
		default:
		case 1:
			startupListener.getNoticeMsgDone(msgstr);
			break;
		case 2:
			final Runnable lsnTask = new Runnable()
			{
				@Override
				public void run()
				{
					startupListener.getNoticeMsgDone(msgstr);
				}
			};
			runOnGLThread(lsnTask);
			break;
		}
	}

	@Override
	public int getAuthType()
	{
		return 1;
	}
	
	@Override
	public String getAuthTypeName()
	{
		return "native";
	}
	
	public void leaveSdk(final int code){
		if(leaveListener == null){
			Log.e("UniSDK Base", "OnLeaveSdkListener not set");
			return;
		}
		switch(getPropInt("LEAVE_SDK_CALLER_THREAD", 1)) {
		default:
		case 1:
			Log.i("UniSDK Base", "leave sdk : current thread:" + Thread.currentThread().getId());
			leaveListener.leaveSdk(code);
			break;
		case 2:
			final Runnable lsnTask = new Runnable(){
				@Override
				public void run(){
					Log.i("UniSDK Base", "leave sdk : current thread:" + Thread.currentThread().getId());
					leaveListener.leaveSdk(code);
				}
			};
			runOnGLThread(lsnTask);
			break;
		}
	}
	
    public void getUserPushFinished(final boolean res) {
		if (pushListener == null) {
			Log.e("UniSDK Base", "pushListener not set");
			return;
		}
        // Unlike exit, notice, leave and extend callbacks, case 1 here posts to the UI thread
        // instead of calling directly. myCtx must then be an Activity, or the cast throws.
        switch (getPropInt("PUSH_CALLER_THREAD", 1)) {
        default:
        case 1:
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "onGetUserPushFinished, current thread=" + Thread.currentThread().getId());
                    pushListener.onGetUserPushFinished(res);
                }
            });
            break;
        case 2:
            final Runnable lsnTask = new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "onGetUserPushFinished, current thread=" + Thread.currentThread().getId());
                    pushListener.onGetUserPushFinished(res);
                }
            };
            runOnGLThread(lsnTask);
            break;
        }
    }
	
	public void isDarenUpdatedFinished(final boolean res) {
		if (friendListener == null) {
			Log.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}
        // This same property chooses the thread for all three friend callbacks below.
        switch (getPropInt("FRIEND_CALLER_THREAD", 1)) {
        default:
        case 1:
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onIsDarenUpdated(res);
                }
            });
            break;
        case 2:
            final Runnable lsnTask = new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onIsDarenUpdated(res);
                }
            };
            runOnGLThread(lsnTask);
            break;
        }
    }
	
	public void inviterListFinished(final List<AccountInfo> friends) {
		if (friendListener == null) {
			Log.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}
        switch (getPropInt("FRIEND_CALLER_THREAD", 1)) {
        default:
        case 1:
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "onInviterListFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onInviterListFinished(friends);
                }
            });
            break;
        case 2:
            final Runnable lsnTask = new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "onInviterListFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onInviterListFinished(friends);
                }
            };
            runOnGLThread(lsnTask);
            break;
        }
    }
	
	public void inviteFriendListFinished(final List<String> invitedUins) {
		if (friendListener == null) {
			Log.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}
        switch (getPropInt("FRIEND_CALLER_THREAD", 1)) {
        default:
        case 1:
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "onInviteFriendListFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onInviteFriendListFinished(invitedUins);
                }
            });
            break;
        case 2:
            final Runnable lsnTask = new Runnable() {
                @Override
                public void run() {
                    Log.i("UniSDK Base", "onInviteFriendListFinished, current thread=" + Thread.currentThread().getId());
                    friendListener.onInviteFriendListFinished(invitedUins);
                }
            };
            runOnGLThread(lsnTask);
            break;
        }
    }
    
    protected void flushCustomEvents()
	{
    	;	// 子类自行实现
	}
    
    protected void inviteFriendList(String appKey, String gameID)
	{
		;
	}
    
    public void isDarenUpdated()
	{
		;
	}
    
    public void guestBind()
	{
		;	// 子类自行实现
	}
    
    public void doSdkRealNameRegister()
    {
    	;
    }
    
    public boolean isValidOrderId(String orderId)
	{
		// A null orderId throws. A length of exactly 64 is still valid.
		if(orderId.length() > 64)
		{
			return false;
		}
		return true;
	}
    
    protected void gameLoginSuccess()
	{
		;	// 子类自行实现
	}
    
    /**
     * Callers use this to tell the login instance apart from sub-instances held in the maps.
     */
    public boolean isLoginInst()
	{
		// This compares by identity: true only for the exact object SdkMgr holds.
		return SdkMgr.getInst()==this ? true:false;
	}
    
    // 第一次调用返回false，之后都返回true
    protected boolean hasInitAlready()
    {
    	// The first call returns false and sets the flag, so one-time init runs once per object
    	// until hasInit is cleared.
    	if(!hasInit)
    	{
    		hasInit = true;
    		return false;
    	}
    	else
    	{
    		return true;
    	}
    }
    
    
    String getLoginChannel(String chn)
	{
    	String loginChn = SdkMgr.getInst().getChannel();
    	// With FEATURE_NO_LOGIN the caller's channel wins. Otherwise the login instance's channel
    	// is used.
    	if(SdkMgr.getInst().hasFeature("FEATURE_NO_LOGIN"))
    	{
    		loginChn = chn;
    	}
		return loginChn;
	}
    
    protected String getUniSDKVersion()
    {
    	
    	return "";
    }
    
    public String getSDKVersion()
    {
    	
    	return "";
    }

    public void extendFunc(String jsonStr)
    {
        ;   // 子类自行实现
    }
    
    public void extendFuncCall(final String jsonStr)
    {
    	if(extendFuncListener==null)
		{
			Log.e("UniSDK Base", "extendFuncListener is null, jsonStr:" + jsonStr);
			return;
		}
		switch(getPropInt("EXTEND_FUNC_CALLER_THREAD", 1))
		{
		default:
		case 1:
			UniSdkUtils.i("UniSDK Base", "runOnUIThread, onExtendFuncCall: json=" + jsonStr+", current thread="+Thread.currentThread().getId());
			extendFuncListener.onExtendFuncCall(jsonStr);
			break;
		case 2:
			final Runnable lsnTask = new Runnable()
			{
				@Override
				public void run()
				{
					UniSdkUtils.i("UniSDK Base", "runOnGLThread, onExtendFuncCall: json=" + jsonStr+", current thread="+Thread.currentThread().getId());
					extendFuncListener.onExtendFuncCall(jsonStr);
				}
			};
			runOnGLThread(lsnTask);
			break;
		}
    }
	
	@Override
	public String getCCTypeByImsi()
	{
		// getChannelByImsi and getChannelByImsiEx match on these exact strings, so a renamed type
		// falls through to CHANNEL_UNKNOW.
		String cctype = "CCTYPE_UNKNOW";
		String imsi = UniSdkUtils.getMobileIMSI(myCtx);
		if(imsi == null){
			return cctype;
		}
		// Prefixes are tested in this order and the first match wins. An IMSI matching none of
		// them, like a null IMSI, gives CCTYPE_UNKNOW.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))
		{
			// 中国移动
			cctype = "CCTYPE_CMCC";			
		}
		else if (imsi.startsWith("46001") || imsi.startsWith("460006"))
		{
			// 中国联通
			cctype = "CCTYPE_CUCC";
		}
		else if (imsi.startsWith("46003") || imsi.startsWith("460005") || imsi.startsWith("460011"))
		{
			// 中国电信
			cctype = "CCTYPE_CTCC";	
		}
		else
		{
			// 其他
			cctype = "CCTYPE_UNKNOW";
		}
		return cctype;
	}
	
	@Override
	public abstract String getChannel();
	
	@Override
	public String getPlatform()
	{
		return "ad";
	}
	
	public boolean isTelecomChannel(String channel){
		if("play_telecom".equals(channel) || "play".equals(channel) || "mm_10086".equals(channel) ||
				"g_10086".equals(channel) || "wo_app".equals(channel)){
			return true;
		}
		return false;
	}
	
	public boolean isValidTelecomChannel(String channel){
		if(isTelecomChannel(channel)){
			String checkCh = getChannelByImsi();
			// getChannelByImsi never returns g_10086, so the only accepted mismatch is channel
			// g_10086 against an IMSI mapped to mm_10086.
			if(channel.equals(checkCh) || ("g_10086".equals(channel) && "mm_10086".equals(checkCh))){   // 资源计费代码和移动计费是兼容的
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	@Override
	public String getPayChannelByPid(String pid){
		// An unknown pid gives an empty string, not null.
		String payChannel = "";
		if(OrderInfo.hasProduct(pid)){
			OrderInfo oinfo = new OrderInfo(pid);
			payChannel = oinfo.getPayChannel();
			// When the remote check is on, both codes are replaced by cmccPaytype, whatever that
			// field holds at the time.
			if(needCheckChannelRemote()){
				if(payChannel.equals("g_10086") || payChannel.equals("mm_10086")){
					return cmccPaytype;
				}
			}
		}
		return payChannel;
	}
	
	@Override
	public String getChannelByImsi()
	{
		// This is the plain mapping. getChannelByImsiEx below can return g_10086 or cmccPaytype
		// instead.
		String cctype = getCCTypeByImsi();
		if(cctype.equals("CCTYPE_CMCC")){
			return "mm_10086";
		}else if(cctype.equals("CCTYPE_CUCC")){
			return "wo_app";
		}else if(cctype.equals("CCTYPE_CTCC")){
			return "play_telecom";
		}else{
			return "CHANNEL_UNKNOW";
		}
	}
	
	@Override
	public String getChannelByImsiEx()
	{
		String cctype = getCCTypeByImsi();
		if(cctype.equals("CCTYPE_CMCC")){
			// The remote choice takes priority. After that, mm_10086 is checked before g_10086, so
			// an instance holding both yields mm_10086.
			if(needCheckChannelRemote()){
				return cmccPaytype;
			}else if(sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086")){
				return "mm_10086";
			}else if(sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086")){
				return "g_10086";
			}else{
				return "mm_10086";  // 默认计费代码 
			}
		}else if(cctype.equals("CCTYPE_CUCC")){
			return "wo_app";
		}else if(cctype.equals("CCTYPE_CTCC")){
			return "play_telecom";
		}else{
			return "CHANNEL_UNKNOW";
		}
	}
	
	@Override
	public boolean isBinded(String pf){
		return true;
	}
	
	public boolean hasPlatform(String pf){
		return false;
	}
	
	protected String getChannelID()
	{
		return null;
	}
	
	@Override
	public String getPayChannel(){
		// Channels are joined with "+", for example "a+b". The order follows HashMap iteration and
		// is not fixed. An empty map gives "".
		StringBuilder sb = new StringBuilder();
		for (String channel : sdkInstMap.keySet())
		{
			SdkBase instBase = sdkInstMap.get(channel);
			if(sb.length() > 0){
				sb.append("+");
			}
			sb.append(instBase.getChannel());
		}
		return sb.toString();
	}
	
	/**
	 * integration InstBase version
	 */
	@Override
	public String getSDKVersion(String channel)
	{
		StringBuilder sb = new StringBuilder();
		// This instance's own version comes first if its channel matches, then each matching
		// sub-instance, giving for example "1.0+2.0". No "+" is added while the builder is still
		// empty.
		if (channel.equals(getChannel()))
		{
			sb.append(getSDKVersion());
		}
		for (String innerChannel : sdkInstMap.keySet())
		{
			SdkBase instBase = sdkInstMap.get(innerChannel);
			if (channel.equals(instBase.getChannel()))
			{
				if (sb.length() > 0)
				{
					sb.append("+");
				}
				String versionStr = instBase.getSDKVersion();
				sb.append(versionStr);
			}
		}
		return sb.toString();
	}
	
	protected GLSurfaceView getGlView()
	{
		return glView;
	}
	
    protected SharedPreferences getSharedPref()
    {
    	return myCtx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
	}
    
    protected SharedPreferences getSharedPrefUniSDKServer()
    {
    	return myCtx.getSharedPreferences("UniSDKServer", Context.MODE_PRIVATE);
	}
	
	@Override
	public boolean hasLogin()
	{
		// Only the exact value 1 counts as logged in. A missing or non-numeric LOGIN_STAT reads as
		// 0.
		if(getPropInt("LOGIN_STAT", 0)==1)
		{
			return true;
		}
		return false;
	}
	
	public abstract void init(OnFinishInitListener listener);
	
	public abstract void login();
	
	public abstract String getLoginUid();				// 查询登录的userId
	
	public abstract String getLoginSession();				// 查询登录的session
	
	@Override
	public boolean isCCRecordMic(){
    	return false;
    }
    
	@Override
    public boolean isCCRecording(){
    	return false;
    }

	public String getDeviceId() {
		String deviceId = getPropStr("DEVICE_ID");
		// Only a missing value is replaced. An empty stored string is returned unchanged.
		if (deviceId == null) {
			return "unknown_device";
		} else {
			return deviceId;
		}
	}
	
	@Override
	public String getUdid() {
		return getPropStr("UDID");
	}
	
	@Override
	public String getAppChannel() {
		// The property is looked up twice, once for the log and once for the return.
		Log.i("UniSDK Base", "APP_CHANNEL:" + getPropStr("APP_CHANNEL"));
		return getPropStr("APP_CHANNEL");
	}
	
	@Override
	public String getUserInfo(String key) {
		return getPropStr(key);
	}
	
	@Override
	public boolean hasFeature(String key) {
		boolean hasFeature = false;
		// Any non-zero value counts as enabled, negatives included. Sub-instances are checked
		// first and this instance only if none has it. A non-numeric value counts as absent.
		for (String instKey:sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(instKey);
			if (instBase.getPropInt(key, 0) != 0) {
				hasFeature = true;
				break;
			}
		}
		if(!hasFeature) {
			if (getPropInt(key, 0) != 0) {
				hasFeature = true;
			}
		}
		return hasFeature;
	}
	
	@Override
	public int getCCPerformance() {
		// -1 means no CC_PERFORMANCE value was set or it was not numeric.
		return getPropInt("CC_PERFORMANCE", -1);
	}
	
	@Override
	public int getCCWindowState() {
		return getPropInt("CC_WINDOW_STATE", 0);
	}
	
	@Override
	public int getPropInt(String key, int dvalue) {
		int ret = dvalue;
		String strValue = getPropStr(checkProp(key));
		if (strValue != null) {
			try {
				// Any parse failure keeps the default. For example, "abc" yields dvalue and "07"
				// yields 7.
				ret = Integer.parseInt(strValue);
			} catch (Exception e) {
				
			}
		}
		return ret;
	}
	
	@Override
	public String getPropStr(String key) {
		// getPropInt already passed the key through checkProp, so keys read that way go through it
		// twice. Whatever checkProp does must give the same result when repeated.
		key = checkProp(key);
		String strValue = null;
		if (key.equals("FULL_UIN") && propDict.containsKey("UIN")) {
			strValue = propDict.get("UIN");
			strValue = strValue + "@" + getPlatform() + "." + getChannel() + ".win.163.com";
		} else if (key.startsWith("SDC_LOG")) {
			strValue = getSDCLogPropStr(key);
		} else if (propDict.containsKey(key)) {
			strValue = propDict.get(key);
		}
		return strValue;
	}
	
	/**
	 * Falls back only on null. An empty stored string is returned as is.
	 */
	public String getPropStr(String key, String dvalue) {
		String strValue = getPropStr(key);
		if (strValue == null) {
			strValue = dvalue;
		}
		return strValue;
	}
	
	// wrapper activity onactivityResult
	@Override
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Order is sub-instances, then login instances, then this instance last. If a map changes
		// during dispatch, the exception is swallowed and every remaining instance, including this
		// one, is skipped.
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnActivityResult(requestCode, resultCode, data);
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnActivityResult(requestCode, resultCode, data);
			}
			sdkOnActivityResult(requestCode, resultCode, data);
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnBackPressed() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnBackPressed();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnBackPressed();
			}
			sdkOnBackPressed();
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnConfigurationChanged(Configuration newConfig) {
		// This handler has no ConcurrentModificationException guard, so a change to either map
		// during dispatch propagates to the caller.
		for (String key : sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(key);
			instBase.sdkOnConfigurationChanged(newConfig);
		}
		for (String key : loginSdkInstMap.keySet()) {
			SdkBase instBase = loginSdkInstMap.get(key);
			instBase.sdkOnConfigurationChanged(newConfig);
		}
		sdkOnConfigurationChanged(newConfig);
		// The web view proxy is told only after every SDK instance has handled the change.
		WebViewProxy.getInstance().onConfigChange(newConfig);
	}
	
	@Override
	public void handleOnCreate(Bundle savedInstanceState) {
		for (String key : sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(key);
			instBase.sdkOnCreate(savedInstanceState);
		}
		for (String key : loginSdkInstMap.keySet()) {
			SdkBase instBase = loginSdkInstMap.get(key);
			instBase.sdkOnCreate(savedInstanceState);
		}
		sdkOnCreate(savedInstanceState);
	}
	
	@Override
	public boolean handleOnKeyDown(int keyCode, KeyEvent event) {
		// Key events go only to this instance, never to sub-instances or login instances.
		boolean keyChange = sdkOnKeyDown(keyCode, event);
		return keyChange;
	}
	
	@Override
	public void handleOnLowMemory() {
		for (String key : sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(key);
			instBase.sdkOnLowMemory();
		}
		for (String key : loginSdkInstMap.keySet()) {
			SdkBase instBase = loginSdkInstMap.get(key);
			instBase.sdkOnLowMemory();
		}
		sdkOnLowMemory();
	}
	
	@Override
	public void handleOnNewIntent(Intent intent) {
		for (String key : sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(key);
			instBase.sdkOnNewIntent(intent);
		}
		for (String key : loginSdkInstMap.keySet()) {
			SdkBase instBase = loginSdkInstMap.get(key);
			instBase.sdkOnNewIntent(intent);
		}
		sdkOnNewIntent(intent);
	}
	
	@Override
	public void handleOnPause() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnPause();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnPause();
			}
			sdkOnPause();
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnRestart() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnRestart();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnRestart();
			}
			sdkOnRestart();
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnResume() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnResume();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnResume();
			}
			sdkOnResume();
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnSaveInstanceState(Bundle outState) {
		for (String key : sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(key);
			instBase.sdkOnSaveInstanceState(outState);
		}
		for (String key : loginSdkInstMap.keySet()) {
			SdkBase instBase = loginSdkInstMap.get(key);
			instBase.sdkOnSaveInstanceState(outState);
		}
		sdkOnSaveInstanceState(outState);
	}
	
	@Override
	public void handleOnStart() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnStart();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnStart();
			}
			sdkOnStart();
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnStop() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnStop();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnStop();
			}
			sdkOnStop();
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnUserLeaveHint() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase instBase = sdkInstMap.get(key);
				instBase.sdkOnUserLeaveHint();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase instBase = loginSdkInstMap.get(key);
				instBase.sdkOnUserLeaveHint();
			}
			sdkOnUserLeaveHint();
		}catch (java.util.ConcurrentModificationException e){
			
		}
	}
	
	@Override
	public void handleOnWindowFocusChanged(boolean hasFocus) {
		for (String key : sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(key);
			instBase.sdkOnWindowFocusChanged(hasFocus);
		}
		for (String key : loginSdkInstMap.keySet()) {
			SdkBase instBase = loginSdkInstMap.get(key);
			instBase.sdkOnWindowFocusChanged(hasFocus);
		}
		sdkOnWindowFocusChanged(hasFocus);
	}
	
	protected boolean hasChannelConnected() {
		return false;
	}
}
