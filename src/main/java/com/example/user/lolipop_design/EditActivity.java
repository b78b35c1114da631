/*
 * Edits a free-text note for one task. The task's text arrives as the number_id extra and is used
 * as the key into the edit_item preferences, both to load the note on open and to save it in
 * finish. Tasks with identical text therefore share one note.
 */
package com.example.user.lolipop_design;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditActivity extends AppCompatActivity {

    private EditText edit;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        setSupportActionBar(toolbar);

        edit = (EditText) findViewById(R.id.text);

        edit.requestFocus();

        //获取焦点自动弹出软键盘
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard at once for the focused field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        intent= getIntent();

        SharedPreferences save_list = getSharedPreferences("edit_item", MODE_PRIVATE);
        String temp = save_list.getString(intent.getStringExtra("number_id"), "");
        if(!TextUtils.isEmpty(temp)){
            edit.setText(temp);
            // Places the cursor after the last character of the loaded note.
            edit.setSelection(temp.length());
        }
    }

    @Override
    public void finish() {
        super.finish();

        String temp = edit.getText().toString();
        SharedPreferences.Editor editor = getSharedPreferences("edit_item", MODE_PRIVATE).edit();
        // Saves whatever the field holds, even an empty string, and overwrites any earlier note
        // under this key.
        editor.putString(intent.getStringExtra("number_id"), temp);
        editor.commit();
    }
}
