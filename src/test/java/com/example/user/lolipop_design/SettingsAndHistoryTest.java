/*
 * Tests the history and settings screens opened from MainActivity's options menu. A menu click
 * only records the intent that was started. open checks that the intent names the expected class
 * and builds that activity from it, so each screen runs with the intent MainActivity sent. List
 * rows are read as their texts joined by "|". Clearing history is followed through the settings
 * result: row 0 deletes the 已到期 and 已删除 Scheme rows and finishes with RESULT_OK, and handing that
 * result to MainActivity makes it drop its expired cards.
 */
package com.example.user.lolipop_design;

import static com.example.user.lolipop_design.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHistoryTest {

    @Test
    public void historyListsTheDeletedAndExpiredTasks() {
        insertScheme("交报告", "已到期", 2020, 1, 2, 3, 4);
        insertScheme("体检", "未到期", 2099, 1, 1, 8, 0);
        MainActivity main = startMain();
        addTask(main, "取快递");
        // Deleting the new card writes 取快递 as 已删除 with the placeholder time. 体检 stays 未到期, so
        // history leaves it out.
        chooseFromContextMenu(card(main, 0), R.id.delete);
        shadowOf(main).clickMenuItem(R.id.history);

        AppCompatActivity history = open(history_record.class, shadowOf(main).getNextStartedActivity());
        assertEquals("历史记录", history.getSupportActionBar().getTitle());
        // Rows come in formattedTime order, so 202001020304 sorts ahead of 999913326161.
        assertEquals(Arrays.asList("交报告|202001020304", "取快递|999913326161"), rows(history, R.id.history_list));
    }

    @Test
    public void settingsListsItsTwoRows() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started for a result with request code 1, which MainActivity later matches.
        assertEquals(1, started.requestCode);

        AppCompatActivity settings = open(settingInformation.class, started.intent);
        assertEquals(Arrays.asList("清除历史记录|", "关于任务推|"), rows(settings, R.id.setting_list));
    }

    @Test
    public void clearingHistoryDropsThoseRowsAndTheExpiredCards() {
        saveCards("交报告", "已到期", "2020/01/02\n     03:04", "体检", "未到期", "2099/01/01\n     08:00");
        insertScheme("交报告", "已到期", 2020, 1, 2, 3, 4);
        insertScheme("体检", "未到期", 2099, 1, 1, 8, 0);
        insertScheme("取快递", "已删除", 2099, 1, 1, 9, 0);
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AppCompatActivity settings = open(settingInformation.class, started.intent);
        row(settings, R.id.setting_list, 0).performClick();

        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());
        // Only the 未到期 row survives; both the 已到期 and the 已删除 rows are gone.
        assertEquals(Arrays.asList("体检|未到期|209901010800"), scheme());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not pass the result back by itself, so receiveResult hands it to
        // MainActivity by hand.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // The expired 交报告 card goes, and name_item is rewritten with 体检 alone at index 0.
        assertEquals(Arrays.asList("体检|未到期|2099/01/01\n     08:00"), cards(main));
        assertEquals(1, savedCount());
        assertEquals("体检|未到期|2099/01/01\n     08:00", savedCard(0));
    }

    @Test
    public void aboutOpensTheIntro() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        AppCompatActivity settings = open(settingInformation.class, shadowOf(main).getNextStartedActivityForResult().intent);
        row(settings, R.id.setting_list, 1).performClick();

        // About starts the intro with a plain startActivity, not for a result.
        AppCompatActivity intro = open(AppIntro.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("关于任务推", intro.getSupportActionBar().getTitle());
    }

    private static AppCompatActivity open(Class<? extends AppCompatActivity> screen, Intent intent) {
        // Fails at once if the menu started some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
