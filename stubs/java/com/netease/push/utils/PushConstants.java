/*
 * Stand-in for the push client library's com.netease.push.utils.PushConstants (not available):
 * day-of-month bit masks for NativePushManager.setMonthRepeat(Backwards), day 1 the lowest bit.
 */
package com.netease.push.utils;

public class PushConstants {
    /** One day of the month, 1 to 31; e.g. 3 gives 0x04. Out of range gives 0. */
    public static int MONTH_DAY(int md) {
        return md >= 1 && md <= 31 ? 1 << (md - 1) : 0;
    }

    /** Days s to e of the month, both included; e.g. (1, 3) gives 0x07. */
    public static int MONTH_DAY_RANGE(int s, int e) {
        int mask = 0;
        for (int d = s; d <= e; d++) {
            mask |= MONTH_DAY(d);
        }
        return mask;
    }
}
