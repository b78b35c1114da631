/*
 * Robolectric tests that drive MainActivity through the Ui helpers, acting as a user would: typing
 * and confirming names, tapping cards, picking context-menu items and pulling the list. Each test
 * then checks up to three records: the cards on screen as "name|status|deadline", the "name_item"
 * preferences, and the Scheme table. A card with no reminder reads 未设置 with an empty deadline, and
 * its Scheme row carries formattedTime 999913326161. Each test starts from storage holding only
 * what saveCards or insertScheme put in.
 */
package com.example.user.lolipop_design;

import static com.example.user.lolipop_design.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.youmi.android.banner.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheBarTheBannerAndTheSavedCards() {
        // saveCards takes one triple per card. The second deadline holds a newline followed by
        // five spaces, which is exactly what its card shows.
        saveCards("买菜", "未设置", "", "交报告", "未到期", "2027/03/05\n     09:07");
        MainActivity main = startMain();

        assertEquals("任务推", main.getSupportActionBar().getTitle());
        // The banner is checked only by type and position as the first child of adLayout.
        assertTrue(((LinearLayout) main.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
        assertEquals(Arrays.asList("买菜|未设置|", "交报告|未到期|2027/03/05\n     09:07"), cards(main));
    }

    @Test
    public void addingATaskShowsItsCardAndStoresIt() {
        MainActivity main = startMain();
        addTask(main, "买菜");
        addTask(main, "交报告");

        assertEquals(Arrays.asList("买菜|未设置|", "交报告|未设置|"), cards(main));
        assertEquals("", ((EditText) main.findViewById(R.id.message)).getText().toString());
        assertEquals(2, savedCount());
        assertEquals("交报告|未设置|", savedCard(1));
        // Both unscheduled tasks get the same placeholder time, so only the id order tells their
        // Scheme rows apart.
        assertEquals(Arrays.asList("买菜|未设置|999913326161", "交报告|未设置|999913326161"), scheme());
    }

    @Test
    public void aNameIsRefusedWhenEmptyOrPendingAndReusableOnceDeleted() {
        MainActivity main = startMain();
        addTask(main, "");
        assertEquals("请命名该任务", ShadowToast.getTextOfLatestToast());

        addTask(main, "买菜");
        addTask(main, "买菜");
        assertEquals("任务列表中已存在该项", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cards(main).size());

        // Deleting frees the name. The duplicate check refuses only a name that is already on the
        // list, even though its Scheme row stays behind as 已删除.
        chooseFromContextMenu(card(main, 0), R.id.delete);
        addTask(main, "买菜");
        assertEquals(Arrays.asList("买菜|未设置|"), cards(main));
    }

    @Test
    public void deletingACardRewritesTheListAndMarksItsRows() {
        MainActivity main = startMain();
        addTask(main, "买菜");
        addTask(main, "交报告");
        chooseFromContextMenu(card(main, 0), R.id.delete);

        assertEquals(Arrays.asList("交报告|未设置|"), cards(main));
        assertEquals(1, savedCount());
        assertEquals("交报告|未设置|", savedCard(0));
        // Deleting keeps the Scheme row but marks it 已删除. It also rewrites name_item so that the
        // remaining card moves from index 1 to index 0.
        assertEquals(Arrays.asList("买菜|已删除|999913326161", "交报告|未设置|999913326161"), scheme());
    }

    @Test
    public void tappingACardOpensItsNoteWhichIsKeptOnBack() {
        MainActivity main = startMain();
        addTask(main, "买菜");
        card(main, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), opened.getComponent().getClassName());
        // The note is keyed by the task name, passed in the extra "number_id".
        assertEquals("买菜", opened.getStringExtra("number_id"));

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        ((EditText) edit.findViewById(R.id.text)).setText("牛奶 鸡蛋");
        // Back ends in finish(); Robolectric's own onBackPressed would pass over the override.
        edit.finish();

        // A new EditActivity built from the same intent shows the text. This proves the note was
        // stored when the first one finished, not just held in its view.
        EditActivity again = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        assertEquals("牛奶 鸡蛋", ((EditText) again.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void pullingTheListDownRefreshesIt() throws Exception {
        MainActivity main = startMain();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        // The pointer goes down at y = 10 and then moves in 20-pixel steps to y = 400. The test
        // expects a drag of that length to start a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresh.isRefreshing());

        // Robolectric draws no frames, so the spinner's settling animation is ended by hand.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The list is a ViewGroup and is skipped. Only the other children get the onAnimationEnd
        // call.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (!(refresh.getChildAt(i) instanceof ViewGroup)) {
                animationEnd.invoke(refresh.getChildAt(i));
            }
        }
        idle();
        assertFalse(refresh.isRefreshing());
        // When the refresh ends, MainActivity's toast reads 更新完毕.
        assertEquals("更新完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListComesBackAfterARestart() {
        MainActivity main = startMain();
        addTask(main, "买菜");
        addTask(main, "交报告");
        // A month of 2 means March, because setReminder counts months from 0. The year 2099 keeps
        // the reminder in the future, so the card stays 未到期.
        setReminder(main, 1, 2099, 2, 5, 9, 7);
        // After finish, a fresh startMain has to rebuild both cards, the reminder included, from
        // the saved store.
        main.finish();

        assertEquals(Arrays.asList("买菜|未设置|", "交报告|未到期|2099/03/05\n     09:07"), cards(startMain()));
    }
}
