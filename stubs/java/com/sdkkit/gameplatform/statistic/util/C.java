// Stand-in for the statistics SDK's shared state (com.sdkkit.gameplatform.statistic.util.C).
package com.sdkkit.gameplatform.statistic.util;

public class C {
    /** Whether the app is counted as in front; the caller sets it when it saves front/back time. */
    public static boolean isActive = false;
}
