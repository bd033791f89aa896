package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shared base for channel SDKs: it holds listeners, a string property dictionary and child SDK
 * instances, and routes listener callbacks to the thread each feature's *_CALLER_THREAD property
 * selects.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	protected Context myCtx = null;
	private OnLoginDoneListener loginListener = null;
	private OnOrderCheckListener orderListener = null;
	private OnLogoutDoneListener logoutListener = null;
	private OnLeaveSdkListener leaveListener = null;
	private OnContinueListener continueListener = null;
	private OnExitListener exitViewListener = null;
	private QueryFriendListener friendListener = null;
	private QueryRankListener rankListener = null;
	private OnQuestListener questListener = null;
	private OnShareListener shareListener = null;
	private OnPushListener pushListener = null;
	private OnQuerySkuDetailsListener querySkuDetailsListener = null;
	private OnControllerListener controllerListener = null;
	private OnVerifyListener verifyListener = null;
	private OnExtendFuncListener extendFuncListener = null;
	protected long uiThreadId = 0;
	private GLSurfaceView glView = null;  //游戏渲染视图
	/**
	 * Holds GL tasks submitted while the render view is invalid; resetFields discards them without
	 * running them.
	 */
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Whenever this is true, glView must be non-null, because runOnGLThread then queues straight
	 * onto it.
	 */
	private boolean isSurfaceViewValid = false;  //游戏渲染视图是否有效
	private Map<String, String> payHisMap = new HashMap<String, String>();
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	private String cmccPaytype;
	private Hashtable<String, String> propDict = new Hashtable<String, String>(); //通用属性字典
	boolean hasInit = false;  //SDK是否初始化
	private Hashtable<String, String> userInfoDict = new Hashtable<String, String>();  //用户信息字典

	/**
	 * 渲染视图有效时，在游戏的渲染线程中执行Runnable
	 * 渲染视图无效时，添加到Runnable队列中
	 * @param run 执行任务
	 */
	protected void runOnGLThread(Runnable run) {
		// While the surface is invalid, glView may be null, so the task goes to runnableQueue
		// instead.
		if (isSurfaceViewValid) {
			glView.queueEvent(run);
		} else {
			runnableQueue.add(run);
		}
	}

	public void onRightStick(final float stickX, final float stickY, final PadEvent event) {
		if (controllerListener == null) {
			Log.e("UniSDK Base", "OnControllerListener not set");
			return;
		}

		// A value of 2 delivers on the GL thread; any other value, including the default 1, posts
		// to the UI thread. This requires myCtx to be an Activity, or the cast throws.
		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onRightStick, current thread=" + Thread.currentThread().getId());
					controllerListener.onRightStick(stickX, stickY, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onRightStick, current thread=" + Thread.currentThread().getId());
					controllerListener.onRightStick(stickX, stickY, event);
				}
			});
		}
	}

	public void onStateEvent(final PadEvent event) {
		if (controllerListener == null) {
			Log.e("UniSDK Base", "OnControllerListener not set");
			return;
		}

		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onStateEvent, current thread=" + Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onStateEvent, current thread=" + Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		}
	}

	/**
	 * 退出引擎View，退出时传递出去对应信息
	 * @return 是否实现退出引擎View
	 */
	public boolean openExitView() {
		// Returning false tells the caller this SDK has no exit view of its own.
		return false;
	}

	public void openNearby() {
	}

	/**
	 * 退出引擎View失败
	 */
	public void openExitViewFailed() {
		if (exitViewListener == null) {
			Log.e("UniSDK Base", "exitViewListener not set");
			return;
		}

		// Unlike the controller and friend callbacks, any value other than 2 calls the listener
		// synchronously on the current thread, not on the UI thread.
		if (getPropInt("EXIT_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					exitViewListener.onOpenExitViewFailed();
				}
			});
		} else {
			exitViewListener.onOpenExitViewFailed();
		}
	}

	public void openPauseView() {
	}
	
	public void openGmView(){	
	}

	/**
	 * 打开渠道用户中心
	 */
	public abstract void openManager();

	public void queryAvailablesInvitees() {
	}

	public void queryFriendList() {
	}

	public void queryFriendListInGame() {
	}

	/**
	 * 查询我的账号
	 */
	public void queryMyAccount() {
	}

	public void queryRank(QueryRankInfo info) {
	}

	/**
	 * 查询商品详情
	 * @param productType 商品类型
	 * @param skuIds 商品ID列表
	 */
	public void querySkuDetails(String productType, List<String> skuIds) {
	}

	protected void queryInventory() {
	}

	protected void queryInviterList() {
	}

	public void queryMyAccountFinished(final AccountInfo accountInfo) {
		if (friendListener == null) {
			Log.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		// Every friend-query callback shares FRIEND_CALLER_THREAD, so all of them land on the same
		// thread.
		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryMyAccountFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryMyAccountFinished(accountInfo);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryMyAccountFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryMyAccountFinished(accountInfo);
				}
			});
		}
	}

	public void queryFriendListFinished(final List<AccountInfo> friendsList) {
		if (friendListener == null) {
			Log.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryFriendListFinished(friendsList);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryFriendListFinished(friendsList);
				}
			});
		}
	}

	public void queryFriendListInGameFinished(final List<AccountInfo> friendsList) {
		if (friendListener == null) {
			Log.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryFriendListInGameFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryFriendListInGameFinished(friendsList);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryFriendListInGameFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryFriendListInGameFinished(friendsList);
				}
			});
		}
	}

	public void queryAvailablesInviteesFinished(final List<AccountInfo> friendsList) {
		if (friendListener == null) {
			Log.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryAvailablesInviteesFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryAvailablesInviteesFinished(friendsList);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "onQueryAvailablesInviteesFinished, current thread=" + Thread.currentThread().getId());
					friendListener.onQueryAvailablesInviteesFinished(friendsList);
				}
			});
		}
	}

	public void queryRankFinished(final List<AccountInfo> ranksList) {
		if (rankListener == null) {
			Log.e("UniSDK Base", "QueryRankListener not set");
			return;
		}

		if (getPropInt("RANK_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "queryRankFinished, current thread=" + Thread.currentThread().getId());
					rankListener.onQueryRankFinished(ranksList);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					Log.i("UniSDK Base", "queryRankFinished, current thread=" + Thread.currentThread().getId());
					rankListener.onQueryRankFinished(ranksList);
				}
			});
		}
	}

	protected void querySkuDetailsDone(final List<SkuDetailsInfo> inventorySkuList) {
		if (querySkuDetailsListener == null) {
			Log.e("UniSDK Base", "OnQuerySkuDetailsListener not set");
			return;
		}

		// ORDER_CALLER_THREAD is also used here; any value other than 2 runs the listener on the
		// caller's thread.
		if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					querySkuDetailsListener.querySkuDetailsFinished(inventorySkuList);
				}
			});
		} else {
			querySkuDetailsListener.querySkuDetailsFinished(inventorySkuList);
		}
	}

	protected void readConfig() {
		String data_file = null;
		// The asset name is the channel plus "_data"; for example, channel "abc" reads asset
		// "abc_data".
		data_file = getChannel() + "_data";
		String str = null;
		try {
			AssetManager asMgr = myCtx.getAssets();
			InputStream istr = asMgr.open(data_file, AssetManager.ACCESS_BUFFER);
			// available() is taken as the whole size and read in one call. A zero length returns
			// before any property is set.
			int length = istr.available();
			if (length == 0) {
				Log.w("UniSDK Base", data_file + " is empty");
				return;
			}
			byte[] buffer = new byte[length];
			istr.read(buffer);
			str = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			// On failure str stays null, and the empty check below returns early.
			Log.i("UniSDK Base", data_file + " read exception");
		}
		if (TextUtils.isEmpty(str)) {
			Log.d("UniSDK Base", data_file + " is empty");
			return;
		}

		try {
			// The file may be plain JSON or Base64-wrapped JSON. If decoding throws, the raw text
			// is parsed as is.
			if (StrUtil.isBase64(str)) {
				byte[] byteRead = Base64.decode(str, Base64.DEFAULT);
				str = new String(byteRead, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Full-width colon and quote marks break JSON parsing. This only logs a warning; parsing
		// still goes ahead.
		if (str.contains("：") ||
				str.contains("“") ||
				str.contains("”")) {
			Log.e("UniSDK Base", data_file + "包含中文特殊字符");
		}
		JSONTokener jsonParser = new JSONTokener(str);

		JSONObject person = null;
		try {
			person = (JSONObject) jsonParser.nextValue();
			// The server key is read first and passed to StrUtil before any later entry is
			// processed, so keep these two lines ahead of the rest.
			doConfigVal(person, "UNISDK_SERVER_KEY", false);
			StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
			doConfigVal(person, "GAMEID", false);
			doConfigVal(person, "APP_KEY");
			doConfigVal(person, "APP_SECRET");
			doConfigVal(person, "APPID");
			doConfigVal(person, "APP_NAME", false);
			doConfigVal(person, "APP_LOCATION");
			doConfigVal(person, "APP_VERSION", false);
			doConfigVal(person, "SCR_ORIENTATION", false);
			doConfigVal(person, "CPID");
			doConfigVal(person, "CP_KEY");
			doConfigVal(person, "SERVER_ID");
			doConfigVal(person, "PAY_CB_URL", false);
			doConfigVal(person, "RSA_PRIVATE");
			doConfigVal(person, "RSA_PUBLIC");
			doConfigVal(person, "SDK_UPDATE_CHECK_STRICT");
			doConfigVal(person, "BUOY_PRIVATEKEY");
			doConfigVal(person, "USER_ID");
			doConfigVal(person, "PACKET_ID");
			doConfigVal(person, "EXCHANGE_RATE");
			doConfigVal(person, "EXCHANGE_UNIT");
			doConfigVal(person, "CHANNEL_ID");
			doConfigVal(person, "SPLASH");
			doConfigVal(person, "SPLASH_TIME");
			doConfigVal(person, "SPLASH_COLOR");
			doConfigVal(person, "SPLASH_SECOND");
			doConfigVal(person, "DEBUG_MODE");
			// A channel already known at runtime or from the APK takes precedence; the config
			// value is used only when both are empty.
			if (TextUtils.isEmpty(getAppChannel()) && TextUtils.isEmpty(getAppChannelFromApk()))
				doConfigVal(person, "APP_CHANNEL", false);  //运营渠道ID
			doConfigVal(person, "LAUNCHER_NAME");
			doConfigVal(person, "APPSFLYER_DEV_KEY");
			doConfigVal(person, "ADVERTISER_APPID");
			doConfigVal(person, "TIMELINE_KEY");
			doConfigVal(person, "PLATFORM_KEY");
			doConfigVal(person, "GAME_REGION");
			doConfigVal(person, "CN");
			doConfigVal(person, "AS");
			doConfigVal(person, "US");
			doConfigVal(person, "SA");
			doConfigVal(person, "GAME_ENGINE");
			doConfigVal(person, "CC_SHOW_FPS_SETTING");
			doConfigVal(person, "CC_DEFAULT_FPS");
			doConfigVal(person, "PAYTYPE");
			doConfigVal(person, "PAYCODE");
			doConfigVal(person, "MONTHTYPE");
			doConfigVal(person, "LIANYUN");
			doConfigVal(person, "SINGLE_CB", false);

			doConfigVal(person, "DK_APPID");
			doConfigVal(person, "DK_APP_KEY");

			doConfigVal(person, "SHARE_QQ_API");
			doConfigVal(person, "SHARE_WEIBO_API");
			doConfigVal(person, "SHARE_WEIXIN_API");
			doConfigVal(person, "SHARE_YIXIN_API");
			doConfigVal(person, "ENABLE_EXLOGIN_GUEST");
			doConfigVal(person, "ENABLE_EXLOGIN_WEIBO");
			doConfigVal(person, "ENABLE_EXLOGIN_MOBILE");
			doConfigVal(person, "ENABLE_EXLOGIN_GOOGLEPLUS");
			doConfigVal(person, "DATA_REPORT_MODE");
			doConfigVal(person, "GAME_NAME", false);

			doConfigVal(person, "RETRIEVE_USER");
			doConfigVal(person, "DOMAIN");
			doConfigVal(person, "QQ_APPID");
			doConfigVal(person, "QQ_APP_KEY");
			doConfigVal(person, "WX_APPID");
			doConfigVal(person, "WX_APP_KEY");
			doConfigVal(person, "WEIBO_SSO_APP_KEY");
			doConfigVal(person, "WEIBO_SSO_URL", false);
			doConfigVal(person, "OFFER_ID");
			doConfigVal(person, "VERIFY_MODE");
			doConfigVal(person, "REQUEST_UNISDK_SERVER");
			doConfigVal(person, "UNISDK_CREATEORDER_URL");
			doConfigVal(person, "UNISDK_QUERYORDER_URL");
			doConfigVal(person, "UNISDK_CONSUMEORDER_URL");
			doConfigVal(person, "LANGUAGE_CODE");
			doConfigVal(person, "COUNTRY_CODE");
			doConfigVal(person, "PURCHASE_REG_SERVER");
			doConfigVal(person, "SPLASH_TYPE");
			doConfigVal(person, "REQUEST_CMCC_PAYTYPE");
			doConfigVal(person, "DEFAULT_CMCC_PAYTYPE");

			doConfigVal(person, "GAME_VERSION");
			doConfigVal(person, "DERIVE_CHANNEL");
			doConfigVal(person, "CMCC_PAYTYPE_URL");
			doConfigVal(person, "JF_LOG_KEY");
			doConfigVal(person, "JF_OPEN_LOG_URL");
			doConfigVal(person, "JF_PAY_LOG_URL");
			doConfigVal(person, "JF_GAMEID");
			doConfigVal(person, "HAS_PAY_CB");

			doConfigVal(person, "NEED_PLAY_GAME_SERVICE");

			doConfigVal(person, "UNISDK_SERVER_URL", false);
			doConfigVal(person, "ENABLE_UNISDK_GUEST_DISCONNECT");
			doConfigVal(person, "ENABLE_UNISDK_GUEST_UI");
			//按需覆盖悬浮按钮显示和位置
			doConfigVal(person, "FLOATBTN_CLOSED");
			doConfigVal(person, "FLOAT_BTN_POS");

			//联运点击检查更新按钮的跳转地址
			doConfigVal(person, "UPDATE_CHECK_URL", false);
			doConfigVal(person, "UPDATE_DOWNLOAD_URL", false);
			//切换联运服务器
			doConfigVal(person, "UNISDK_SERVER_MODE");
			doConfigVal(person, "UNISDK_SERVER_EXTPARAM");
			doConfigVal(person, "UNISDK_EXT_INFO");
			doConfigVal(person, "CODE_SCANNER_PAY_URL");
			doConfigVal(person, "ENABLE_TV");
			//外渠参数key配置
			doConfigVal(person, "EXTERNAL_OP_LIST");
		} catch (JSONException e) {
			// A JSONException stops the remaining keys from being read. Values set before the
			// failure stay in propDict.
			Log.i("UniSDK Base", getChannel() + "_data config parse to json error");
		}
	}

	/**
	 * This returns the instance to its pre-init state. Queued GL tasks, properties, user info and
	 * payment history are all dropped.
	 */
	protected void resetFields() {
		hasInit = false;
		isSurfaceViewValid = false;

		uiThreadId = 0;
		myCtx = null;
		loginListener = null;
		orderListener = null;
		logoutListener = null;
		leaveListener = null;
		continueListener = null;
		exitViewListener = null;
		controllerListener = null;
		friendListener = null;
		querySkuDetailsListener = null;
		shareListener = null;
		pushListener = null;
		rankListener = null;
		questListener = null;
		verifyListener = null;
		extendFuncListener = null;
		glView = null;

		if (runnableQueue != null) {
			runnableQueue.clear();
		}
		if (propDict != null) {
			propDict.clear();
		}
		if (userInfoDict != null) {
			userInfoDict.clear();
		}
		if (payHisMap != null) {
			payHisMap.clear();
		}
		// Each child instance is reset before the map is cleared, so children lose their listeners
		// and context too.
		if (sdkInstMap != null) {
			for (String key : sdkInstMap.keySet()) {
				SdkBase sdkb = sdkInstMap.get(key);
				sdkb.resetFields();
			}
			sdkInstMap.clear();
		}
	}

	/**
	 * 清除通用属性中的登录状态、UIN和SESSION
	 */
	public void resetCommonProp() {
		// Only the login state and credentials are cleared; every other property is kept.
		setPropInt("LOGIN_STAT", 0);
		setPropStr("UIN", null);
		setPropStr("SESSION", null);
	}

	public void prePay() {

	}

	public void queryCmccPaytype() {
		// This runs on a new thread, so cmccPaytype is assigned off the UI thread, and the wget
		// callback may also run off it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gameid = getPropStr("JF_GAMEID");
				String gameversion = getPropStr("GAME_VERSION");
				String channel = getPropStr("DERIVE_CHANNEL");
				String url = getPropStr("CMCC_PAYTYPE_URL");
				// The last successful paytype is cached under CMCC_PAYTYPE. It is the fallback
				// whenever the request cannot be made or does not succeed.
				final SharedPreferences prefs = myCtx.getSharedPreferences("UNISDK", Context.MODE_PRIVATE);
				if (TextUtils.isEmpty(url)) {
					Log.e("UniSDK Base", "CMCC_PAYTYPE_URL is null");
					// With no URL configured, the cached value is used. If none is cached, the
					// current cmccPaytype is kept.
					cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
					UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPaytype);
				} else {
					// The query string is appended to the configured URL. For example, JF_GAMEID
					// "g1", GAME_VERSION "1.0" and DERIVE_CHANNEL "c" give
					// "?gameTag=g1&gameVersion=1.0&channelTag=c".
					url = String.format(url + "?gameTag=%s&gameVersion=%s&channelTag=%s", gameid, gameversion, channel);
					UniSdkUtils.d("UniSDK Base", url);
					NetUtil.wget(url, new WgetDoneCallback() {
						@Override
						public void ProcessResult(String result) {
							try {
								if (!TextUtils.isEmpty(result)) {
									JSONObject jsonObject = new JSONObject(result);
									String code = jsonObject.getString("code");
									// Only code "S_OK" replaces and caches the paytype. Any other
									// code, or an empty body, falls back to the cached value.
									if ("S_OK".equals(code)) {
										String paytype = jsonObject.getString("data");
										cmccPaytype = paytype;
										SharedPreferences.Editor editor = prefs.edit();
										editor.putString("CMCC_PAYTYPE", cmccPaytype);
										// commit() writes synchronously on the callback thread, so
										// the cache is saved before the value is logged.
										editor.commit();
									} else {
										cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
									}
								} else {
									cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
								}
								UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPaytype);
							} catch (JSONException e) {
								// A missing "code" or "data" key, or malformed JSON, leaves
								// cmccPaytype unchanged and skips the fallback.
								e.printStackTrace();
								UniSdkUtils.e("UniSDK Base", "queryCmccPaytype parse json error");
							}
						}
					});
				}
    		}
		}).start();
	}

	public void presentQRCodeScanner() {
	}

	public void presentQRCodeScanner(String content, int type) {
	}
}
