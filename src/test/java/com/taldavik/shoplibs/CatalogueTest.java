/*
 * Opens a company's main screen with ShopRun.openCompany and walks the shop's screens as a user
 * would, building each started activity from its Intent with Robolectric. Helpers collect the
 * cells of one grid row from the adapter, read titles and texts, and wait until materials and
 * their pictures have synced into the local Global.con database. The tests depend on the back
 * end's seeded groups and materials and share static state such as Setting.matsColumn. Cart lines
 * go to the local ShopItems table and are counted there.
 */
package com.taldavik.shoplibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbbarcode.ArbBarcodeActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.taldavik.shop.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Groups, materials, search, barcode and the material detail, from a company's main screen. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** The boxes (R.id.linearGroup or R.id.linearMat) of one grid row, one a built column. */
    private static List<View> cells(Activity act, int listId, int row, int boxId) {
        // The row view is built fresh, with no recycled view, and searched depth first, so the
        // list comes out in column order.
        ListView list = act.findViewById(listId);
        List<View> res = new ArrayList<>();
        collect(list.getAdapter().getView(row, null, list), boxId, res);
        return res;
    }

    private static void collect(View v, int id, List<View> res) {
        // A match is not searched further, so a box nested inside a matching box is not collected.
        if (v.getId() == id) res.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, res);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String title(Activity act) {
        // Searching from the decor view finds the title wherever it sits in the window.
        return text(act.getWindow().getDecorView(), R.id.textTitle);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the oldest intent not yet read and removes it, so each call
        // moves on; the activity is then built from that same intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Follows to MatsActivity and waits for its synced list and its pictures. */
    private static MatsActivity mats(Activity from) throws Exception {
        MatsActivity act = follow(from, MatsActivity.class);
        ListView list = act.findViewById(R.id.listMats);
        // Polls until the list has an adapter and no material flagged IsImage = 1 is missing from
        // Images, so every picture the cells show has been stored.
        ShopRun.waitFor(() -> list.getAdapter() != null
                && Global.con.getCount("Materials", "IsImage = 1 and GUID not in (select GUID from Images)") == 0);
        return act;
    }

    private static GroupsActivity openGroup(Activity from, int col) {
        // The click starts the next screen; follow picks up its intent.
        cells(from, R.id.listGroups, 0, R.id.linearGroup).get(col).performClick();
        return follow(from, GroupsActivity.class);
    }

    private static MatsActivity openMats(Activity from, int col) throws Exception {
        // A group whose cell leads to materials starts MatsActivity instead of another
        // GroupsActivity.
        cells(from, R.id.listGroups, 0, R.id.linearGroup).get(col).performClick();
        return mats(from);
    }

    @Test
    public void browseGroupsDownToMaterials() throws Exception {
        MainApp act = ShopRun.openCompany(Main.class, 0);
        List<View> root = cells(act, R.id.listGroups, 0, R.id.linearGroup);
        assertEquals(3, root.size());
        assertEquals("Bakery", text(root.get(2), R.id.textName));

        GroupsActivity bakery = openGroup(act, 2);
        assertEquals("Bakery", title(bakery));
        List<View> row = cells(bakery, R.id.listGroups, 0, R.id.linearGroup);
        assertEquals("Bread", text(row.get(0), R.id.textName));
        row.get(1).performClick(); // an empty cell opens nothing
        // getNextStartedActivity gives null when nothing was started since the last read.
        assertNull(shadowOf(bakery).getNextStartedActivity());

        GroupsActivity bread = openGroup(bakery, 0);
        // Each group opened adds its name to the title after a slash, while the materials screen
        // below shows only Pita.
        assertEquals("Bakery/Bread", title(bread));
        GroupsActivity flat = openGroup(bread, 0);
        assertEquals("Bakery/Bread/Flatbread", title(flat));
        MatsActivity pita = openMats(flat, 0);
        assertEquals("Pita", title(pita));
        // Pita has no materials, so its list adapter holds no rows.
        assertEquals(0, ((ListView) pita.findViewById(R.id.listMats)).getAdapter().getCount());
    }

    @Test
    public void groupMaterialsSyncShowAndGoToCart() throws Exception {
        MainApp act = ShopRun.openCompany(Main.class, 0);
        // Setting.matsColumn is static and stays 3 afterwards. Fruit still shows two cells because
        // the group's own cell count wins, while Vegetables uses the 3.
        Setting.matsColumn = 3;
        GroupsActivity food = openGroup(act, 0);
        MatsActivity fruit = openMats(food, 0);
        // Opening Fruit synced exactly its two materials into the local Materials table.
        assertEquals(2, Global.con.getCount("Materials", "GroupGUID = 'B0000000-0000-4000-8000-000000000003'"));
        List<View> row = cells(fruit, R.id.listMats, 0, R.id.linearMat);
        assertEquals(2, row.size()); // the group's MaterialsCells
        View apple = row.get(0), banana = row.get(1);
        assertEquals("Apple", text(apple, R.id.textName));
        assertEquals("1 kg", text(apple, R.id.textSize));
        assertEquals("USD 1.50", text(apple, R.id.textPrice));
        TextView offer = banana.findViewById(R.id.textPriceOffer);
        assertEquals("USD 2.25", offer.getText().toString());
        assertTrue(offer.getVisibility() == View.VISIBLE && (offer.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        ImageView badge = fruit.findViewById(R.id.imageCart);
        // Kept to compare identity: the badge must get a new drawable, not the same one.
        Object before = badge.getDrawable();
        // Each tap on the price adds one of the first unit, Unity 0; two taps on the same material
        // raise one ShopItems row to Qty 2 instead of adding a second row.
        apple.findViewById(R.id.textPrice).performClick();
        apple.findViewById(R.id.textPrice).performClick();
        assertEquals(2.0, Global.con.getDoubleSQL("select Sum(Qty) as Qty from ShopItems where Unity = 0", "Qty", 0), 0);
        assertEquals(1, Global.con.getCount("ShopItems", ""));
        assertNotSame(before, badge.getDrawable()); // the badge is drawn again with the new count

        MatsActivity vegetables = openMats(food, 1);
        row = cells(vegetables, R.id.listMats, 0, R.id.linearMat);
        assertEquals(3, row.size()); // the settings' columns
        // Tomato has no picture, which the cart rows are checked on below.
        row.get(0).findViewById(R.id.textPrice).performClick(); // Tomato, a material without a picture
        vegetables.findViewById(R.id.linearCart).performClick();
        ListsActivity cart = follow(vegetables, ListsActivity.class);
        ListView lines = cart.findViewById(R.id.listLists);
        ShopRun.waitFor(() -> lines.getAdapter() != null);
        // Row 0 is the apple, with its synced picture rather than the cart resource. Row 1,
        // Tomato, gets the apple's view as convertView and must show the cart placeholder instead
        // of keeping the apple's picture.
        View line = lines.getAdapter().getView(0, null, lines);
        assertNotEquals(R.drawable.cart, picture(line));
        assertEquals(R.drawable.cart, picture(lines.getAdapter().getView(1, line, lines))); // the apple's row view reused

        // without a network the group's materials come from the local data
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, openMats still waits in mats, whose conditions already hold from
        // the earlier sync.
        assertEquals("Apple", text(cells(openMats(food, 0), R.id.listMats, 0, R.id.linearMat).get(0), R.id.textName));
    }

    private static int picture(View line) {
        // Resource id the line's picture was loaded from, which tells the cart placeholder apart
        // from a picture built from data.
        return shadowOf(((ImageView) line.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void searchOpensMatchesAndEmptySearchNothing() throws Exception {
        MainApp act = ShopRun.openCompany(Main.class, 0);
        EditText edit = act.findViewById(R.id.editSearch);
        // The first click shows the search field; the second, with the field empty, searches
        // nothing, so no activity starts.
        act.findViewById(R.id.imageSearch).performClick();
        act.findViewById(R.id.imageSearch).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());

        act.findViewById(R.id.imageSearch).performClick();
        edit.setText("juice");
        // The keyboard's search action submits the text as the icon does in the next test.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MatsActivity found = mats(act);
        assertEquals("juice", title(found));
        List<View> row = cells(found, R.id.listMats, 0, R.id.linearMat);
        assertEquals("Orange juice", text(row.get(0), R.id.textName));
        // The row has room for more cells than the one match; the spare cell's name is INVISIBLE,
        // which keeps its space in the row.
        assertEquals(View.INVISIBLE, row.get(1).findViewById(R.id.textName).getVisibility());
        // After the search, the local Materials table holds only the match.
        assertEquals(1, Global.con.getCount("Materials", ""));
    }

    @Test
    public void searchTakesAtMostFiftyMatches() throws Exception {
        ArbDbSQL web = ShopRun.shop1();
        // Adds 55 materials named Zebra on the back end, ZEBRA-1 to ZEBRA-55 with numbers 101 to
        // 155, so the search finds more than 50.
        web.execSQL("with recursive n(i) as (select 1 union all select i + 1 from n where i < 55)"
                + " insert into mats (GUID, Number, Name, LatinName, Price, IsView, IsImage, Ord, Notes, Size)"
                + " select 'ZEBRA-' || i, 100 + i, 'Zebra', 'Zebra', 1, 1, 0, 1, '', '' from n");
        try {
            MainApp act = ShopRun.openCompany(Main.class, 0);
            act.findViewById(R.id.imageSearch).performClick();
            ((EditText) act.findViewById(R.id.editSearch)).setText("zebra");
            act.findViewById(R.id.imageSearch).performClick();
            MatsActivity found = mats(act);
            assertEquals(50, Global.con.getCount("Materials", ""));
            // 25 rows for 50 materials means two cells a row.
            assertEquals(25, ((ListView) found.findViewById(R.id.listMats)).getAdapter().getCount());
        } finally {
            // Runs in finally so the added rows never stay in the back end's data for other tests.
            web.execSQL("delete from mats where GUID like 'ZEBRA-%'");
        }
    }

    /** A camera frame (NV21: luminance, then chroma) showing text as a Code 128 barcode. */
    private static byte[] frame(String text, int w, int h) {
        BitMatrix m = new Code128Writer().encode(text, BarcodeFormat.CODE_128, w, h);
        // NV21 holds w*h luminance bytes and then w*h/2 chroma bytes: 640 x 480 gives 307200 +
        // 153600 = 460800. The chroma bytes stay 0, and black modules become luminance 0, white
        // ones 255.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                yuv[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
        return yuv;
    }

    @Test
    public void barcodeOpensItsMaterialAndCancelSaysSo() throws Exception {
        MainApp act = ShopRun.openCompany(Main.class, 0);
        act.findViewById(R.id.imageBarcode).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(2, asked.requestCode);
        ArbBarcodeActivity scan = Robolectric.buildActivity(ArbBarcodeActivity.class, asked.intent).setup().get();
        // decodeFrame returns true when it reads a code, and the scanner then finishes with the
        // code in its result.
        assertTrue(scan.decodeFrame(frame("6290000000059", 640, 480), 640, 480)); // the juice's box
        assertTrue(scan.isFinishing());
        shadowOf(act).clearNextStartedActivities(); // the scanner's camera permission request
        // Hands the scanner's result code and intent to the main screen under the same request, as
        // if the scanner had returned.
        shadowOf(act).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        MatsActivity found = mats(act);
        // The scanned code becomes the results screen's title.
        assertEquals("6290000000059", title(found));
        assertEquals("Orange juice", text(cells(found, R.id.listMats, 0, R.id.linearMat).get(0), R.id.textName));

        act.findViewById(R.id.imageBarcode).performClick();
        asked = shadowOf(act).getNextStartedActivityForResult();
        scan = Robolectric.buildActivity(ArbBarcodeActivity.class, asked.intent).setup().get();
        // Back finishes the scanner without a code; the main screen then shows a toast and starts
        // nothing.
        scan.onBackPressed();
        shadowOf(act).clearNextStartedActivities();
        shadowOf(act).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("Barcode Cancel", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    private static MaterialInfoActivity openJuice(GroupsActivity drinks) throws Exception {
        MatsActivity juice = openMats(drinks, 0);
        // The first material cell opens the detail screen.
        cells(juice, R.id.listMats, 0, R.id.linearMat).get(0).performClick();
        return follow(juice, MaterialInfoActivity.class);
    }

    private static int fav(MaterialInfoActivity info) {
        // Resource id of the favourite icon, fav_enable or fav_false.
        return shadowOf(((ImageView) info.findViewById(R.id.imageFAV)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void materialDetail() throws Exception {
        MainApp act = ShopRun.openCompany(Main.class, 0);
        GroupsActivity drinks = openGroup(act, 1);
        MaterialInfoActivity info = openJuice(drinks);
        EditText qty = info.findViewById(R.id.editQty);
        // The quantity starts at 1, and the minus button does not take it below 1.
        info.findViewById(R.id.imageDecQty).performClick();
        assertEquals("1", qty.getText().toString());
        info.findViewById(R.id.imagePlusQty).performClick();
        info.findViewById(R.id.imagePlusQty).performClick();
        info.findViewById(R.id.imageDecQty).performClick();
        // 1, then 2 and 3 after the plus clicks, and back to 2.
        assertEquals("2", qty.getText().toString());

        TextView price = info.findViewById(R.id.textPrice), offer = info.findViewById(R.id.textPriceOffer);
        // The first click moves to the second unit; the second finds no further unit and leaves it
        // there.
        info.findViewById(R.id.imagePlusUnity).performClick();
        info.findViewById(R.id.imagePlusUnity).performClick(); // no third unit
        assertEquals("كرتونة (6) ", ((EditText) info.findViewById(R.id.editUnity)).getText().toString());
        assertEquals("USD 16.00", price.getText().toString());
        assertTrue(offer.isShown());
        assertEquals("USD 17.00", offer.getText().toString());
        // The offer shows on the second unit only and hides on going back to the first.
        info.findViewById(R.id.imageDecUnity).performClick();
        assertEquals("USD 3.00", price.getText().toString());
        assertFalse(offer.isShown());
        // Back to the second unit, which the cart row below holds as Unity = 1, since units count
        // from 0.
        info.findViewById(R.id.imagePlusUnity).performClick();

        info.findViewById(R.id.imageShare).performClick();
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Orange juice\nSize: 1 L\nPrice: 3.00\n"));

        info.findViewById(R.id.imageView).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        ImageView shown = (ImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        // The zoom dialog shows the very Bitmap object of the detail picture.
        assertSame(((BitmapDrawable) ((ImageView) info.findViewById(R.id.imageView)).getDrawable()).getBitmap(),
                ((BitmapDrawable) shown.getDrawable()).getBitmap());

        info.findViewById(R.id.textDetails).performClick();
        PageActivity page = follow(info, PageActivity.class);
        // The WebView shadow only records the URL, so the page is fetched here to check that it
        // names the juice.
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<h1>Orange juice</h1>"));

        info.findViewById(R.id.imageFAV).performClick();
        // The favourite is stored by material GUID, and the icon turns to fav_enable.
        assertTrue(Global.IsFAV("D0000000-0000-4000-8000-000000000004"));
        assertEquals(R.drawable.fav_enable, fav(info));

        qty.setText("0");
        // A zero quantity adds nothing: the screen stays open, and the single row counted later
        // proves it.
        info.findViewById(R.id.imageAdd).performClick();
        assertEquals(info.getString(R.string.please_confirm_the_quantity), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        qty.setText("2");
        ((EditText) info.findViewById(R.id.editNotes)).setText("cold");
        info.findViewById(R.id.imageAdd).performClick();
        assertTrue(info.isFinishing());
        // Quantity 2, the second unit and the notes land in one row, the cart's only one.
        assertEquals(1, Global.con.getCount("ShopItems", "Qty = 2 and Unity = 1 and Notes = 'cold'"));
        assertEquals(1, Global.con.getCount("ShopItems", ""));

        // opened afresh, the favourite shows as one and goes off
        MaterialInfoActivity again = openJuice(drinks);
        // A new detail screen reads the favourite back from storage rather than from the earlier
        // screen.
        assertEquals(R.drawable.fav_enable, fav(again));
        again.findViewById(R.id.imageFAV).performClick();
        assertFalse(Global.IsFAV("D0000000-0000-4000-8000-000000000004"));
        assertEquals(R.drawable.fav_false, fav(again));
    }
}
