/*
 * Uses the reply to a version check to decide whether the statistics SDK init goes ahead or the
 * game is stopped by a notice whose only button finishes the activity.
 */
package com.yl.sdk.standard.core;

import android.app.AlertDialog;

import com.yl.sdkkit.framework.channel.callback.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateCheckCallback implements JsonCallback {
  final SDKKitCore core;
  
  UpdateCheckCallback(SDKKitCore core) {
    this.core = core;
  }
  
  @Override
  public final void onResult(JSONObject json) {
    try {
      // getJSONObject throws rather than returning null, so a missing info object goes to the
      // JSONException catch and still starts the statistics init.
      if (json != null && json.getJSONObject("info") != null && json.getJSONObject("info").getInt("result") == 0) {
        String latestVersion = json.getJSONObject("data").getString("latest_version");
        // When isCurrentVersion rejects latestVersion, a dialog that cannot be cancelled is shown
        // and startStatisticSdk is not called. A failed, missing or unreadable check calls
        // startStatisticSdk.
        if (!SDKKitCore.isCurrentVersion(this.core, latestVersion)) {
          (new AlertDialog.Builder(SDKKitCore.getActivity(this.core))).setTitle("SDK新版本提示").setCancelable(false).setMessage("\n发现新版本：" + latestVersion + "\n" + "请前往http://www.sdk-download.example" + "下载" + "\n").setNegativeButton("确定", new DialogCloseListener(this)).show();
          return;
        } 
        SDKKitCore.startStatisticSdk(this.core);
        return;
      } 
      SDKKitCore.startStatisticSdk(this.core);
      return;
    } catch (JSONException exception) {
      SDKKitCore.startStatisticSdk(this.core);
      return;
    } catch (Exception exception) {
      exception.printStackTrace();
      return;
    } 
  }
}
