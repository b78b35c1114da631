/*
 * Builds a settings screen whose list always holds the same two rows, each with an empty second
 * text. What tapping a row does is left to ListAdapter, which tells the rows apart by title.
 */
package com.example.user.lolipop_design;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

/**
 * Settings screen, started by MainActivity for result 1. ListAdapter acts on a row by its title.
 */
public class settingInformation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.setting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListAdapter adapter = new ListAdapter(this);
        recyclerView.setAdapter(adapter);

        // The order is relied on: row 0 clears history and row 1 opens AppIntro, and the tests tap
        // them by these positions.
        adapter.AddItem(new text_content("清除历史记录", ""));
        adapter.AddItem(new text_content("关于任务推", ""));
    }
}
