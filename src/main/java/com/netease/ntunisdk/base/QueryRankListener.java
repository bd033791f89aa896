/*
 * Results of rank queries and of rank and achievement updates.
 */
package com.netease.ntunisdk.base;

import java.util.List;

public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> list);
    void onUpdateAchievement(boolean success);
    void onUpdateRankFinished(boolean success);
}
