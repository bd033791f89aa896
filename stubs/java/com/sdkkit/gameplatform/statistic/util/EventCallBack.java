// Stand-in for the statistics SDK's answer callback: what names the request (4 verify user,
// 3 token, 1 recharge order, 2 order status), result is 0 on success, json is the answer's text.
package com.sdkkit.gameplatform.statistic.util;

public interface EventCallBack {
    void onResult(int what, int result, String json);
}
