/*
 * Told a quest completed, with its reward as JSON text.
 */
package com.netease.ntunisdk.base;

public interface OnQuestListener {
    void onQuestCompleted(String jsonReward);
}
