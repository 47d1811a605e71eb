/*
 * Checks that the ads grid shows every stored ad. It fills an Ads table, asks the adapter for each
 * row view and collects the textName texts found in the visible part of each view tree.
 */
package com.dalvevex.arbads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "more apps" grid: every stored ad has a cell on screen. */
@RunWith(RobolectricTestRunner.class)
public class ArbAdapterOnlineTest {
    /** The names in the cells that are shown. */
    private static void shownNames(View v, Set<String> names) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && v.getId() == R.id.textName)
            names.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                shownNames(((ViewGroup) v).getChildAt(i), names);
    }

    @Test
    public void thirteenAdsInPortraitAllShow() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        ArbDbSQL con = new ArbDbSQL(act, "ads_grid", true);
        assertTrue(con.open());
        // Creates the Ads table from the library's raw script.
        assertTrue(con.executeFile(R.raw.arb_tables_ads, ArbSQLClass.ConvertFile.None));
        // Thirteen rows, each with a different name from App1 to App13.
        for (int i = 1; i <= 13; i++)
            con.execSQL("insert into Ads (NameEn, NameAr, Package, ImageName) values ('App" + i + "', 'App" + i + "', 'com.example.app" + i + "', 'app" + i + "')");

        ArbAdapterOnline adapter = new ArbAdapterOnline(con, act);
        ListView list = new ListView(act);
        Set<String> names = new HashSet<>();
        // A row view can hold several cells, so adapter.getCount may be less than thirteen; the
        // names are gathered from every row.
        for (int p = 0; p < adapter.getCount(); p++)
            shownNames(adapter.getView(p, null, list), names);
        for (int i = 1; i <= 13; i++)
            assertTrue("App" + i, names.contains("App" + i));
        // Together with the checks above, this shows exactly the thirteen ad names appear, with no
        // others.
        assertEquals(13, names.size());
        con.close();
    }
}
