/*
 * Robolectric tests open company 0's main screen, or the company list, and drive its popup menus,
 * the branches list and map, the settings screen, the long-press messages dialog, the error log
 * upload and the "more apps" dialog. They check the Intents started, view contents, static fields,
 * and rows in the local, error and back-end databases. `menu` lists a popup's titles and can click
 * one, `follow` checks and builds the next started activity, and `views` collects descendants of
 * one type in tree order. `tearDown` resets the login GUID and the developer flag so tests that
 * change them do not affect the next one.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbads.ArbMoreOnline;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbDeveloper;
import com.dalvevex.arbstandard.ArbError;
import com.dalvevex.arbstandard.ArbGlobal;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Branches (details, map), the settings screen, the main and company menus, developer messages,
 * the error log and its upload, and the "more apps" list, from a company's main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
    private static final Class<com.taldavik.shop.Main> SHOP = com.taldavik.shop.Main.class;

    /**
     * Runs after each test, because the static login and developer flags outlive a single test.
     */
    @After
    public void tearDown() {
        Setting.customerGUID = "";
        ArbDeveloper.isApp = false;
    }

    /** Opens the menu wired to the view and returns its titles; clicks the one titled pick. */
    private static List<String> menu(Activity act, int viewId, String pick) {
        act.findViewById(viewId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            // One title is added per pass, so `titles.get(i)` is the current item's title.
            if (titles.get(i).equals(pick)) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
        }
        return titles;
    }

    /**
     * An Intent for another class fails the assertion. If no activity was started,
     * `getNextStartedActivity` returns null and `getComponent` throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Pre-order walk: a view comes before its children, and children are taken in index order.
     * Callers pick by position in this order, such as the second checkbox.
     */
    private static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), type, found);
        return found;
    }

    private static Dialog messages(MainApp act) {
        // A long press on the title opens the messages dialog.
        act.findViewById(R.id.textTitle).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks the first app the "more apps" dialog shows (the grid, or now and then one app alone). */
    private static void clickFirstApp(MainApp act, Dialog ads) {
        // When the dialog shows one app alone, the whole window is the item; otherwise row 0 of
        // the list is built from its adapter.
        View box = ads.getWindow().getDecorView();
        ListView list = ads.findViewById(R.id.listView);
        if (list != null) box = list.getAdapter().getView(0, null, list);
        // The icon must be a bitmap, which tells it was loaded as an image.
        assertTrue(((ImageView) box.findViewById(R.id.imageIco)).getDrawable() instanceof BitmapDrawable);
        String name = ((TextView) box.findViewById(R.id.textName)).getText().toString();
        box.findViewById(R.id.linearLayout).performClick();
        assertEquals("market://details?id=com.taldavik." + name.toLowerCase().replace(" ", ""),
                shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void branchesListDetailsAndMap() throws Exception {
        MainApp act = ShopRun.openCompany(SHOP, 0);
        menu(act, R.id.linearMenu, "Branches");
        Branches branches = follow(act, Branches.class);
        ListView list = branches.findViewById(R.id.listBranches);
        // The seed data has exactly one branch.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Main branch", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        ImageView image = row.findViewById(R.id.imageView); // the branch's picture, not the placeholder
        assertNotEquals(R.drawable.company, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Clicking the row shows the details dialog. Its map icon opens a maps link built from the
        // branch's latitude and longitude.
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Phone: 5550100", text(dialog, R.id.textPhone));
        dialog.findViewById(R.id.imageMaps).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:33.5138,36.2765", shadowOf(act).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.imageClose).performClick();
        assertFalse(dialog.isShowing());

        // the map: the device's last known place and the branch, the camera on the branch
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(36.3);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppMaps.ViewMaps(branches, "Main branch", 33.5138, 36.2765);
        AppMaps maps = follow(branches, AppMaps.class);
        GoogleMap map = ((MapView) maps.findViewById(R.id.map)).getMap();
        assertEquals(36.3, map.markers.get(0).getPosition().longitude, 0);
        assertEquals("Branch", map.markers.get(1).getTitle());
        assertEquals(36.2765, map.getCameraPosition().target.longitude, 0);
        assertEquals("Main branch", ((TextView) maps.findViewById(R.id.textTitle)).getText().toString());

        // Changes the local copy only. With no active branch, the menu entry starts no activity.
        Global.con.execute("update Branches set IsActive = 0"); // no active branch: the entry opens nothing
        menu(act, R.id.linearMenu, "Branches");
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void settingsAreSavedAndReadOnNextStart() throws Exception {
        MainApp act = ShopRun.openCompany(SHOP, 0);
        // One row under the starting layout; after saving one group a row it becomes three.
        assertEquals(1, ((ListView) act.findViewById(R.id.listGroups)).getAdapter().getCount());
        menu(act, R.id.linearMenu, "Settings");
        Setting screen = follow(act, Setting.class);
        View root = screen.getWindow().getDecorView();
        // By position in the tree walk, checkbox 1 is keep-screen-on and spinner entry 0 is one
        // group a row.
        views(root, CheckBox.class, new ArrayList<>()).get(1).setChecked(true); // keep the screen on
        views(root, Spinner.class, new ArrayList<>()).get(0).setSelection(0); // one group a row
        for (Button b : views(root, Button.class, new ArrayList<>()))
            if (b.getText().toString().equals("Save")) b.performClick();
        assertTrue(screen.isFinishing());

        // The statics are set to other values first, so the assertions below prove the reopened
        // screen read the saved settings.
        Setting.isKeepScreen = false;
        Setting.groupsColumn = 3;
        act = ShopRun.openCompany(SHOP, 0);
        assertTrue(Setting.isKeepScreen);
        assertEquals(3, ((ListView) act.findViewById(R.id.listGroups)).getAdapter().getCount());
        // The saved keep-screen setting is applied to the window flags on start.
        assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void mainMenuRowsFollowLoginAndHistory() throws Exception {
        MainApp act = ShopRun.openCompany(SHOP, 0);
        // Logged out, the menu shows these ten rows.
        assertEquals(List.of("Login", "Register", "Password recovery", "Refresh", "Branches", "Settings",
                "Rate the app", "Share the app", "About", "Exit"), menu(act, R.id.linearMenu, null));
        // A customer GUID and one history row switch the top entries to logout, profile and last
        // invoice.
        Setting.customerGUID = "F0000000-0000-4000-8000-000000000001";
        Global.con.execute("insert into HistoryItems (GUID, MaterialGUID, Qty) values ('H1', 'M1', 1)");
        assertEquals(List.of("Logout", "Update profile", "Last invoice sent", "Refresh"),
                menu(act, R.id.linearMenu, null).subList(0, 4));
    }

    @Test
    public void refreshSyncsAgainFromTheBackEnd() throws Exception {
        MainApp act = ShopRun.openCompany(SHOP, 0);
        ArbDbSQL backend = ShopRun.shop1();
        try {
            // The back-end rename is the marker for the refresh having synced again.
            backend.execute("update branches set LatinName = 'Old town branch'");
            menu(act, R.id.linearMenu, "Refresh");
            ShopRun.waitFor(() -> Global.con.getCount("Branches", "LatinName = 'Old town branch'") == 1);
            // After the full sync, ten groups and some images are stored locally.
            ShopRun.syncDone();
            assertEquals(10, Global.con.getCount("Groups", ""));
            assertTrue(Global.con.getCount("Images", "") > 0);
        } finally {
            // Restores the seed name used by other tests.
            backend.execute("update branches set LatinName = 'Main branch'");
        }
    }

    @Test
    public void menusRateShareAboutExit() throws Exception {
        MainApp act = ShopRun.openCompany(SHOP, 0);
        menu(act, R.id.linearMenu, "Rate the app");
        // Rate opens the store page for this package.
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
        menu(act, R.id.linearMenu, "Share the app");
        // Share starts a chooser; the wrapped Intent's text ends with the store link.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + act.getPackageName()));
        menu(act, R.id.linearMenu, "About");
        assertEquals("http://vendor-site.example/", shadowOf(act).getNextStartedActivity().getDataString());
        menu(act, R.id.linearMenu, "Exit");
        assertTrue(act.isFinishing());

        // The company list has its own menu with only these four entries.
        act = ShopRun.startCompanies(SHOP); // the company list's menu
        assertEquals(List.of("Rate the app", "Share the app", "About", "Exit"), menu(act, R.id.imageMenuCompany, "Exit"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void longPressShowsTheLogsAndItsButtonsAct() throws Exception {
        MainApp act = ShopRun.openCompany(SHOP, 0);
        // A logged error appears in the dialog as "name: exception".
        Global.addError("Error900", new Exception("test fault"));
        Dialog dialog = messages(act);
        assertTrue(text(dialog, R.id.textMessageApp).contains("showProgram"));
        assertTrue(text(dialog, R.id.textMessageError).contains("Error900: java.lang.Exception: test fault"));
        dialog.findViewById(R.id.buttonShare).performClick();
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ArbGlobal.messageMain, share.getStringExtra(Intent.EXTRA_TEXT));

        // The first click shows the developer options and the second saves them and closes the
        // dialog, so the checkbox must be set in between.
        dialog.findViewById(R.id.buttonSetting).performClick(); // shows the options, then saves them
        ((CheckBox) dialog.findViewById(R.id.checkDeveloperApp)).setChecked(true);
        dialog.findViewById(R.id.buttonSetting).performClick();
        assertFalse(dialog.isShowing());
        // The choice is persisted in the "DeveloperOption" preferences. `tearDown` resets the
        // in-memory flag.
        assertTrue(act.getSharedPreferences("DeveloperOption", Context.MODE_PRIVATE).getBoolean("isAppDeveloper", false));

        dialog = messages(act);
        dialog.findViewById(R.id.buttonClose).performClick();
        assertFalse(dialog.isShowing());
        // Clear empties the error text, so the next dialog hides the error section.
        messages(act).findViewById(R.id.buttonClear).performClick();
        assertEquals("", ArbGlobal.messageError);
        assertEquals(View.GONE, messages(act).findViewById(R.id.layoutMessageError).getVisibility());
    }

    @Test
    public void errorsAreLoggedOnceAndUploaded() throws Exception {
        MainApp act = ShopRun.openCompany(SHOP, 0);
        // The same name and exception logged twice are stored once, as the counts below show.
        Global.addError("Error901", new Exception("first"));
        Global.addError("Error901", new Exception("first"));
        Global.addError("Error902", new Exception("second"));
        assertEquals(1, ArbError.con.getCount("MessageSystem", "Data = 'Error901' and Notes = 'java.lang.Exception: first'"));
        assertEquals(1, ArbError.con.getCount("MessageSystem", "Data = 'Error902'"));

        // The upload sends the log and then empties `MessageSystem`, which the wait below uses as
        // its signal.
        new ArbError().uploadFileInfo("err", "Taldavik Market");
        ShopRun.waitFor(() -> ArbError.con.getCount("MessageSystem", "") == 0);
        ArbDbCursor cur = ShopRun.shop1().rawQuery(" select Name, Data from uploads order by ID desc ");
        assertTrue(cur.getStr("Name").contains("err"));
        String data = cur.getStr("Data");
        cur.close();
        // The uploaded text starts with the app name and the second argument, each followed by
        // CRLF. Each entry follows as its name line and its exception line.
        assertTrue(data.startsWith(act.getString(R.string.app_name) + "\r\nTaldavik Market\r\n"));
        assertTrue(data.contains("\r\nError901\r\njava.lang.Exception: first\r\n"));
        assertTrue(data.contains("\r\nError902\r\n"));
    }

    @Test
    public void moreAppsListFromTheBackEnd() throws Exception {
        String base = ShopRun.backend();
        MainApp act = ShopRun.openCompany(SHOP, 0);
        Dialog dialog = messages(act);
        dialog.findViewById(R.id.buttonMoreApps).performClick();
        // The app list opens in a new dialog after its data arrives, so the test waits for a
        // dialog other than the messages one.
        ShopRun.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        clickFirstApp(act, ShadowDialog.getLatestDialog());
        // The ads are stored in the local "ads2" database; two of them have images.
        ArbDbSQL local = new ArbDbSQL(act, "ads2", true);
        assertTrue(local.open());
        assertEquals(2, local.getCount("Ads", "Image is not null"));

        // a stale list and a reply without its version header: the stored list stays and is shown
        local.execute("update Options set Name = '0' where KeyName = 'YEAR'");
        // This address answers without the version header, so the stale list, marked by a `YEAR`
        // of '0', cannot be replaced.
        ArbMoreOnline.connectionURL = base + "multi_shop/index.php";
        Dialog before = ShadowDialog.getLatestDialog();
        new ArbMoreOnline(act);
        ShopRun.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // The stored two ads are kept and shown again.
        assertEquals(2, local.getCount("Ads", ""));
        clickFirstApp(act, ShadowDialog.getLatestDialog());
    }
}
