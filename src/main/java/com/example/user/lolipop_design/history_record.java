/*
 * Shows, in a screen with a toolbar and a vertical list, every Scheme row whose status is 已到期 or
 * 已删除. The rows are read once in onCreate and ordered by formattedTime. Each row becomes a
 * text_content holding its event and its formattedTime printed as a whole number, for example
 * 202001020304. The rows go to a ListAdapter, and the cursor and helper are closed before onCreate
 * returns.
 */
package com.example.user.lolipop_design;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

/**
 * History screen: the Scheme rows that 清除历史记录 removes, each event over its formattedTime.
 */
public class history_record extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_history);
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListAdapter adapter = new ListAdapter(this);
        recyclerView.setAdapter(adapter);

        // The file name "SchemeStorage.db" and version 1 match those the test helpers open, so
        // every opener reaches the same table.
        MyDatabaseHelper dbHelper = new MyDatabaseHelper(this, "SchemeStorage.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The two "?" placeholders bind 已到期 and 已删除 in order. Any other status, such as 未到期 or
        // 未设置, is left out. Sorting is ascending on the numeric formattedTime, so 202001020304
        // comes before 999913326161.
        Cursor cursor = db.query("Scheme", null, "status = ? or status = ?",
                new String[]{"已到期", "已删除"}, null, null, "formattedTime");
        while (cursor.moveToNext()) {
            // formattedTime may be stored as a REAL, so getLong is used to print it as plain
            // digits rather than in exponent form.
            adapter.AddItem(new text_content(cursor.getString(cursor.getColumnIndex("event")),
                    String.valueOf(cursor.getLong(cursor.getColumnIndex("formattedTime")))));
        }
        cursor.close();
        dbHelper.close();
    }
}
