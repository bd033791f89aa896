package com.netease.messiah;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.netease.game.MessiahNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.game.sdk.host.AppRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class PushTest {
    private MessiahNativeActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        Push.removeAllAlarms();
    }

    @Test
    public void devIdIsMadeOnceAndKept() {
        String id = Push.getPushDevId();
        assertFalse(id.isEmpty());
        assertEquals(id, Push.getPushDevId());
    }

    @Test
    public void weekAndMonthConstants() {
        assertEquals(0x01, Push.getWeekConstant("MONDAY"));
        assertEquals(0x60, Push.getWeekConstant("WEEKEND"));
        assertEquals(0x1F, Push.getWeekConstant("WORKDAY"));
        assertEquals(0, Push.getWeekConstant("monday"));
        assertEquals(0, Push.getWeekConstant(null));
        assertEquals(0x04, Push.getMonthDay(3));
        assertEquals(0x1C, Push.getMonthDayRange(3, 5));
    }

    @Test
    public void alarmIsScheduledAndReachesPushReceiver() throws Exception {
        assertFalse(Push.setOnceLater("a1", 60));
        assertFalse(Push.startAlarm("a1"));
        assertTrue(Push.newAlarm("a1", "app", "Energy", "Your energy is full"));
        assertTrue(Push.setOnceLater("a1", 60));
        long now = System.currentTimeMillis();
        assertTrue(Push.startAlarm("a1"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);

        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));

        assertTrue(Push.startAlarm("a1"));
        assertTrue(Push.stopPush("a1"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(Push.removeAlarm("a1"));
        assertFalse(Push.removeAlarm("a1"));
        assertFalse(Push.stopPush("a1"));
    }

    @Test
    public void repeatsScheduleTheNextMatchingDay() {
        Push.newAlarm("w", "app", "t", "c");
        assertTrue(Push.setAlarmTime("w", 9, 30, 0, "UTC"));
        assertTrue(Push.setWeekRepeat("w", Push.getWeekConstant("SUNDAY")));
        assertTrue(Push.startAlarm("w"));
        Calendar at = next("w");
        assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        Push.newAlarm("m", "app", "t", "c");
        Push.setAlarmTime("m", 0, 0, 1, "UTC");
        assertTrue(Push.setMonthRepeatBackwards("m", Push.getMonthDay(1)));
        assertTrue(Push.startAlarm("m"));
        at = next("m");
        assertEquals(at.getActualMaximum(Calendar.DAY_OF_MONTH), at.get(Calendar.DAY_OF_MONTH));

        Push.newAlarm("o", "app", "t", "c");
        assertTrue(Push.setOnce("o", 2001, 1, 1));
        assertFalse(Push.startAlarm("o"));

        assertTrue(Push.removeAllAlarms());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(Push.startAlarm("w"));
    }

    private Calendar next(String pid) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == pid.hashCode()) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.setTimeInMillis(a.getTriggerAtMs());
                assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
                return c;
            }
        }
        throw new AssertionError("no alarm for " + pid);
    }
}
