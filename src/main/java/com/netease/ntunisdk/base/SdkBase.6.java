package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.protocol.ProtocolManager;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base for a channel SDK. Most nt* calls are posted to the UI thread of myCtx, so myCtx must be a
 * non-null Activity when they are called, or the cast fails. Broadcast calls run each child in
 * sdkInstMap first, then this instance. The order among children follows HashMap iteration and is
 * not fixed.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	protected Context myCtx = null;
	private OnStartupListener startupListener = null;
	private OnReceiveMsgListener receiveMsgListener = null;
	private OnQuestListener questListener = null;
	private OnControllerListener controllerListener = null;
	private ProtocolManager mProtocolManager;

	/**
	 * Child SDK instances keyed by name, walked by the nt* broadcasts. The key "ngshare" is
	 * special to ntShare.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	/**
	 * Login SDK instances. Among the calls here, only ntVerifyMobile reaches them.
	 */
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();

	@Override
	public void ntQueryFriendListInGame() {
		// Captured because inside the Runnable, this refers to the Runnable. Only this instance is
		// queried, not the children.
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

	@Override
	public void ntSelectChannelOption(int iOptionSel) {
		// Runs on the caller's thread, unlike most nt* calls, and only on this instance.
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

	@Override
	public void ntSetZone(String strZone) {
		// Runs on the caller's thread and only on this instance.
		setZone(strZone);
	}

	@Override
	public void ntShare(final ShareInfo shareInfo) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A child registered as "ngshare" takes the share exclusively, and this instance
				// then does not share at all.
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

	@Override
	public void ntShowCompactView(boolean sdkBtnVisibility) {
		// Needs the UIN property set. While it is empty, the protocol view is not shown and only
		// an error is logged. Runs on the caller's thread.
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
		// Checked on the caller's thread too, so nothing is posted when this instance lacks the
		// feature.
		if (!hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) return;
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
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
					inst.updateApi(strKey, value);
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

	@Override
	public void ntVerifyMobile(final int iType) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String strKey : sdkInstMap.keySet()) {
					SdkBase inst = sdkInstMap.get(strKey);
					inst.verifyMobile(iType);
				}
				// Unlike the other broadcasts, login SDKs also get this call, after the children
				// and before this instance.
				for (String strKey: loginSdkInstMap.keySet()) {
					SdkBase inst = loginSdkInstMap.get(strKey);
					inst.verifyMobile(iType);
				}
				verifyMobile(iType);
			}
		});
	}

	@Override
	public void ntVerifyOrder() {
		UniSdkUtils.i("UniSDK Base", "ntVerifyOrder");

		// Every precondition failure in this method only logs and returns, and no callback is
		// fired.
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

		// The created-orders list is stored per role as Base64 of UTF-8 JSON under
		// "OrdersCreated_" plus the role id, so role 42 reads "OrdersCreated_42".
		String strJson = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
		if (TextUtils.isEmpty(strJson)) {
			UniSdkUtils.w("UniSDK Base", "ntVerifyOrder, ORDERS_CREATED is empty for roleid:" + roleid);
			return;
		}

		Map<String, Object> orders_created = new TreeMap<String, Object>();
		try {
			strJson = new String(Base64.decode(strJson, Base64.DEFAULT), "UTF-8");
			// A malformed Base64 or JSON value aborts the whole verification.
			orders_created = StrUtil.jsonToMapSet(strJson);
		} catch (Exception e) {
			UniSdkUtils.e("UniSDK Base", "ntVerifyOrder, jsonToMapSet error:" + e + ", strJson=" + strJson);
			e.printStackTrace();
			return;
		}
		UniSdkUtils.d("UniSDK Base", "ntVerifyOrder, orders_created=" + orders_created);

		// Keep only the created orders that still have stored data
		Map<String, Object> orders_to_consume = new TreeMap<String, Object>();
		// Each key of the decoded map is itself a preference key. The value sent is the string
		// stored under that key, not the map's own value. Orders whose stored data is empty or
		// gone are dropped, so 3 created orders with 1 cleared leaves 2.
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

		// The TreeMap keeps keys sorted, so the JSON lists orders in key order.
		strJson = StrUtil.mapToJson(orders_to_consume).toString();

		// The encrypted value is sent as stored and is not checked against the order list here.
		String strEncrytped = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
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
		// One fresh UUID per call, sent in the body and also set as transParam on the queue item.
		String privateParam = getUUID();
		mapBody.put("roleid", roleid);
		mapBody.put("orderinfo", strJson);
		mapBody.put("encrypted", strEncrytped);
		mapBody.put("privateparam", privateParam);
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = strUrl;
		// A leftRetry of 0 leaves no retries, so one failed attempt ends this verification until
		// ntVerifyOrder is called again.
		item.bSync = true;
		item.leftRetry = 0;
		item.setBody(mapBody);
		// The server key read from UNISDK_SERVER_KEY is handed to the queue as the RSA key for
		// this item.
		item.keyRSA = serverkey;
		item.transParam = privateParam;
		item.callback = new VerifyOrderCallback();
		HTTPQueue queue = HTTPQueue.getInstance("UniSDK");
		queue.addItem(item);

	}

	@Override
	public void ntvGenericFunctionCall(String strJson) {

	}

	/**
	 * Notifies the startup listener that the splash view was clicked.
	 */
	public void onClickSplashDone() {
		if (null == startupListener) {
			Log.e("UniSDK Base", "startupListener not set");
		} else {
			// A value of 2 delivers on the GL thread. Any other value, including the default 1,
			// calls the listener directly on the current thread, not on the UI thread as the other
			// callbacks do.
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
			// A value of 2 selects the GL thread. Anything else, including the default 1, selects
			// the UI thread.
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
			// Controller events follow CONTROLLER_CALLER_THREAD, separate from the other
			// callbacks. A value of 2 means the GL thread, anything else the UI thread.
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
	 * Forwards left stick movement to the controller listener, on the thread chosen as for the key
	 * events.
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
			// Quest callbacks use their own QUEST_CALLER_THREAD setting, with the same rule that 2
			// means the GL thread.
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

		if (null == receiveMsgListener) {
			// A missing listener is logged only at debug level here, and the notification is
			// dropped.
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
}
