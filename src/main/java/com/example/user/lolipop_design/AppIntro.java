/*
 * Shows the intro screen: it inflates the intro_main layout and installs that layout's toolbar as
 * the action bar, with no further logic.
 */
package com.example.user.lolipop_design;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class AppIntro extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_intro);
        setSupportActionBar(toolbar);
    }
}
