/*
 * Handles the date step of scheduling a task. It shows a date dialog and keeps the chosen year,
 * month and day. It then hands them, together with the task text, list adapter, RecyclerView and
 * activity, to a TimePickerFragment. The setters and initData must be called before show, since
 * these values are only passed along later in showTimePickerDialog.
 */
package com.example.user.lolipop_design;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private TimePickerFragment timePicker;
    private int mYear;
    private int mMonth;
    private int mDate;
    private DatePickerDialog pickerDialog;
    private String mItemIntroduction;
    private MyAdapter myAdapter;
    private RecyclerView mRecyclerView;
    private AppCompatActivity app;

    /**
     * Starts the stored date at 1 January 1970; the month is zero-based as in Calendar, so 0 means
     * January.
     */
    public void initData()
    {
        mYear = 1970;
        mMonth = 0;
        mDate = 1;
    }

    public void setItemIntroduction(String itemIntroduction)
    {
        mItemIntroduction = itemIntroduction;
    }

    public void setAdapter(MyAdapter myAdapter) {
        this.myAdapter = myAdapter;
    }

    public void setRecyclerView(RecyclerView mRecyclerView) {
        this.mRecyclerView = mRecyclerView;
    }

    public void setActivity(AppCompatActivity app) {
        this.app = app;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);

        // Create a new instance of DatePickerDialog and return it
        pickerDialog = new DatePickerDialog(getActivity(), this, year, month, date);
        // The minimum is the current instant, so days before today cannot be picked.
        pickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
        return pickerDialog;
    }

    public void showTimePickerDialog(View v)
    {
        timePicker = new TimePickerFragment();
        // The date passed here is the one onDateSet just stored, not the initData defaults,
        // because onDateSet runs first.
        timePicker.setData(mYear,mMonth,mDate,mItemIntroduction,this.myAdapter,this.mRecyclerView,this.app);
        timePicker.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
        timePicker.show(getFragmentManager(), "timenopicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int date) {
        mYear = year;
        mMonth = month;
        mDate = date;
        showTimePickerDialog(view);
    }
}
