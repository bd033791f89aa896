/*
 * Exercises Push's static alarm API against Robolectric's alarm manager. An alarm name must be
 * registered with newAlarm before it can be timed or started. A started alarm's PendingIntent is
 * fired by hand to check that a notification is posted, and stopPush and removeAlarm undo the
 * alarm. setUp clears every alarm, so no test sees another test's alarms.
 */
package com.netease.messiah;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.game.sdk.host.AppRunner;
import com.netease.game.MessiahNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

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
    public void weekConstants() {
        // The constants are bit masks: MONDAY is the lowest bit, WORKDAY 0x1F sets the five lowest
        // bits, and WEEKEND 0x60 sets the next two; lowercase names and null give 0.
        assertEquals(0x01, Push.getWeekConstant("MONDAY"));
        assertEquals(0x60, Push.getWeekConstant("WEEKEND"));
        assertEquals(0x1F, Push.getWeekConstant("WORKDAY"));
        assertEquals(0, Push.getWeekConstant("monday"));
        assertEquals(0, Push.getWeekConstant(null));
    }

    @Test
    public void alarmIsScheduledAndReachesPushReceiver() throws Exception {
        // Before newAlarm registers "a1", both setOnceLater and startAlarm return false for that
        // name.
        assertFalse(Push.setOnceLater("a1", 60));
        assertFalse(Push.startAlarm("a1"));
        assertTrue(Push.newAlarm("a1", "app", "Energy", "Your energy is full"));
        assertTrue(Push.setOnceLater("a1", 60));
        long now = System.currentTimeMillis();
        assertTrue(Push.startAlarm("a1"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The delay is in seconds: 60 becomes now + 60000 ms, with 2 s of slack for the time
        // between reading now and scheduling.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);

        // Sending the PendingIntent by hand makes the alarm go off; idling the looper lets the
        // receiver post the notification.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));

        // The alarm is started again so that stopPush has a scheduled alarm to cancel.
        assertTrue(Push.startAlarm("a1"));
        assertTrue(Push.stopPush("a1"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(Push.removeAlarm("a1"));
        // removeAlarm succeeds only once; after that, both removal and stopping report false.
        assertFalse(Push.removeAlarm("a1"));
        assertFalse(Push.stopPush("a1"));
    }
}
