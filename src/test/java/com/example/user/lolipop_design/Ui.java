/*
 * Static helpers shared by the Robolectric tests, in two kinds: actions a user takes on a screen,
 * and readers of what the screens and storage hold. Actions set views and click, then call idle(),
 * so that dialogs and adapter updates posted to the main looper are done before the next step.
 * Readers also idle first. The storage helpers use the app's own names, SchemeStorage.db version 1
 * and the "name_item" preferences with its keys, so tests can seed data before startMain and read
 * back what the app wrote.
 */
package com.example.user.lolipop_design;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the screens, and what the tests read back from them and the storage. */
final class Ui {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, including ones queued while running, so posted
        // UI work is finished when it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start and resume, and makes it visible,
        // before returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void addTask(MainActivity main, String name) {
        ((TextView) main.findViewById(R.id.message)).setText(name);
        main.findViewById(R.id.confirm).performClick();
        // Idling lets the confirm click's posted work, such as a toast or a list update, finish
        // before the caller checks.
        idle();
    }

    /** Each shown row of a list as its TextViews' texts joined by "|". */
    static List<String> rows(Activity screen, int listId) {
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Only child views that exist count, so rows outside the laid-out area are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static List<String> cards(MainActivity main) {
        return rows(main, R.id.my_recycler_view);
    }

    static View row(Activity screen, int listId, int position) {
        idle();
        return ((RecyclerView) screen.findViewById(listId)).getChildAt(position);
    }

    static View card(MainActivity main, int position) {
        return row(main, R.id.my_recycler_view, position);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder joined = new StringBuilder();
        // The method recurses. A TextView gives its text, and a group joins its children's texts
        // depth first with "|". An empty TextView still adds its slot, which is why an unscheduled
        // card reads "买菜|未设置|".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            joined.append(i == 0 ? "" : "|").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return joined.toString();
    }

    /** Long-presses the view and picks the context menu's item with that id. */
    static void chooseFromContextMenu(View view, int itemId) {
        view.performLongClick();
        idle();
        // The context menu is expected to appear as an AlertDialog whose list items are MenuItems;
        // the casts depend on that.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // The click is made with a null view and the loop does not break, so every item
                // with that id is clicked.
                items.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** month counts from 0, as the date picker's does. */
    static void setReminder(MainActivity main, int position, int year, int month, int date, int hour, int minute) {
        chooseFromContextMenu(card(main, position), R.id.time_setting);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is passed to the picker unchanged, so it counts from 0.
        datePicker.updateDate(year, month, date);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The date dialog's OK opens the time dialog, so the latest dialog is now the time picker.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Scheme rows as "event|status|formattedTime", in the order they were written. */
    static List<String> scheme() {
        Cursor cursor = new MyDatabaseHelper(app(), "SchemeStorage.db", null, 1).getReadableDatabase()
                .query("Scheme", null, null, null, null, null, "id");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("event")) + "|" + cursor.getString(cursor.getColumnIndex("status"))
                    + "|" + cursor.getLong(cursor.getColumnIndex("formattedTime")));
        }
        cursor.close();
        return rows;
    }

    static void insertScheme(String event, String status, int year, int month, int date, int hour, int minute) {
        ContentValues values = new ContentValues();
        values.put("year", year);
        values.put("month", month);
        values.put("date", date);
        values.put("hour", hour);
        values.put("minute", minute);
        // The year is multiplied as a long because 2020 × 100000000 is larger than an int can
        // hold. For example, 2020, 1, 2, 3, 4 gives 202000000000 + 1000000 + 20000 + 300 + 4 =
        // 202001020304.
        values.put("formattedTime", (double) (year * 100000000L + month * 1000000 + date * 10000 + hour * 100 + minute));
        values.put("event", event);
        values.put("status", status);
        new MyDatabaseHelper(app(), "SchemeStorage.db", null, 1).getWritableDatabase().insert("Scheme", null, values);
    }

    /** Cards as MainActivity keeps them in "name_item", each given as name, status, deadline. */
    static void saveCards(String... cards) {
        SharedPreferences.Editor editor = app().getSharedPreferences("name_item", 0).edit();
        // Strings are read in triples; one or two left over at the end are ignored.
        editor.putInt("Total number", cards.length / 3);
        for (int i = 0; i < cards.length / 3; i++) {
            editor.putString("item:" + i, cards[3 * i]);
            editor.putString("item_status:" + i, cards[3 * i + 1]);
            editor.putString("item_deadline:" + i, cards[3 * i + 2]);
        }
        // commit writes before it returns, so an activity started next reads the seeded cards.
        editor.commit();
    }

    static String savedCard(int i) {
        SharedPreferences saved = app().getSharedPreferences("name_item", 0);
        // A missing key adds the text "null" to the result.
        return saved.getString("item:" + i, null) + "|" + saved.getString("item_status:" + i, null)
                + "|" + saved.getString("item_deadline:" + i, null);
    }

    static int savedCount() {
        // Gives -1 when nothing has been saved yet.
        return app().getSharedPreferences("name_item", 0).getInt("Total number", -1);
    }
}
