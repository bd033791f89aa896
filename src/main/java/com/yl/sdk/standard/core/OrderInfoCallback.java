/*
 * Reports the result of an order status query from a JSON reply to the core's callback, always on
 * code 16, with a new response for each reply.
 */
package com.yl.sdk.standard.core;

import com.yl.sdk.standard.beans.ResponseHead;
import com.yl.sdk.standard.beans.SDKKitResponse;
import com.yl.sdkkit.framework.channel.callback.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderInfoCallback implements JsonCallback {
  final SDKKitCore core;
  
  OrderInfoCallback(SDKKitCore core) {
    this.core = core;
  }
  
  @Override
  public final void onResult(JSONObject json) {
    try {
      SDKKitResponse response = new SDKKitResponse();
      ResponseHead responseHead = new ResponseHead();
      response.setHead(responseHead);
      // A null json or a nonzero info.result reports -1. Otherwise status is 1 whatever
      // data.status holds, and that raw value goes into code. A JSONException reports -1 through
      // onError.
      if (json == null || json.getJSONObject("info").getInt("result") != 0) {
        responseHead.setStatus(-1);
        responseHead.setErrorMsg("获取订单失败");
        SDKKitCore.getCallBack(this.core).onResponse(response, 16);
        return;
      } 
      // Example: data {status "2", desc "..."} yields head status 1, code "2" and the desc text as
      // the message, so a caller must read code to learn the order's state.
      responseHead.setCode(json.getJSONObject("data").getString("status"));
      responseHead.setStatus(1);
      responseHead.setErrorMsg(json.getJSONObject("data").getString("desc"));
      SDKKitCore.getCallBack(this.core).onResponse(response, 16);
      return;
    } catch (JSONException e) {
      e.printStackTrace();
      ResponseHead responseHead = new ResponseHead();
      responseHead.setStatus(-1);
      responseHead.setErrorMsg(e.getMessage());
      SDKKitResponse response = new SDKKitResponse();
      response.setHead(responseHead);
      SDKKitCore.getCallBack(this.core).onError(response, 16);
      return;
    } 
  }
}
