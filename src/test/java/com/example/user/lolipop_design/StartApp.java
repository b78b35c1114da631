/*
 * Runs through the JUnit runner so a command-line build can show the app working. Its one test
 * asserts nothing and passes unless the activity throws, and its real output is the printed text
 * picture of the screen.
 */
package com.example.user.lolipop_design;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches MainActivity under Robolectric, types and adds each name given
 * in -Dtasks (comma-separated), and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no -Dtasks the property is empty, and split gives one empty piece, which is
        // skipped. Empty pieces between commas, as in "a,,b", are skipped too.
        for (String name : System.getProperty("tasks", "").split(",")) {
            if (!name.isEmpty()) {
                ((TextView) activity.findViewById(R.id.message)).setText(name);
                activity.findViewById(R.id.confirm).performClick();
            }
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        // The list is measured and laid out by hand at 1080 by 1920 so that its child views exist.
        // Only rows that fit in that height are printed.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder screen = new StringBuilder("\n== " + activity.getSupportActionBar().getTitle()
                + " ==\n[" + ((TextView) activity.findViewById(R.id.message)).getText() + "] [" + ((TextView) activity.findViewById(R.id.confirm)).getText() + "]\n");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each card's texts are printed in the order left, right, right_bottom, which the
            // tests read as name, status, deadline.
            MyAdapter.ViewHolder card = (MyAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            screen.append("| ").append(card.mTextView_left.getText()).append(" | ")
                    .append(card.mTextView_right.getText()).append(" | ")
                    .append(card.mTextView_right_bottom.getText()).append(" |\n");
        }
        // An empty list still prints a line, so the output always shows the list's state.
        if (list.getChildCount() == 0) {
            screen.append("(no tasks yet)\n");
        }
        System.out.println(screen);
    }
}
