// Stand-in for the statistics SDK's init listener (com.sdkkit.gameplatform.statistic.util.InitListener).
package com.sdkkit.gameplatform.statistic.util;

public interface InitListener {
    void onSuccess();

    void onFailed();
}
