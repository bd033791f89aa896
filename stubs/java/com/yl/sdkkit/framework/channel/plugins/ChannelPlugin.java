// Stand-in for the SDK framework's channel plugin (com.yl.sdkkit.framework.channel.plugins):
// runs an operation by flag (6 pay) and releases the plugin after login.
package com.yl.sdkkit.framework.channel.plugins;

import android.os.Bundle;

public interface ChannelPlugin {
    void execute(int flag, Bundle bundle, PluginCallback callback);

    void release();
}
