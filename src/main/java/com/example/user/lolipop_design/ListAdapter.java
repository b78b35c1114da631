/*
 * Lists text_content rows, each showing an event and its formatted time, in a screen that also
 * serves as a small menu. Rows are appended through AddItem. Tapping a row acts on the row's shown
 * text: one label clears old schedule records and ends the activity with a result, and another
 * opens the intro screen.
 */
package com.example.user.lolipop_design;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public TextView mTextView3;

        public ViewHolder(View v) {

            super(v);

            mTextView = (TextView) v.findViewById(R.id.textView);

            mTextView3 = (TextView) v.findViewById(R.id.textView3);

        }
    }

    /**
     * Backing list; AddItem appends and notifies only the new last position, so existing rows are
     * not rebound.
     */
    private List<text_content> mDataset = new ArrayList<text_content>();
    private ViewHolder viewHolder;

    private AppCompatActivity appCompatActivity;

    public ListAdapter(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    public void AddItem(text_content newItem) {

        mDataset.add(newItem);

        notifyItemInserted(mDataset.size() - 1);

    }

    //上边都是公用的

    @Override

    public ListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);

        final ViewHolder vh = new ViewHolder(v);

        // Holds the most recently created holder.
        viewHolder = vh;

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action is chosen by exact comparison with the shown text, so the data must
                // supply these labels verbatim.
                if(vh.mTextView.getText().toString().equals("清除历史记录"))
                {
                    MyDatabaseHelper dbHelper = new MyDatabaseHelper(v.getContext(),"SchemeStorage.db", null, 1);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // 删除这些已经到期了的日程记录
                    db.delete("Scheme", "status = ?",new String[]{"已到期"});
                    // 删除日程被删了的日程记录
                    db.delete("Scheme", "status = ?",new String[]{"已删除"});
                    dbHelper.close();

                    Intent it = new Intent();
                    // MainActivity's onActivityResult checks for exactly this string before
                    // dropping expired tasks from its own list.
                    it.putExtra("delete_flag", "Delete data");
                    appCompatActivity.setResult(AppCompatActivity.RESULT_OK, it);
                    appCompatActivity.finish();


                    Toast.makeText(v.getContext(), "清除完毕", Toast.LENGTH_SHORT).show();
                }

                else if(vh.mTextView.getText().toString().equals("关于任务推")) {

                    // Starts AppIntro from the activity passed to the constructor.
                    Intent intent = new Intent(appCompatActivity, AppIntro.class);
                    appCompatActivity.startActivity(intent);
                }

            }
        });

        return vh;

    }

    @Override

    public void onBindViewHolder(ViewHolder holder, int position){

        holder.mTextView.setText(mDataset.get(position).getEvent());

        holder.mTextView3.setText(mDataset.get(position).getFormattedTime());

    }

    @Override

    public int getItemCount(){

        return mDataset.size();

    }

}
