/*
 * Subclasses ArbMenu with three rows whose ids 0, 7 and 2 differ from their positions, so a click
 * shows that the row's id is reported, not its index. execute shows a PopupMenu when given a view
 * and a dialog with a ListView when given null. Both tests click the second row and expect both
 * clickMenu overloads to run, the id one first.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ArbMenuTest {
    static class TestMenu extends ArbMenu {
        String clicked = "";

        @Override
        public void startMenu() {
            addRow(0, "Refresh");
            addRow(7, "Branches");
            addRow(2, "Exit");
        }

        @Override
        public void clickMenu(int id) {
            // Appending on each call records which overloads ran and in which order.
            clicked += id + ";";
        }

        @Override
        public void clickMenu(int id, String text) {
            clicked += text + ";";
        }
    }

    private final ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();

    // With a view (as MainApp opens it): a popup menu under the view.
    @Test
    public void popupRowsAndClick() {
        TestMenu menu = new TestMenu();
        menu.execute(act, new View(act));
        // Returns the last popup shown, the one execute opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, popup.getMenu().size());
        assertEquals("Branches", popup.getMenu().getItem(1).getTitle().toString());
        // The menu's own click listener is called directly with the second item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        assertEquals("7;Branches;", menu.clicked);
    }

    // Without a view: a dialog with the rows in a list; a click reports the row and closes it.
    @Test
    public void dialogRowsAndClick() {
        TestMenu menu = new TestMenu();
        menu.execute(act, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listMenu);
        assertEquals(3, list.getAdapter().getCount());
        // getView builds the third row fresh, with no recycled view.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Exit", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        assertFalse(menu.isClose);
        assertTrue(shadowOf(list).performItemClick(1));
        assertEquals("7;Branches;", menu.clicked);
        // Queued work on the main looper runs before the dialog's state is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(menu.isClose);
    }
}
