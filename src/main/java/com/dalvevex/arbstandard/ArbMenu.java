/*
 * Builds a menu of (ID, text) rows and shows it either as a popup anchored to a view or as a
 * dialog holding a list. execute stores the activity and anchor view, then startSetting resets the
 * row counter and calls the startMenu hook, where rows are added with addRow. It then turns the
 * last-index counter into a count before showing the menu. A choice comes back through both
 * clickMenu overloads, carrying the row's ID. The other public hooks (getIcon, checkSelect,
 * isBigRow, setSizeTextView) do nothing or return defaults here, and change how rows look when a
 * subclass overrides them.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;

public class ArbMenu
{
    /**
     * When true and an anchor view is set, rows go to a popup menu; otherwise they go to a dialog.
     */
    public boolean isListMenu = true;
    /**
     * While rows are being added this is the index of the last row, with -1 meaning none; after
     * startSetting it holds the number of rows.
     */
    public int rowCount = -1;
    /**
     * False only while the dialog form is on screen, and set back by its dismiss listener; the
     * popup form never changes it.
     */
    public boolean isClose = true;
    public String menu = "Menu";
    public ArbCompatActivity act;
    public View view;
    /**
     * Fixed capacity: a 101st addRow call runs past the end of the array.
     */
    private RowMenu[] rows = new RowMenu[100];

    public void execute(ArbCompatActivity act, View view)
    {
        this.act = act;
        this.view = view;
        startSetting();
    }

    public void startSetting()
    {
        // Resetting to -1 makes a second run overwrite rows from index 0 instead of appending;
        // older entries past the new count stay in the array but are not shown.
        rowCount = -1;
        startMenu();
        // Turns the last index into a count, e.g. three addRow calls leave 2, which becomes 3.
        rowCount++;
        showChapter();
    }

    /**
     * Does nothing here; an override adds the rows by calling addRow.
     */
    public void startMenu()
    {

    }

    public void clickMenu(int ID)
    {

    }

    public void clickMenu(int ID, String Text)
    {

    }

    public void addRow(int ID, int Title)
    {
        addRow(ID, act.getString(Title));
    }

    public void addRow(int ID, String Text)
    {
        // Pre-increment, so the first row lands at index 0.
        rowCount++;
        rows[rowCount] = new RowMenu(ID, Text);
    }

    public void setSizeTextView(TextView tv)
    {

    }

    private boolean showChapter()
    {
        try
        {
            if (isListMenu && view != null)
            {
                showMenuList(view);
                return true;
            }
            isClose = false;
            // Dialog form: a title-less dialog whose list is fed by AdapterMenu from the same rows
            // array.
            final Dialog dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_list_menu);
            dialog.setTitle(menu);
            dialog.setCanceledOnTouchOutside(true);
            AdapterMenu adapter = new AdapterMenu();
            ListView list = (ListView) dialog.findViewById(R.id.listMenu);
            list.setAdapter(adapter);
            list.setClickable(true);
            list.setCacheColorHint(Color.TRANSPARENT);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                {
                    // The adapter reports one item per row, so the list position is used directly
                    // as the rows index.
                    if (rows[position] != null)
                    {
                        try
                        {
                            clickMenu(rows[position].ID);
                            clickMenu(rows[position].ID, rows[position].Text);
                            // Dismissal comes after both click handlers, so a handler that throws
                            // leaves the dialog open and only logs the error.
                            dialog.dismiss();
                        }
                        catch (Exception ex)
                        {
                            ArbGlobal.addError("ArbStandard006", ex);
                        }
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    isClose = true;
                }
            });
            dialog.show();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard006", ex);
        }
        return true;
    }

    private void showMenuList(View v)
    {
        PopupMenu popup = new PopupMenu(act, v);
        // Each item's id is the position plus 1, while its group id carries the row ID; the click
        // listener reads the group id, so clickMenu receives the row ID, not the position.
        for (int i = 0; i < rowCount; i++)
        {
            MenuItem item = popup.getMenu().add(rows[i].ID, i + 1, Menu.NONE, rows[i].Text);
            int icon = getIcon(i);
            if (icon != -1)
                item.setIcon(icon);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                try
                {
                    int indexRow = item.getGroupId();
                    clickMenu(indexRow);
                    clickMenu(indexRow, item.getTitle().toString());
                    return true;
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("ArbStandard006", ex);
                    return false;
                }
            }
        });
        popup.show();
    }

    public int getIcon(int position)
    {
        //Icon resource id
        //-1: Not showing
        return -1;
    }

    /**
     * Only a return of 1 shows the selection image; any other value falls through to the icon
     * check.
     */
    public int checkSelect(int position)
    {
        //1: Yes
        //-1: No
        return -1;
    }

    public boolean isBigRow()
    {
        return false;
    }

    public class AdapterMenu extends ArbBaseAdapter
    {
        @Override
        public int getCount()
        {
            // rowCount is already a count here because startSetting incremented it after the rows
            // were added.
            return rowCount;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View vi = convertView;
            try
            {
                LayoutInflater inflater = act.getLayoutInflater();
                WordView view;
                // A new row view is inflated and its child views are cached in a WordView tag;
                // recycled views reuse that tag and skip the findViewById lookups.
                if (convertView == null)
                {
                    view = new WordView();
                    if (isBigRow())
                    {
                        vi = inflater.inflate(R.layout.arb_box_menu_big, null);
                    }
                    else
                    {
                        vi = inflater.inflate(R.layout.arb_box_menu, null);
                    }
                    view.textName = (TextView) vi.findViewById(R.id.textName);
                    view.imageSelect = (ImageView) vi.findViewById(R.id.imageSelect);
                    setSizeTextView(view.textName);
                    vi.setTag(view);
                }
                else
                {
                    view = (WordView) convertView.getTag();
                    vi = convertView;
                }

                if (rows[position] != null)
                {
                    view.textName.setText(rows[position].Text);
                    // A selected row shows imageSelect with whatever image it already holds;
                    // getIcon is consulted only for rows that are not selected.
                    if (checkSelect(position) == 1)
                    {
                        view.imageSelect.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        int icon = getIcon(position);
                        if (icon != -1)
                        {
                            view.imageSelect.setImageResource(icon);
                            view.imageSelect.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            view.imageSelect.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                else
                {
                    view.textName.setText("");
                }
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("ArbStandard006", ex);
            }
            // Runs for every row that is drawn, including after a caught error.
            refreshSystem(act);
            return vi;
        }

        private class WordView
        {
            TextView textName;
            ImageView imageSelect;
        }
    }

    private class RowMenu
    {
        public int ID;
        public String Text;

        public RowMenu(int ID, String Text)
        {
            this.ID = ID;
            this.Text = Text;
        }
    }
}
