/*
 * The host's view of the engine stand-in (stubs/native/Game.c): the calls it received, one line
 * each, since the last take().
 */
package com.game.sdk.host;

public class EngineCalls {
    static {
        System.loadLibrary("Game");
    }

    public static native String take();
}
