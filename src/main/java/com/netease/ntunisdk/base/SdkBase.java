/*
 * Serves as the abstract base of every SDK adapter: the instance SdkMgr.getInst returns fronts the
 * game, and child instances in sdkInstMap and loginSdkInstMap receive fanned-out calls. All state
 * lives in the string table propDict. setCtx fills it from asset configs at construction, and its
 * keys also pick features and callback threads. Public nt* methods post to the UI thread and call
 * overridable hooks on children, then on this instance. *Done and *Finished methods hand results
 * to listeners directly, on the UI thread, or through runOnGLThread. Orders flow ntCheckOrder,
 * order creation, checkOrder, checkOrderDone, with server-mode records kept in SharedPreferences.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Base64;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.json.JSONTokener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import com.netease.ntunisdk.base.update.dex.DexLoader;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;
import android.provider.Settings;
import java.util.Set;
import java.util.TreeSet;

/**
 * sdk基类。
 *
 * 共性的逻辑放在这里面，各sdk接口在这里封装一下，缺省提供空实现。
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	private final static String TAG = "UniSDK Base";
	
	/**
	 * Name of the single HTTPQueue instance every request in this class goes through; ntInit
	 * registers m_HTTPQCallback on it and exit closes it.
	 */
	public static final String HTTP_QUEUE_UNISDK = "UniSDK";

	/**
	 * Result codes of DRPF. The checks run in the order project, source, type, so input missing
	 * several fields reports only the first: no project and no type gives 1, not 3.
	 */
	public static final int DRPF_SUCCESS = 0;
	public static final int DRPF_ERR_NO_PROJECT = 1;
	public static final int DRPF_ERR_NO_SOURCE = 2;
	public static final int DRPF_ERR_NO_TYPE = 3;
	public static final int DRPF_ERR_JSON = 4;
	public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;

    /**
     * Prefix of the per-role key, in the UniSDKServer preferences, holding an RSA-encrypted chain
     * of per-order AES keys; the role id is appended, so role r1 uses OrdersEncrypted_r1.
     */
    protected final static String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";
    /**
     * Prefix of the per-role key holding a Base64 JSON object whose keys are "roleid,sn" strings
     * for orders awaiting /consumeorder; queryMpayResult adds keys and VerifyOrderCallback removes
     * them.
     */
    protected final static String ORDERS_CREATED_PREFIX = "OrdersCreated_";
    /**
     * Seven days in seconds: 7*24*60*60 = 604800.
     */
    protected final static long ORDER_TTL = 7*24*60*60;
    /**
     * Key in the UniSDK preferences; a missing entry reads as true, and initAllSdk writes false
     * after its first call to saveLogToJFOnOpen.
     */
    protected final static String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

    /**
     * Context given by setCtx; most dispatch code casts it to Activity, and resetFields sets it to
     * null, so calls after exit that touch it fail until setCtx runs again.
     */
    protected Context myCtx = null;
	
	/**
	 * Listeners registered by the set*Listener methods; each setter also hands the listener to
	 * child instances and stores a *_CALLER_THREAD property that the matching *Done method reads,
	 * where 2 means the GL thread.
	 */
	private OnStartupListener startupListener = null;
	private OnLoginDoneListener loginListener = null;
	private OnLoginDoneListener webLoginListener = null;
	private OnOrderCheckListener orderListener = null;
	private OnLogoutDoneListener logoutListener = null;
	private OnLeaveSdkListener leaveListener = null;
	private OnContinueListener continueListener = null;
	private OnReceiveMsgListener receiveMsgListener = null;
	private OnExitListener exitViewListener = null;
	private QueryFriendListener friendListener = null;
	private QueryRankListener rankListener = null;
    private OnQuestListener questListener = null;
	private OnShareListener shareListener = null;
	private OnPushListener pushListener = null;
	private OnQuerySkuDetailsListener querySkuDetailsListener = null;
	private OnControllerListener controllerListener = null;
	private OnShowViewListener showViewListener = null;
	private OnConnectListener connectListener = null;
	private OnVerifyListener verifyListener = null;
	private OnCodeScannerListener codeScannerListener = null;
    private OnExtendFuncListener extendFuncListener = null;
    /**
     * Created in ntInit; ntShowCompactView dereferences it, so that call needs ntInit to have run.
     */
    private ProtocolManager mProtocolManager;
    /**
     * Created in setCtx only when the context is an Activity; every use checks for null first.
     */
    private RetrieveUser retrieveUser;

    /**
     * Filled by a runnable that setCtx posts to the UI thread, so it stays 0 until that runnable
     * runs; in the shown code it is only logged.
     */
    protected long uiThreadId = 0;

	/**
	 * Set by setGlView, which also registers this instance as the surface callback that toggles
	 * isSurfaceViewValid.
	 */
	private GLSurfaceView glView = null;  //游戏渲染视图
	/**
	 * Holds GL-thread tasks posted while the surface is not valid; surfaceChanged forwards them to
	 * glView in insertion order and clears it, and resetFields drops any still waiting.
	 */
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * True between surfaceCreated and surfaceDestroyed; runOnGLThread reads it to choose between
	 * queueEvent and the pending queue.
	 */
	private boolean isSurfaceViewValid = false;  //游戏渲染视图是否有效

    /** orderId -> time the order was first checked */
    private Map<String, String> payHisMap = new HashMap<String, String>();
    /** pay channel -> sdk instance handling it */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    /**
     * Login-side child instances keyed by channel; initAllSdk initialises them before the pay
     * children, and the lifecycle handlers and most listener setters reach both maps.
     */
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    /**
     * Extra name/value pairs that getJFSauth appends as &name=value and getJFSauthJson adds as
     * fields; filled by setJFSauth and not cleared by resetFields.
     */
    private Map<String, String> jfSauthMap = new HashMap<String, String>();

	/**
	 * setCtx runs inside this superclass constructor, so it reads configs and calls the abstract
	 * getChannel before any subclass field initialiser or constructor body has run; getChannel
	 * must not depend on subclass fields.
	 */
	public SdkBase(Context ctx) {
		setCtx(ctx);
	}

	/**
	 * Counter behind getUUID; it is static, so every instance shares it.
	 */
	private static int s_index = 0;
	protected static String IMEI = null;
	/**
	 * Pay channel used in place of mm_10086 or g_10086 when needCheckChannelRemote holds. ntInit
	 * seeds it from DEFAULT_CMCC_PAYTYPE (default mm_10086), and queryCmccPaytype may replace it
	 * from a background thread. Before ntInit it is null.
	 */
	String cmccPaytype;
	/**
	 * Values of UNISDK_SERVER_MODE. With 1 the client stores order records and keys locally and
	 * reconciles them through ntVerifyOrder; 0, the default, skips that bookkeeping.
	 */
	protected static final int SDK_MODE_GAMESERVER = 0;
	protected static final int SDK_MODE_NO_GAMESERVER = 1;

	/**
	 * Queue-wide callback registered in ntInit, with the branch chosen by transParam. It returns
	 * bNeedRetry, which starts true, so an empty reply or an unknown transParam keeps the request
	 * eligible for retry.
	 */
	private HTTPCallback m_HTTPQCallback =
        	new HTTPCallback() {
			
			public boolean processResult(String res, String transParam){
				boolean bNeedRetry = true;
				UniSdkUtils.i(TAG, String.format("processResult result=%s, transParam=%s", res, transParam));
				
				if(!TextUtils.isEmpty(res)){
					// For /queryorder only a JSON reply with code 200 ends retries; in server mode
					// 1 that success also starts ntVerifyOrder on the SdkMgr instance to consume
					// stored orders. Other codes and parse errors leave bNeedRetry true.
					if("UNISDK_QUERYORDER_URL".equals(transParam)) {
						try {
							JSONObject jobj = new JSONObject(res);
							int resultCode = jobj.optInt("code");
							if(200 == resultCode){
								UniSdkUtils.i(TAG, "/queryorder success");	
								if(SDK_MODE_NO_GAMESERVER == SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", SDK_MODE_GAMESERVER)){
									SdkMgr.getInst().ntVerifyOrder();
								}
								bNeedRetry = false;
							}else{
								UniSdkUtils.e(TAG, "/queryorder failed，code=" + resultCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("DRPF".equals(transParam)) {
						// DRPF and JF log replies end retries on any non-empty body without
						// parsing it; saveLogToJF tags both open and pay logs with JF_PAY_LOG_URL,
						// so both land in the next branch.
						bNeedRetry = false;
                    } else if ("JF_PAY_LOG_URL".equals(transParam)) {
                        bNeedRetry = false;
					}
				}


				return bNeedRetry;
			}
	};

	/**
	 * Backing store for every property. Hashtable rejects null values, which is why setPropStr
	 * turns a null value into a removal.
	 */
	private Hashtable<String, String> propDict = new Hashtable<String, String>();  // sdk中重要的变量可以放这里  //通用属性字典
	/**
	 * Set to true by hasInitAlready on the first ntInit and back to false by resetFields.
	 */
	boolean hasInit = false;  //SDK是否初始化
	private Hashtable<String, String> userInfoDict = new Hashtable<String, String>();  //用户信息字典

	/**
	 * Help text appended to the alert that checkSaveLogToJFParams shows when one of JF_GAMEID,
	 * JF_OPEN_LOG_URL, JF_PAY_LOG_URL or JF_LOG_KEY is empty.
	 */
	private static String s_ErrSaveLogToJF =
			  "为支持未接入计费系统的游戏的支付对账, UniSDK会上传首次打开游戏日志和充值成功日志到计费 \n"
			+ "游戏需要在母包里面SdkMgr.init()之后，SdkMgr.getInst().ntInit()之前调用下面的接口： \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_GAMEID, \"从计费Jelly获取的gameid\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_OPEN_LOG_URL, \"从计费Jelly获取的open_log\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_PAY_LOG_URL, \"从计费Jelly获取的pay_log\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_LOG_KEY, \"从计费Jelly获取的log_key\"); \n";


	// maps legacy property names to the names used internally
	private String checkProp(String key) {
		// Getters and setters both pass keys through here, so the old and new spellings share one
		// entry: "UID" and "UIN" reach the same value, and "MODE_HAS_MANAGER" becomes
		// "FEATURE_HAS_MANAGER". Keys with no mapping, and a null key, come back unchanged.
		if ("UID".equals(key)) {
			key = "UIN";
		} else if ("FULL_UID".equals(key)) {
			key = "FULL_UIN";
		} else if ("USERINFO_REGION_ID".equals(key)) {
			key = "region_id";
		} else if ("USERINFO_REGION_NAME".equals(key)) {
			key = "region_name";
		} else if ("CURRENCY".equals(key)) {
			key = "currency";
		} else if ("RATE".equals(key)) {
			key = "rate";
		} else if ("APP_DATA".equals(key)) {
			key = "app_data";
		} else if (key != null && key.startsWith("MODE_")) {
			// String.replace rewrites every occurrence, not only the prefix, so "MODE_X_MODE_Y"
			// becomes "FEATURE_X_FEATURE_Y".
			key = key.replace("MODE_", "FEATURE_");
		}
		return key;
	}

	/**
	 * Reads the four JF properties through the SdkMgr instance and alerts only for the first empty
	 * one. Filling them in therefore takes one alert per missing key, and the context must be an
	 * Activity for the cast.
	 */
	private void checkSaveLogToJFParams() {
		if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
    		StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_GAMEID " + "\n" + s_ErrSaveLogToJF);
		} else if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OPEN_LOG_URL"))) {
    		StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_OPEN_LOG_URL " + "\n" + s_ErrSaveLogToJF);
		} else if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_PAY_LOG_URL"))) {
    		StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_PAY_LOG_URL " + "\n" + s_ErrSaveLogToJF);
		} else if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_LOG_KEY"))) {
    		StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_LOG_KEY " + "\n" + s_ErrSaveLogToJF);
		}
	}

	/**
	 * Asks the server to create an order and, on success, continues with _ntCheckOrder. Every
	 * failure path sets status 3 and reason "create order fail" and reports through
	 * checkOrderDone.
	 */
	private void createOrder(final OrderInfo order) {
		UniSdkUtils.i(TAG, "createOrder");

        String apiUrl = getPropStr("UNISDK_CREATEORDER_URL");
		if(TextUtils.isEmpty(apiUrl)){
			UniSdkUtils.e(TAG, "ConstProp.UNISDK_CREATEORDER_URL is empty");
			order.setOrderStatus(3);
			order.setOrderErrReason("create order fail");
			checkOrderDone(order);
		} else {
			//prepare for creating order

			String uin = getPropStr("UIN");
			// Role and account fields default to the current properties. A web order's
			// qrCodeParams JSON overrides all six, and keys absent from it become empty strings
			// through optString. Invalid JSON leaves the property values in place.
			String uid = getPropStr("USERINFO_UID");
			String hostid = getPropStr("USERINFO_HOSTID");
			String uname = getPropStr("USERINFO_NAME");
			String grade = getPropStr("USERINFO_GRADE");
			String ext_info = getPropStr("UNISDK_EXT_INFO");

			String qrCodeParams = order.getQrCodeParams();

			if(!TextUtils.isEmpty(qrCodeParams)){
				UniSdkUtils.d(TAG, "qrCodeParams=" + qrCodeParams);

				JSONObject tempJson;
				try {
					tempJson = new JSONObject(qrCodeParams);
					uin = tempJson.optString("UIN");
					uid = tempJson.optString("USERINFO_UID");
					hostid = tempJson.optString("USERINFO_HOSTID");
					uname = tempJson.optString("USERINFO_NAME");
					grade = tempJson.optString("USERINFO_GRADE");
					ext_info = tempJson.optString("UNISDK_EXT_INFO");
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d(TAG, "数据qrCodeParams json解析错误");
				}

			}

			// TreeMap keeps the body keys in sorted order whatever order they are put in.
			Map<String, String> bodyPairs = new TreeMap<String, String>();

			// getPayChannelByPid gives "" for an unregistered product and may swap mm_10086 or
			// g_10086 for cmccPaytype.
			String paychannel = getPayChannelByPid(order.getProductId());
			UniSdkUtils.d(TAG, "paychannel=" + paychannel);
			bodyPairs.put("paychannel", paychannel);
			bodyPairs.put("uid", uin);
			// The login channel is the SdkMgr instance's channel unless FEATURE_NO_LOGIN is on
			// anywhere, in which case it equals the pay channel.
			bodyPairs.put("loginchannel", getLoginChannel(paychannel));
			bodyPairs.put("platform", getPlatform());
			bodyPairs.put("appchannel", getAppChannel());
			bodyPairs.put("bid", order.getProductId());
			bodyPairs.put("count", "" + order.getCount());
			// USERINFO_AID defaults to -1, so an unset or non-numeric value is sent as "-1".
			bodyPairs.put("aid", ""+getPropInt("USERINFO_AID", -1));
			bodyPairs.put("ip", UniSdkUtils.getLocalIpAddress(myCtx));
			bodyPairs.put("sdkversion", getSDKVersion(paychannel));
			bodyPairs.put("udid", getUdid());
			
			bodyPairs.put("roleid", uid);
			bodyPairs.put("deviceid", getPropStr("DEVICE_ID"));
			bodyPairs.put("serverid", hostid);
			bodyPairs.put("rolename", uname);
			bodyPairs.put("rolelevel", grade);
			bodyPairs.put("macaddr", UniSdkUtils.getMacAddress(myCtx));
			bodyPairs.put("devname", UniSdkUtils.getMobileModel());
			bodyPairs.put("devversion", UniSdkUtils.getMobileVersion());
			bodyPairs.put("rooted", UniSdkUtils.isDeviceRooted()?"1":"0");
			// Seconds since the epoch, narrowed to int.
			bodyPairs.put("timestamp", "" + (int)(System.currentTimeMillis()/1000));
			bodyPairs.put("privateparam", getPropStr("UNISDK_SERVER_PRIVATEPARAM"));
			bodyPairs.put("extparam", getPropStr("UNISDK_SERVER_EXTPARAM"));
			bodyPairs.put("ext_info", ext_info);
			
			// Some channels need extra body fields; channel names are matched exactly and at most
			// one branch runs.
			if("wo_app".equals(paychannel)){
				UniSdkUtils.i(TAG, "extra pair for wo_app");
				bodyPairs.put("feename", order.getProductName());
				String sdkPid = order.getSdkPids().get(paychannel);
				// The channel product id can carry comma-separated parts, and only the first is
				// sent: "A,B" gives serviceid "A". An id without a comma adds no serviceid.
				if(!TextUtils.isEmpty(sdkPid) && sdkPid.contains(",")){
				bodyPairs.put("serviceid", sdkPid.split(",")[0]);					
				}
				bodyPairs.put("channelid", paychannel);
				bodyPairs.put("appversion", UniSdkUtils.getAppVersionName(myCtx));
				bodyPairs.put("imei", UniSdkUtils.getMobileIMEI(myCtx));
			} else if("youxiqun_sdk".equals(paychannel)) {
				bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
			} else if("myapp".equals(paychannel)) {
				bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));				
				bodyPairs.put("logintype", SdkMgr.getInst().getPropStr("LOGIN_TYPE"));
				bodyPairs.put("paytoken", SdkMgr.getInst().getPropStr("PAY_TOKEN"));
				bodyPairs.put("pf", SdkMgr.getInst().getPropStr("PF"));
				bodyPairs.put("pfkey", SdkMgr.getInst().getPropStr("PFKEY"));
			} else if("yixin".equals(paychannel)) {
				bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
				bodyPairs.put("channelversion", SdkMgr.getInst().getPropStr("APP_VERSION"));
				UniSdkUtils.i(TAG, "yixin channelversion=" + SdkMgr.getInst().getPropStr("APP_VERSION"));
			} else if("zqgame".equals(paychannel)) {
				bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("CPID"));				
			}

			
			UniSdkUtils.d(TAG, String.format("/createorder url=%s", apiUrl));
			
			// bSync with leftRetry 0 sends the request once; keyRSA hands UNISDK_SERVER_KEY to the
			// queue, and this item's own callback handles the reply.
			HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "POST";
			item.url = apiUrl;
			item.bSync = true;
			item.leftRetry = 0;
			item.setBody(bodyPairs);
			item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
			item.transParam = "UNISDK_CREATEORDER_URL";
			item.callback =			
		        	new HTTPCallback() {
						
						// Every branch returns false, so no retry is asked for. Success continues
						// to _ntCheckOrder with the server's sn as the order id.
						public boolean processResult(String res, String transParam){
							UniSdkUtils.d(TAG, "/createorder result=" + res);
							
							if(TextUtils.isEmpty(res)){
								UniSdkUtils.e(TAG, "/createorder no response");
								order.setOrderStatus(3);
								order.setOrderErrReason("create order fail");
								checkOrderDone(order);
							}
							else {
								try {
									JSONObject jobj = new JSONObject(res);
									int resultCode = jobj.optInt("code");
									if(200 == resultCode){
										String sn = jobj.optString("sn");
										String etc = jobj.optString("etc");
										String sdkOrderId = jobj.optString("sdkOrderId");
										String signature = jobj.optString("signature");
										
										order.setOrderId(sn);
										// etc, sdkOrderId and signature are optional in the reply
										// and replace the order's values only when non-empty.
										if(!TextUtils.isEmpty(etc)){
											order.setOrderEtc(etc);
										}
										if(!TextUtils.isEmpty(sdkOrderId)){
											order.setSdkOrderId(sdkOrderId);
										}
										if(!TextUtils.isEmpty(signature)){
											order.setSignature(signature);
										}
										UniSdkUtils.i(TAG, "/createorder success");
										_ntCheckOrder(order);
									}
									else{
										// Code 420 also shows the server's title and message in a
										// dialog when the message is not empty, before the usual
										// failure report.
										if(420 == resultCode){
											String message = jobj.optString("message");
											String title = jobj.optString("title");
											UniSdkUtils.e(TAG, "title=" + title + ", message=" + message);
											if(!TextUtils.isEmpty(message)){
												StrUtil.showAlertDialog((Activity) myCtx, title, message);
											}
										}
										UniSdkUtils.e(TAG, "/createorder fail");
										order.setOrderStatus(3);
										order.setOrderErrReason("create order fail");
										checkOrderDone(order);
									}
								} catch (JSONException e) {
									// A body that is not JSON counts as a failed creation, the
									// same as a non-200 code.
									e.printStackTrace();
									UniSdkUtils.e(TAG, "/createorder fail");
									order.setOrderStatus(3);
									order.setOrderErrReason("create order fail");
									checkOrderDone(order);
								}
							}
							
							return false;
						}
			};

			HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).addItem(item);
		}
	}

    /**
     * Scans the installed APK as a zip for the first entry whose name starts with
     * META-INF/appchannel (File.separatorChar is '/' on Android) and returns its first line,
     * trimmed. A found channel is also stored as APP_CHANNEL.
     */
    private String getAppChannelFromApk() {
        String channel = null;
        String chKey = "META-INF" + String.valueOf(File.separatorChar) + "appchannel";
        ZipFile zf = null;
        BufferedReader br = null;
        try {
            zf = new ZipFile(myCtx.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entryEnumeration = zf.entries();
            ZipEntry entry = null;
            String entryName = null;
            while (entryEnumeration.hasMoreElements()) {
                entry = entryEnumeration.nextElement();
                entryName = entry.getName();

                // The first matching entry ends the scan even when its size is 0 or unknown (-1);
                // in that case channel stays null.
                if (entryName.startsWith(chKey)) {
                    long fSize = entry.getSize();
                    Log.d(TAG, entryName + " size:" + fSize);
                    if (fSize > 0) {
                        br = new BufferedReader(new InputStreamReader(zf.getInputStream(entry), "UTF-8"));
                        channel = br.readLine().trim();
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // A null or empty result leaves APP_CHANNEL untouched.
        if (TextUtils.isEmpty(channel)) {
            Log.d(TAG, "META-INF appchannel is null");
        } else {
            Log.d(TAG, "META-INF appchannel is " + channel);
            setPropStr("APP_CHANNEL", channel);
        }
        return channel;
    }

    /**
     * Reads a JSON asset and returns its distro_id. A missing asset, invalid JSON or an absent key
     * all give null, since getString throws JSONException for a missing name.
     */
    private String getDistroId() {
        String assetName = "com.netease.apk_distro/config.json";
        // try-with-resources closes the reader, and with it the asset stream, on every path.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(myCtx.getAssets().open(assetName)))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            JSONObject json = new JSONObject(builder.toString());
            return json.getString("distro_id");
        } catch (IOException
                | JSONException ignore) {
        }
        return null;
    }



    /**
     * Builds the SAUTH_STR query string that loginDone stores. A missing JF_GAMEID only raises an
     * alert; the string is still built with whatever gameid the property holds.
     */
    private String getJFSauth(){
        String sGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        if(TextUtils.isEmpty(sGameId)){
            StrUtil.showAlertDialog((Activity) myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String session = getPropStr("SESSION");
        String sdkVersion = getSDKVersion(getChannel());
        String ip = UniSdkUtils.getLocalIpAddress(myCtx);
        // A local address that is not IPv4, an IPv6 one included, is replaced by 127.0.0.1.
        if (!UniSdkUtils.isIPv4(ip)) {
            ip = "127.0.0.1";
        }
        StringBuilder sauthStr = new StringBuilder();
        try {
            sauthStr.append(String.format("gameid=%s&hostid=0&login_channel=%s&app_channel=%s&platform=%s&ip=%s&username=%s&udid=%s&sessionid=%s&sdk_version=%s", sGameId, getChannel(), getAppChannel(),
                    getPlatform(), URLEncoder.encode(ip, "UTF-8"), getPropStr("UIN") + "@" + getPlatform() + "." + getChannel() + ".win.sdk.example", getUdid(),
                    session == null ? "null" : URLEncoder.encode(session, "UTF-8"),
                    sdkVersion == null ? "null" : URLEncoder.encode(sdkVersion, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //追加其他参数
        for (String key : jfSauthMap.keySet()) {
            // Extra pairs follow in HashMap order, which is unspecified. Values were already
            // encoded if setJFSauth was asked to encode them.
            sauthStr.append("&").append(key).append("=").append(jfSauthMap.get(key));
        }
        UniSdkUtils.d("UniSDK Base", "SAUTH_STR:" + sauthStr.toString());
        return sauthStr.toString();
    }

    /**
     * Same data as getJFSauth but as a JSON object: the raw UIN goes under sdkuid instead of the
     * composed username, and ip is not encoded.
     */
    private String getJFSauthJson() {
        String sGameId = getPropStr("JF_GAMEID");
        if(TextUtils.isEmpty(sGameId)){
            StrUtil.showAlertDialog((Activity) myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
        }
        String session = getPropStr("SESSION");
        String sdkVersion = getSDKVersion(getChannel());
        String ip = UniSdkUtils.getLocalIpAddress(myCtx);
        if (!UniSdkUtils.isIPv4(ip)) {
            ip = "127.0.0.1";
        }

        JSONObject sauth = new JSONObject();
        try {
            sauth.put("gameid", sGameId);
            sauth.put("hostid", 0);
            sauth.put("login_channel", getChannel());
            sauth.put("app_channel", getAppChannel());
            sauth.put("platform", getPlatform());
            sauth.put("ip", ip);
            sauth.put("sdkuid", getPropStr("UIN"));
            sauth.put("udid", getUdid());
            // org.json removes a key whose value is null on put, so a null session or version
            // leaves sessionid or sdk_version out rather than writing "null".
            sauth.put("sessionid", session);
            sauth.put("sdk_version", sdkVersion);
            //追加其他参数
            for (String key : jfSauthMap.keySet()) {
                // Extra pairs are put last, so one named like a base field, such as ip, replaces
                // it.
                sauth.put(key, jfSauthMap.get(key));
            }
        } catch (JSONException e) {
            Log.e("UniSDK Base", "sauthJson JSONException:" + e.getMessage());
            e.printStackTrace();
        }

        UniSdkUtils.d("UniSDK Base", "SAUTH_JSON:" + sauth.toString());
        return sauth.toString();
    }

    /**
     * getPropStr routes every key starting with SDC_LOG here. Values are computed on each call,
     * not stored, and an unknown SDC_LOG key gives "".
     */
    private String getSDCLogPropStr(String key) {
        if ("SDC_LOG_DEVICE_WIDTH".equals(key)) {
            return Integer.toString((UniSdkUtils.getDisplayPixels(myCtx)[0]));
        } else if ("SDC_LOG_DEVICE_HEIGHT".equals(key)) {
            return Integer.toString((UniSdkUtils.getDisplayPixels(myCtx)[1]));
        } else if ("SDC_LOG_OS_NAME".equals(key)) {
            return "android";
        } else if ("SDC_LOG_OS_VER".equals(key)) {
            return UniSdkUtils.getMobileVersion();
        } else if ("SDC_LOG_MAC_ADDR".equals(key)) {
            return UniSdkUtils.getMacAddress(myCtx);
        } else if ("SDC_LOG_DEVICE_MODEL".equals(key)) {
            return UniSdkUtils.getMobileModel2();
        } else if ("SDC_LOG_UDID".equals(key)) {
            return getUdid();
        } else if ("SDC_LOG_APP_CHANNEL".equals(key)) {
            return getAppChannel();
        } else if ("SDC_LOG_APP_NETWORK".equals(key)) {
            return NetConnectivity.getNetworkType(myCtx);
        } else if ("SDC_LOG_APP_ISP".equals(key)) {
            return UniSdkUtils.getMobileIMSI(myCtx);
        } else if ("SDC_LOG_APP_VER".equals(key)) {
            return UniSdkUtils.getAppVersionName(myCtx);
        }
        return "";
    }

    /**
     * Returns a request id "<millis>_<nnn>" with a three-digit counter. The first call uses 001,
     * and 999 is followed by 000. ntVerifyOrder sends the result as privateparam.
     */
    private static String getUUID() {
        s_index++;
        if (s_index >= 1000) {
            s_index = 0;
        }

        // %03d pads the counter to three digits, so 7 becomes 007.
        return System.currentTimeMillis() + "_" + String.format("%03d", s_index);
    }


    /**
     * Initialises instances one at a time. Indexes below loginSdkInstMap.size() pick login
     * children, the next sdkInstMap.size() indexes pick pay children, and the final index
     * initialises this instance. With 1 login child and 2 pay children, indexes 0, 1 and 2 go to
     * children and 3 runs init on this.
     */
    private void initAllSdk(final int index, final OnFinishInitListener f) {
        // Reached only after every child reported 0 or 2. The steps after init(...) run as soon as
        // init returns, not when its listener fires.
        if (index >= sdkInstMap.size() + loginSdkInstMap.size()) {
            if (1 == getPropInt("DEBUG_MODE", 0)) {
                setDebugMode(true);
            } else {
                setDebugMode(false);
            }

            final int nSplashSecond = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            Log.d("UniSDK Base", "ConstProp.SPLASH_SECOND:" + nSplashSecond);
            // With SPLASH_SECOND equal to 1, the listener is wrapped so codes 0 and 2 first pop
            // the second splash, whose click reaches onClickSplashDone. The original listener gets
            // the code either way.
            if (1 == nSplashSecond) {
                // 外围闪屏结束事件
                init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        Log.d("UniSDK Base", " ntInit code: " + code);
                        if (code == 0 || code == 2) {
                            Log.d("UniSDK Base", "StartupDialog.popStartupSecond");
                            StartupDialog.popStartupSecond(myCtx, new StartupDialog.OnClickSplashFinishListener() {
                                @Override
                                public void onClickSplash() {
                                    onClickSplashDone();
                                }
                            });
                        }

                        f.finishInit(code);
                    }
                });
            } else {
                init(f);
            }

            // Alerts for missing JF properties, then sends the open log once per install. The flag
            // is written false after the call whether or not saveLogToJFOnOpen queued anything.
            checkSaveLogToJFParams();
            if (getSharedPref().getBoolean(UNISDK_FIRST_OPEN, true)) {
                saveLogToJFOnOpen();
                getSharedPref().edit().putBoolean(UNISDK_FIRST_OPEN, false).commit();
            }

            FeatureUpdate.updateFeature(SdkBase.this);
        } else {
            // Keys are re-read from the HashMap at every step, so the sequence holds only while
            // neither map changes during the chain.
            Object[] keys;
            SdkBase sdkBase;
            if (index < loginSdkInstMap.size()) {
                keys = loginSdkInstMap.keySet().toArray();
                sdkBase = loginSdkInstMap.get(keys[index]);
            } else {
                keys = sdkInstMap.keySet().toArray();
                sdkBase = sdkInstMap.get(keys[index - loginSdkInstMap.size()]);
            }
            // Each child takes its debug mode from its own DEBUG_MODE property, read before its
            // init.
            if (1 == sdkBase.getPropInt("DEBUG_MODE", 0)) {
                sdkBase.setDebugMode(true);
            } else {
                sdkBase.setDebugMode(false);
            }
            Log.d("UniSDK Base", sdkBase.getChannel() + " " + "ntInit");

            sdkBase.init(new OnFinishInitListener() {
                @Override
                public void finishInit(int code) {
                    Log.d("UniSDK Base", " ntInit code: " + code);

                    // Any code other than 0 or 2 stops the chain and reports 1, so later children
                    // and this instance are not initialised.
                    if (code != 0 && code != 2) {
                        f.finishInit(1);
                    } else {
                        initAllSdk(index + 1, f);
                    }
                }
            });
        }
    }


    /**
     * True when the REQUEST_CMCC_PAYTYPE feature is on, the SIM types as CCTYPE_CMCC, and both
     * mm_10086 and g_10086 are present as a child or own channel. It is also true on its own for
     * the 9game channel. ntInit uses it to decide whether to look up cmccPaytype.
     */
    private boolean needCheckChannelRemote() {
        UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)=" + hasFeature("REQUEST_CMCC_PAYTYPE"));
        UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + getCCTypeByImsi());
        UniSdkUtils.d("UniSDK Base", "contain_mm=" + sdkInstMap.containsKey("mm_10086"));
        UniSdkUtils.d("UniSDK Base", "contain_g=" + sdkInstMap.containsKey("g_10086"));
        Boolean contain_cm = sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086");
        Boolean contain_g = sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086");
        // The feature test goes through the SdkMgr instance, so a child calling this sees the same
        // flag as the login instance.
        return (SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE")
                && getCCTypeByImsi().equals("CCTYPE_CMCC")
                && contain_cm
                && contain_g)
        || getChannel().equals("9game");
    }

    /**
     * Sends the /queryorder report for an order. In server mode 1 it first records the order and a
     * fresh AES key in the UniSDKServer preferences so ntVerifyOrder can later consume it.
     */
    private void queryMpayResult(OrderInfo orderInfo) {
        if (orderInfo != null) {
            String sn = orderInfo.getOrderId();

            UniSdkUtils.i("UniSDK Base", "queryMpayResult, sn=" + sn);
            // Without an order serial number nothing is sent or stored.
            if (TextUtils.isEmpty(sn)) {
                return;
            }

            final String queryOrderUrl = SdkMgr.getInst().getPropStr("UNISDK_QUERYORDER_URL");
            if (TextUtils.isEmpty(queryOrderUrl)) {
                UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_QUERYORDER_URL is empty");
            } else {
                String sKeyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
                String strQueryPayChannel = SdkMgr.getInst().getPayChannelByPid(orderInfo.getProductId());
                final Map<String, Object> bodyPairs = new TreeMap<>();
                String uin = SdkMgr.getInst().getPropStr("UIN");
                String userid = SdkMgr.getInst().getPropStr("USERINFO_UID");

                // 如果订单里面的数据不为空，则从输入获取uin和userid
                String qrCodeParams = orderInfo.getQrCodeParams();
                // A web order's qrCodeParams names the paying account and role; its values, empty
                // when absent, replace the current ones.
                if (!TextUtils.isEmpty(qrCodeParams)){
                    UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);

                    try {
                        JSONObject orderInfoObj = new JSONObject(qrCodeParams);
                        uin = orderInfoObj.optString("UIN");
                        userid = orderInfoObj.optString("USERINFO_UID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("UniSDK Base", "数据qrCodeParams json解析错误");
                    }
                }

                bodyPairs.put("uid", uin);
                bodyPairs.put("loginchannel", getLoginChannel(strQueryPayChannel));
                bodyPairs.put("paychannel", strQueryPayChannel);
                bodyPairs.put("platform", SdkMgr.getInst().getPlatform());
                bodyPairs.put("sn", sn);
                bodyPairs.put("state", "" + orderInfo.getOrderStatus());
                bodyPairs.put("roleid", userid);
                long timestamp = System.currentTimeMillis() / 1000;
                bodyPairs.put("timestamp", "" + timestamp);

                // Channels whose name contains google_play add the Base64 of the order's etc as
                // receipt, plus its signature.
                if (strQueryPayChannel.contains("google_play")) {
                    bodyPairs.put("receipt", Base64.encodeToString(orderInfo.getOrderEtc().getBytes(), Base64.DEFAULT));
                    bodyPairs.put("sign", orderInfo.getSignature());
                }

                /*
                    以 "userid,sn" 为key，分别存到SharedPreferences：
                    sp.set(OrdersCreated_userid, value=>Base64encode(maps{"userid,sn":"",...}))
                    sp.set(OrdersEncrypted_userid, value=>rsaencrypt(maps{encrypted:旧值,"userid,sn":keyAES}))
                    sp.set("userid,sn",value=>Base64encode(aesencrypt(maps{roleid:.,sn:,timestamp:})))
                 */

                int nServerMode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", SDK_MODE_GAMESERVER);
                // Three records are written, all keyed by "userid,sn" (role r1 and serial S9 give
                // "r1,S9"), and nothing is saved unless both encryptions succeed.
                if (SDK_MODE_NO_GAMESERVER == nServerMode) {//AES方式
                    if (TextUtils.isEmpty(sKeyRSA)) {
                        UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
                        return;
                    }
                    bodyPairs.put("sdkmode", nServerMode + "");
                    // 重新生成aes的key
                    String aes_key = Crypto.genAESKey();
                    bodyPairs.put("sdkkey", aes_key);

                    String saveKey = userid + "," + sn;
                    // An empty or unreadable stored set fails to decode or parse, which is caught
                    // and leaves a fresh empty map, so the set restarts with this order.
                    String ordersValue = getSharedPrefUniSDKServer().getString(ORDERS_CREATED_PREFIX + userid, "");
                    Map<String, Object> jsonMapsValue = new TreeMap<String, Object>();
                    try {
                        jsonMapsValue = StrUtil.jsonToMapSet(new String(Base64.decode(ordersValue, Base64.DEFAULT), "utf-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonMapsValue.put(saveKey, "");
                    String orders_created = StrUtil.mapToJson(jsonMapsValue).toString();
                    UniSdkUtils.d("UniSDK Base", "orders_created=" + orders_created);
                    String orders_created_encoded = Base64.encodeToString(orders_created.getBytes(), Base64.DEFAULT);

                    // 先取出来存在里面的数据, encrypted=value; 然后再添加{"userid,sn":aeskey}
                    String encOrdersValue = getSharedPrefUniSDKServer().getString(ORDERS_ENCRYPTED_PREFIX + userid, "");
                    Map<String, Object> jsonMapsEncValue = new TreeMap<>();
                    if (!TextUtils.isEmpty(encOrdersValue)) {
                        jsonMapsEncValue.put("encrypted", encOrdersValue);
                    }

                    jsonMapsEncValue.put(saveKey, aes_key);
                    String encrypted_jsonStr = StrUtil.mapToJson(jsonMapsEncValue).toString();
                    try {
                        encOrdersValue = Crypto.rsaEncrypt(encrypted_jsonStr, sKeyRSA);
                    } catch (Exception e) {
                        UniSdkUtils.e("UniSDK Base", "queryMpayResult rsaEncrypt error:" + e);
                        e.printStackTrace();
                        return;
                    }

                    // The per-order record is roleid, sn and the same timestamp sent in the body,
                    // AES-encrypted under the new key and then Base64-encoded.
                    Map<String, Object> aesMaps = new TreeMap<>();
                    aesMaps.put("roleid", userid);
                    aesMaps.put("sn", sn);
                    aesMaps.put("timestamp", timestamp);
                    String aesJsonStr = StrUtil.mapToJson(aesMaps).toString();
                    String aesBase64Str = null;
                    try {
                        aesBase64Str = Base64.encodeToString(Crypto.aesEncrypt(aesJsonStr.getBytes("utf-8"), aes_key), Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UniSdkUtils.e("UniSDK Base", "queryMpayResult, aesEncrypt error:" + e);
                        return;
                    }

                    // 先存值
                    SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
                    // All three writes go through one editor and are committed together.
                    editor.putString(ORDERS_CREATED_PREFIX + userid, orders_created_encoded);
                    editor.putString(ORDERS_ENCRYPTED_PREFIX + userid, encOrdersValue);
                    editor.putString(saveKey, aesBase64Str);
                    editor.commit();
                }

                // 发送查询，
                Map<String, Object> logPairs = new TreeMap<>(bodyPairs);
                // The log copy masks sdkkey as *** while the real key stays in bodyPairs.
                if (logPairs.containsKey("sdkkey")) {
                    logPairs.put("sdkkey", "***");
                }
                UniSdkUtils.d("UniSDK Base", String.format("/queryorder url=%s, bodyPairs=%s", queryOrderUrl, logPairs));
                HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
                item.method = "POST";
                item.url = queryOrderUrl;
                item.bSync = true;
                // Up to 50 retries. The item sets no callback of its own and carries the
                // transParam that m_HTTPQCallback looks for.
                item.leftRetry = 50;
                item.setBody(bodyPairs);
                item.keyRSA = sKeyRSA;
                item.transParam = "UNISDK_QUERYORDER_URL";
                HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).checkResend();
                HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).addItem(item);
            }
        }
    }

    /**
     * Loads the shared asset ntunisdk_common_data before the channel file. doConfigVal never
     * overwrites a key that is already set, so a JF_GAMEID here wins over one in <channel>_data.
     */
    private void readCommonConfig() {
        String config = "ntunisdk_common_data";
        String assertJson = null;
        try (InputStream dataReader = myCtx.getAssets().open(config, AssetManager.ACCESS_BUFFER)) {

            // available() serves as the length of the whole asset; a 0-byte asset returns early.
            int lenght = dataReader.available();
            if (lenght == 0) {
                return;
            }

            byte[] buffer = new byte[lenght];
            dataReader.read(buffer);
            assertJson = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.i("UniSDK Base", config + " config not found");
        }
        if (assertJson == null) {
            Log.d("UniSDK Base", config + " is null");
        } else {
            Log.d("UniSDK Base", assertJson);
            // Full-width colons and curly quotes only trigger an error log; parsing still runs and
            // may fail.
            if (assertJson.contains("：") || assertJson.contains("“") || assertJson.contains("”")) {
                Log.e("UniSDK Base", config + "包含中文特殊字符");
            }
            JSONTokener config_reader = new JSONTokener(assertJson);
            try {
                JSONObject config_json = (JSONObject) config_reader.nextValue();
                // The APK scan runs only when APP_CHANNEL is empty, and it sets APP_CHANNEL itself
                // when it finds one. The config value is used only when both come up empty.
                if (TextUtils.isEmpty(getAppChannel()) && TextUtils.isEmpty(getAppChannelFromApk())) {
                    doConfigVal(config_json, "APP_CHANNEL", false);
                }
                doConfigVal(config_json, "JF_GAMEID");
            } catch (JSONException e) {
                Log.i("UniSDK Base", config + " config parse to json error");
            }
        }
    }


    /**
     * Reports a finished check. With no order listener nothing happens, including the logs and
     * server queries. Otherwise statuses 1, 2 and 10 send the JF pay log, then the order goes to
     * the JF GAS3 flow or to /queryorder, and last the listener is called.
     */
    public void checkOrderDone(OrderInfo oi) {
        if (null == orderListener) {
            Log.e("UniSDK Base", "OnOrderCheckListener not set");
        } else {
            int status = oi.getOrderStatus();
            if (2 == status || 1 == status || 10 == status)
                saveLogToJFOnPay(oi);

            // Same conditions as in ntCheckOrder: JF GAS3 takes the order when enabled, or for web
            // orders when UNISDK_JF_GAS3_WEB is on. Otherwise web orders and REQUEST_UNISDK_SERVER
            // send /queryorder.
            if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || (oi.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
                JfGas jfGas = new JfGas((SdkBase) SdkMgr.getInst());
                jfGas.queryOrder(oi);
            } else if(oi.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
                queryMpayResult(oi);
            }

            // ORDER_CALLER_THREAD 2 posts to the GL thread. Any other value calls the listener on
            // the current thread, unlike codeScannerDone, which posts to the UI thread.
            if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        orderListener.orderCheckDone(oi);
                    }
                });
            } else {
                orderListener.orderCheckDone(oi);
            }
        }
    }

    /**
     * CODESCANNER_CALLER_THREAD 2 runs the listener on the GL thread; any other value posts it to
     * the UI thread, so it never runs synchronously here.
     */
    protected void codeScannerDone(final int errCode, final String result) {
        if (null == codeScannerListener) {
            Log.e("UniSDK Base", "OnCodeScannerListener not set");
        } else {
            if (getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
                        codeScannerListener.codeScannerFinish(errCode, result);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
                        codeScannerListener.codeScannerFinish(errCode, result);
                    }
                });
            }
        }
    }

    /**
     * Same thread rule as checkOrderDone, without the logs or queries.
     */
    public void consumeOrderDone(OrderInfo oi) {
        if (null == orderListener) {
            Log.e("UniSDK Base", "OnOrderCheckListener not set");
        } else {
            if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        orderListener.orderConsumeDone(oi);
                    }
                });
            } else {
                orderListener.orderConsumeDone(oi);
            }
        }
    }

    /**
     * CONTINUE_CALLER_THREAD is also written by setReceiveMsgListener and setStartupListener, so
     * the last of those three setters called decides this thread.
     */
    public void continueDone() {
        if (null == continueListener) {
            Log.e("UniSDK Base", "continueListener not set");
        } else {
            if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        continueListener.continueGame();
                    }
                });
            } else {
                continueListener.continueGame();
            }
        }
    }

    /**
     * Validates strJson, fills in device fields and queues a POST to a host derived from project.
     * The return value covers validation only; delivery happens later on the queue.
     * {"project":"p","source":"s","type":"t"} returns 0, while {"project":""} returns 1.
     */
    @Override
    public int DRPF(String strJson){
        UniSdkUtils.i("UniSDK Base", "DRPF");
        UniSdkUtils.i("UniSDK Base", "strJson=" + strJson);

        int nErr = DRPF_SUCCESS;
        JSONObject objJson = null;
        try {
            // A parse failure leaves objJson null and gives code 5.
            objJson = new JSONObject(strJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == objJson) {
            nErr = DRPF_ERR_INVALID_INPUT_JSON;
        } else {
            String project = "";
            try{
                // getString throws for a missing key, which maps to the same code as an empty
                // value.
                project = objJson.getString("project");
                if (TextUtils.isEmpty(project)) {
                    nErr = DRPF_ERR_NO_PROJECT;
                }
            } catch (Exception e) {
                nErr = DRPF_ERR_NO_PROJECT;
            }
            if (DRPF_SUCCESS == nErr) {
                String source = "";
                try {
                    source = objJson.getString("source");
                    if (TextUtils.isEmpty(source)) {
                        nErr = DRPF_ERR_NO_SOURCE;
                    }
                } catch (Exception e) {
                    nErr = DRPF_ERR_NO_SOURCE;
                }
                if (DRPF_SUCCESS == nErr) {
                    String type = "";
                    try {
                        type = objJson.getString("type");
                        if (TextUtils.isEmpty(type)) {
                            nErr = DRPF_ERR_NO_TYPE;
                        }
                    } catch (Exception e) {
                        nErr = DRPF_ERR_NO_TYPE;
                    }
                    if (DRPF_SUCCESS == nErr) {
                        // The time uses the default locale and time zone, with a numeric offset
                        // such as +0800 at the end.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                        String time = sdf.format(new Date());

                        String ip = UniSdkUtils.getLocalIpAddress(myCtx);
                        String device_model = UniSdkUtils.getMobileModel();
                        String os_ver = UniSdkUtils.getMobileVersion();
                        String mac_addr = UniSdkUtils.getMacAddress(myCtx);
                        String idfa = UniSdkUtils.getMobileIMSI(myCtx);
                        String app_channel = getAppChannel();
                        String sdk_ver = getSDKVersion(getChannel());
                        String network = NetConnectivity.getNetworkType(myCtx);

                        UniSdkUtils.d("UniSDK Base", "project=" + project);
                        UniSdkUtils.d("UniSDK Base", "source=" + source);
                        UniSdkUtils.d("UniSDK Base", "type=" + type);
                        UniSdkUtils.d("UniSDK Base", "timeString=" + time);

                        UniSdkUtils.d("UniSDK Base", "ip=" + ip);
                        UniSdkUtils.d("UniSDK Base", "device_model=" + device_model);
                        UniSdkUtils.d("UniSDK Base", "os_ver=" + os_ver);
                        UniSdkUtils.d("UniSDK Base", "mac_addr=" + mac_addr);
                        UniSdkUtils.d("UniSDK Base", "idfa=" + idfa);
                        UniSdkUtils.d("UniSDK Base", "app_channel=" + app_channel);
                        UniSdkUtils.d("UniSDK Base", "sdk_ver=" + sdk_ver);
                        UniSdkUtils.d("UniSDK Base", "network=" + network);

                        String jsonToSend = "";
                        try {
                            // os_name is always set to android; every other field is filled only
                            // when the caller did not supply it, so caller values win.
                            objJson.put("os_name", "android");
                            if (!objJson.has("time")) {
                                objJson.put("time", time);
                            }
                            if (!objJson.has("ip")) {
                                objJson.put("ip", ip);
                            }
                            if (!objJson.has("device_model")) {
                                objJson.put("device_model", device_model);
                            }
                            if (!objJson.has("os_ver")) {
                                objJson.put("os_ver", os_ver);
                            }
                            if (!objJson.has("mac_addr")) {
                                objJson.put("mac_addr", mac_addr);
                            }
                            if (!objJson.has("idfa")) {
                                objJson.put("idfa", idfa);
                            }
                            if (!objJson.has("app_channel")) {
                                objJson.put("app_channel", app_channel);
                            }
                            if (!objJson.has("sdk_ver")) {
                                objJson.put("sdk_ver", sdk_ver);
                            }
                            if (!objJson.has("network")) {
                                objJson.put("network", network);
                            }
                            jsonToSend = objJson.toString();
                        } catch (Exception e) {
                            // Any failure while filling fields empties jsonToSend, and the method
                            // returns 4 without queuing anything.
                            jsonToSend = "";
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(jsonToSend)) {
                            nErr = DRPF_ERR_JSON;
                        } else {
                            UniSdkUtils.d("UniSDK Base", "jsonToSend=" + jsonToSend);

                            // The project value is placed directly into the host name.
                            String url = "https://" + project + ".drpf.analytics.example/";
                            UniSdkUtils.d("UniSDK Base", "url=" + url);
                            HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
                            item.method = "POST";
                            item.url = url;
                            item.bSync = true;
                            // leftRetry is not set here, so the queue's default applies; the DRPF
                            // tag makes m_HTTPQCallback stop retrying on any non-empty reply.
                            item.setBody(jsonToSend);
                            item.transParam = "DRPF";

                            HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).checkResend();
                            HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).addItem(item);
                        }
                    }
                }
            }
        }
        return nErr;
    }

    protected void collectEvent(String event) {
    }

    /**
     * Validates and records the order id, then picks the instance whose checkOrder handles it. All
     * of this runs on the UI thread, with a web payer's user properties swapped in for the
     * duration of that call.
     */
    void _ntCheckOrder(final OrderInfo order) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // payHisMap is emptied only by resetFields, so an id is accepted once per session.
                // A repeat is reported with reason "repeated orderId" and its status unchanged.
                if (payHisMap.containsKey(order.getOrderId())) {
                    Log.e("UniSDK Base", "repeated orderId");
                    order.setOrderErrReason("repeated orderId");
                    checkOrderDone(order);
                } else {
                    // Empty and over-long ids both set status 8, each with its own escaped reason
                    // text.
                    if (TextUtils.isEmpty(order.getOrderId())) {
                        order.setOrderStatus(8);
                        order.setOrderErrReason("\u8ba2\u5355\u53f7\u4e3a\u7a7a");
                        checkOrderDone(order);
                    } else if (!isValidOrderId(order.getOrderId())) {
                        order.setOrderStatus(8);
                        order.setOrderErrReason("\u8ba2\u5355\u53f7\u8d85\u957f");
                        checkOrderDone(order);
                    } else {
                        // Stores the first check time as yyyyMMddHHmmss; later code only tests
                        // whether the id is present.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        payHisMap.put(order.getOrderId(), format.format(new Date()));
                        // Channel preference: the order's current channel first, then its order
                        // channel (remapped to cmccPaytype for mm_10086 or g_10086 when
                        // needCheckChannelRemote holds), and finally the login channel when still
                        // empty.
                        String payChannel = order.getCurOrderChannel();
                        if (TextUtils.isEmpty(payChannel)) {
                            payChannel = order.getOrderChannel();
                            if (needCheckChannelRemote()
                                    && (payChannel.equals("g_10086") || payChannel.equals("mm_10086"))) {
                                payChannel = cmccPaytype;
                            }
                        }
                        if (TextUtils.isEmpty(payChannel)) {
                            payChannel = getChannel();
                            Log.w("UniSDK Base", "payChannel is null, use login channel: " + payChannel);
                        }

                        // keep the current user info so it can be restored after the check
                        String savedHostId = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
                        // The nine user properties are saved here and written back after
                        // checkOrder returns. A null saved value is restored as a removal, because
                        // setPropStr removes on null.
                        String savedHostName = SdkMgr.getInst().getPropStr("USERINFO_HOSTNAME");
                        String savedBalance = SdkMgr.getInst().getPropStr("USERINFO_BALANCE");
                        String savedOrg = SdkMgr.getInst().getPropStr("USERINFO_ORG");
                        String savedUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                        String savedName = SdkMgr.getInst().getPropStr("USERINFO_NAME");
                        String savedVip = SdkMgr.getInst().getPropStr("USERINFO_VIP");
                        String savedGrade = SdkMgr.getInst().getPropStr("USERINFO_GRADE");
                        String savedGameUid = SdkMgr.getInst().getPropStr("GAME_UID");

                        String qrCodeParams = order.getQrCodeParams();
                        // Only web payments with qrCodeParams override the properties. Missing
                        // keys become empty strings, and an empty host name is stored as "nil".
                        if (order.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)) {
                            UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
                            try {
                                JSONObject qrJson = new JSONObject(qrCodeParams);
                                String hostId = qrJson.optString("USERINFO_HOSTID");
                                String hostName = qrJson.optString("USERINFO_HOSTNAME");
                                String balance = qrJson.optString("USERINFO_BALANCE");
                                String org = qrJson.optString("USERINFO_ORG");
                                String uid = qrJson.optString("USERINFO_UID");
                                String name = qrJson.optString("USERINFO_NAME");
                                String vip = qrJson.optString("USERINFO_VIP");
                                String grade = qrJson.optString("USERINFO_GRADE");
                                String gameUid = qrJson.optString("GAME_UID");
                                SdkMgr.getInst().setPropStr("USERINFO_HOSTID", hostId);
                                if (!TextUtils.isEmpty(hostName)) {
                                    SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", hostName);
                                } else {
                                    SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", "nil");
                                }
                                SdkMgr.getInst().setPropStr("USERINFO_BALANCE", balance);
                                SdkMgr.getInst().setPropStr("USERINFO_ORG", org);
                                SdkMgr.getInst().setPropStr("USERINFO_UID", uid);
                                SdkMgr.getInst().setPropStr("USERINFO_NAME", name);
                                SdkMgr.getInst().setPropStr("USERINFO_VIP", vip);
                                SdkMgr.getInst().setPropStr("USERINFO_GRADE", grade);
                                SdkMgr.getInst().setPropStr("GAME_UID", gameUid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("UniSDK Base", "\u6570\u636eqrCodeParams json\u89e3\u6790\u9519\u8bef");
                            }
                        }
                        Log.i("UniSDK Base", "try ntCheckOrder, pid=" + order.getProductId()
                                + ", payChannel=" + payChannel + ", orderId=" + order.getOrderId());
                        // A pay channel equal to the login channel, or one with no child instance,
                        // is checked by this instance; otherwise the child for that channel checks
                        // it.
                        if (payChannel.equals(getChannel())) {
                            checkOrder(order);
                        } else {
                            SdkBase payInst = sdkInstMap.get(payChannel);
                            if (null == payInst) {
                                Log.w("UniSDK Base", "orderChannel SdkBase is null, use login channel: " + getChannel());
                                checkOrder(order);
                            } else {
                                payInst.checkOrder(order);
                            }
                        }
                        // Because the values are restored right after checkOrder returns, an
                        // implementation that reads these properties asynchronously sees the
                        // restored values, not the web payer's.
                        SdkMgr.getInst().setPropStr("USERINFO_HOSTID", savedHostId);
                        SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", savedHostName);
                        SdkMgr.getInst().setPropStr("USERINFO_BALANCE", savedBalance);
                        SdkMgr.getInst().setPropStr("USERINFO_ORG", savedOrg);
                        SdkMgr.getInst().setPropStr("USERINFO_UID", savedUid);
                        SdkMgr.getInst().setPropStr("USERINFO_NAME", savedName);
                        SdkMgr.getInst().setPropStr("USERINFO_VIP", savedVip);
                        SdkMgr.getInst().setPropStr("USERINFO_GRADE", savedGrade);
                        SdkMgr.getInst().setPropStr("GAME_UID", savedGameUid);
                    }
                }
            }
        });
    }

    public void anonymousLogin() {
    }

    public void antiAddiction(String json) {
    }

    public void applyFriend(String userId) {
    }

    /**
     * FRIEND_CALLER_THREAD 2 runs the listener on the GL thread; any other value posts to the UI
     * thread.
     */
    public void applyFriendFinished(final boolean result) {
        if (null == friendListener) {
            Log.e("UniSDK Base", "QueryFriendListener not set");
        } else {
            if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onApplyFriendFinished(result);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
                        friendListener.onApplyFriendFinished(result);
                    }
                });
            }
        }
    }

    public void callbackFail(String msg) {
    }

    public void callbackSuccess(String msg) {
    }

    protected void cancelLocalNotification(int notificationId) {
    }

    /**
     * PUSH_CALLER_THREAD is also written by setConnectListener, so whichever of the two setters
     * ran last decides this thread.
     */
    public void cancelLocalPushFinished(final boolean result) {
        if (null == pushListener) {
            Log.e("UniSDK Base", "pushListener not set");
        } else {
            if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onCancelLocalPushFinished(result);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onCancelLocalPushFinished(result);
                    }
                });
            }
        }
    }

    public void ccStartService() {
    }

    public void ccStopService() {
    }

    /**
     * Each channel implements the actual order check; _ntCheckOrder calls it on the UI thread.
     */
    public abstract void checkOrder(OrderInfo orderInfo);

    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {
        RealNameUpdate.updateFeature(this, listener);
    }

    /**
     * Picks the pay channel from the product's channel ids: the first key in sdkPids iteration
     * order that has a pay child and passes the telecom rule. With no ids, no children or no
     * match, it returns the login channel.
     */
    public String choosePayChannel(Map<String, String> sdkPids) {
        String defaultChannel = getChannel();
        Log.i("UniSDK Base", "defaultChannel: " + defaultChannel);
        if (null == sdkPids || sdkPids.size() == 0) {
            Log.i("UniSDK Base", "sdkPids is null, use  defaultPayChannel: " + defaultChannel);
            return defaultChannel;
        }
        if (sdkInstMap.isEmpty()) {
            Log.i("UniSDK Base", "sdkInstMap is empty, use  defaultPayChannel: " + defaultChannel);
            return defaultChannel;
        }
        // Counts telecom channels among the pay children and the login channel; children mm_10086
        // and g_10086 give 2.
        int telecomInstCnt = 0;
        for (String channel : sdkInstMap.keySet()) {
            if (isTelecomChannel(channel)) {
                telecomInstCnt++;
            }
        }
        if (isTelecomChannel(getChannel())) {
            telecomInstCnt++;
        }
        Log.i("UniSDK Base", "telecomInstCnt: " + telecomInstCnt);
        Iterator<String> iterator = sdkPids.keySet().iterator();
        while (iterator.hasNext()) {
            String channel = iterator.next();
            // Keys without a child instance are skipped. With count 2 and a SIM that maps to
            // mm_10086, a key g_10086 passes as valid, while wo_app is skipped unless its HAS_3N
            // is 1.
            SdkBase inst = sdkInstMap.get(channel);
            if (null == inst) {
                continue;
            }
            // with several telecom instances only a valid one or one with 3N may be chosen
            if (isTelecomChannel(channel) && telecomInstCnt != 1 && !isValidTelecomChannel(channel)
                    && inst.getPropInt("HAS_3N", 0) != 1) {
                continue;
            }
            Log.i("UniSDK Base", "choose payChannel: " + channel);
            return channel;
        }
        Log.i("UniSDK Base", "sdkInstMap dont match, use  defaultPayChannel: " + defaultChannel);
        return defaultChannel;
    }

    protected void connectToChannel() {
    }

    /**
     * Uses PUSH_CALLER_THREAD, which setConnectListener and setPushListener both write.
     */
    public void connectToChannelFinished(final int code) {
        if (null == connectListener) {
            Log.e("UniSDK Base", "connectListener not set");
        } else {
            if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onConnectToChannelFinished(code);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onConnectToChannelFinished(code);
                    }
                });
            }
        }
    }

    protected void consume(OrderInfo orderInfo) {
    }

    protected void deleteInviters(List<String> inviters) {
    }

    public void disConnectFromChannel() {
    }

    /**
     * Same thread rule as connectToChannelFinished.
     */
    public void disConnectToChannelFinished(final int code) {
        if (null == connectListener) {
            Log.e("UniSDK Base", "connectListener not set");
        } else {
            if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onDisConnectToChannelFinished(code);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onDisConnectToChannelFinished(code);
                    }
                });
            }
        }
    }

    public void displayAchievement() {
    }

    public void displayLeaderboard(String leaderboardId) {
    }

    public void displayQuests(int[] questIds) {
    }

    /**
     * The two-argument form runs the value through StrUtil.validate before storing it.
     */
    protected void doConfigVal(JSONObject config, String key) {
        doConfigVal(config, key, true);
    }

    /** Copies a config value into the props unless the prop is already set. */
    protected void doConfigVal(JSONObject config, String key, boolean validate) {
        // Android's getString coerces numbers and booleans to text, so a JSON 1 is stored as "1".
        // A key already set by an earlier reader or by code keeps its value.
        String value = null;
        if (config.has(key)) {
            try {
                value = config.getString(key);
            } catch (JSONException e) {
                Log.d("UniSDK Base", "no tag:" + key);
            }
            if (null != value && null == getPropStr(key)) {
                Log.d("UniSDK Base", "doConfigVal: " + key + "--->" + value);
                setPropStr(key, validate ? StrUtil.validate(value) : value);
            }
        }
    }

	
	/**
	 * Closes the shared queue, calls exit on every pay child, then clears this instance's state
	 * with resetFields; myCtx is null afterwards.
	 */
	@Override
	public void exit()
	{
		HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).close();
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
		// default shares case 1, so any value other than 2 calls exitApp on the current thread.
		switch(getPropInt("EXIT_CALLER_THREAD", 1))
		{
		default:
		case 1:
			exitViewListener.exitApp();
			break;
		case 2:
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
		// Reads CONTINUE_CALLER_THREAD, the key setStartupListener writes. Values other than 2
		// call the listener directly.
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
		// Any LEAVE_SDK_CALLER_THREAD value other than 2 calls the listener on the current thread.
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
        // Case 1, and any other value except 2, posts to the UI thread; 2 queues on the GL thread.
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
        // Same thread rule as getUserPushFinished, keyed by FRIEND_CALLER_THREAD;
        // inviterListFinished and inviteFriendListFinished follow it too.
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
    
    protected void inviteFriendList(String message, String title)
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
    
    /**
     * Only the length is checked: 64 characters pass and 65 fail. The id must not be null;
     * _ntCheckOrder rejects empty ids before calling.
     */
    public boolean isValidOrderId(String orderId)
	{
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
     * Identity comparison: true only for the object SdkMgr.getInst returns.
     */
    public boolean isLoginInst()
	{
		return SdkMgr.getInst()==this ? true:false;
	}
    
    // 第一次调用返回false，之后都返回true
    protected boolean hasInitAlready()
    {
    	// ntInit relies on this to run its body once. resetFields clears hasInit, so an ntInit
    	// after exit runs the body again.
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
    
    
    /**
     * With FEATURE_NO_LOGIN on anywhere, getLoginChannel("x") returns "x"; otherwise it returns
     * the SdkMgr instance's channel.
     */
    String getLoginChannel(String chn)
	{
    	String loginChn = SdkMgr.getInst().getChannel();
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
    
    /**
     * Subclasses return their SDK version here, and getSDKVersion(String) joins these values.
     */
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
		// Any EXTEND_FUNC_CALLER_THREAD value other than 2 calls the listener on the current
		// thread.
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
	
	/**
	 * Types the SIM by IMSI prefix, testing prefixes in the order written and taking the first
	 * match. A null IMSI or no match gives CCTYPE_UNKNOW.
	 */
	@Override
	public String getCCTypeByImsi()
	{
		String cctype = "CCTYPE_UNKNOW";
		String imsi = UniSdkUtils.getMobileIMSI(myCtx);
		if(imsi == null){
			return cctype;
		}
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
	
	/**
	 * Called from setCtx during construction (readConfig builds the asset name from it), so it
	 * must work before subclass fields are set.
	 */
	@Override
	public abstract String getChannel();
	
	@Override
	public String getPlatform()
	{
		return "ad";
	}
	
	/**
	 * Exactly five channel names count as telecom, matched case-sensitively.
	 */
	public boolean isTelecomChannel(String channel){
		if("play_telecom".equals(channel) || "play".equals(channel) || "mm_10086".equals(channel) ||
				"g_10086".equals(channel) || "wo_app".equals(channel)){
			return true;
		}
		return false;
	}
	
	/**
	 * Valid when the channel is telecom and equals the SIM-derived channel; g_10086 is also valid
	 * when the SIM maps to mm_10086. A SIM typed CCTYPE_CUCC gives wo_app, so only wo_app is valid
	 * for it.
	 */
	public boolean isValidTelecomChannel(String channel){
		if(isTelecomChannel(channel)){
			String checkCh = getChannelByImsi();
			if(channel.equals(checkCh) || ("g_10086".equals(channel) && "mm_10086".equals(checkCh))){   // 资源计费代码和移动计费是兼容的
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Unregistered products give "". Registered ones give the product's pay channel, with mm_10086
	 * and g_10086 replaced by cmccPaytype when needCheckChannelRemote holds; that value may be
	 * null before ntInit.
	 */
	@Override
	public String getPayChannelByPid(String pid){
		String payChannel = "";
		if(OrderInfo.hasProduct(pid)){
			OrderInfo oinfo = new OrderInfo(pid);
			payChannel = oinfo.getPayChannel();
			if(needCheckChannelRemote()){
				if(payChannel.equals("g_10086") || payChannel.equals("mm_10086")){
					return cmccPaytype;
				}
			}
		}
		return payChannel;
	}
	
	/**
	 * Maps the SIM type to a channel: CCTYPE_CMCC to mm_10086, CCTYPE_CUCC to wo_app, CCTYPE_CTCC
	 * to play_telecom, anything else to CHANNEL_UNKNOW.
	 */
	@Override
	public String getChannelByImsi()
	{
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
	
	/**
	 * Like getChannelByImsi, except a CCTYPE_CMCC SIM prefers cmccPaytype when remote checking
	 * applies, then mm_10086 or g_10086 if either is present, and mm_10086 otherwise.
	 */
	@Override
	public String getChannelByImsiEx()
	{
		String cctype = getCCTypeByImsi();
		if(cctype.equals("CCTYPE_CMCC")){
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
	
	/**
	 * Joins the pay children's getChannel values with "+" in map order, so children a and b give
	 * "a+b". With no children the result is "", which saveLogToJFOnOpen replaces with the login
	 * channel.
	 */
	@Override
	public String getPayChannel(){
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
		// With own channel x at version 1.0 and one child on x at 2.0, getSDKVersion("x") gives
		// "1.0+2.0"; a channel that no instance uses gives "".
		StringBuilder sb = new StringBuilder();
		if (channel.equals(getChannel()))
		{
			sb.append(getSDKVersion());
		}
		for (String innerChannel : sdkInstMap.keySet())
		{
			SdkBase instBase = sdkInstMap.get(innerChannel);
			if (channel.equals(instBase.getChannel()))
			{
				// A separator is added only when something precedes it, so an empty own version
				// produces no leading "+".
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
	
    /**
     * Preferences file UniSDK holds the first-open flag. Order records use UniSDKServer, and
     * queryCmccPaytype opens a third file named UNISDK, since names are case-sensitive.
     */
    protected SharedPreferences getSharedPref()
    {
    	return myCtx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
	}
    
    protected SharedPreferences getSharedPrefUniSDKServer()
    {
    	return myCtx.getSharedPreferences("UniSDKServer", Context.MODE_PRIVATE);
	}
	
	/**
	 * Only LOGIN_STAT equal to 1 counts; resetCommonProp sets it to 0.
	 */
	@Override
	public boolean hasLogin()
	{
		if(getPropInt("LOGIN_STAT", 0)==1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * initAllSdk treats listener codes 0 and 2 as success and anything else as failure.
	 */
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

	/**
	 * setCtx stores ANDROID_ID as DEVICE_ID for Activity contexts; without it this returns
	 * "unknown_device".
	 */
	public String getDeviceId() {
		String deviceId = getPropStr("DEVICE_ID");
		if (deviceId == null) {
			return "unknown_device";
		} else {
			return deviceId;
		}
	}
	
	/**
	 * setCtx defaults UDID to the device id; the result is null when neither was set.
	 */
	@Override
	public String getUdid() {
		return getPropStr("UDID");
	}
	
	@Override
	public String getAppChannel() {
		Log.i("UniSDK Base", "APP_CHANNEL:" + getPropStr("APP_CHANNEL"));
		return getPropStr("APP_CHANNEL");
	}
	
	@Override
	public String getUserInfo(String key) {
		return getPropStr(key);
	}
	
	/**
	 * True when any pay child, or else this instance, holds a non-zero integer under key; login
	 * children are not consulted. Values that fail to parse count as 0, so "yes" is false while
	 * "1" or "-1" is true.
	 */
	@Override
	public boolean hasFeature(String key) {
		boolean hasFeature = false;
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
		return getPropInt("CC_PERFORMANCE", -1);
	}
	
	@Override
	public int getCCWindowState() {
		return getPropInt("CC_WINDOW_STATE", 0);
	}
	
	/**
	 * Integer.parseInt rejects spaces and decimals, so a stored " 2" or "2.0" yields dvalue. The
	 * second checkProp inside getPropStr leaves an already mapped key unchanged.
	 */
	@Override
	public int getPropInt(String key, int dvalue) {
		int ret = dvalue;
		String strValue = getPropStr(checkProp(key));
		if (strValue != null) {
			try {
				ret = Integer.parseInt(strValue);
			} catch (Exception e) {
				
			}
		}
		return ret;
	}
	
	@Override
	public String getPropStr(String key) {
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
	 * Falls back to dvalue only when the lookup gives null; an empty stored string is returned as
	 * is.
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
		// Delivers to pay children, then login children, then this instance. If a map changes
		// mid-loop, the ConcurrentModificationException is swallowed and the remaining instances,
		// this one included, are skipped.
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
	
	/**
	 * No exception guard here. After the instances, WebViewProxy also receives the new
	 * configuration.
	 */
	@Override
	public void handleOnConfigurationChanged(Configuration newConfig) {
		for (String key : sdkInstMap.keySet()) {
			SdkBase instBase = sdkInstMap.get(key);
			instBase.sdkOnConfigurationChanged(newConfig);
		}
		for (String key : loginSdkInstMap.keySet()) {
			SdkBase instBase = loginSdkInstMap.get(key);
			instBase.sdkOnConfigurationChanged(newConfig);
		}
		sdkOnConfigurationChanged(newConfig);
		WebViewProxy.getInstance().onConfigChange(newConfig);
	}
	
	/**
	 * Order is pay children, login children, then this instance, as in the other lifecycle
	 * handlers.
	 */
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
	
	/**
	 * Only this instance's sdkOnKeyDown runs; children do not see key events through this path.
	 */
	@Override
	public boolean handleOnKeyDown(int keyCode, KeyEvent event) {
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
	
	/**
	 * As in handleOnActivityResult, a map change during the loops ends delivery quietly for the
	 * instances not yet reached.
	 */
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



    public abstract void logout();


    /**
     * Runs for every code, success or not. It caches login values, resets WEB_LOGIN_STATUS to "0",
     * and computes both SAUTH forms before the listener runs, so the listener can read them.
     */
    public void loginDone(final int code) {

        // cache webgame params
        setPropStr("WEB_UID", getPropStr("UIN"));
        setPropStr("WEB_SESSION", getPropStr("SESSION"));
        SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "0");
        setPropStr("LOGIN_CHANNEL", getChannel());
        setPropStr("SAUTH_STR", getJFSauth());
        setPropStr("SAUTH_JSON", getJFSauthJson());

        if (loginListener != null) {
            // LOGIN_CALLER_THREAD 2 posts to the GL thread; other values call the listener on the
            // current thread.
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
     * Same thread rule as loginDone, keyed by LOGOUT_CALLER_THREAD, with no cached values.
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



    /**
     * Only this instance receives the call, unlike ntCCStartService, which reaches every pay child
     * first.
     */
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

    /**
     * Pay children run first, then this instance, all inside one UI-thread runnable; login
     * children are not called.
     */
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

    /**
     * Entry point for a purchase. On the UI thread, unregistered products fail at once with status
     * 7. The rest go to JF GAS3, to server order creation for web orders or REQUEST_UNISDK_SERVER,
     * or straight to _ntCheckOrder for in-app orders.
     */
    @Override
    public void ntCheckOrder(final OrderInfo order) {
        // The caller's thread id is captured before the hop so the log can show both ids.
        final long myThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Log.d("UniSDK Base", "cur thread:" + myThreadId + ",ui thread:" + uiThreadId);

                if (!OrderInfo.hasProduct(order.getProductId())) {
                    Log.e("UniSDK Base", "道具编号 " + order.getProductId() + " 不存在，请先通过regProduct注册商品");
                    order.setOrderStatus(7);
                    order.setOrderErrReason("道具编号 " + order.getProductId() + " 不存在，请先通过regProduct注册商品");
                    checkOrderDone(order);
                } else {
                    if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
                            || (order.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
                        // 支持新版JFGAS3的直接转给新版
                        JfGas jfGas = new JfGas((SdkBase) SdkMgr.getInst());
                        jfGas.createOrder(order);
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

    /**
     * Called on the caller's thread, with no UI-thread hop.
     */
    @Override
    public void ntConnectToChannel() {
        connectToChannel();
    }


    /**
     * Routes by getOrderChannel, not getCurOrderChannel as _ntCheckOrder does; an unknown channel
     * falls back to this instance.
     */
    @Override
    public void ntConsume(final OrderInfo order) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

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

    /**
     * Each pay child, then this instance, receives the same JSON string.
     */
    @Override
    public void ntExtendFunc(final String json) {
        final long myThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {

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

    /**
     * After a game login, each pay child and then this instance run three hooks in a fixed order:
     * gameLoginSuccess, queryInventory, anonymousLogin. The login retrieval request is sent
     * afterwards when RetrieveUser exists.
     */
    @Override
    public void ntGameLoginSuccess() {

        ((Activity) myCtx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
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

    /**
     * An ngshare child, when present, answers alone; otherwise this instance does.
     */
    @Override
    public boolean ntHasPlatform(String feature) {
        boolean ret;
        if (!sdkInstMap.isEmpty() &&  sdkInstMap.containsKey("ngshare")) {
            Log.d("UniSDK Base", "call ngshare hasPlatform");
            ret = sdkInstMap.get("ngshare").hasPlatform(feature);
        } else {
            ret = hasPlatform(feature);
        }

        return ret;
    }


    /**
     * Runs once per hasInit cycle. It sets up the shared queue with m_HTTPQCallback before
     * initAllSdk, so requests queued during init use it. It then starts retrieval, the CMCC
     * pay-type lookup, dex update checks and the protocol manager without waiting for init to
     * finish.
     */
    @Override
    public void ntInit(OnFinishInitListener listener) {
        if (!hasInitAlready()) {

            UniSdkUtils.checkIsDebug();


            HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).init(myCtx, m_HTTPQCallback);

            // init all sdk instances(base + channel)
            initAllSdk(0, listener);

            if (retrieveUser != null) {
                retrieveUser.requestRetrieveUser4Device();
                retrieveUser.requestRetrieveUser4Config();
            }

            UniSdkUtils.d("UniSDK Base", "needCheckChannelRemote()="+needCheckChannelRemote());
            // Depends on features and channels read in setCtx. cmccPaytype gets a default first,
            // so lookups made before the background query finishes still see a value.
            if (needCheckChannelRemote()) {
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

    /**
     * Gated on any instance having the feature. Inside, every pay child whose own property is
     * non-zero runs moreGame, and so does this instance, rather than only the first match.
     */
    @Override
    public void ntMoreGame(){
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
     * Priority: this instance's own flag; then the child for the SIM-derived channel, with g_10086
     * standing in for a missing mm_10086; then the first child in map order with the flag. A
     * CCTYPE_CMCC SIM with no mm_10086 child and a g_10086 child holding the flag opens g_10086's
     * view.
     */
    @Override
    public void ntOpenExitView() {
        if (hasFeature("FEATURE_EXIT_VIEW")) {

            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
                        openExitView();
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

    public void ntOpenGmView() {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openGmView();
            }
        });
    }

    /**
     * Only one manager opens: this instance's when its own flag is set, else the first pay child
     * in map order with the flag.
     */
    @Override
    public void ntOpenManager() {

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
        // Checked with hasFeature, children included; on the UI thread this instance's own prop
        // decides whether it or the first child with the feature opens the view.
        if (hasFeature("FEATURE_HAS_NEARBY")) {
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getPropInt("FEATURE_HAS_NEARBY", 0) != 0) {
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

    /**
     * Same selection as ntOpenManager, keyed by FEATURE_HAS_PAUSE_VIEW.
     */
    @Override
    public void ntOpenPauseView() {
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


    /**
     * Calls WebViewProxy directly on the caller's thread.
     */
    @Override
    public void ntOpenWebView(final String url) {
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


    /**
     * Both overloads run on every pay child and on this instance, so a subclass overriding both is
     * called twice per request.
     */
    @Override
    public void ntPresentQRCodeScanner(final String type, final int scanMax) {
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (String channel : sdkInstMap.keySet()) {
                    SdkBase b = sdkInstMap.get(channel);
                    b.presentQRCodeScanner();
                    b.presentQRCodeScanner(type, scanMax);
                }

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



	/**
	 * Only this instance is called; base is an alias of this for the inner runnable.
	 */
	@Override
	public void ntQueryFriendListInGame() {
		final SdkBase base = this;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				base.queryFriendListInGame();
			}
		});
	}

	@Override
	public void ntQueryInviterList() {
		final SdkBase base = this;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				base.queryInviterList();
			}
		});
	}

	@Override
	public void ntQueryMyAccount() {
		final SdkBase base = this;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				base.queryMyAccount();
			}
		});
	}

	/**
	 * Pay children first, then this instance.
	 */
	@Override
	public void ntQueryRank(final QueryRankInfo queryRank) {
		final SdkBase base = this;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.queryRank(queryRank);
				}
				base.queryRank(queryRank);
			}
		});
	}

	@Override
	public void ntQuerySkuDetails(final String itemType, final List<String> skuDetailsList) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.querySkuDetails(itemType, skuDetailsList);
				}
				querySkuDetails(itemType, skuDetailsList);
			}
		});
	}

	/**
	 * No thread hop; the hook runs on the caller's thread.
	 */
	@Override
	public void ntSelectChannelOption(int iOptionSel) {
		selectChannelOption(iOptionSel);
	}

	@Override
	public void ntSendLocalNotification(final String strJson) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendLocalNotification(strJson);
			}
		});
	}

	@Override
	public void ntSendProfile(final String tag, final boolean useful) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.sendProfile(tag, useful);
				}
				sendProfile(tag, useful);
			}
		});
	}

	@Override
	public void ntSendPushNotification(final String message, final List<String> playerIDList) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendPushNotification(message, playerIDList);
			}
		});
	}

	@Override
	public void ntSetFloatBtnVisible(final boolean bVisible) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.setFloatBtnVisible(bVisible);
				}
				setFloatBtnVisible(bVisible);
			}
		});
	}

	@Override
	public void ntSetUsePushNotification(final boolean bUse) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setUsePushNotification(bUse);
			}
		});
	}

	@Override
	public void ntSetUserIdentifier(final String userID) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.setUserIdentifier(userID);
				}
				setUserIdentifier(userID);
			}
		});
	}

	/**
	 * No thread hop here either; setZone runs on the caller's thread.
	 */
	@Override
	public void ntSetZone(String strZone) {
		setZone(strZone);
	}

	/**
	 * When an ngshare child exists it alone shares; otherwise this instance does.
	 */
	@Override
	public void ntShare(final ShareInfo shareInfo) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngshare")) {
					Log.d("UniSDK Base", "call ngshare");
					SdkBase inst = sdkInstMap.get("ngshare");
					inst.share(shareInfo);
				} else {
					share(shareInfo);
				}
			}
		});
	}


	@Override
	public void ntShowBoard(final String sceneID, final String contentID, final String quickCommentID) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showBoard(sceneID, contentID, quickCommentID);
			}
		});
	}

	/**
	 * Runs on the caller's thread and needs a non-empty UIN plus the mProtocolManager created in
	 * ntInit.
	 */
	@Override
	public void ntShowCompactView(boolean sdkBtnVisibility) {
		String uid = getPropStr("UIN");
		if(TextUtils.isEmpty(uid)) {
			UniSdkUtils.e("UniSDK Base", "uid is empty");
		} else {
			mProtocolManager.showProtocol(uid, sdkBtnVisibility);
		}

	}

	@Override
	public void ntShowConversation() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.showConversation();
				}
				showConversation();
			}
		});
	}

	@Override
	public void ntShowDaren() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDaren();
			}
		});
	}

	@Override
	public void ntShowFAQs() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.showFAQs();
				}
				showFAQs();
			}
		});
	}

	@Override
	public void ntShowRewardView(final List<String> rewardCodeList) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRewardView(rewardCodeList);
			}
		});
	}

	@Override
	public void ntShowWeb(final String url) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.showWeb(url);
				}
				showWeb(url);
			}
		});
	}

	@Override
	public void ntSwitchAccount() {
		// Checked on the caller's thread too, so nothing is posted when neither this instance nor a
		// child has the feature.
		if (!hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) return;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 0) != 0) {
					switchAccount();
				}
				else {
					// Let the first child SDK that supports switching handle it
					for (String strKey : sdkInstMap.keySet()) {
						SdkBase inst = sdkInstMap.get(strKey);
						if (inst.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
							inst.switchAccount();
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void ntTrackCustomEvent(final String eventName, final String JsonString) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.trackCustomEvent(eventName, JsonString);
				}
				trackCustomEvent(eventName, JsonString);
			}
		});
	}

	@Override
	public void ntUpLoadUserInfo() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.upLoadUserInfo();
				}
				upLoadUserInfo();
			}
		});
	}

	@Override
	public void ntUpdateAchievement(final String achievementID, final int setSteps) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.updateAchievement(achievementID, setSteps);
				}
				updateAchievement(achievementID, setSteps);
			}
		});
	}

	@Override
	public void ntUpdateApi(final String api, final String value) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.updateApi(api, value);
				}
				updateApi(api, value);
			}
		});
	}

	@Override
	public void ntUpdateEvent(final String eventID, final int setSteps) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.updateEvent(eventID, setSteps);
				}
				updateEvent(eventID, setSteps);
			}
		});
	}

	@Override
	public void ntUpdateRank(final String rankType, final double score) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.updateRank(rankType, score);
				}
				updateRank(rankType, score);
			}
		});
	}

	/**
	 * Unlike most fan-outs, login children are included: pay children, then login children, then
	 * this instance.
	 */
	@Override
	public void ntVerifyMobile(final int iType) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.verifyMobile(iType);
				}
				for (String strKey: loginSdkInstMap.keySet()) {
					SdkBase inst = loginSdkInstMap.get(strKey);
					inst.verifyMobile(iType);
				}
				verifyMobile(iType);
			}
		});
	}

	/**
	 * Sends the current role's stored server-mode orders to /consumeorder. m_HTTPQCallback calls
	 * it through SdkMgr after a successful /queryorder in mode 1. A missing key, role, stored set
	 * or URL ends it with a log and no request.
	 */
	@Override
	public void ntVerifyOrder() {
		UniSdkUtils.i("UniSDK Base", "ntVerifyOrder");

		String serverkey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		if (TextUtils.isEmpty(serverkey)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_SERVER_KEY is empty");
			return;
		}

		String roleid = SdkMgr.getInst().getPropStr("USERINFO_UID");
		if (TextUtils.isEmpty(roleid)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.USERINFO_UID is empty");
			return;
		}

		// The created set holds keys like "r1,S1"; its Base64 JSON must decode, or the method
		// stops.
		String strJson = getSharedPrefUniSDKServer().getString(ORDERS_CREATED_PREFIX + roleid, "");
		if (TextUtils.isEmpty(strJson)) {
			UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, ORDERS_CREATED is empty for roleid:" + roleid);
			return;
		}

		Map<String, Object> orders_created = new TreeMap<String, Object>();
		try {
			strJson = new String(Base64.decode(strJson, Base64.DEFAULT), "UTF-8");
			orders_created = StrUtil.jsonToMapSet(strJson);
		} catch (Exception e) {
			UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, jsonToMapSet error:" + e + ", strJson=" + strJson);
			e.printStackTrace();
			return;
		}
		UniSdkUtils.d("UniSDK Base", "ntVerifyOrder, orders_created=" + orders_created);

		// Keep only the created orders that still have stored data
		Map<String, Object> orders_to_consume = new TreeMap<String, Object>();
		// Keeps only keys whose per-order record still exists. A set {"r1,S1","r1,S2"} with only
		// r1,S1 stored gives orderinfo {"r1,S1": its AES blob}.
		for (Map.Entry<String, Object> entry : orders_created.entrySet()) {
			String strKey = entry.getKey();
			String strValue = getSharedPrefUniSDKServer().getString(strKey, "");
			if (!TextUtils.isEmpty(strValue)) {
				orders_to_consume.put(strKey, strValue);
			}
		}

		if (orders_to_consume.size() == 0) {
			UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, no order to consume for roleid:" + roleid);
			return;
		}

		strJson = StrUtil.mapToJson(orders_to_consume).toString();

		// The encrypted chain built by queryMpayResult must also exist; it is sent unchanged.
		String strEncrytped = getSharedPrefUniSDKServer().getString(ORDERS_ENCRYPTED_PREFIX + roleid, "");
		if (TextUtils.isEmpty(strEncrytped)) {
			UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, ORDERS_ENCRYPTED is empty for roleid:" + roleid);
			return;
		}

		// Post the orders and the encrypted data to the consume-order server
		String strUrl = SdkMgr.getInst().getPropStr("UNISDK_CONSUMEORDER_URL");
		if (TextUtils.isEmpty(strUrl)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CONSUMEORDER_URL is empty");
			return;
		}
		Map<String, String> mapBody = new TreeMap<String, String>();
		// A fresh privateparam goes both in the body and as transParam, so VerifyOrderCallback can
		// require the server to echo it.
		String privateParam = getUUID();
		mapBody.put("roleid", roleid);
		mapBody.put("orderinfo", strJson);
		mapBody.put("encrypted", strEncrytped);
		mapBody.put("privateparam", privateParam);
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = strUrl;
		item.bSync = true;
		// Sent once with no retries; VerifyOrderCallback handles the reply.
		item.leftRetry = 0;
		item.setBody(mapBody);
		item.keyRSA = serverkey;
		item.transParam = privateParam;
		item.callback = new VerifyOrderCallback();
		HTTPQueue queue = HTTPQueue.getInstance(HTTP_QUEUE_UNISDK);
		queue.addItem(item);

	}

	@Override
	public void ntvGenericFunctionCall(String strJson) {

	}

	/**
	 * Notifies the startup listener that the splash view was clicked.
	 */
	public void onClickSplashDone() {
		// CONTINUE_CALLER_THREAD 2 queues on the GL thread; other values call the listener on the
		// current thread.
		if (null == startupListener) {
			Log.e("UniSDK Base", "startupListener not set");
		} else {
			if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						startupListener.onClickSplash();
					}
				});
			} else {
				startupListener.onClickSplash();
			}
		}
	}

	/**
	 * Forwards an enter-game message to the receive-message listener.
	 */
	public void onEnterGameDone(final String op, final String jsonParams) {
		Log.d("UniSDK Base", "onEnterGameDone");

		if (receiveMsgListener == null) {
			Log.e("UniSDK Base", "receiveMsgListener null");
		} else {
			// Values other than 2 post to the UI thread rather than calling directly, unlike
			// onClickSplashDone.
			if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						receiveMsgListener.onEnterGame(op, jsonParams);
					}
				});
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						receiveMsgListener.onEnterGame(op, jsonParams);
					}
				});
			}
		}
	}

	// Forwards a key down event to the controller listener.
	public void onKeyDown(final int keyCode, final PadEvent event) {
		if (null == controllerListener) {
			Log.e("UniSDK Base", "OnControllerListener not set");
		} else {
			// CONTROLLER_CALLER_THREAD 2 queues on the GL thread; other values post to the UI
			// thread. The other pad forwarders follow the same rule.
			if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onKeyDown, current thread=" + Thread.currentThread().getId());
						controllerListener.onKeyDown(keyCode, event);
					}
				});
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onKeyDown, current thread=" + Thread.currentThread().getId());
						controllerListener.onKeyDown(keyCode, event);
					}
				});
			}
		}
	}

	// Forwards a key pressure event to the controller listener.
	public void onKeyPressure(final int keyCode, final float pressure, final PadEvent event) {
		if (null == controllerListener) {
			Log.e("UniSDK Base", "OnControllerListener not set");
		} else {
			if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onKeyPressure, current thread=" + Thread.currentThread().getId());
						controllerListener.onKeyPressure(keyCode, pressure, event);
					}
				});
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onKeyPressure, current thread=" + Thread.currentThread().getId());
						controllerListener.onKeyPressure(keyCode, pressure, event);
					}
				});
			}
		}
	}

	// Forwards a key up event to the controller listener.
	public void onKeyUp(final int keyCode, final PadEvent event) {
		if (null == controllerListener) {
			Log.e("UniSDK Base", "OnControllerListener not set");
		} else {
			if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onKeyUp, current thread=" + Thread.currentThread().getId());
						controllerListener.onKeyUp(keyCode, event);
					}
				});
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onKeyUp, current thread=" + Thread.currentThread().getId());
						controllerListener.onKeyUp(keyCode, event);
					}
				});
			}
		}
	}

	/**
	 * Same dispatch as onKeyDown, for the left stick position.
	 */
	public void onLeftStick(final float x, final float y, final PadEvent event) {
		if (null == controllerListener) {
			Log.e("UniSDK Base", "OnControllerListener not set");
		} else {
			if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onLeftStick, current thread=" + Thread.currentThread().getId());
						controllerListener.onLeftStick(x, y, event);
					}
				});
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onLeftStick, current thread=" + Thread.currentThread().getId());
						controllerListener.onLeftStick(x, y, event);
					}
				});
			}
		}
	}

	/*
	 * Forwards a completed quest's reward to the quest listener.
	 */
	public void onQuestCompleted(final String jsonReward) {
		if (null == questListener) {
			Log.e("UniSDK Base", "OnQuestListener not set");
		}else {
			// QUEST_CALLER_THREAD 2 queues on the GL thread; other values post to the UI thread.
			if (getPropInt("QUEST_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onQuestCompleted, current thread=" + Thread.currentThread().getId());
						questListener.onQuestCompleted(jsonReward);
					}
				});
			}else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("UniSDK Base", "onQuestCompleted, current thread=" + Thread.currentThread().getId());
						questListener.onQuestCompleted(jsonReward);
					}
				});
			}
		}
	}

	/**
	 * Notifies the receive-message listener that a notification was received.
	 */
	public void onReceivedNotificationDone() {
		Log.d("UniSDK Base", "onReceivedNotificationDone");

		// A missing listener is logged at debug level, not as an error.
		if (null == receiveMsgListener) {
			Log.d("UniSDK Base", "receiveMsgListener null");
		} else {
			if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						receiveMsgListener.onReceivedNotification();
					}
				});
			} else {
				((Activity) myCtx).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						receiveMsgListener.onReceivedNotification();
					}
				});
			}
		}
	}


	/**
	 * 渲染视图有效时，在游戏的渲染线程中执行Runnable
	 * 渲染视图无效时，添加到Runnable队列中
	 * @param run 执行任务
	 */
	protected void runOnGLThread(Runnable run) {
		// Tasks queued while the surface is invalid wait for surfaceChanged, not surfaceCreated.
		// Tasks posted after surfaceCreated go straight to queueEvent, so they can run before
		// older queued ones.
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
		// The default reports no exit view; ntOpenExitView ignores the return value.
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

		// EXIT_CALLER_THREAD 2 queues on the GL thread; other values call the listener directly.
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

		// FRIEND_CALLER_THREAD 2 queues on the GL thread and other values post to the UI thread;
		// the next three friend results share this rule.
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

		// RANK_CALLER_THREAD decides the thread; updateRankFinished and updateAchievementFinished
		// use the same key and listener.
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

		// Any value other than 2 runs the listener on the caller's thread.
		if (getPropInt("QUERYSKUDETAILS_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					querySkuDetailsListener.querySkuDetailsFinished(inventorySkuList);
				}
			});
		} else {
			querySkuDetailsListener.querySkuDetailsFinished(inventorySkuList);
		}
	}

	/**
	 * Loads assets/<channel>_data, which may be Base64-encoded, and copies a fixed list of keys
	 * into unset properties. A missing or empty asset leaves everything as it was.
	 */
	protected void readConfig() {
		String data_file = null;
		data_file = getChannel() + "_data";
		String str = null;
		AssetManager asMgr = myCtx.getAssets();
		try (InputStream istr = asMgr.open(data_file, AssetManager.ACCESS_BUFFER)) {
			int length = istr.available();
			if (length == 0) {
				Log.w("UniSDK Base", data_file + " is empty");
				return;
			}
			byte[] buffer = new byte[length];
			istr.read(buffer);
			str = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			Log.i("UniSDK Base", data_file + " read exception");
		}
		if (TextUtils.isEmpty(str)) {
			Log.d("UniSDK Base", data_file + " is empty");
			return;
		}

		try {
			// Only text that StrUtil.isBase64 accepts is decoded. A decoding error is printed, and
			// the raw text is parsed instead.
			if (StrUtil.isBase64(str)) {
				byte[] byteRead = Base64.decode(str, Base64.DEFAULT);
				str = new String(byteRead, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (str.contains("：") ||
				str.contains("“") ||
				str.contains("”")) {
			Log.e("UniSDK Base", data_file + "包含中文特殊字符");
		}
		JSONTokener jsonParser = new JSONTokener(str);

		JSONObject configJson = null;
		try {
			configJson = (JSONObject) jsonParser.nextValue();
			// The server key is read first and handed to StrUtil.setKey before the other values.
			// Keys passed false skip StrUtil.validate and keep their raw text.
			doConfigVal(configJson, "UNISDK_SERVER_KEY", false);
			StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
			doConfigVal(configJson, "GAMEID", false);
			doConfigVal(configJson, "APP_KEY");
			doConfigVal(configJson, "APP_SECRET");
			doConfigVal(configJson, "APPID");
			doConfigVal(configJson, "APP_NAME", false);
			doConfigVal(configJson, "APP_LOCATION");
			doConfigVal(configJson, "APP_VERSION", false);
			doConfigVal(configJson, "SCR_ORIENTATION", false);
			doConfigVal(configJson, "CPID");
			doConfigVal(configJson, "CP_KEY");
			doConfigVal(configJson, "SERVER_ID");
			doConfigVal(configJson, "PAY_CB_URL", false);
			doConfigVal(configJson, "RSA_PRIVATE");
			doConfigVal(configJson, "RSA_PUBLIC");
			doConfigVal(configJson, "SDK_UPDATE_CHECK_STRICT");
			doConfigVal(configJson, "BUOY_PRIVATEKEY");
			doConfigVal(configJson, "USER_ID");
			doConfigVal(configJson, "PACKET_ID");
			doConfigVal(configJson, "EXCHANGE_RATE");
			doConfigVal(configJson, "EXCHANGE_UNIT");
			doConfigVal(configJson, "CHANNEL_ID");
			doConfigVal(configJson, "SPLASH");
			doConfigVal(configJson, "SPLASH_TIME");
			doConfigVal(configJson, "SPLASH_COLOR");
			doConfigVal(configJson, "SPLASH_SECOND");
			doConfigVal(configJson, "DEBUG_MODE");
			// APP_CHANNEL from this file is used only if no earlier source set it; the APK scan
			// runs only while the property is still empty.
			if (TextUtils.isEmpty(getAppChannel()) && TextUtils.isEmpty(getAppChannelFromApk()))
				doConfigVal(configJson, "APP_CHANNEL", false);  //运营渠道ID
			doConfigVal(configJson, "LAUNCHER_NAME");
			doConfigVal(configJson, "APPSFLYER_DEV_KEY");
			doConfigVal(configJson, "ADVERTISER_APPID");
			doConfigVal(configJson, "TIMELINE_KEY");
			doConfigVal(configJson, "PLATFORM_KEY");
			doConfigVal(configJson, "GAME_REGION");
			doConfigVal(configJson, "CN");
			doConfigVal(configJson, "AS");
			doConfigVal(configJson, "US");
			doConfigVal(configJson, "SA");
			doConfigVal(configJson, "GAME_ENGINE");
			doConfigVal(configJson, "CC_SHOW_FPS_SETTING");
			doConfigVal(configJson, "CC_DEFAULT_FPS");
			doConfigVal(configJson, "PAYTYPE");
			doConfigVal(configJson, "PAYCODE");
			doConfigVal(configJson, "MONTHTYPE");
			doConfigVal(configJson, "LIANYUN");
			doConfigVal(configJson, "SINGLE_CB", false);

			doConfigVal(configJson, "DK_APPID");
			doConfigVal(configJson, "DK_APP_KEY");

			doConfigVal(configJson, "SHARE_QQ_API");
			doConfigVal(configJson, "SHARE_WEIBO_API");
			doConfigVal(configJson, "SHARE_WEIXIN_API");
			doConfigVal(configJson, "SHARE_YIXIN_API");
			doConfigVal(configJson, "ENABLE_EXLOGIN_GUEST");
			doConfigVal(configJson, "ENABLE_EXLOGIN_WEIBO");
			doConfigVal(configJson, "ENABLE_EXLOGIN_MOBILE");
			doConfigVal(configJson, "ENABLE_EXLOGIN_GOOGLEPLUS");
			doConfigVal(configJson, "DATA_REPORT_MODE");
			doConfigVal(configJson, "GAME_NAME", false);

			doConfigVal(configJson, "RETRIEVE_USER");
			doConfigVal(configJson, "DOMAIN");
			doConfigVal(configJson, "QQ_APPID");
			doConfigVal(configJson, "QQ_APP_KEY");
			doConfigVal(configJson, "WX_APPID");
			doConfigVal(configJson, "WX_APP_KEY");
			doConfigVal(configJson, "WEIBO_SSO_APP_KEY");
			doConfigVal(configJson, "WEIBO_SSO_URL", false);
			doConfigVal(configJson, "OFFER_ID");
			doConfigVal(configJson, "VERIFY_MODE");
			doConfigVal(configJson, "REQUEST_UNISDK_SERVER");
			doConfigVal(configJson, "UNISDK_CREATEORDER_URL");
			doConfigVal(configJson, "UNISDK_QUERYORDER_URL");
			doConfigVal(configJson, "UNISDK_CONSUMEORDER_URL");
			doConfigVal(configJson, "LANGUAGE_CODE");
			doConfigVal(configJson, "COUNTRY_CODE");
			doConfigVal(configJson, "PURCHASE_REG_SERVER");
			doConfigVal(configJson, "SPLASH_TYPE");
			doConfigVal(configJson, "REQUEST_CMCC_PAYTYPE");
			doConfigVal(configJson, "DEFAULT_CMCC_PAYTYPE");

			doConfigVal(configJson, "GAME_VERSION");
			doConfigVal(configJson, "DERIVE_CHANNEL");
			doConfigVal(configJson, "CMCC_PAYTYPE_URL");
			doConfigVal(configJson, "JF_LOG_KEY");
			doConfigVal(configJson, "JF_OPEN_LOG_URL");
			doConfigVal(configJson, "JF_PAY_LOG_URL");
			doConfigVal(configJson, "JF_GAMEID");
			doConfigVal(configJson, "HAS_PAY_CB");

			doConfigVal(configJson, "NEED_PLAY_GAME_SERVICE");

			doConfigVal(configJson, "UNISDK_SERVER_URL", false);
			doConfigVal(configJson, "ENABLE_UNISDK_GUEST_DISCONNECT");
			doConfigVal(configJson, "ENABLE_UNISDK_GUEST_UI");
			//按需覆盖悬浮按钮显示和位置
			doConfigVal(configJson, "FLOATBTN_CLOSED");
			doConfigVal(configJson, "FLOAT_BTN_POS");

			//联运点击检查更新按钮的跳转地址
			doConfigVal(configJson, "UPDATE_CHECK_URL", false);
			doConfigVal(configJson, "UPDATE_DOWNLOAD_URL", false);
			//切换联运服务器
			doConfigVal(configJson, "UNISDK_SERVER_MODE");
			doConfigVal(configJson, "UNISDK_SERVER_EXTPARAM");
			doConfigVal(configJson, "UNISDK_EXT_INFO");
			doConfigVal(configJson, "CODE_SCANNER_PAY_URL");
			doConfigVal(configJson, "ENABLE_TV");
			//外渠参数key配置
			doConfigVal(configJson, "EXTERNAL_OP_LIST");
		} catch (JSONException e) {
			// Only nextValue can throw here, since doConfigVal catches its own errors, so a parse
			// error copies no key.
			Log.i("UniSDK Base", getChannel() + "_data config parse to json error");
		}
	}

	/**
	 * Returns the instance to its pre-init state. It clears hasInit and surface validity, drops
	 * the context, GL view and most listeners, and empties pending GL tasks and the property
	 * tables. Pay children are reset recursively and removed, while loginSdkInstMap entries stay.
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
		// Each pay child is reset before the map is cleared, so its own children are reset as
		// well.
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
		// setPropStr with null removes UIN and SESSION, and LOGIN_STAT 0 makes hasLogin false.
		setPropInt("LOGIN_STAT", 0);
		setPropStr("UIN", null);
		setPropStr("SESSION", null);
	}

	public void prePay() {

	}

	/**
	 * Starts a thread that resolves cmccPaytype. Without CMCC_PAYTYPE_URL it takes the value
	 * cached under CMCC_PAYTYPE, keeping the current one if none is cached. With a URL it issues a
	 * GET whose callback updates the value.
	 */
	public void queryCmccPaytype() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gameid = getPropStr("JF_GAMEID");
				String gameversion = getPropStr("GAME_VERSION");
				String channel = getPropStr("DERIVE_CHANNEL");
				String url = getPropStr("CMCC_PAYTYPE_URL");
				// This preferences file is named UNISDK, separate from the UniSDK file that
				// getSharedPref opens.
				final SharedPreferences prefs = myCtx.getSharedPreferences("UNISDK", Context.MODE_PRIVATE);
				if (TextUtils.isEmpty(url)) {
					Log.e("UniSDK Base", "CMCC_PAYTYPE_URL is null");
					cmccPaytype = prefs.getString("CMCC_PAYTYPE", cmccPaytype);
					UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPaytype);
				} else {
					// The three query values are appended as they are, so a null property appears
					// as the text null.
					url = url + String.format("?gameTag=%s&gameVersion=%s&channelTag=%s", gameid, gameversion, channel);
					UniSdkUtils.d("UniSDK Base", url);
					// Only code "S_OK" replaces and caches the paytype; any other code, an empty
					// body or an unreadable reply falls back to the cached value.
					NetUtil.wget(url, new CmccPaytypeCallback(SdkBase.this, prefs));
				}
    		}
		}).start();
	}

	public void presentQRCodeScanner() {
	}

	public void presentQRCodeScanner(String type, int scanMax) {
	}


    /**
     * Encrypts the log fields and queues them for the JF endpoint. A missing gameid, url or
     * JF_LOG_KEY ends it with an error log.
     */
    public void saveLogToJF(Map<String, Object> params, String url) {
        UniSdkUtils.i("UniSDK Base", "saveLogToJF, params=" + params);

        if (!params.containsKey("gameid")) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }

        String gameid = (String) params.get("gameid");
        if (TextUtils.isEmpty(gameid)) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.e("UniSDK Base", "no JF_OPEN_LOG_URL or JF_PAY_LOG_URL");
            return;
        }

        String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (TextUtils.isEmpty(key)) {
            UniSdkUtils.e("UniSDK Base", "no JF_LOG_KEY");
            return;
        }

        String strJson = StrUtil.mapToJson(params).toString();
        UniSdkUtils.d("UniSDK Base", "saveLogToJF, strJson=" + strJson);
        String data;
        try {
            // The AES key string is the Base64 of JF_LOG_KEY's UTF-8 bytes. Base64.DEFAULT appends
            // a line break, and that full text is what aesEncrypt receives.
            String strKey = Base64.encodeToString(key.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] dataAfterEncrypting = Crypto.aesEncrypt(strJson.getBytes("UTF-8"), strKey);
            data = Base64.encodeToString(dataAfterEncrypting, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "saveLogToJF, AES encrypt error:" + e);
            return;
        }

        // Only gameid and the encrypted data travel in the body; every other field is inside data.
        Map<String, String> body = new TreeMap<String, String>();
        body.put("gameid", gameid);
        body.put("data", data);

        HTTPQueue.QueueItem req = HTTPQueue.NewQueueItem();
        req.method = "POST";
        req.url = url;
        req.bSync = true;
        // Up to 50 retries. The JF_PAY_LOG_URL tag makes m_HTTPQCallback stop on any non-empty
        // reply, for open logs as well.
        req.leftRetry = 50;
        req.setBody(body);
        req.transParam = "JF_PAY_LOG_URL";

        HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).checkResend();
        HTTPQueue.getInstance(HTTP_QUEUE_UNISDK).addItem(req);
    }

    /**
     * Builds the first-open log. Money fields are JSON null, and pay_channel is the joined child
     * channels, or the login channel when there are none. A missing APP_CHANNEL shows an alert and
     * sends nothing.
     */
    public void saveLogToJFOnOpen() {
        GamerInterface mgr = SdkMgr.getInst();

        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("gameid", mgr.getPropStr("JF_GAMEID"));
        String payChannel = mgr.getPayChannel();
        if (TextUtils.isEmpty(payChannel)) {payChannel = mgr.getChannel();} // 没有使用pay时取值为init的channel
        params.put("pay_channel", payChannel);

        String appChannel = mgr.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        params.put("app_channel", appChannel);

        params.put("udid", mgr.getUdid());
        params.put("platform", mgr.getPlatform());

        params.put("ordermoney", JSONObject.NULL);
        params.put("currency", JSONObject.NULL);
        params.put("paymoney", JSONObject.NULL);
        params.put("paycurrency", JSONObject.NULL);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("logtime", dateFormat.format(new Date()));
        params.put("sdkversion", this.getSDKVersion(payChannel));
        saveLogToJF(params, SdkMgr.getInst().getPropStr("JF_OPEN_LOG_URL"));
    }

    public void saveLogToJFOnPay(OrderInfo orderInfo) {
        GamerInterface mgr = SdkMgr.getInst();
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("gameid", mgr.getPropStr("JF_GAMEID"));
        String payChannel = orderInfo.getOrderChannel();
        params.put("pay_channel", payChannel);

        String appChannel = mgr.getPropStr("APP_CHANNEL");
        if (TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        params.put("app_channel", appChannel);

        params.put("udid", mgr.getUdid());
        params.put("platform", mgr.getPlatform());

        // isonline is "true" when HAS_PAY_CB is 1, its default, and "false" for any other value.
        int hasPayCb = getPropInt("HAS_PAY_CB", 1);
        if (1 == hasPayCb) {
            params.put("isonline", "true");
        } else {
            params.put("isonline", "false");
        }

        params.put("goodsid", orderInfo.getProductId());
        params.put("goodsname", orderInfo.getProductName());
        params.put("sn", orderInfo.getOrderId());
        params.put("consumesn", orderInfo.getSdkOrderId());

        // The amount is current price times count, concatenated into text: price 6 and count 3
        // give "18", with the text following the price's numeric type. The same amount fills
        // paymoney.
        params.put("ordermoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        params.put("currency", orderInfo.getOrderCurrency());
        params.put("paymoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        params.put("paycurrency", orderInfo.getOrderCurrency());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        params.put("logtime", dateFormat.format(new Date()));
        params.put("sdkversion", this.getSDKVersion(payChannel));
        saveLogToJF(params, SdkMgr.getInst().getPropStr("JF_PAY_LOG_URL"));
    }

    protected void sendLocalNotification(String strJson) {
    }

    protected void sendProfile(String profile, boolean bLoad) {
    }

    protected void sendPushNotification(String message, List<String> uinList) {
    }

    protected void selectChannelOption(int enum_id) {
    }

    /**
     * Only login children receive the login listener; pay children do not.
     */
    @Override
    public void setLoginListener(OnLoginDoneListener listener, int loginCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setLoginListener(listener, loginCallerThread);
        }

        loginListener = listener;
        setPropInt("LOGIN_CALLER_THREAD", loginCallerThread);
    }

    /**
     * Both child maps receive the order listener, since any of those instances may run checkOrder.
     */
    @Override
    public void setOrderListener(OnOrderCheckListener listener, int orderCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setOrderListener(listener, orderCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setOrderListener(listener, orderCallerThread);
        }

        orderListener = listener;
        setPropInt("ORDER_CALLER_THREAD", orderCallerThread);
    }

    /**
     * Login children only.
     */
    public void setLeaveSdkListener(OnLeaveSdkListener listener, int leaveSdkCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setLeaveSdkListener(listener, leaveSdkCallerThread);
        }

        leaveListener = listener;
        setPropInt("LEAVE_SDK_CALLER_THREAD", leaveSdkCallerThread);
    }

    @Override
    public void setContinueListener(OnContinueListener listener, int continueCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setContinueListener(listener, continueCallerThread);
        }

        continueListener = listener;
        setPropInt("CONTINUE_CALLER_THREAD", continueCallerThread);
    }

    @Override
    public void setReceiveMsgListener(OnReceiveMsgListener listener, int continueCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setReceiveMsgListener(listener, continueCallerThread);
        }

        receiveMsgListener = listener;
        setPropInt("CONTINUE_CALLER_THREAD", continueCallerThread);
    }

    @Override
    public void setLogoutListener(OnLogoutDoneListener listener, int logoutCallerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setLogoutListener(listener, logoutCallerThread);
        }

        logoutListener = listener;
        setPropInt("LOGOUT_CALLER_THREAD", logoutCallerThread);
    }

    @Override
    public void setExitListener(OnExitListener listener, int exitCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setExitListener(listener, exitCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setExitListener(listener, exitCallerThread);
        }

        exitViewListener = listener;
        setPropInt("EXIT_CALLER_THREAD", exitCallerThread);
    }

    @Override
    public void setQueryFriendListener(QueryFriendListener listener, int queryFriendCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setQueryFriendListener(listener, queryFriendCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setQueryFriendListener(listener, queryFriendCallerThread);
        }

        friendListener = listener;
        setPropInt("FRIEND_CALLER_THREAD", queryFriendCallerThread);
    }

    @Override
    public void setQueryRankListener(QueryRankListener listener, int queryRankCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setQueryRankListener(listener, queryRankCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setQueryRankListener(listener, queryRankCallerThread);
        }

        rankListener = listener;
        setPropInt("RANK_CALLER_THREAD", queryRankCallerThread);
    }

    @Override
    public void setQuestListener(OnQuestListener listener, int questCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setQuestListener(listener, questCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setQuestListener(listener, questCallerThread);
        }

        questListener = listener;
        setPropInt("QUEST_CALLER_THREAD", questCallerThread);
    }

    @Override
    public void setShareListener(OnShareListener listener, int shareCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setShareListener(listener, shareCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setShareListener(listener, shareCallerThread);
        }

        shareListener = listener;
        setPropInt("SHARE_CALLER_THREAD", shareCallerThread);
    }

    /**
     * PUSH_CALLER_THREAD is also written explicitly on each pay child. setConnectListener writes
     * the same key, so the later call decides the thread for both listeners.
     */
    @Override
    public void setPushListener(OnPushListener listener, int pushCallerThread) {

        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setPushListener(listener, pushCallerThread);
            sdkInstMap.get(key).setPropInt("PUSH_CALLER_THREAD", pushCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setPushListener(listener, pushCallerThread);
        }

        pushListener = listener;
        setPropInt("PUSH_CALLER_THREAD", pushCallerThread);
    }

    @Override
    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int querySkuDetailsCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setQuerySkuDetailsListener(listener, querySkuDetailsCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setQuerySkuDetailsListener(listener, querySkuDetailsCallerThread);
        }

        querySkuDetailsListener = listener;
        setPropInt("QUERYSKUDETAILS_CALLER_THREAD", querySkuDetailsCallerThread);
    }

    @Override
    public void setControllerListener(OnControllerListener listener, int controllerCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setControllerListener(listener, controllerCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setControllerListener(listener, controllerCallerThread);
        }

        controllerListener = listener;
        setPropInt("CONTROLLER_CALLER_THREAD", controllerCallerThread);
    }

    /**
     * Writes PUSH_CALLER_THREAD, overwriting the value setPushListener stored.
     */
    @Override
    public void setConnectListener(OnConnectListener listener, int connectCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setConnectListener(listener, connectCallerThread);
            sdkInstMap.get(key).setPropInt("PUSH_CALLER_THREAD", connectCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setConnectListener(listener, connectCallerThread);
        }

        connectListener = listener;
        setPropInt("PUSH_CALLER_THREAD", connectCallerThread);
    }

    /**
     * Dispatched by PUSH_CALLER_THREAD, like the other connect results.
     */
    public void selectChannelOptionFinished(final boolean bconn) {
        if (null == connectListener) {
            Log.e("UniSDK Base", "connectListener not set");
        } else {
            int connCallerThread = getPropInt("PUSH_CALLER_THREAD", 1);
            if (2 == connCallerThread) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onSelectChannelOptionFinished(bconn);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onDisConnectToChannelFinished, current thread=" + Thread.currentThread().getId());
                        connectListener.onSelectChannelOptionFinished(bconn);
                    }
                });
            }
        }
    }

    public void sendLocalNotificationFinished(final int localPushID) {
        if (null == pushListener) {
            Log.e("UniSDK Base", "pushListener not set");
        } else {
            int pushCallerThread = getPropInt("PUSH_CALLER_THREAD", 1);
            if (2 == pushCallerThread) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendLocalNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendLocalNotificationFinished(localPushID);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendLocalNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendLocalNotificationFinished(localPushID);
                    }
                });
            }
        }
    }

    public void sendPushNotificationFinished(final boolean bConnected) {
        if (null == pushListener) {
            Log.e("UniSDK Base", "pushListener not set");
        } else {
            int pushCallerThread = getPropInt("PUSH_CALLER_THREAD", 1);
            if (2 == pushCallerThread) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendPushNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendPushNotificationFinished(bConnected);
                    }
                });
            } else {
                ((Activity) myCtx).runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("UniSDK Base", "onSendPushNotificationFinished, current thread=" + Thread.currentThread().getId());
                        pushListener.onSendPushNotificationFinished(bConnected);
                    }
                });
            }
        }
    }

    @Override
    public void setCodeScannerListener(OnCodeScannerListener listener, int codeScannerCallerThread) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setCodeScannerListener(listener, codeScannerCallerThread);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setCodeScannerListener(listener, codeScannerCallerThread);
        }

        codeScannerListener = listener;
        setPropInt("CODESCANNER_CALLER_THREAD", codeScannerCallerThread);
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener, int callerThread) {
        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setExtendFuncListener(listener, callerThread);
        }

        extendFuncListener = listener;
        setPropInt("EXTEND_FUNC_CALLER_THREAD", callerThread);
    }

    /**
     * Stores 1 or 0, which hasFeature reads as on or off.
     */
    public void setFeature(String key, boolean enabled) {
        setPropInt(key, enabled ? 1 : 0);
    }

    public void setFloatBtnVisible(boolean bVisible) {
        //implement by sub-class
    }

    /**
     * Each instance registers itself as a surface callback, so every child tracks surface validity
     * for its own GL queue. view must not be null.
     */
    @Override
    public void setGlView(GLSurfaceView view) {
        for (String key : sdkInstMap.keySet()) {
            sdkInstMap.get(key).setGlView(view);
        }

        for (String key : loginSdkInstMap.keySet()) {
            loginSdkInstMap.get(key).setGlView(view);
        }

        glView = view;
        glView.getHolder().addCallback(this);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        //implement by sub-class
    }

    @Override
    public void setPropStr(String key, String sValue) {
        UniSdkUtils.d("UniSDK Base", "key:" + key + "val:" + sValue);
        key = checkProp(key);

        if (null == sValue) {
            propDict.remove(key);
        } else {
            if ("FULL_UIN".equals(key)) {
                setPropStr("UIN", sValue.substring(0, sValue.indexOf("@")));
            }

            propDict.put(key, sValue);
        }
    }

    @Override
    public void setPropInt(String key, int iValue) {
        // Stores the decimal text, so getPropStr returns "1" after setPropInt(key, 1).
        key = checkProp(key);
        propDict.put(key, Integer.toString(iValue));
    }

    /**
     * With isEncode true the value is URL-encoded before storage, so "a b" becomes "a+b"; an
     * existing key is replaced.
     */
    protected void  setJFSauth(String key,String sValue,boolean isEncode){
        if(isEncode){
            try {
                jfSauthMap.put(key, URLEncoder.encode(sValue, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            jfSauthMap.put(key, sValue);
        }
    }

    public void setLoginStat(int iValue) {
        setPropInt("LOGIN_STAT", iValue);
    }

    /**
     * Called from the constructor. For an Activity it stores ANDROID_ID as DEVICE_ID and UDID,
     * captures the UI thread id asynchronously and creates RetrieveUser. Then the common and
     * channel configs are read, and APP_CHANNEL falls back to the distro id or to "", so it always
     * ends up set.
     */
    public void setCtx(Context ctx) {
        myCtx = ctx;

        if (ctx instanceof Activity) {
            String deviceId = Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
            setPropStr("DEVICE_ID", deviceId);
            setPropStr("UDID", deviceId); //默认取device id

            ((Activity) ctx).runOnUiThread(new Runnable() {
                public void run() {
                    uiThreadId = Thread.currentThread().getId();
                }
            });
            retrieveUser = new RetrieveUser(this, myCtx);
        }

        readCommonConfig();
        readConfig();

        String channel = getAppChannel();
        if (channel == null || "".equals(channel)) {
            channel = getDistroId();
            if (channel != null && !channel.equals("")) {
                setPropStr("APP_CHANNEL", channel);
            } else {
                setPropStr("APP_CHANNEL", "");
            }
        }
    }

    /**
     * putAll lets a later map replace entries with the same channel key; a null map is ignored.
     */
    void setSdkMap(Map<String, SdkBase> sdkMap) {
        if (null != sdkMap) {
            sdkInstMap.putAll(sdkMap);
        }
    }

    void setLoginSdkMap(Map<String, SdkBase> loginSdkMap) {
        if (null != loginSdkMap) {
            loginSdkInstMap.putAll(loginSdkMap);
        }
    }

    /**
     * Empty lifecycle hooks for subclasses; the handleOn* methods call them on children and on
     * this instance.
     */
    public void sdkOnNewIntent(Intent data) {
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * false means the key was not consumed; handleOnKeyDown returns it as is.
     */
    public boolean sdkOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void sdkOnBackPressed() {
    }

    public void sdkOnLowMemory() {
    }

    public void sdkOnUserLeaveHint() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnConfigurationChanged(Configuration newConfig) {
    }

    public void sdkOnWindowFocusChanged(boolean hasFocus) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }


	/**
	 * SHOW_VIEW_THREAD is also set on each pay child, and setUserPushFinished reads the same key.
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
	 * Writes CONTINUE_CALLER_THREAD, which setContinueListener and setReceiveMsgListener also
	 * write.
	 */
	@Override
	public void setStartupListener( final OnStartupListener listener, int thread )
	{
		for(String key : loginSdkInstMap.keySet()) {
			SdkBase value = loginSdkInstMap.get(key);
			value.setStartupListener(listener, thread);
		}
		startupListener = listener;
		setPropInt("CONTINUE_CALLER_THREAD", thread);
	}

	public void setWebLoginByCodeScannerListener(final OnLoginDoneListener listener, int thread) {
		for(String key : loginSdkInstMap.keySet()) {
			SdkBase value = loginSdkInstMap.get(key);
			value.setWebLoginByCodeScannerListener(listener, thread);
		}
		webLoginListener = listener;
		setPropInt("WEB_LOGIN_CALLER_THREAD", thread);
	}

	/**
	 * The listener goes to the WebViewProxy singleton; this instance keeps only the thread value.
	 */
	@Override
	public void setWebViewListener(OnWebViewListener listener, int thread) {
		WebViewProxy.getInstance().setWebViewListener(listener);
		setPropInt("WEBVIEW_CALLER_THREAD", thread);
	}

	/**
	 * Dispatch is chosen by CONTINUE_CALLER_THREAD, the key setStartupListener stores. With the
	 * default 1 the listener runs on the calling thread.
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
	 * The base reports code 0 at once; subclasses override this to do a real scan.
	 */
	public void webLoginByCodeScanner() {
		webLoginByCodeScannerDone( 0 );
	}

	protected void webLoginByCodeScannerDone(final int code) {
		if (null == webLoginListener) {
			Log.e("UniSDK Base", "OnWebLoginDoneListener not set");
		} else {
			// Code 0 sets WEB_LOGIN_STATUS to "1" on the SdkMgr instance; loginDone resets it to
			// "0".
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
	public void setUserInfo( String key , String value )
	{
		// setPropStr applies checkProp, so USERINFO_REGION_ID is stored as region_id.
		setPropStr( key , value );
	}

	public void updateRank( String commonId , double score ) {}
	public void updateAchievement(String commonId , int setSteps) {}
	public void updateApi(String apiName , String value) {}

    protected void showBoard(String mode , String commonId, String configId) {}
    protected void showRewardView(List<String> ads) {}
	/**
	 * cb must match one of four exact strings, parentheses included, such as "onClosed()";
	 * anything else calls no listener method.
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

	public void setUserIdentifier(String userID) {}

	public void setUserPushFinished( final boolean isSuccess )
	{	
		if( null == pushListener )
		{
			Log.e( "UniSDK Base" , "pushListener not set" );
		}
		else
		{
			// Uses SHOW_VIEW_THREAD rather than PUSH_CALLER_THREAD, so setShowViewListener decides
			// this thread.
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
	
	public void updateEvent(String commonId , int setSteps) {}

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
            // SHARE_CALLER_THREAD 2 queues on the GL thread; other values post to the UI thread.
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
		// Once valid, runOnGLThread hands tasks straight to the view; tasks already queued still
		// wait for surfaceChanged.
		isSurfaceViewValid = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Forwards queued tasks in insertion order on every surface change. After the first drain
		// the queue stays empty until the surface is lost again.
		if (isSurfaceViewValid) {
			for (Runnable r : runnableQueue) {
				glView.queueEvent(r);
			}
			runnableQueue.clear();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Later GL-thread tasks are queued again until the next create and change.
		isSurfaceViewValid = false;
	}

	/**
	 * failMessage is passed to onSuccess as well as onFailure. VERIFY_CALLER_THREAD 2 queues on
	 * the GL thread, and other values post to the UI thread.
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
	 * Handles the /consumeorder reply and always returns false. The role, privateparam, signature
	 * and decode checks all return before any stored record is written.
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
				
				// code is read as an Integer from the parsed map: 200 processes results, 430
				// clears the role's records, and anything else is ignored.
				int code = (Integer) contentMap.get("code");
				
				if (200 == code) {
					String roleid = (String) contentMap.get("roleid");
					
					//检查roleid
					String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
					// The reply must name the current role, and its privateparam must equal the
					// value ntVerifyOrder sent as transParam.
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
					
					// The signed text joins the fields in this fixed order, such as
					// "code=200&roleid=r1&success=...&privateparam=<id>", and is verified with
					// UNISDK_SERVER_KEY; a null field appears as the text null.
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
					strSuccess = new String(Base64.decode(strSuccess, Base64.DEFAULT), "UTF-8");
					Map<String, Object> mapSuccess = new TreeMap<String, Object>();
					try {
						mapSuccess = StrUtil.jsonToMapSet(strSuccess);
					} catch (JSONException e1) {
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:"+e1+", strSuccess="+strSuccess);
						e1.printStackTrace();
						return false;
					}
					
					strExpired = new String(Base64.decode(strExpired, Base64.DEFAULT), "UTF-8");
					Map<String, Object> mapExpired = new TreeMap<String, Object>();
					try {
						mapExpired = StrUtil.jsonToMapSet(strExpired);
					} catch (JSONException e1) {
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:"+e1+", strExpired="+strExpired);
						e1.printStackTrace();
						return false;
					}
					
					strInvalid = new String(Base64.decode(strInvalid, Base64.DEFAULT), "UTF-8");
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
					// Each successful order is reported through orderConsumeDone, using an
					// OrderInfo built from its bid and sn, and is queued for deletion.
					iterator = mapSuccess.keySet().iterator();
					while (iterator.hasNext()) {
						String oid = iterator.next();
						TreeMap<String, Object> value = (TreeMap<String, Object>) mapSuccess.get(oid);
						setDeletedOrders.add(oid);
						final String bid = (String)value.get("bid");
						final String sn = (String)value.get("sn");
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order to ship, id:%s, info:%s", oid, value));
						final OrderInfo orderInfo = new OrderInfo(bid);
						orderInfo.setOrderId(sn);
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
					// Expired and invalid orders are only logged and queued for deletion.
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
					String oldEncrypted = getSharedPrefUniSDKServer().getString(ORDERS_ENCRYPTED_PREFIX+roleid, "");
					// If the stored chain still equals encryptedold, no order was added since the
					// request, so encryptednew replaces it. Otherwise the newer local blob is
					// wrapped with the processed keys mapped to "" and RSA-encrypted again.
					if (oldEncrypted.equals(encryptedOld)) {
						UniSdkUtils.i("UniSDK Base", "no order created when calling /consumeorder");
						getSharedPrefUniSDKServer().edit().putString(ORDERS_ENCRYPTED_PREFIX+roleid, encryptedNew).commit();
					} else {
						//本地订单与服务器端不一致
						UniSdkUtils.w("UniSDK Base", "order created when calling /consumeorder");
						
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
							return false;
						}
						
						getSharedPrefUniSDKServer().edit().putString(ORDERS_ENCRYPTED_PREFIX+roleid, strEncrypted).commit();
					}
					
					//删除本地订单
					String strOrdersCreated = getSharedPrefUniSDKServer().getString(ORDERS_CREATED_PREFIX+roleid, "");
					// Processed keys are removed from the created set and their per-order records
					// deleted; the pruned set is re-encoded and saved.
					Map<String, Object> mapOrdersOld = new TreeMap<String, Object>();
					try {
						mapOrdersOld = StrUtil.jsonToMapSet(new String(Base64.decode(strOrdersCreated, Base64.DEFAULT), "UTF-8"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					SharedPreferences.Editor ed = getSharedPrefUniSDKServer().edit();
					iterator = setDeletedOrders.iterator();
					while (iterator.hasNext()) {
						String oid = iterator.next();
						mapOrdersOld.remove(oid);
						ed.remove(oid);
					}
					
					ed.commit();
					strOrdersCreated = Base64.encodeToString(StrUtil.mapToJson(mapOrdersOld).toString().getBytes(), Base64.DEFAULT);
					getSharedPrefUniSDKServer().edit().putString(ORDERS_CREATED_PREFIX+roleid, strOrdersCreated).commit();
				} else if (430 == code) {
					
					//清除所有本地订单
					String roleid = (String) contentMap.get("roleid");
					String strOrdersCreated = getSharedPrefUniSDKServer().getString(ORDERS_CREATED_PREFIX+roleid, "");
					Map<String, Object> mapOrder = new TreeMap<String, Object>();
					try {
						mapOrder = StrUtil.jsonToMapSet(new String(Base64.decode(strOrdersCreated, Base64.DEFAULT), "UTF-8"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					SharedPreferences.Editor ed = getSharedPrefUniSDKServer().edit();
					Iterator<String> iterator = mapOrder.keySet().iterator();
					String oid = null;
					while (iterator.hasNext()) {
						oid = iterator.next();
						ed.remove(oid);
					}
					ed.putString(ORDERS_CREATED_PREFIX+roleid, "");
					ed.putString(ORDERS_ENCRYPTED_PREFIX+roleid, "");
					ed.commit();
				}
			} catch(Exception e1) {
				UniSdkUtils.e("UniSDK Base", "/consumeorder processResult error:"+e1);
				e1.printStackTrace();
			}
			
			// No reply leads to a retry request, whatever the outcome.
			return false;
		}
	}
	
}
