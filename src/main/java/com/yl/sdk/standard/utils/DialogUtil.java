/*
 * Builds and shows an exit confirmation on the given activity; nothing here switches threads, so
 * it must be called on that activity's UI thread.
 */
package com.yl.sdk.standard.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.yl.sdk.standard.ISDKKitCallBack;
import com.yl.sdk.standard.beans.ResponseHead;
import com.yl.sdk.standard.beans.SDKKitResponse;

/**
 * @category 对话框
 */
public class DialogUtil {
    /**
     * 退出对话框: confirming answers the callback (flag 4) and finishes the activity; cancelling
     * only closes the dialog.
     */
    public static void showExitDialog(final Activity activity, final ISDKKitCallBack callBack) {
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer carries only a head with status 1; its body stays null.
                        SDKKitResponse response = new SDKKitResponse();
                        ResponseHead head = new ResponseHead();
                        head.setStatus(1);
                        head.setErrorMsg("退出成功");
                        response.setHead(head);
                        // The callback runs before finish, while the activity is still alive.
                        callBack.onResponse(response, 4);
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling, or closing the dialog with the back key, calls no callback,
                        // so the caller hears nothing.
                        dialog.dismiss();
                    }
                }).show();
    }
}
