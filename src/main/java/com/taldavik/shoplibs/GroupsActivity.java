/*
 * Lists the subgroups of the group held in the static Parent, or of the root when Parent is null.
 * The title is the generic groups text at the root, otherwise the ancestor path plus the group's
 * own name. The screen also shows the cart, applies the title colour and builds an AdapterGroups,
 * which it destroys when the activity ends.
 */
package com.taldavik.shoplibs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;

public class GroupsActivity extends BaseActivity {

    /**
     * Shared static set by the caller before starting this screen; it is read only in onCreate, so
     * later changes do not affect an open screen.
     */
    public static AppClass.TGroupRow Parent = null;

    private String parentGUID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A null Parent maps to the all-zero GUID as the parent id of top-level groups.
            if (Parent == null) {
                parentGUID = "00000000-0000-0000-0000-000000000000";
            } else {
                parentGUID = Parent.GUID;
            }

            setContentView(R.layout.groups);

            findViewById(R.id.imageSearch).setVisibility(View.GONE);

            TextView view = (TextView) findViewById(R.id.textTitle);
            if (parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
                view.setText(R.string.groups);
            } else {
                // getGroupsName returns ancestors each followed by "/", so appending the own name
                // gives, say, "Food/Drinks/" + "Juice".
                String name = Global.getGroupsName(Parent.GUID) + Parent.getName();
                view.setText(name);
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.linearMenu);
            layout.setOnClickListener(new menu_click());

            // reloadCart runs after setContentView because it looks up the cart views; onResume in
            // the base calls it again.
            reloadGroups();
            reloadCart();

            findViewById(R.id.textTitle).setOnLongClickListener(new ArbCompatActivity.show_mes_dialog());

            reloadStyleTitle();
        } catch (Exception e) {
            Global.addError("Error135", e);
        }
    }

    public void reloadGroups() {
        try {
            ListView list = ((ListView) findViewById(R.id.listGroups));

            adapter = new AdapterGroups(GroupsActivity.this, parentGUID);
            list.setAdapter(adapter);
        } catch (Exception e) {
            Global.addError("Error136", e);
        }
    }

    /**
     * Kept so onDestroy can release it.
     */
    private AdapterGroups adapter;

    @Override
    protected void onDestroy() {
        try {
            // The adapter is released before super.onDestroy, and errors are ignored so teardown
            // always completes.
            if (adapter != null) adapter.destroy();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    private class menu_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
