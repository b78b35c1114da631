/*
 * Runs the main task list screen. Tasks are item_sight entries (text, status, deadline) kept in
 * the name_item preferences. They are loaded into a MyAdapter on create, and the whole list is
 * rewritten there after each add, delete and cleanup, and on finish. Each task also has rows in
 * the Scheme table of SchemeStorage.db, which this screen inserts, checks for duplicates and marks
 * deleted. A row's context menu either deletes the task or starts the DatePickerFragment then
 * TimePickerFragment chain, and the settings screen can return a flag that removes expired tasks.
 */
package com.example.user.lolipop_design;

import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;

public class MainActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    /**
     * Only the initial load target; the adapter copies these entries into its own list, so the
     * display changes only through adapter calls.
     */
    private List<item_sight> myDataset = new ArrayList<item_sight>();
    private DatePickerFragment datePicker;
    /**
     * Text of the task last picked from the context menu; it is handed to the date picker as the
     * task to schedule.
     */
    private String mItemIntroduction = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_main);

        // 将Android默认的 actionbar替换成自定义的 toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 初始化广告接入需要使用的context和 AppId和产品密钥
        AdManager.getInstance(this).init("YOUR_APP_ID", "YOUR_APP_SECRET", false);

        AdView adView = new AdView(this, AdSize.FIT_SCREEN);
        // 获取要嵌入广告条的布局
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
        // 将广告条加入到布局中
        adLayout.addView(adView);

        Button button = (Button) findViewById(R.id.confirm);

        // 检测刷新的时候
        final SwipeRefreshLayout swipe_layout = (SwipeRefreshLayout)findViewById(R.id.refresh);

        // 顶部用来新加任务的输入栏目框框
        final EditText editText = (EditText) findViewById(R.id.message);

        // 下面用来显示全部任务的地方的初始化
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // 这里是要把所有的任务都取回来了
        SharedPreferences save_list = getSharedPreferences("name_item", MODE_PRIVATE);
        // Entries sit under index keys item:i, item_status:i and item_deadline:i for i from 0 to
        // Total number minus 1, as editorSaveData writes them; a missing key reads as an empty
        // string.
        final int total_num = save_list.getInt("Total number", 0);
        for (int i = 0; i < total_num; i++) {
                item_sight temp = new item_sight(save_list.getString("item:" + i, ""), save_list.getString("item_status:" + i, ""),save_list.getString("item_deadline:" + i, ""));
                myDataset.add(temp);
        }


        // 这里就是我们根据自己编写的Adapter的特性进行的初始化
        mAdapter = new MyAdapter(myDataset, mRecyclerView, this);
        mRecyclerView.setAdapter(mAdapter);

        // 这里用来监测用户个按着加号按钮，从而想数据库更新新加的任务
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String temp = editText.getText().toString();
                if (!temp.isEmpty()) {

                    MyDatabaseHelper dbHelper = new MyDatabaseHelper(v.getContext(),"SchemeStorage.db", null, 1);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // flag becomes true if the text is already a live task, meaning a Scheme row
                    // with this event whose status is 未到期 (not expired) or 未设置 (not set). Rows
                    // marked expired or deleted do not block reusing the name.
                    boolean flag = false;
                    Cursor cursor = db.query("Scheme", null, "event = ?",
                            new String[]{temp}, null, null, "formattedTime");

                    // moveToFirst runs only when rows exist, so the do-while always reads at least
                    // one valid row.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String check_status = cursor.getString(cursor.getColumnIndex("status"));
                            if (check_status.equals("未到期")||check_status.equals("未设置")) {
                                flag = true;
                                break;
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();

                    if (flag) {
                        Toast.makeText(MainActivity.this, "任务列表中已存在该项", Toast.LENGTH_SHORT).show();
                    }

                    else {
                        // New tasks start with status 未设置 and an empty deadline.
                        item_sight input = new item_sight(temp, "未设置", "");
                        myDataset.add(input);

                        mAdapter.AddItem(input);
                        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

                        editText.setText("");

                        // clear() drops all old index keys before the rewrite, so no stale item:k
                        // entries remain past the new count; the same clear, count, save, commit
                        // order follows every list change.
                        SharedPreferences.Editor editor = getSharedPreferences("name_item", MODE_PRIVATE).edit();
                        editor.clear();
                        editor.putInt("Total number", mAdapter.getItemCount());
                        mAdapter.editorSaveData(editor);
                        editor.commit();

                        ContentValues values = new ContentValues();
                        // 开始组装第一条数据
                        values.put("year", 9999);
                        values.put("month", 13);
                        values.put("date", 32);
                        values.put("hour",61);
                        values.put("minute",61);
                        // formattedTime packs the fields as year·10^8 + month·10^6 + day·10^4 +
                        // hour·100 + minute, which here gives 9999·10^8 + 13·10^6 + 32·10^4 +
                        // 61·100 + 61 = 999913326161. The L suffix keeps the product in long,
                        // since 9999·10^8 overflows int. Queries ordered by formattedTime place
                        // this row after any packed date whose year is below 9999.
                        values.put("formattedTime",(double)(9999L*100000000+13*1000000+32*10000+61*100+61));
                        values.put("event", temp);
                        values.put("status", "未设置");
                        db.insert("Scheme", null, values); // 插入第1条数据
                        values.clear();
                    }
                    dbHelper.close();

                }

                else {

                    Toast.makeText(MainActivity.this,"请命名该任务", Toast.LENGTH_SHORT).show();

                }
            }});

        // 这个上下拉取新的任务列表的框架的编写
        swipe_layout.setColorSchemeResources(android.R.color.holo_blue_light);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh only stops the spinner and shows a toast; the list is not reloaded.
                swipe_layout.setRefreshing(false);
                Toast.makeText(MainActivity.this, "更新完毕", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 这里是要显示设置日视图选择的框框
    public void showDatepickerDialog(View v) {

        // A new fragment is built each time, and its setters must run before show because the
        // values are copied into the time picker later.
        datePicker = new DatePickerFragment();
        datePicker.initData();
        datePicker.setItemIntroduction(mItemIntroduction);
        datePicker.setAdapter(this.mAdapter);
        datePicker.setRecyclerView(this.mRecyclerView);
        datePicker.setActivity(this);
        datePicker.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault);
        datePicker.show(getFragmentManager(), "Datenopicker");
    }

 // 以下是上下文菜单的编写部分
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete: {

                // The row used is the view whose context menu MyAdapter recorded last, so this
                // depends on that menu having just been built for the selected row.
                int pos = mRecyclerView.getChildAdapterPosition(mAdapter.getmView());
                // The text is read before DeleteItem, because after the removal pos points at the
                // next row.
                mItemIntroduction = mAdapter.getItemIntroduction(pos);
                mAdapter.DeleteItem(pos);
                SharedPreferences.Editor editor = getSharedPreferences("name_item", MODE_PRIVATE).edit();
                editor.clear();
                editor.putInt("Total number", mAdapter.getItemCount());
                mAdapter.editorSaveData(editor);
                editor.commit();

                MyDatabaseHelper dbHelper = new MyDatabaseHelper(this,"SchemeStorage.db", null, 1);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("status", "已删除");
                // Marks every Scheme row with this event text as 已删除 (deleted), not only the
                // newest one.
                db.update("Scheme", cv, "event = ?", new String[] { mItemIntroduction });
                dbHelper.close();

                return true;
            }

            case R.id.time_setting: {

                int pos = mRecyclerView.getChildAdapterPosition(mAdapter.getmView());
                mItemIntroduction = mAdapter.getItemIntroduction(pos);
                String event_status = mAdapter.mDataset.get(pos).getStatus();
                // Expired or deleted tasks cannot be rescheduled; the toast is shown and the menu
                // event is still reported as handled.
                if(event_status.equals("已到期") || event_status.equals("已删除"))
                {
                    Toast.makeText(this, "该项目已过期，请建立新的项目进行设置", Toast.LENGTH_SHORT).show();
                    return true;
                }
                showDatepickerDialog(this.mAdapter.getmView());

                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void finish() {
        super.finish();
        SharedPreferences.Editor editor = getSharedPreferences("name_item", MODE_PRIVATE).edit();
        editor.clear();
        editor.putInt("Total number", this.mAdapter.getItemCount());
        this.mAdapter.editorSaveData(editor);
        editor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 打开设置或查看历史记录
        int id = item.getItemId();
        if (id == R.id.action_settings) {

            Intent intent = new Intent(this, settingInformation.class);
            // Request code 1 is the value onActivityResult matches to handle the clear-history
            // result.
            startActivityForResult(intent, 1);
        }

        else if (id == R.id.history) {
            Intent intent = new Intent(this, history_record.class);
            startActivity(intent);
        }

        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

// 清除历史记录后，从列表中移除已到期的任务并重新保存
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String flag = data.getStringExtra("delete_flag");
                    if (flag.equals("Delete data")) {
                        boolean empty;
                        // The scan restarts from index 0 after each removal, because DeleteItem
                        // shifts the later indices. For statuses [已到期, 未到期, 已到期], pass one removes
                        // index 0, pass two removes the new index 1, and pass three finds none and
                        // stops.
                        while (true) {
                            empty = true;
                            for(int i = 0; i < mAdapter.getItemCount(); i++) {
                                if(mAdapter.mDataset.get(i).getStatus().equals("已到期")) {
                                    empty = false;
                                    mAdapter.DeleteItem(i);
                                    break;
                                }
                            }
                            if(empty) {
                                break;
                            }
                        }

                        // Persists the shortened list with the same clear-and-rewrite steps used
                        // after other changes.
                        SharedPreferences.Editor editor = getSharedPreferences("name_item", MODE_PRIVATE).edit();
                        editor.clear();
                        editor.putInt("Total number", this.mAdapter.getItemCount());
                        this.mAdapter.editorSaveData(editor);
                        editor.commit();
                    }
                }
                break;
            default:
        }
    }
}
