/*
 * Keeps a foreground service that, once a minute, checks the earliest pending reminder in the
 * Scheme table and notifies when it falls due or has already passed. onStartCommand registers a
 * time-tick receiver from a background thread. On each tick the receiver reads 未到期 rows ordered by
 * formattedTime and compares the first row's fields with the clock. It then marks every row
 * sharing that time as 已到期 in the database, the list adapter and the name_item preferences, and
 * unregisters once no later pending row remains. The static fields are shared by every instance,
 * so setInitTime and setMyAdapter called on any instance reach the running service.
 */
package com.example.user.lolipop_design;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Started with startService. onCreate puts it in the foreground before onStartCommand sets up the
 * tick receiver, and onDestroy removes the receiver if one is still registered.
 */
public class MyService extends Service {
    /**
     * True while no tick receiver is registered. The receiver, and onDestroy, set it back to true
     * whenever they unregister it.
     */
    private static boolean isReceiverNull = true;
    /**
     * Time of the reminder being watched, with a one-based month. Static, so a value set through
     * any instance is seen by the receiver, though each tick reloads these fields from the
     * earliest pending row before comparing.
     */
    private static int mYear, mMonth, mDate, mHour, mMinute;
    /**
     * Static, so the adapter handed over by TimePickerFragment on a separate instance is the one
     * the receiver updates. It may stay null, and every use below checks for that.
     */
    private static MyAdapter myAdapter;
    /**
     * Created anew on every tick and closed at the end of that tick or on the empty-table path.
     */
    private MyDatabaseHelper dbHelper;
    /**
     * The LocalReceiver registered for ACTION_TIME_TICK. It is the object that both unregister
     * paths pass to unregisterReceiver.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Writes the static time fields. The receiver resets them with 9999, 13, 32, 61, 61, where the
     * month, date, hour and minute lie outside any real calendar range.
     */
    public void setInitTime(int year, int month, int date, int hour, int minute) {
        mYear = year; mMonth = month; mDate = date; mHour = hour; mMinute = minute;
    }

    public void setMyAdapter(MyAdapter myadapter) {
        myAdapter = myadapter;
    }

    public MyService() {

    }

