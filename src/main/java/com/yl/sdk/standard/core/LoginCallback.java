/*
 * Completes a login from a JSON reply by filling a response that the caller built, so its head and
 * body must already exist when getHead and getBody are called. On an info.result of 0 it copies
 * uid, token, openid and the decoded nickname into the body, marks the core as logged in and fires
 * the plugin login event. On any other result the head carries the server's errorinfo.
 */
package com.yl.sdk.standard.core;

import android.util.Base64;

import com.yl.sdk.standard.beans.SDKKitResponse;
import com.yl.sdkkit.framework.channel.callback.JsonCallback;
import com.yl.sdkkit.framework.channel.plugins.PluginEvents;

import org.json.JSONObject;

final class LoginCallback implements JsonCallback {
  final SDKKitCore core;
  
  private final SDKKitResponse response;
  
  LoginCallback(SDKKitCore core, SDKKitResponse response) {
    this.core = core;
    this.response = response;
  }
  
  @Override
  public final void onResult(JSONObject json) {
    // The response is sent with code 1 on both failure and success, and an exception sends it
    // with status -1 through onError. The finally block releases the channel plugin on every path.
    try {
      if (json == null) {
        this.response.getHead().setStatus(-1);
        this.response.getHead().setErrorMsg("登录失败，网络请求错误");
      } else {
        if (json.getJSONObject("info").getInt("result") != 0) {
          this.response.getHead().setStatus(-1);
          this.response.getHead().setErrorMsg(json.getJSONObject("info").getString("errorinfo"));
        } else {
          this.response.getBody().setLoginUserId(json.getJSONObject("data").getString("uid"));
          this.response.getBody().setLoginAuthToken(json.getJSONObject("data").getString("token"));
          this.response.getBody().setOpenId(json.getJSONObject("data").getString("openid"));
          // A nickname that is not valid Base64 makes decode throw IllegalArgumentException, which
          // the catch turns into status -1 on code 1. By then uid, token and openid are already
          // set in the body.
          String nickname = json.getJSONObject("data").getString("nickname");
          // the nickname arrives Base64-encoded
          String userName = new String(Base64.decode(nickname.getBytes(), Base64.DEFAULT));
          this.response.getBody().setLoginUserName(userName);
          // setLogin runs only after every data field has been read, so a missing field leaves the
          // login flag as it was.
          SDKKitCore.setLogin(this.core, true);
          PluginEvents.onLogin(SDKKitCore.getActivity(this.core).getApplicationContext());
        } 
      } 
      SDKKitCore.getCallBack(this.core).onResponse(this.response, 1);
    } catch (Exception exception) {
      exception.printStackTrace();
      this.response.getHead().setStatus(-1);
      this.response.getHead().setErrorMsg(exception.getMessage());
      SDKKitCore.getCallBack(this.core).onError(this.response, 1);
    } finally {
      SDKKitCore.getChannelPlugin(this.core).release();
    } 
  }
}
