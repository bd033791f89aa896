package com.netease.ntunisdk.base;

/**
 * Tells the listener whether the game's players must register their real name on this channel,
 * as the FEATURE_REALNAME prop says.
 */
public class RealNameUpdate {
    public interface RealNameUpdateListener {
        void onRealNameUpdated(boolean needRealName);
    }

    public static void updateFeature(final SdkBase inst, final RealNameUpdateListener listener) {
        listener.onRealNameUpdated(inst.hasFeature("FEATURE_REALNAME"));
    }
}
