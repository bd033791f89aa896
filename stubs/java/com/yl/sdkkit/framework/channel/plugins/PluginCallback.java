// Stand-in for the SDK framework's plugin result callback (com.yl.sdkkit.framework.channel.plugins.PluginCallback);
// its callers only hand it on.
package com.yl.sdkkit.framework.channel.plugins;

public interface PluginCallback {
}
