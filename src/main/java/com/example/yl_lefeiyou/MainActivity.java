package com.example.yl_lefeiyou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sdkkit.gameplatform.statistic.SDKKitStatisticSDK;
import com.yl.sdk.standard.ISDKKitCallBack;
import com.yl.sdk.standard.beans.SDKKitResponse;
import com.yl.sdk.standard.core.SDKKitCore;
import com.yl.sdk.standard.core.SDKKitStatistic;

/**
 * The activity is its own SDK callback, so the results of init, login, pay, switch, logout, exit
 * and order query all arrive in onResponse or onError.
 */
public class MainActivity extends Activity implements ISDKKitCallBack {
	private String exorderno;
	TextView sTextView_Mesage;
	SDKKitCore sdkKitCore;

	String orderId="";
	String userid="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bd_wallet_activity_pp);

		sTextView_Mesage=findViewById(R.id.response_message);
		sdkKitCore=SDKKitCore.getInstance();
		Bundle bundle=new Bundle();
		// initAmount is passed as a null array. Fields marked as required are still empty strings
		// and have to be filled in before init can succeed.
		bundle.putStringArray("initAmount", null);
		bundle.putString("appId", "");//TODO 游戏ID （必填）
		bundle.putString("appKey", "");//TODO 游戏KEY（必填）
		bundle.putString("appSecret", "");//TODO 游戏秘钥 （加固计费时不能为空）
		bundle.putString("channelId", "");//TODO 渠道id，具体见playhaven文档（普通通道可不填写）
		bundle.putString("debugMode", "");//TODO 调试模式  0 线上模式  1 测试模式（odcjt和medo必填）
		bundle.putString("gameId", "");//TODO 游戏id （必填）
		bundle.putString("gameName", "");//TODO 游戏名字 具体见playhaven文档
		bundle.putString("gameType", "1");//TODO 横屏竖屏
		bundle.putString("packageId", "");//TODO 包名 （必填）
		bundle.putString("privateKeyTool", "");//TODO 普通通道场景支付 普通通道场景支付需要提供/盒子通道必填（mysm使用）
		bundle.putString("publicKeyChannel", "");//TODO 普通通道场景支付需要提供
		bundle.putString("screen_oriention", "1"); //TODO  1：竖屏   2：横屏 （必填）
		bundle.putString("serverId", "");//TODO 服务器id具体见playhaven文档（必填）
		bundle.putString("toolbar", "");//TODO  1：测试框，0，不要测试框
		bundle.putString("initWay", "");//TODO 普通通道/盒子通道    0：普通通道  1：盒子通道（必填）
		bundle.putString("merchantId", "");//TODO 盒子通道必填 (新联动)
		bundle.putString("extInfo", "");//TODO 备用字段1
		bundle.putString("extInfo2", "");//TODO 备用字段2
		bundle.putString("extInfo3", "");//TODO 备用字段3
		// This activity is passed as both the context and the callback.
		sdkKitCore.init(MainActivity.this, bundle, MainActivity.this);
	}

	/**
	 * 点击登录
	 * @param v
	 * 初始化后返回智能切换和账号切换，则进入切换登录方式（此时渠道方需提供登录界面接口），如果只提供渠道登录界面，则不提示选择登录方式
	 */
	public void doLogin(View v){
		Bundle bundle=new Bundle();
		bundle.putString("login_type", "");//TODO orc登录
		bundle.putString("login_server_url", "");
		bundle.putString("login_server_port", "");
		bundle.putString("login_server_id", "");
		bundle.putBoolean("login_show_server", false);
		bundle.putString("extInfo", "");
		bundle.putString("extInfo2", "");
		bundle.putString("extInfo3", "");
		sdkKitCore.login(bundle, MainActivity.this);
	}

	/**
	 * 点击支付
	 * @param v
	 */
	public void doPay(View v){
		Bundle bundle=new Bundle();
		// This amount is in fen, so 1 here is 0.01 yuan. doTjPay reports its amount in yuan
		// instead.
		int amount=1;//TODO  支付价格   单位:分
		String server_id="66";//TODO 服务器id  同一个手机接入多个游戏需区分
		String product_name="kalhdj";//TODO 支付商品名字
		bundle.putString("payWay", "");//TODO 暂不使用
		bundle.putInt("amount", amount);
		bundle.putString("rate", "");//TODO 暂不使用
		bundle.putString("productid", "1");//TODO 商品id fota
		bundle.putString("productName", product_name);
		bundle.putString("product_num", "1");//TODO 默认1 fota
		bundle.putString("notifyUri", "");//TODO 回调地址  fota
		bundle.putString("appName", "");//TODO 游戏名称  fota
		bundle.putString("appOrderId", "");//TODO 游戏订单号 vote
		bundle.putString("serviceid", server_id);//TODO 实际就是server_id  九游owef
		bundle.putString("servicename", "");//TODO 空 九游wefw
		bundle.putString("coinname", "");//TODO 钻石名字 九游vwegqg
		bundle.putString("publickey", "");//TODO 普通通道使用，空 九游w
		bundle.putString("privatekey", "");//TODO 普通通道使用，空 九游jigf
		bundle.putString("grade", "");//TODO 空 九游sdf
		bundle.putString("roleId", "1");//TODO 服务器id
		bundle.putString("roleName", "");//TODO 服务器名
		bundle.putString("roleLevel", "");//TODO 暂不使用 vote
		bundle.putString("appUserId", "");//TODO 游戏ID   part
		bundle.putString("appUserName", "");//TODO 游戏名称  part;
		bundle.putString("balance", "");//TODO 钻石数量  part
		bundle.putString("extInfo", "qre");//TODO 备用字段1
		bundle.putString("extInfo2", "");//TODO 备用字段2
		bundle.putString("extInfo3", "");//TODO 备用字段3
		sdkKitCore.pay(bundle, this);
	}

	/**
	 * 点击切换账号
	 * @param v
	 */
	public void doSwitch(View v){
		Bundle bundle=new Bundle();
		bundle.putString("extInfo", "");//TODO 备用字段1
		bundle.putString("extInfo2", "");//TODO 备用字段2
		bundle.putString("extInfo3", "");//TODO 备用字段3
		sdkKitCore.switchAccount(bundle, this);
	}

	/**
	 * 点击注销
	 * @param v
	 */
	public void doLogout(View v){
		Bundle bundle=new Bundle();
		bundle.putString("extInfo", "");//TODO 备用字段1
		bundle.putString("extInfo2", "");//TODO 备用字段2
		bundle.putString("extInfo3", "");//TODO 备用字段3
		sdkKitCore.logout(bundle, this);
	}

	/**
	 * 退出游戏
	 * @param v
	 */
	public void doOut(View v){
		Bundle bundle=new Bundle();
		bundle.putString("extInfo", "");//TODO 备用字段1
		bundle.putString("extInfo2", "");//TODO 备用字段2
		bundle.putString("extInfo3", "");//TODO 备用字段3
		sdkKitCore.exitGame(this,this);
	}


	/**
	 * 查询订单号
	 * @param v
	 */
	public void doGetOrderInfo(View v){
		Bundle bundle=new Bundle();
		// orderId stays empty until a pay response arrives, so a query made before any payment
		// sends an empty appOrderId.
		bundle.putString("appOrderId", orderId);
		sdkKitCore.getOrderInfo(bundle, this);
	}



	@Override
	public void onResponse(SDKKitResponse response, int resFlag) {
		// resFlag: 0 初始化, 1 登录, 6 支付; status 1 表示成功
		switch (resFlag) {
		case 0:
			if(response.getHead().getStatus()==1){

			}
			break;
		case 1:
			if(response.getHead().getStatus()==1){
				// userid stays empty until a login succeeds. Tracking calls made before then send
				// a usermark of just "@" followed by the CP.
				userid=response.getBody().getLoginUserId();
			}
			break;
		case 6:
			// orderId is stored before the status check, so a failed payment still replaces the id
			// that doGetOrderInfo queries. Only status 1 triggers pay tracking.
			orderId=response.getBody().getPayKitOrderId();
			if(response.getHead().getStatus()==1){
				doTjPay(orderId);
			}
			break;
		default:
			break;
		}
		// Every response is serialized to JSON and shown, whatever its flag, including flags the
		// switch does not handle.
		sTextView_Mesage.setText(new Gson().toJson(response));
	}


	@Override
	public void onError(SDKKitResponse response, int resFlag) {
		// resFlag is not inspected here; every error is displayed the same way.
		switch (resFlag) {
		default:
			sTextView_Mesage.setText(new Gson().toJson(response));
			break;
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each lifecycle event is forwarded to the SDK after the framework call and is skipped
		// when no instance was obtained.
		if(sdkKitCore!=null){
			sdkKitCore.onDestroy();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(sdkKitCore!=null){
			sdkKitCore.onStop();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(sdkKitCore!=null){
			sdkKitCore.onResume();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(sdkKitCore!=null){
			sdkKitCore.onPause();
		}
	}

	/**
	 * 当SDKKit进行登录成功后，游戏承接回调的getLoginUserId,启动参数bundle携带必需参数，打点即可
	 * @param view
	 */
	public void doTjLogin(View view) {
		Bundle bundle=new Bundle();
		// usermark joins the login user id and the current CP with "@". For example, user 1001
		// with CP "cp" gives "1001@cp".
		bundle.putString("usermark", userid+"@"+SDKKitStatisticSDK.getInstance().getCurrentCP());//TODO 用户ID
		bundle.putString("usertype", "1");//TODO 用户类型 【1：注册用户，2：游客用户】
		bundle.putString("username", "879876546");//TODO 用户名称
		bundle.putString("serverno", "2");//TODO iD;


		bundle.putString("usernick", "account");//TODO 用户昵称;
		SDKKitStatistic.getIntance(MainActivity.this).doTjLogin(bundle);
	}

	/**
	 * 当用户扮演角色进入游戏后就需要进行打点
	 * @param view
	 */
	public void doTjServerRoleInfo(View view) {
		Bundle bundle=new Bundle();
		bundle.putString("usermark", userid+"@"+SDKKitStatisticSDK.getInstance().getCurrentCP());//TODO 用户ID
		bundle.putString("role_id", "1");//TODO 角色ID
		bundle.putInt("role_level", 15);//TODO 等级-必须是数字
		bundle.putString("serverno", "2");//TODO iD;
		bundle.putString("role_name", "角色昵称");//TODO 角色昵称;
		bundle.putString("role_server_name", "服务器名称");//TODO 服务器名称;
		bundle.putString("role_party_name", "角色所在帮派或工会名称");//TODO 角色所在帮派或工会名称;
		bundle.putString("role_vip_level", "VIP等级");//TODO VIP等级;
		SDKKitStatistic.getIntance(MainActivity.this).doTjServerRoleInfo(bundle);
	}

	/**
	 * 当SDKKit支付成功后，并带有orderid则进行打点
	 * @param orderid
	 */
	public void doTjPay(String orderid) {
		Bundle bundle=new Bundle();
		bundle.putString("usermark", userid+"@"+SDKKitStatisticSDK.getInstance().getCurrentCP());//TODO 用户ID
		bundle.putString("payname", "支付宝");//TODO 支付方式
		// This is a fixed 6 yuan and is not derived from the fen amount sent in doPay.
		bundle.putInt("amount", 6);//TODO 支付金额  单位：元!!!
		bundle.putString("role_id", "1");//TODO 角色id
		bundle.putString("serverno", "2");//TODO iD;
		bundle.putString("ordernumber", orderid);//TODO 订单号;
		bundle.putInt("role_level", 15);//TODO 等级-必须是数字
		bundle.putString("role_name", "角色升级昵称");//TODO 角色昵称
		bundle.putString("role_server_name", "服务器名称");//TODO 服务器名称
		bundle.putString("productdesc", "支付商品描述");//TODO 支付商品描述

		SDKKitStatistic.getIntance(MainActivity.this).doTjPay(bundle);
	}

	/**
	 * 当需要升级角色就需要进行打点
	 * @param view
	 */
	public void doTjUpgrade(View view) {
		Bundle bundle=new Bundle();
		// Upgrade tracking needs the same usermark format as the other tracking calls, so it
		// depends on a prior successful login.
		bundle.putString("usermark", userid+"@"+SDKKitStatisticSDK.getInstance().getCurrentCP());//TODO 用户ID
		bundle.putString("role_id", "1");//TODO 角色ID
		bundle.putInt("role_level", 15);//TODO 等级-必须是数字 【大写字母】
		bundle.putString("serverno", "2");//TODO iD;【大写字母】
		bundle.putString("role_name", "角色升级昵称");//TODO 角色昵称
		bundle.putString("role_server_name", "服务器名称");//TODO 服务器名称
		SDKKitStatistic.getIntance(MainActivity.this).doTjUpgrade(bundle);
	}

	/**
	 * 当用户创建好角色进入游戏后，需要打创建角色的点
	 * @param view
	 */
	public void doTjCreateRole(View view) {
		Bundle bundle=new Bundle();
		bundle.putString("usermark", userid+"@"+SDKKitStatisticSDK.getInstance().getCurrentCP());//TODO 用户ID
		bundle.putString("role_id", "1");//TODO 角色ID
		bundle.putString("role_name", "创建角色昵称");//TODO 角色昵称;
		bundle.putString("serverno", "2");//TODO iD;
		bundle.putString("role_server_name", "服务器名称");//TODO 服务器名称;
		SDKKitStatistic.getIntance(MainActivity.this).doTjCreateRole(bundle);
	}

	/**
	 * 当用户点击游戏中的某些页面按钮需要进行打点，则通过这个点进行打点
	 * @param view
	 */
	public void doTjBtnClick(View view) {
		Bundle bundle=new Bundle();
		// The page name is sent under the key "gamename" alongside the usermark and server number.
		bundle.putString("usermark", userid+"@"+SDKKitStatisticSDK.getInstance().getCurrentCP());//TODO 用户ID
		bundle.putString("gamename", "秦时明月2");//TODO 页面名字
		bundle.putString("serverno", "2");//TODO iD;
		SDKKitStatistic.getIntance(MainActivity.this).doTjClick(bundle);
	}
}
