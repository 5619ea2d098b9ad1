/*
 * Checks the alarm switch end to end. Fifteen touches on the first page's section heading schedule
 * the fifteen-minute alarm, and firing that alarm starts ScheduleService. The service finishes
 * MainActivity while it is in front and starts it again, in a new task, once it is in the
 * background. The same started intent is passed to both service calls, so only the activity's
 * state differs between them.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.schedules;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.wordpress.fenrinor.listeningpracticethroughdictation.MainActivity;
import com.wordpress.fenrinor.listeningpracticethroughdictation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void fifteenTapsSetTheAlarmThatOpensOrClosesTheApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        View section = MainActivity.sVpPager.getChildAt(0).findViewById(R.id.tv_content_section);
        // No alarm exists before any of the fifteen touches, so the alarm must appear on the
        // fifteenth ACTION_DOWN and not earlier.
        for (int tap = 1; tap <= 15; tap++) {
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
            section.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        assertEquals("setAlarm enable", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent broadcasts to AlarmReceiver; idling the looper
        // delivers it, and the receiver starts ScheduleService.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScheduleService.class.getName(), started.getComponent().getClassName());

        // in front: the service closes the app
        ScheduleService service = Robolectric.buildIntentService(ScheduleService.class, started).create().get();
        // onHandleIntent is called directly on the test thread, while the activity is still
        // resumed, rather than on the service's worker thread.
        service.onHandleIntent(started);
        assertTrue(controller.get().isFinishing());
        // in the background: it opens the app
        controller.pause().stop();
        service.onHandleIntent(started);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        assertFalse((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0);
    }
}
