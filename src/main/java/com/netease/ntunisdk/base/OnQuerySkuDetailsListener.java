/*
 * Receives the list of SkuDetailsInfo that a query found.
 */
package com.netease.ntunisdk.base;

import java.util.List;

public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<SkuDetailsInfo> skuDetails);
}
