/*
 * Adapts the main task list for a RecyclerView. It keeps its own copy of the item_sight list,
 * binds each entry's text, status and deadline to a card, and writes the list into a
 * SharedPreferences editor for the caller to commit. A tap on a row opens the note editor, and a
 * long press opens the activity's context menu. The adapter records which row's menu was built so
 * the activity can find that row's position when a menu item is chosen.
 */
package com.example.user.lolipop_design;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    // 声明了一个ArrayList
    public List<item_sight> mDataset = new ArrayList<item_sight>();
    private ViewHolder mViewHolder;
    /**
     * Set when a row's context menu is built; it stays null until the first long press.
     */
    private View mView;
    private AppCompatActivity mActivity;
    private RecyclerView mRecyclerView;


    public MyAdapter(List<item_sight> myDataset, RecyclerView rcv, AppCompatActivity at) {
        this.mActivity = at;
        this.mRecyclerView = rcv;
        // Entries are copied one by one, so later adds to or removals from the caller's list do
        // not change this adapter.
        for (int k = 0; k < myDataset.size(); k++) {
            this.mDataset.add(k, myDataset.get(k));
        }
    }

    // 返回最近一次弹出上下文菜单的条目
    public View getmView() {
        return mView;
    }

    public ViewHolder getmViewHolder() {
        return mViewHolder;
    }

    public void AddItem(item_sight newItem) {

        this.mDataset.add(newItem);
        notifyItemInserted(this.mDataset.size() - 1);
    }

    public void DeleteItem(int pos){
        // Removes and notifies the same index; callers that loop must recheck indices after each
        // call.
        this.mDataset.remove(pos);
        notifyItemRemoved(pos);
    }

    public String getItemIntroduction(int pos)
    {
        return this.mDataset.get(pos).getIntroduction();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView_left;
        public TextView mTextView_right;
        public TextView mTextView_right_bottom;
        public CardView mCardView;

        public ViewHolder(View v) {
            super(v);
            this.mCardView = (CardView) v.findViewById(R.id.card_view);
            this.mTextView_left = (TextView) v.findViewById(R.id.info_text);
            this.mTextView_right = (TextView) v.findViewById(R.id.time_text);
            this.mTextView_right_bottom = (TextView) v.findViewById(R.id.time_deadline);
        }
    }

    // 把列表数据写入 editor
    public void editorSaveData(SharedPreferences.Editor editor) {
        for (int k = 0; k < getItemCount(); k++) {
            // Keys use the list index, matching the item:i, item_status:i and item_deadline:i keys
            // that MainActivity reads back up to Total number.
            editor.putString("item:"+k, mDataset.get(k).getIntroduction());
            editor.putString("item_status:"+k, mDataset.get(k).getStatus());
            editor.putString("item_deadline:"+k, mDataset.get(k).getDeadline());
        }
    }

    // 设置上下文菜单和点击事件
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contain_item, parent, false);
        final ViewHolder vh = new ViewHolder(v);

        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Lets the activity add its own entries first, then appends context_menu;
                // selections arrive in the activity's onContextItemSelected.
                mActivity.onCreateContextMenu(menu, v, menuInfo);
                mActivity.getMenuInflater().inflate(R.menu.context_menu, menu);
                mView = v;
                mViewHolder = vh;
            }});

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), EditActivity.class);
                // The row's shown text becomes the note key, so EditActivity finds notes by task
                // text rather than by position.
                intent.putExtra("number_id", vh.mTextView_left.getText().toString());
                v.getContext().startActivity(intent);
            }});

        return vh;
    }


    // 设置数据
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){
        holder.mTextView_left.setText(this.mDataset.get(position).getIntroduction());
        holder.mTextView_right.setText(this.mDataset.get(position).getStatus());
        holder.mCardView = (CardView) holder.itemView.findViewById(R.id.card_view);
        holder.mTextView_right_bottom.setText(this.mDataset.get(position).getDeadline());
    }

    // 数据大小
    @Override
    public int getItemCount(){
        return this.mDataset.size();
    }

}
