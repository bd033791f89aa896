/*
 * Receives an OrderInfo once its check or its consumption is done.
 */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo order);
    void orderConsumeDone(OrderInfo order);
}
