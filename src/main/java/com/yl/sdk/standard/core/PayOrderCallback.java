/*
 * Handles the reply to an order-creation request. On success it stores the new order number on the
 * core and passes the bundle captured at construction to the channel plugin's step 6, with the
 * core as the plugin callback. A null reply gives a fixed failure message and a nonzero
 * info.result gives the server's errorinfo. Both report status -1 through onResponse on code 6.
 */
package com.yl.sdk.standard.core;

import android.os.Bundle;

import com.yl.sdk.standard.beans.ResponseHead;
import com.yl.sdk.standard.beans.SDKKitResponse;
import com.yl.sdkkit.framework.channel.callback.JsonCallback;
import com.yl.sdkkit.framework.channel.plugins.PluginCallback;
import com.yl.sdkkit.framework.channel.plugins.PluginEvents;

import org.json.JSONException;
import org.json.JSONObject;

final class PayOrderCallback implements JsonCallback {
  final SDKKitCore core;
  
  private final Bundle bundle;
  
  PayOrderCallback(SDKKitCore core, Bundle bundle) {
    this.core = core;
    this.bundle = bundle;
  }
  
  @Override
  public final void onResult(JSONObject json) {
    try {
    	
      if (json == null) {
        ResponseHead responseHead = new ResponseHead();
        responseHead.setStatus(-1);
        responseHead.setErrorMsg("生成订单失败");
        SDKKitResponse response = new SDKKitResponse();
        response.setHead(responseHead);
        SDKKitCore.getCallBack(this.core).onResponse(response, 6);
        return;
      } 
      // Reached only with a non-null reply. A missing info object throws JSONException and lands
      // in the catch.
      if (json.getJSONObject("info").getInt("result") != 0) {
        ResponseHead responseHead = new ResponseHead();
        responseHead.setStatus(-1);
        responseHead.setErrorMsg(json.getJSONObject("info").getString("errorinfo"));
        SDKKitResponse response = new SDKKitResponse();
        response.setHead(responseHead);
        SDKKitCore.getCallBack(this.core).onResponse(response, 6);
        return;
      } 
      // The order-created event fires before data.order_number is read, so a reply lacking that
      // field still raises the event and then reports through onError. The success path itself
      // sends no report.
      PluginEvents.onOrderCreated(SDKKitCore.getActivity(this.core).getApplicationContext());
      // The order number is stored before execute runs, so the pay step sees it. A JSONException
      // reports status -1 on code 6 through onError.
      SDKKitCore.setNewOrderId(this.core, json.getJSONObject("data").getString("order_number"));
      SDKKitCore.getChannelPlugin(this.core).execute(6, this.bundle, (PluginCallback) this.core);
      return;
    } catch (JSONException e) {
      e.printStackTrace();
      ResponseHead responseHead = new ResponseHead();
      responseHead.setStatus(-1);
      responseHead.setErrorMsg(e.getMessage());
      SDKKitResponse response = new SDKKitResponse();
      response.setHead(responseHead);
      SDKKitCore.getCallBack(this.core).onError(response, 6);
      return;
    } 
  }
}
