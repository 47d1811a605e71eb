/*
 * Branch-list screen. It sets the branches title, hides the search icon, lets the menu area close
 * the screen, and fills the list with an AdapterBranches built from this activity and the list
 * view.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbBaseActivity;

public class Branches extends ArbBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called outside the try, so a layout failure is not caught and logged as Error120.
        setContentView(R.layout.branches);

        try {
            TextView view = (TextView) findViewById(R.id.textTitle);
            view.setText(R.string.branches);

            View search = findViewById(R.id.imageSearch);
            search.setVisibility(View.GONE);

            LinearLayout layout = (LinearLayout) findViewById(R.id.linearMenu);
            layout.setOnClickListener(new menu_click());

            ListView list = ((ListView) findViewById(R.id.listBranches));

            // The adapter gets the ListView as well as the activity.
            AdapterBranches adapter = new AdapterBranches(Branches.this, list);
            list.setAdapter(adapter);
        } catch (Exception e) {
            Global.addError("Error120", e);
        }
    }

    /**
     * The menu area acts as back: it closes this screen and returns to the previous one.
     */
    private class menu_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
