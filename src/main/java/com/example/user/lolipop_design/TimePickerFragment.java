/*
 * Saves the time picked for one list entry and starts the reminder service. setData must run
 * before the dialog is shown, since onTimeSet uses the date, entry text, adapter, RecyclerView and
 * activity it stores. onTimeSet writes the year, one-based month, date, hour, minute, the
 * yyyyMMddHHmm formattedTime and status 未到期 to the entry's Scheme rows that were 未设置 or 未到期. It
 * then updates the adapter item, rewrites the name_item preferences and starts MyService so its
 * tick receiver picks up the new time.
 */
package com.example.user.lolipop_design;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {
    private MyDatabaseHelper databaseHelper;
    private String mItemIntroduction;
    private MyAdapter myAdapter;
    private RecyclerView mRecyclerView;
    private int mYear, mMonth, mDate;
    private AppCompatActivity app;
    /**
     * month is zero-based like Calendar.MONTH. Every stored and shown month adds 1.
     */
    public void setData(int year, int month, int date, String Introduction, MyAdapter adapter, RecyclerView recyclerView, AppCompatActivity app) {
        mYear = year; mMonth = month; mDate = date; mItemIntroduction = Introduction;
        myAdapter = adapter; mRecyclerView = recyclerView; this.app = app;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current hour and minute, in 12- or 24-hour form according to the
        // device setting.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        databaseHelper = new MyDatabaseHelper(view.getContext(), "SchemeStorage.db", null, 1);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        // mMonth is zero-based, so padding tests mMonth < 9: mMonth 8 gives 09 and mMonth 9 gives
        // 10. Hour 7 and minute 5 add 0705 at the end.
        String time = ""+ mYear + (mMonth < 9? "0": "") + (mMonth + 1) +
                (mDate < 10? "0": "") + mDate + (hourOfDay < 10? "0": "") +
                hourOfDay + (minute < 10? "0": "") + minute;
        values.put("year", mYear);
        values.put("month", mMonth + 1);
        values.put("date", mDate);
        values.put("hour", hourOfDay);
        values.put("minute", minute);
        // Stored as a number so MyService can sort pending rows by it.
        values.put("formattedTime", Double.valueOf(time));
        // Both updates below write the same values, so the entry gets the new time whether it had
        // no reminder yet or an earlier pending one.
        values.put("status", "未到期");
        //更新未设置提醒的事件
        db.update("Scheme", values, "event = ? and status = ?"
                ,new String[] {mItemIntroduction,"未设置"});
        //更新原未到期的事件
        db.update("Scheme", values, "event = ? and status = ?"
                ,new String[] {mItemIntroduction,"未到期"});
        values.clear();
        databaseHelper.close();

        String part2 = (mMonth < 9 ? "0" : "") + (mMonth +1) + "/" + (mDate < 10 ? "0" : "") + mDate;
        String part3 = (hourOfDay < 10? "0": "") + hourOfDay + ":"
                + (minute < 10? "0": "") + minute;

        // The item is found through the adapter's remembered view, which the RecyclerView converts
        // to a position.
        myAdapter.mDataset.get(mRecyclerView.getChildAdapterPosition(myAdapter.getmView())).setStatus("未到期");
        myAdapter.mDataset.get(mRecyclerView.getChildAdapterPosition(myAdapter.getmView())).setDeadline(mYear+ "/" + part2 + "\n     " + part3);
        myAdapter.notifyDataSetChanged();
        SharedPreferences.Editor editor = app.getSharedPreferences("name_item", AppCompatActivity.MODE_PRIVATE).edit();
        // Clears the whole name_item file, then writes Total number and lets the adapter write its
        // entries through editorSaveData.
        editor.clear();
        editor.putInt("Total number", myAdapter.getItemCount());
        myAdapter.editorSaveData(editor);
        editor.commit();

        // This instance only serves to reach MyService's static time fields and adapter. The
        // running service is started separately through startService.
        MyService myService = new MyService();
        myService.setInitTime(mYear, mMonth + 1, mDate, hourOfDay, minute);
        myService.setMyAdapter(myAdapter);
        Intent intent = new Intent(getActivity(), MyService.class);
        getActivity().startService(intent);
    }
}
