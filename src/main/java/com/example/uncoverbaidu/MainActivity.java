/*
 * Sets up the game SDK from an activity and wires two button handlers to it. onCreate builds a
 * settings object and passes it to BDGameSDK.init; doLogin and doPay call BDGameSDK.login and
 * BDGameSDK.pay. Every SDK call reports its outcome through an IResponse callback, whose switch
 * maps known result codes to short toasts.
 */
package com.example.uncoverbaidu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

public class MainActivity extends Activity {

	private TextView tv_show;
	private ImageView iv_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bd_wallet_activity_pp);
		iv_show = findViewById(R.color.orange_1);
		tv_show = findViewById(R.color.orange);

		BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
		mBDGameSDKSetting.setAppID(4558802);
		mBDGameSDKSetting.setAppKey("testKey");

		mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG);
		mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
		// The outcome arrives through the callback rather than as a return value, so nothing after
		// this call can tell whether init succeeded.
		BDGameSDK.init(MainActivity.this, mBDGameSDKSetting,
				new IResponse<Void>() {
					@Override
					public void onResponse(int resultCode, String resultDesc,
							Void extraData) {
						// Only 0 and -10 show a toast; any other result code passes through the
						// switch with no feedback.
						switch (resultCode) {
						case 0:
							Toast.makeText(getApplicationContext(),
									"MainActivity______初始化成功",
									Toast.LENGTH_SHORT).show();
							break;
						case -10:
							Toast.makeText(getApplicationContext(),
									"MainActivity______初始化失败",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	// 登陆点击监听
	public void doLogin(View v) {
		BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void nouse) {
				// Codes 0, -21 and -20 each get their own toast; any other code shows nothing.
				switch (resultCode) {
				case 0:
					Toast.makeText(getApplicationContext(),
							"MainActivity______登陆成功", Toast.LENGTH_SHORT).show();
					break;
				case -21:
					Toast.makeText(getApplicationContext(),
							"MainActivity______登陆失败", Toast.LENGTH_SHORT).show();
					break;
				case -20:
					Toast.makeText(getApplicationContext(),
							"MainActivity______登陆取消", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	// 得到IMEI码点击监听
	public void doGetIMEI(View v) {
	}

	// 得到MID码点击监听
	public void doGetMID(View v) {
	}

	// 支付点击监听
	public void doPay(View v) {
		PayOrderInfo payOrder = new PayOrderInfo();
		// This fixed serial goes out on every tap, so repeated payments all carry the same
		// cooperator order serial.
		payOrder.setCooperatorOrderSerial("12345678");
		payOrder.setProductName("商品名字");
		// The price is in cents, so 10000 stands for 100.00 in the currency unit.
		payOrder.setTotalPriceCent(10000);

		// The second argument is null, and the PayOrderInfo handed to the callback is never read.
		BDGameSDK.pay(payOrder, null, new IResponse<PayOrderInfo>() {
			@Override
			public void onResponse(int resultCode, String resultDesc,
					PayOrderInfo payOrderInfo) {
				// Only 0 and -31 are reported; any other result leaves the user with no message.
				switch (resultCode) {
				case 0:
					Toast.makeText(getApplicationContext(),
							"MainActivity______支付成功", Toast.LENGTH_SHORT).show();
					break;
				case -31:
					Toast.makeText(getApplicationContext(),
							"MainActivity______支付失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

	// 获取AppId点击监听
	public void doGetAppid(View v) {

	}

}
