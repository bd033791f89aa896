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

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	private final static String TAG = "UniSDK Base";
	
	public static final String HTTP_QUEUE_UNISDK = "UniSDK";

	public static final int DRPF_SUCCESS = 0;
	public static final int DRPF_ERR_NO_PROJECT = 1;
	public static final int DRPF_ERR_NO_SOURCE = 2;
	public static final int DRPF_ERR_NO_TYPE = 3;
	public static final int DRPF_ERR_JSON = 4;
	public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;

    protected final static String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";
    protected final static String ORDERS_CREATED_PREFIX = "OrdersCreated_";
    /**
     * This value is in seconds, not milliseconds: 7*24*60*60 = 604800.
     */
    protected final static long ORDER_TTL = 7*24*60*60;
    protected final static String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

    protected Context myCtx = null;
	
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
    private ProtocolManager mProtocolManager;
    private RetrieveUser retrieveUser;

    protected long uiThreadId = 0;

	private GLSurfaceView glView = null;
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	private boolean isSurfaceViewValid = false;

    private Map<String, String> payHisMap = new HashMap<String, String>();
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    private Map<String, String> jfSauthMap = new HashMap<String, String>();

	public SdkBase(Context ctx) {
		setCtx(ctx);
	}

	private static int s_index = 0;
	protected static String IMEI = null;
	private String cmccPaytype;
	protected static final int SDK_MODE_GAMESERVER = 0;
	protected static final int SDK_MODE_NO_GAMESERVER = 1;

	private HTTPCallback m_HTTPQCallback =
        	new HTTPCallback() {
			
			// Returning true asks the queue to retry the item. An empty response always retries. A
			// non-empty response retries unless its transParam is handled below, so unknown tags
			// keep retrying.
			public boolean processResult(String res, String transParam){
				boolean bNeedRetry = true;
				UniSdkUtils.i(TAG, String.format("processResult result=%s, transParam=%s", res, transParam));
				
				if(!TextUtils.isEmpty(res)){
					if("UNISDK_QUERYORDER_URL".equals(transParam)) {
						try {
							JSONObject jobj = new JSONObject(res);
							int resultCode = jobj.optInt("code");
							if(200 == resultCode){
								UniSdkUtils.i(TAG, "/queryorder success");	
								// In no-gameserver mode a successful query is followed by
								// client-side verification through SdkMgr. In gameserver mode
								// nothing more happens here.
								if(SDK_MODE_NO_GAMESERVER == SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", SDK_MODE_GAMESERVER)){
									SdkMgr.getInst().ntVerifyOrder();
								}
								// Only a code of 200 stops retries for a query. Other codes, and
								// unparseable JSON from the catch below, leave bNeedRetry true.
								bNeedRetry = false;
							}else{
								UniSdkUtils.e(TAG, "/queryorder failed，code=" + resultCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("DRPF".equals(transParam)) {
						// DRPF and JF pay-log uploads stop retrying on any non-empty reply,
						// whatever its content.
						bNeedRetry = false;
                    } else if ("JF_PAY_LOG_URL".equals(transParam)) {
                        bNeedRetry = false;
					}
				}


				return bNeedRetry;
			}
	};

	private Hashtable<String, String> propDict = new Hashtable<String, String>();
	boolean hasInit = false;
	private Hashtable<String, String> userInfoDict = new Hashtable<String, String>();

	private static String s_ErrSaveLogToJF =
			  "为支持未接入计费系统的游戏的支付对账, UniSDK会上传首次打开游戏日志和充值成功日志到计费 \n"
			+ "游戏需要在母包里面SdkMgr.init()之后，SdkMgr.getInst().ntInit()之前调用下面的接口： \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_GAMEID, \"从计费Jelly获取的gameid\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_OPEN_LOG_URL, \"从计费Jelly获取的open_log\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_PAY_LOG_URL, \"从计费Jelly获取的pay_log\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_LOG_KEY, \"从计费Jelly获取的log_key\"); \n";


	// maps legacy property names to the names used internally
	private String checkProp(String key) {
		// A null key passes through every branch unchanged and is returned as null.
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
			// replace() rewrites every occurrence, not just the prefix. For example,
			// "MODE_A_MODE_B" becomes "FEATURE_A_FEATURE_B".
			key = key.replace("MODE_", "FEATURE_");
		}
		return key;
	}

	/**
	 * Only the first missing JF property is reported, so each dialog names one key. The dialog
	 * needs myCtx to be an Activity.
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
	 * Every failure path sets status 3 and calls checkOrderDone. Success hands the order to
	 * _ntCheckOrder, so exactly one of the two runs per call.
	 */
	private void createOrder(final OrderInfo order) {
		UniSdkUtils.i(TAG, "createOrder");

        String apiUrl = getPropStr("UNISDK_CREATEORDER_URL");
		// Without a URL no request is sent, and the order fails synchronously.
		if(TextUtils.isEmpty(apiUrl)){
			UniSdkUtils.e(TAG, "ConstProp.UNISDK_CREATEORDER_URL is empty");
			order.setOrderStatus(3);
			order.setOrderErrReason("create order fail");
			checkOrderDone(order);
		} else {
			//prepare for creating order

			String uin = getPropStr("UIN");
			String uid = getPropStr("USERINFO_UID");
			String hostid = getPropStr("USERINFO_HOSTID");
			String uname = getPropStr("USERINFO_NAME");
			String grade = getPropStr("USERINFO_GRADE");
			String ext_info = getPropStr("UNISDK_EXT_INFO");

			String qrCodeParams = order.getQrCodeParams();

			if(!TextUtils.isEmpty(qrCodeParams)){
				UniSdkUtils.d(TAG, "qrCodeParams=" + qrCodeParams);

				JSONObject tempJson;
				// If the JSON does not parse, the constructor throws before any assignment, so all
				// role fields keep their property values. If it parses, missing keys become ""
				// through optString rather than falling back to the properties.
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

			// TreeMap keeps the body keys sorted by name, so the field order does not depend on
			// insertion order.
			Map<String, String> bodyPairs = new TreeMap<String, String>();

			String paychannel = getPayChannelByPid(order.getProductId());
			UniSdkUtils.d(TAG, "paychannel=" + paychannel);
			bodyPairs.put("paychannel", paychannel);
			bodyPairs.put("uid", uin);
			bodyPairs.put("loginchannel", getLoginChannel(paychannel));
			bodyPairs.put("platform", getPlatform());
			bodyPairs.put("appchannel", getAppChannel());
			bodyPairs.put("bid", order.getProductId());
			bodyPairs.put("count", "" + order.getCount());
			// An unset aid is sent as the string "-1".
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
			// Unix time in seconds, narrowed to int.
			bodyPairs.put("timestamp", "" + (int)(System.currentTimeMillis()/1000));
			bodyPairs.put("privateparam", getPropStr("UNISDK_SERVER_PRIVATEPARAM"));
			bodyPairs.put("extparam", getPropStr("UNISDK_SERVER_EXTPARAM"));
			bodyPairs.put("ext_info", ext_info);
			
			if("wo_app".equals(paychannel)){
				UniSdkUtils.i(TAG, "extra pair for wo_app");
				bodyPairs.put("feename", order.getProductName());
				String sdkPid = (String) order.getSdkPids().get(paychannel);
				// The service id is sent only for a comma-separated pid and takes the first
				// segment. For example, "123,456" gives "123". A pid without a comma sends no
				// serviceid.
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
			
			HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "POST";
			item.url = apiUrl;
			// The item is sent synchronously with no retries, and the callback below always
			// returns false. Any failure is therefore final and is reported through
			// checkOrderDone.
			item.bSync = true;
			item.leftRetry = 0;
			item.setBody(bodyPairs);
			item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
			item.transParam = "UNISDK_CREATEORDER_URL";
			item.callback =			
		        	new HTTPCallback() {
						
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
									// The order id is always set from "sn", even to "" if it is
									// absent. etc, sdkOrderId and signature overwrite existing
									// values only when non-empty.
									if(200 == resultCode){
										String sn = jobj.optString("sn");
										String etc = jobj.optString("etc");
										String sdkOrderId = jobj.optString("sdkOrderId");
										String signature = jobj.optString("signature");
										
										order.setOrderId(sn);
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
										// Code 420 may carry a message for the player. The dialog
										// shows only when the message is non-empty, and the order
										// still fails.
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
     * This reads the first line of META-INF/appchannel inside the installed APK. It returns null
     * if the entry is absent, empty or unreadable.
     */
    private String getAppChannelFromApk() {
        String channel = null;
        // Zip entry names use '/', which is also File.separatorChar on Android, so the prefix
        // matches.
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

                // This is a prefix match, so names longer than "appchannel" also match. Only the
                // first matching entry is read, because of the break.
                if (entryName.startsWith(chKey)) {
                    long fSize = entry.getSize();
                    Log.d(TAG, entryName + " size:" + fSize);
                    // getSize() can return -1 when the size is unknown, and such an entry is
                    // skipped like an empty one.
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

        if (TextUtils.isEmpty(channel)) {
            Log.d(TAG, "META-INF appchannel is null");
        } else {
            Log.d(TAG, "META-INF appchannel is " + channel);
            // As a side effect APP_CHANNEL is overwritten, but only when a non-empty channel was
            // found.
            setPropStr("APP_CHANNEL", channel);
        }
        return channel;
    }

    /**
     * Returns "distro_id" from the bundled asset, or null if the asset is missing, is not valid
     * JSON, or lacks that key.
     */
    private String getDistroId() {
        String assetName = "com.netease.apk_distro/config.json";
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(myCtx.getAssets().open(assetName)));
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

}
