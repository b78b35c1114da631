/*
 * Opens the SQLite database and creates its only table, Scheme, on first use. Each task is a row
 * holding date parts, a packed formattedTime number, the event text and a status string.
 */
package com.example.user.lolipop_design;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    public static final String CREATE_SCHEME = "create table Scheme ("
            + "id integer primary key autoincrement, "
            + "year integer, "
            + "month integer, "
            + "date integer, "
            + "hour integer, "
            + "minute integer, "
            + "formattedTime double, "
            + "event text, "
            + "status text" + ")"; // 注意最后无需逗号

    public MyDatabaseHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_SCHEME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
