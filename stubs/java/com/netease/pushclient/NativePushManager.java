/*
 * Stand-in for the push client library's com.netease.pushclient.NativePushManager (not available):
 * local alarms kept by pid. A set method answers false for an unknown pid; startAlarm schedules the
 * next time with AlarmManager, to the app's PushClientReceiver (declared in its manifest), which
 * shows the message and schedules a repeating alarm's next time.
 */
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class NativePushManager {
    static final String ACTION_ALARM = "com.netease.pushclient.ALARM";
    private static final int TIME = 0, ONCE = 1, LATER = 2, WEEK = 3, MONTH = 4, MONTH_BACK = 5;

    static class Alarm {
        String appId, title, content;
        int hour, min, sec;
        TimeZone zone = TimeZone.getDefault();
        int kind = TIME;
        int year, month, day, mask;
        long laterMillis;
    }

    private static final Map<String, Alarm> alarms = new HashMap<String, Alarm>();

    public static boolean newAlarm(String pid, String appId, String title, String content) {
        if (pid == null) {
            return false;
        }
        Alarm a = new Alarm();
        a.appId = appId;
        a.title = title;
        a.content = content;
        alarms.put(pid, a);
        return true;
    }

    /** table is the time zone id of the time ("" or null for the device's own). */
    public static boolean setAlarmTime(String pid, int hour, int min, int sec, String table) {
        Alarm a = alarms.get(pid);
        if (a == null) {
            return false;
        }
        a.hour = hour;
        a.min = min;
        a.sec = sec;
        a.zone = table == null || table.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(table);
        return true;
    }

    /** month is 1 to 12. */
    public static boolean setOnce(String pid, int year, int month, int day) {
        Alarm a = alarms.get(pid);
        if (a == null) {
            return false;
        }
        a.kind = ONCE;
        a.year = year;
        a.month = month;
        a.day = day;
        return true;
    }

    public static boolean setOnceLater(String pid, int laterSecond) {
        Alarm a = alarms.get(pid);
        if (a == null) {
            return false;
        }
        a.kind = LATER;
        a.laterMillis = laterSecond * 1000L;
        return true;
    }

    /** weekday: Monday the lowest bit (Push.getWeekConstant). */
    public static boolean setWeekRepeat(String pid, int weekday) {
        return setRepeat(pid, WEEK, weekday);
    }

    /** monthday: day 1 the lowest bit (PushConstants.MONTH_DAY). */
    public static boolean setMonthRepeat(String pid, int monthday) {
        return setRepeat(pid, MONTH, monthday);
    }

    /** monthday counted from the month's end: the lowest bit is its last day. */
    public static boolean setMonthRepeatBackwards(String pid, int monthday) {
        return setRepeat(pid, MONTH_BACK, monthday);
    }

    private static boolean setRepeat(String pid, int kind, int mask) {
        Alarm a = alarms.get(pid);
        if (a == null) {
            return false;
        }
        a.kind = kind;
        a.mask = mask;
        return true;
    }

    public static boolean startAlarm(String pid) {
        Alarm a = alarms.get(pid);
        Context context = PushManager.getContext();
        if (a == null || context == null) {
            return false;
        }
        long at = nextTime(a, System.currentTimeMillis());
        if (at < 0) {
            return false;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(context, pid, a));
        return true;
    }

    /** Cancels the pid's scheduled alarm; its settings stay for a later startAlarm. */
    public static boolean stopPush(String pid) {
        Alarm a = alarms.get(pid);
        if (a == null) {
            return false;
        }
        cancel(pid, a);
        return true;
    }

    public static boolean removeAlarm(String pid) {
        Alarm a = alarms.remove(pid);
        if (a == null) {
            return false;
        }
        cancel(pid, a);
        return true;
    }

    public static boolean removeAllAlarms() {
        for (Map.Entry<String, Alarm> e : alarms.entrySet()) {
            cancel(e.getKey(), e.getValue());
        }
        alarms.clear();
        return true;
    }

    /** The receiver got pid's alarm: a repeating one is scheduled again. */
    static void fired(String pid) {
        Alarm a = alarms.get(pid);
        if (a != null && (a.kind == WEEK || a.kind == MONTH || a.kind == MONTH_BACK)) {
            startAlarm(pid);
        }
    }

    private static void cancel(String pid, Alarm a) {
        Context context = PushManager.getContext();
        if (context != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent(context, pid, a));
        }
    }

    /** The first time after now that the alarm's settings allow, or -1 when there is none. */
    static long nextTime(Alarm a, long now) {
        if (a.kind == LATER) {
            return now + a.laterMillis;
        }
        Calendar c = Calendar.getInstance(a.zone);
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, a.hour);
        c.set(Calendar.MINUTE, a.min);
        c.set(Calendar.SECOND, a.sec);
        c.set(Calendar.MILLISECOND, 0);
        if (a.kind == ONCE) {
            c.set(a.year, a.month - 1, a.day);
            return c.getTimeInMillis() > now ? c.getTimeInMillis() : -1;
        }
        for (int i = 0; i < 62; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (c.getTimeInMillis() <= now) {
                continue;
            }
            int dom = c.get(Calendar.DAY_OF_MONTH);
            int bit;
            if (a.kind == WEEK) {
                bit = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 ... Sunday 6
            } else if (a.kind == MONTH) {
                bit = dom - 1;
            } else if (a.kind == MONTH_BACK) {
                bit = c.getActualMaximum(Calendar.DAY_OF_MONTH) - dom;
            } else {
                return c.getTimeInMillis();
            }
            if ((a.mask & (1 << bit)) != 0) {
                return c.getTimeInMillis();
            }
        }
        return -1;
    }

    private static PendingIntent pendingIntent(Context context, String pid, Alarm a) {
        Intent intent = new Intent(ACTION_ALARM).setComponent(receiver(context))
                .putExtra("pid", pid).putExtra("appId", a.appId)
                .putExtra("title", a.title).putExtra("content", a.content);
        return PendingIntent.getBroadcast(context, pid.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The app's receiver of push messages: the first manifest receiver that is a PushClientReceiver. */
    private static ComponentName receiver(Context context) {
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            for (int i = 0; receivers != null && i < receivers.length; i++) {
                if (PushClientReceiver.class.isAssignableFrom(Class.forName(receivers[i].name))) {
                    return new ComponentName(context, receivers[i].name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ComponentName(context, PushClientReceiver.class);
    }
}