    /**
     * Binding is not supported, so the service is driven only through startService and
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        return null;
    }

    /**
     * Each start spawns a thread that builds a receiver when none is registered, then registers
     * mBroadcastReceiver for the once-a-minute ACTION_TIME_TICK broadcast. That broadcast reaches
     * only receivers registered at run time.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_TIME_TICK);
                // A new LocalReceiver is built only while none is registered. Otherwise the
                // existing mBroadcastReceiver is used for the registration below.
                if (isReceiverNull) {
                    class LocalReceiver extends BroadcastReceiver {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Calendar rightNow = Calendar.getInstance();
                            rightNow.setTimeZone(TimeZone.getDefault());
                            int CurrentYear = rightNow.get(Calendar.YEAR);
                            // Calendar.MONTH is zero-based while stored months are one-based
                            // (TimePickerFragment saves month + 1), so 1 is added here before
                            // comparing.
                            int CurrentMonth =rightNow.get(Calendar.MONTH)+1;
                            int CurrentDate =rightNow.get(Calendar.DATE);
                            int CurrentHour =rightNow.get(Calendar.HOUR_OF_DAY);
                            int CurrentMinute =rightNow.get(Calendar.MINUTE);


                            dbHelper = new MyDatabaseHelper(MyService.this, "SchemeStorage.db", null, 1);
                            SQLiteDatabase db = dbHelper.getReadableDatabase();
                            // Only 未到期 rows are read, sorted by formattedTime (yyyyMMddHHmm stored
                            // as a number), so the first row is the earliest pending reminder.
                            Cursor cursor = db.query("Scheme", null,"status = ?", new String[] { "未到期"},
                                    null, null, "formattedTime");
                            // With no pending reminders left, the receiver unregisters itself,
                            // sets the flag and resets the time fields, so a later start has to
                            // register it again.
                            if(cursor.getCount() == 0) {
                                cursor.close();
                                dbHelper.close();
                                unregisterReceiver(mBroadcastReceiver);
                                isReceiverNull = true;
                                setInitTime(9999, 13, 32, 61, 61);
                                return;
                            }
                            cursor.moveToFirst();

                            // The watched time is reloaded from the earliest row on every tick,
                            // replacing whatever setInitTime stored.
                            mYear = cursor.getInt(cursor.getColumnIndex("year"));
                            mMonth = cursor.getInt(cursor.getColumnIndex("month"));
                            mDate = cursor.getInt(cursor.getColumnIndex("date"));
                            mHour = cursor.getInt(cursor.getColumnIndex("hour"));
                            mMinute = cursor.getInt(cursor.getColumnIndex("minute"));

                            // Three cases follow: exactly this minute raises a due notification, a
                            // past time raises an overdue one, and a future time does nothing this
                            // tick.
                            if (CurrentYear == mYear && CurrentMonth == mMonth && CurrentDate == mDate
                                    && CurrentHour == mHour && CurrentMinute == mMinute){
                                // This is the group key: every following row with the same
                                // formattedTime is folded into the same notification.
                                long first_formattedTime = (long)cursor.getDouble(cursor.getColumnIndex("formattedTime"));
                                long next_formattedTime;
                                String content = cursor.getString(cursor.getColumnIndex("event"));
                                // Marks only the first adapter entry whose text equals the row's
                                // event and is still 未到期, then saves its status under item_status:
                                // plus its position. The break keeps duplicates with the same text
                                // from being changed together.
                                for(int i = 0; myAdapter != null && i < myAdapter.getItemCount(); i++) {
                                    if (myAdapter.getItemIntroduction(i).equals
                                            (cursor.getString(cursor.getColumnIndex("event"))) &&
                                            myAdapter.mDataset.get(i).getStatus().equals("未到期")) {
                                        myAdapter.mDataset.get(i).setStatus("已到期");
                                        myAdapter.notifyDataSetChanged();
                                        SharedPreferences.Editor editor =
                                                getSharedPreferences("name_item", MODE_PRIVATE).edit();
                                        editor.putString("item_status:" + i, myAdapter.mDataset.get(i).getStatus());
                                        editor.commit();
                                        break;
                                    }
                                }

                                // Rebuilds the yyyyMMddHHmm key with zero padding so it lines up
                                // with formattedTime. For example, month 4, date 7, hour 9 and
                                // minute 5 end in 04070905.
                                String check_time = ""+ mYear + (mMonth < 10? "0": "") + mMonth + (mDate < 10? "0": "")
                                        + mDate + (mHour < 10? "0": "") + mHour + (mMinute < 10? "0": "") + mMinute;
                                ContentValues values = new ContentValues();
                                values.put("status", "已到期");
                                // Marks every pending row at that minute as 已到期 in one statement,
                                // while the loop below only collects their events and list
                                // entries.
                                db.update("Scheme", values, "formattedTime = ? and status = ?"
                                        , new String[]{check_time, "未到期"});
                                values.clear();
                                // Counts rows beyond the first that share the time, so the
                                // notification reports count + 1 tasks.
                                int count_Expire_Scheme = 0;
                                // Walks forward while rows keep the same formattedTime, and the
                                // first differing row ends the group.
                                while(!cursor.isLast()){
                                    cursor.moveToNext();
                                    next_formattedTime = (long)cursor.getDouble(cursor.getColumnIndex("formattedTime"));
                                    if(first_formattedTime != next_formattedTime) {
                                        break;
                                    }
                                    count_Expire_Scheme++;
                                    content += "\n" + cursor.getString(cursor.getColumnIndex("event"));
                                    for(int i = 0; myAdapter != null && i < myAdapter.getItemCount(); i++) {
                                        if (myAdapter.getItemIntroduction(i).equals
                                                (cursor.getString(cursor.getColumnIndex("event"))) &&
                                                myAdapter.mDataset.get(i).getStatus().equals("未到期")) {
                                            myAdapter.mDataset.get(i).setStatus("已到期");
                                            myAdapter.notifyDataSetChanged();
                                            SharedPreferences.Editor editor =
                                                    getSharedPreferences("name_item", MODE_PRIVATE).edit();
                                            editor.putString("item_status:" + i, myAdapter.mDataset.get(i).getStatus());
                                            editor.commit();
                                            break;
                                        }
                                    }
                                }
                                //发送通知
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Due reminders use notification id 2048, so a new due
                                // notification replaces the previous one but not the overdue one
                                // under 2049.
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyService.this);
                                mBuilder.setSmallIcon(R.mipmap.noti)
                                        .setTicker("新的任务")
                                        .setContentTitle("赶快行动起来")
                                        .setContentText("您有" + (count_Expire_Scheme + 1) + "个待完成的任务，展开通知查看任务")
                                        .setDefaults(Notification.DEFAULT_ALL);
                                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                String part1= "" + mYear + "/" + (mMonth < 10? "0": "") + mMonth + "/"+ (mDate < 10 ? "0" : "") + mDate;
                                String part2=  (mHour < 10? "0": "") + mHour + ":" + (mMinute < 10? "0": "") + mMinute;
                                bigTextStyle.setBigContentTitle(part1+ "\n"+part2);
                                bigTextStyle.bigText(content);
                                mBuilder.setStyle(bigTextStyle);
                                Notification noti = mBuilder.build();
                                // mId allows you to update the notification later on.
                                notificationManager.notify(2048, noti);
                                // Moves to the last row of the group just handled: the first row
                                // plus count steps. With three pending rows where the first two
                                // share a time, count is 1 and the cursor stops on row 1, which is
                                // not last, so watching continues. If all three share the time,
                                // count is 2 and row 2 is last.
                                cursor.moveToFirst();
                                for(int i = 0; i < count_Expire_Scheme; i++)
                                    cursor.moveToNext();
                                // No later pending reminder exists, so the receiver stays off
                                // until the service is started again.
                                if(cursor.isLast()) {
                                    unregisterReceiver(mBroadcastReceiver);
                                    isReceiverNull = true;
                                    setInitTime(9999, 13, 32, 61, 61);
                                }
                            } else if(CurrentYear > mYear || CurrentYear == mYear && CurrentMonth > mMonth ||
                                    CurrentYear == mYear && CurrentMonth == mMonth && CurrentDate > mDate ||
                                    CurrentYear == mYear && CurrentMonth == mMonth && CurrentDate == mDate
                                            && CurrentHour > mHour || CurrentYear == mYear && CurrentMonth == mMonth
                                            && CurrentDate == mDate && CurrentHour == mHour && CurrentMinute > mMinute) {
                                // This is the past-time case, for example a stored 9:30 with the
                                // clock at 9:31 on the same day, which the last clause of the
                                // condition catches.
                                long first_formattedTime = (long)cursor.getDouble(cursor.getColumnIndex("formattedTime"));
                                String content = cursor.getString(cursor.getColumnIndex("event"));
                                // Matching goes through the stored list in name_item, with item:
                                // plus index for the text and item_status: plus index for its
                                // status, so it works even when no adapter has been handed over.
                                SharedPreferences sharedPreferences = MyService.this.getSharedPreferences("name_item", MODE_PRIVATE);
                                // Total number is the list size written by TimePickerFragment. It
                                // is 0 when unset, which skips the loop.
                                int total_number = sharedPreferences.getInt("Total number",0);
                                for (int i = 0; i < total_number; i++) {
                                    if (sharedPreferences.getString("item:" + i, "").equals
                                            (cursor.getString(cursor.getColumnIndex("event"))) &&
                                            sharedPreferences.getString("item_status:" + i, "").equals("未到期")) {
                                        // The stored index i is used directly as the adapter
                                        // position.
                                        if(myAdapter != null) {
                                            myAdapter.mDataset.get(i).setStatus("已到期");
                                            myAdapter.notifyDataSetChanged();
                                        }
                                        SharedPreferences.Editor editor =
                                                getSharedPreferences("name_item", MODE_PRIVATE).edit();
                                        editor.putString("item_status:" + i, "已到期");
                                        editor.commit();
                                        break;
                                    }
                                }

                                String check_time = ""+ mYear + (mMonth < 10? "0": "") + mMonth + (mDate < 10? "0": "")
                                        + mDate + (mHour < 10? "0": "") + mHour + (mMinute < 10? "0": "") + mMinute;
                                ContentValues values = new ContentValues();
                                values.put("status", "已到期");
                                db.update("Scheme", values, "formattedTime = ? and status = ?"
                                        , new String[]{check_time, "未到期"});
                                values.clear();
                                // Counts the extra rows at the same past time for the overdue
                                // notification text.
                                int count_expired_Scheme = 0;
                                while(!cursor.isLast()){
                                    cursor.moveToNext();
                                    long next_formattedTime = (long)cursor.getDouble(cursor.getColumnIndex("formattedTime"));
                                    if(first_formattedTime != next_formattedTime) {
                                        break;
                                    }
                                    count_expired_Scheme++;
                                    content += "\n" + cursor.getString(cursor.getColumnIndex("event"));
                                    for (int i = 0; i < total_number; i++) {
                                        if (sharedPreferences.getString("item:" + i, "").equals
                                                (cursor.getString(cursor.getColumnIndex("event"))) &&
                                                sharedPreferences.getString("item_status:" + i, "").equals("未到期")) {
                                            if(myAdapter != null) {
                                                myAdapter.mDataset.get(i).setStatus("已到期");
                                                myAdapter.notifyDataSetChanged();
                                            }
                                            SharedPreferences.Editor editor =
                                                    getSharedPreferences("name_item", MODE_PRIVATE).edit();
                                            editor.putString("item_status:" + i, "已到期");
                                            editor.commit();
                                            break;
                                        }
                                    }
                                }

                                //发送通知
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Id 2049 keeps overdue notifications separate from due ones under
                                // 2048.
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyService.this);
                                mBuilder.setSmallIcon(R.mipmap.noti)
                                        .setTicker("任务已过期")
                                        .setContentTitle("请检查您的任务")
                                        .setContentText("您有" + (count_expired_Scheme+ 1) + "个过期任务，展开通知查看任务")
                                        .setDefaults(Notification.DEFAULT_ALL);
                                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                                String part1= "" + mYear + "/" + (mMonth < 10? "0": "") + mMonth + "/"+ (mDate < 10 ? "0" : "") + mDate;
                                String part2=  (mHour < 10? "0": "") + mHour + ":" + (mMinute < 10? "0": "") + mMinute;
                                bigTextStyle.setBigContentTitle(part1+ "\n"+part2);
                                bigTextStyle.bigText(content);
                                mBuilder.setStyle(bigTextStyle);
                                Notification noti = mBuilder.build();
                                // mId allows you to update the notification later on.
                                notificationManager.notify(2049, noti);

                                // Same last-row check as the due case: the receiver unregisters if
                                // nothing pending follows this group.
                                cursor.moveToFirst();
                                for(int i = 0; i < count_expired_Scheme; i++)
                                    cursor.moveToNext();
                                if(cursor.isLast()) {
                                    unregisterReceiver(mBroadcastReceiver);
                                    isReceiverNull = true;
                                    setInitTime(9999, 13, 32, 61, 61);
                                }
                            }
                            // Both notifying branches and the future-time case end here. Only the
                            // empty path above returns early.
                            cursor.close();
                            dbHelper.close();

                        }
                    }

                    mBroadcastReceiver = new LocalReceiver();
                }
                // Set before registering. Only the unregister paths, in the receiver and onDestroy,
                // set it back to true.
                isReceiverNull = false;
                // Registered from the worker thread, but with no Handler passed, onReceive still
                // runs on the main thread.
                registerReceiver(mBroadcastReceiver, intentFilter);

            }
        }).start();
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }
    /**
     * Runs before the first onStartCommand and makes the service foreground, with a fixed
     * notification that opens MainActivity when tapped.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /*例行化服务*/
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with request code 0 and replaces
        // its extras.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setSmallIcon(R.mipmap.noti)
                .setContentTitle("任务推")
                .setContentText("点击设置任务提醒")
                .setWhen(0)
                .setContentIntent(pi);
        Notification noti2 = mBuilder.build();
        // Id 1970 belongs to the ongoing foreground notification and stays apart from the reminder
        // ids 2048 and 2049.
        startForeground(1970,noti2);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when the flag says a receiver is registered, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (!isReceiverNull) {
            unregisterReceiver(mBroadcastReceiver);
            isReceiverNull = true;
        }
    }
}
