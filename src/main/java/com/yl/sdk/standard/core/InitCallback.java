/*
 * Turns a JSON init reply into an SDKKitResponse for the core's stored callback, always on code 0.
 * Only an info.result of 0 gives status 1. A nonzero result and a null reply both give status -1
 * with the same fixed message. Any exception, such as a missing info object, goes to onError
 * instead and carries the exception's message.
 */
package com.yl.sdk.standard.core;

import com.yl.sdk.standard.beans.ResponseHead;
import com.yl.sdk.standard.beans.SDKKitResponse;
import com.yl.sdkkit.framework.channel.callback.JsonCallback;

import org.json.JSONObject;

final class InitCallback implements JsonCallback {
  final SDKKitCore core;
  
  InitCallback(SDKKitCore core) {
    this.core = core;
  }
  
  @Override
  public final void onResult(JSONObject json) {
    SDKKitResponse response = new SDKKitResponse();
    ResponseHead responseHead = new ResponseHead();
    response.setHead(responseHead);
    try {
      if (json != null) {
        if (json.getJSONObject("info").getInt("result") == 0) {
          responseHead.setStatus(1);
          responseHead.setErrorMsg("初始化成功");
          SDKKitCore.getCallBack(this.core).onResponse(response, 0);
          return;
        } 
        responseHead.setStatus(-1);
        responseHead.setErrorMsg("初始化失败");
        SDKKitCore.getCallBack(this.core).onResponse(response, 0);
        return;
      } 
      responseHead.setStatus(-1);
      responseHead.setErrorMsg("初始化失败");
      SDKKitCore.getCallBack(this.core).onResponse(response, 0);
      return;
    } catch (Exception exception) {
      responseHead.setStatus(-1);
      responseHead.setErrorMsg(exception.getMessage());
      SDKKitCore.getCallBack(this.core).onError(response, 0);
      return;
    } 
  }
}
