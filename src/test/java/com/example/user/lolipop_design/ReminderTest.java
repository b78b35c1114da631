/*
 * Tests the reminder path. Picking a date and time from a card's context menu marks the card 未到期,
 * writes the deadline to name_item and a packed formattedTime to Scheme, and starts MyService. The
 * service listens for ACTION_TIME_TICK. On a tick it posts due tasks as notification 2048 when
 * there is one, or 2049 with the names joined by newlines when there are several. It marks those
 * tasks 已到期 and unregisters its receiver once no 未到期 task is left. The helpers send ticks by hand,
 * wait for the service's receiver to appear, count tick receivers, and read notifications by id.
 */
package com.example.user.lolipop_design;

import static com.example.user.lolipop_design.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void pickingADateAndTimeSchedulesTheTask() {
        MainActivity main = startMain();
        addTask(main, "买菜");
        addTask(main, "交报告");
        setReminder(main, 1, 2099, 2, 5, 9, 7);

        assertEquals(Arrays.asList("买菜|未设置|", "交报告|未到期|2099/03/05\n     09:07"), cards(main));
        assertEquals("交报告|未到期|2099/03/05\n     09:07", savedCard(1));
        // formattedTime packs year, month counted from 1, day, hour and minute as digits: 2099,
        // 03, 05, 09, 07 gives 209903050907.
        assertEquals(Arrays.asList("买菜|未设置|999913326161", "交报告|未到期|209903050907"), scheme());
        assertEquals(MyService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anExpiredCardCannotBeScheduled() {
        saveCards("交报告", "已到期", "2020/01/02\n     03:04");
        MainActivity main = startMain();
        chooseFromContextMenu(card(main, 0), R.id.time_setting);

        assertEquals("该项目已过期，请建立新的项目进行设置", ShadowToast.getTextOfLatestToast());
        // For an expired card only a toast appears; no date picker is opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void aTaskDueThisMinuteIsNotified() throws Exception {
        MainActivity main = startMain();
        addTask(main, "交报告");
        // Taking the current minute makes the task due at exactly the tick sent below.
        Calendar now = minuteWithTimeToTick();
        // Calendar.MONTH counts from 0, as setReminder's month does, so it is passed unchanged.
        setReminder(main, 0, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        MyService service = start(shadowOf(main.getApplication()).getNextStartedService());
        // Id 1970 is the service's foreground notification, kept apart from the reminder ids.
        assertEquals(1970, shadowOf(service).getLastForegroundNotificationId());

        tick();
        assertEquals("交报告", text(notification(2048)));
        // substring(0, 7) keeps the name, the bar and the status, 3 + 1 + 3 characters. The
        // deadline depends on the current minute, so it is cut off.
        assertEquals("交报告|已到期", cards(main).get(0).substring(0, 7));
        assertEquals("交报告|已到期", savedCard(0).substring(0, 7));
        assertTrue(scheme().get(0).startsWith("交报告|已到期|"));
        // The only task has expired, so the service has dropped its tick receiver.
        assertEquals(0, tickReceivers());
    }

    @Test
    public void overdueTasksAreNotifiedTogetherAndTheReceiverStopsWhenNoneIsLeft() throws Exception {
        saveCards("交报告", "未到期", "2020/01/02\n     03:04", "买菜", "未到期", "2020/01/02\n     03:04",
                "体检", "未到期", "2099/01/01\n     08:00");
        // insertScheme counts months from 1, unlike setReminder, so the 1 here means January.
        insertScheme("交报告", "未到期", 2020, 1, 2, 3, 4);
        insertScheme("买菜", "未到期", 2020, 1, 2, 3, 4);
        insertScheme("体检", "未到期", 2099, 1, 1, 8, 0);
        MainActivity main = startMain();
        // The adapter is handed over on a separate MyService instance before the service starts.
        // The card changes checked below depend on the started service reaching it.
        new MyService().setMyAdapter((MyAdapter) ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getAdapter());
        start(new Intent(main, MyService.class));

        tick();
        // Both overdue 2020 tasks arrive in one notification under 2049, and 2048 is never posted.
        assertEquals("交报告\n买菜", text(notification(2049)));
        assertNull(notification(2048));
        assertEquals(Arrays.asList("交报告|已到期|2020/01/02\n     03:04", "买菜|已到期|2020/01/02\n     03:04",
                "体检|未到期|2099/01/01\n     08:00"), cards(main));
        assertEquals("买菜|已到期|2020/01/02\n     03:04", savedCard(1));
        assertEquals(Arrays.asList("交报告|已到期|202001020304", "买菜|已到期|202001020304", "体检|未到期|209901010800"), scheme());
        // 体检 is still 未到期 in 2099, so the receiver stays registered.
        assertEquals(1, tickReceivers());

        // Deleting 体检 leaves no pending task, so the next tick removes the receiver.
        chooseFromContextMenu(card(main, 2), R.id.delete);
        tick();
        assertEquals(0, tickReceivers());
    }

    @Test
    public void aTaskDueThisMinuteIsNotifiedByAServiceRestartedWithoutTheList() throws Exception {
        Calendar now = minuteWithTimeToTick();
        // One is added to the month because insertScheme counts months from 1.
        insertScheme("交报告", "未到期", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        // With no adapter the service has only Scheme to go on, and it still has to notify and
        // mark the row.
        new MyService().setMyAdapter(null); // as after the system restarts the sticky service
        start(new Intent(app(), MyService.class));

        tick();
        assertEquals("交报告", text(notification(2048)));
        assertTrue(scheme().get(0).startsWith("交报告|已到期|"));
        assertEquals(0, tickReceivers());
    }

    private static Calendar minuteWithTimeToTick() throws InterruptedException {
        // Past second 50, the minute could turn over before the tick is sent. For example, at
        // 12:00:55 an 11-second sleep reaches 12:01:06, which leaves about 54 seconds.
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(11000); // the tick must fall in the minute that is picked
        }
        return Calendar.getInstance();
    }

    private static MyService start(Intent intent) throws InterruptedException {
        // startCommand(0, 1) passes flags 0 and start id 1.
        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        // Polls up to 200 times at 10 ms, about two seconds, and returns even if no receiver ever
        // appeared.
        for (int i = 0; i < 200 && tickReceivers() == 0; i++) {
            Thread.sleep(10); // the service registers its receiver from a thread of its own
        }
        return service;
    }

    private static int tickReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf((android.app.Application) app()).getRegisteredReceivers()) {
            // Only receivers whose filter holds ACTION_TIME_TICK are counted.
            count += wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK) ? 1 : 0;
        }
        return count;
    }

    private static void tick() {
        // The tick is sent by hand, and idle() then runs the receivers on the main looper before
        // the checks.
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
    }

    private static Notification notification(int id) {
        // Gives null for an id that was never posted, which the 2048 check in the overdue test
        // relies on.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(Notification notification) {
        // The reminder text is read from the big-text extra, where the service's names are
        // expected.
        return notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }
}
