/*
 * Exposes the push library to native code through static methods. Alarm creation, scheduling and
 * removal pass straight to NativePushManager. The week and month helpers turn names or days into
 * values for those calls. The constructor registers the class with native code, while initialize()
 * starts the push service and only then publishes the static instance.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.HashMap;
import java.util.Map;

public class Push {
    public static Push instance = null;
    private Activity m_activity = null;
    private static final String TAG = "Messiah Push";

    public Push(Activity act) {
        m_activity = act;
        NativeRegisterClass();
    }

    static {
        System.loadLibrary("Game");
    }

    public static native void NativeRegisterClass();

    public static Push getInstance() {
        Log.i(TAG, "getSocial");
        if (instance == null) {
            Log.i(TAG, "instance is null");
        }
        return instance;
    }

    public void initialize() {
        PushManager.init(m_activity);
        PushManager.startService();
        instance = this;
    }

    public static String getPushDevId() {
        Log.i(TAG, "getPushDevId");
        // The device id is fetched twice: once to log and once to return.
        Log.i(TAG, PushManager.getDevId() );
        return PushManager.getDevId();
    }

    /**
     * Maps day names to bit flags, from MONDAY 0x01 up to SUNDAY 0x40, and group names to their
     * unions. For example, WEEKEND is 0x20|0x40 = 0x60, WORKDAY 0x1F covers Monday to Friday, and
     * EVERYDAY 0x7F covers all seven. An unknown or null key gives 0. The map is rebuilt on every
     * call.
     */
    public static int getWeekConstant(String key) {
        Map<String, Integer> map = new HashMap<String, Integer>(){{put("MONDAY",0x01);put("TUESDAY",0x02);put("WEDNESDAY",0x04);put("THURSDAY",0x08);put("FRIDAY",0x10);put("SATURDAY",0x20);put("SUNDAY",0x40);put("WEEKEND",0x60);put("WORKDAY",0x1F);put("EVERYDAY",0x7F);}};
        return map.containsKey(key)?map.get(key):0;
    }

    public static int getMonthDay(int monthDay){
        return PushConstants.MONTH_DAY(monthDay);
    }

    public static int getMonthDayRange(int firstDay,int lastDay){
        return PushConstants.MONTH_DAY_RANGE(firstDay,lastDay);
    }

    /**
     * This and each alarm method below return the boolean NativePushManager reports for the alarm
     * identified by pid.
     */
    public static boolean newAlarm(String pid, String appId, String title, String content){
        return NativePushManager.newAlarm(pid,appId,title,content);
    }

    public static boolean removeAlarm(String pid) {
        return NativePushManager.removeAlarm(pid);
    }

    public static boolean removeAllAlarms() {
        return NativePushManager.removeAllAlarms();
    }

    public static boolean setAlarmTime(String pid, int hour, int min, int sec, String table) {
        return NativePushManager.setAlarmTime(pid,hour,min,sec,table);
    }

    public static boolean setMonthRepeat(String pid, int monthday) {
        return NativePushManager.setMonthRepeat(pid,monthday);
    }

    public static boolean setMonthRepeatBackwards(String pid, int monthday) {
        return NativePushManager.setMonthRepeatBackwards(pid,monthday);
    }

    public static boolean setOnce(String pid, int year, int month, int day) {
        return NativePushManager.setOnce(pid, year, month, day);
    }

    public static boolean setOnceLater(String pid, int laterSecond) {
        return NativePushManager.setOnceLater(pid, laterSecond);
    }

    public static boolean setWeekRepeat(String pid, int weekday) {
        return NativePushManager.setWeekRepeat(pid, weekday);
    }

    public static boolean startAlarm(String pid) {
        return NativePushManager.startAlarm(pid);
    }

    public static boolean stopPush(String pid) {
        return NativePushManager.stopPush(pid);
    }
}
