package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The company list from the back end, and a picked company's main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        // Clears the minimum version and sets the company list back to one column, the values that
        // the tests below change.
        System.clearProperty("backend.minVersion");
        Setting.companyColumn = 1;
    }

    private static String companyName(MainApp act, int row) {
        ListView list = act.findViewById(R.id.listCompany);
        View box = list.getAdapter().getView(row, null, list);
        return ((TextView) box.findViewById(R.id.textName)).getText().toString();
    }

    @Test
    public void eachStartActivityShowsTheCompanyList() throws Exception {
        // All three apps share one MainApp, so each one must list the same two companies in the
        // same order.
        for (Class<? extends MainApp> main : java.util.List.of(com.taldavik.shop.Main.class,
                com.taldavik.lezzet.Main.class, com.taldavik.grandmanar.Main.class)) {
            MainApp act = ShopRun.startCompanies(main);
            assertTrue(ShopRun.shown(act, R.id.include_company));
            assertEquals("Taldavik Market", companyName(act, 0));
            assertEquals("Lezzet Bakery", companyName(act, 1));
        }
    }

    @Test
    public void twoColumnsHoldBothCompaniesInOneRow() throws Exception {
        // With two columns, both companies fit into a single adapter row.
        Setting.companyColumn = 2;
        MainApp act = ShopRun.startCompanies(com.taldavik.shop.Main.class);
        assertEquals(1, ((ListView) act.findViewById(R.id.listCompany)).getAdapter().getCount());
    }

    @Test
    public void badReplyShowsReconnectButton() throws Exception {
        ShopRun.backend();
        // Pointing the list address at a path that gives no valid reply should leave the reconnect
        // text showing and the company list hidden.
        Const.multiShopURL = Const.multiShopURL.replace("multi_shop/", "nothing/");
        MainApp act = ShopRun.launch(com.taldavik.shop.Main.class);
        ShopRun.waitFor(() -> ShopRun.shown(act, R.id.textReconnectMain));
        assertFalse(ShopRun.shown(act, R.id.include_company));
    }

    @Test
    public void outdatedAppGetsUpdateDialog() throws Exception {
        // A required version of 99 is meant to be above the app's own, so the start ends in the
        // update dialog rather than the reconnect text.
        System.setProperty("backend.minVersion", "99");
        ShopRun.backend();
        MainApp act = ShopRun.launch(com.taldavik.shop.Main.class);
        ShopRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.newer_version_is_available),
                shadowOf(dialog).getMessage().toString());
        assertFalse(ShopRun.shown(act, R.id.textReconnectMain));
    }

    @Test
    public void pickedCompanySyncsAndShowsGroups() throws Exception {
        MainApp act = ShopRun.openCompany(com.taldavik.shop.Main.class, 0);
        assertEquals("Taldavik Market", TypeApp.typeCompany.name);
        // After the pick, the sync has filled the local Gallery table and a web message, and the
        // main screen lists the groups.
        assertTrue(Global.con.getCount("Gallery", "") > 0);
        assertFalse(Setting.webMessage().isEmpty());
        ListView groups = act.findViewById(R.id.listGroups);
        assertTrue(groups.getAdapter().getCount() > 0);
    }
}
