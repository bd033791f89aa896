/*
 * Carries nothing; OnControllerListener passes one with each gamepad callback.
 */
package com.netease.ntunisdk.base;

public class PadEvent {
}
