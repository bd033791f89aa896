/*
 * The host's Robolectric runner. Each app (the game, the two demos) has its own manifest and
 * resource apk; the build writes their settings to app-config/<package>.properties. The runner
 * picks the app by the package of the activity being started: the "activity" property when it is
 * set (Start), else the test class's package; the game's settings serve every other package.
 * It also keeps org.apache.http out of the sandbox, so that httpclient's classes load and not
 * android-all's partial copies.
 */
package com.game.sdk.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        String name = System.getProperty("activity", getTestClass().getName());
        InputStream in = null;
        while (in == null && name.contains(".")) {
            name = name.substring(0, name.lastIndexOf('.'));
            in = AppRunner.class.getResourceAsStream("/app-config/" + name + ".properties");
        }
        if (in == null) in = AppRunner.class.getResourceAsStream("/app-config/com.game.sdk.properties");
        Properties properties = new Properties();
        try (InputStream config = in) {
            properties.load(config);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
