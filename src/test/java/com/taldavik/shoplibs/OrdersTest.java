package com.taldavik.shoplibs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favourites, cart, send order, checkout and the last bill, from a company's main screen. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Material and customer keys as they appear in the back end's data; the tests only compare
     * them and use them in queries.
     */
    private static final String APPLE = "D0000000-0000-4000-8000-000000000001";
    private static final String JUICE = "D0000000-0000-4000-8000-000000000004";
    private static final String SAM = "F0000000-0000-4000-8000-000000000001";

    // the login is kept for the session only, as a new start of the app has it
    @Before
    @After
    public void guest() {
        // Runs both before and after each test, so a login from one test never carries into the
        // next, whatever order the tests run in.
        Setting.customerGUID = "";
        Global.userInfo.name = "";
        Global.userInfo.defPrice = 0;
    }

    /**
     * Row 0 is the shop without a pay-type dialog and row 1 is the one that asks for it, as the
     * tests below use them.
     */
    private static MainApp open(int company) throws Exception {
        return ShopRun.openCompany(com.taldavik.shop.Main.class, company);
    }

    private static void add(String matGUID, double qty, int unity, String notes) {
        AppClass.TMatRow row = new AppClass.TMatRow();
        row.GUID = matGUID;
        // Fails the test at once if the item is refused, so a later failure on totals cannot hide
        // a failed add.
        assertTrue(Global.addMatList(row, qty, unity, notes));
    }

    /** The cart button of a screen, then the list it opens, synced. */
    private static ListsActivity openCart(BaseActivity from) throws Exception {
        // Refreshes the screen's cart state first, since the items were added straight through
        // Global rather than through this screen.
        from.reloadCart();
        from.findViewById(R.id.linearCart).performClick();
        // Robolectric only records the started activity, so the cart is built here from that
        // intent and taken through its lifecycle.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ListsActivity cart = Robolectric.buildActivity(ListsActivity.class, intent).setup().get();
        ListView list = cart.findViewById(R.id.listLists);
        // The list gets its adapter only after the cart loads, so waitFor idles the main looper
        // until the adapter appears or about 10 s pass.
        ShopRun.waitFor(() -> list.getAdapter() != null);
        return cart;
    }

    /** Fills and sends the login dialog that is showing. */
    private static void login() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editEmail)).setText("sam@example.com");
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("secret1");
        dialog.findViewById(R.id.buttonLogin).performClick();
        // The login finishes off the main thread; a non-blank user name is the sign that it has
        // completed.
        ShopRun.waitFor(() -> !Global.userInfo.name.equals(""));
    }

    private static View row(ListsActivity cart, int pos) {
        ListView list = cart.findViewById(R.id.listLists);
        // Builds the row view fresh from the adapter with no recycled view, so it reflects the
        // adapter's data at the time of the call.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    // the totals below the list (the rows use the same ids)
    private static String footer(ListsActivity cart, int id) {
        // Searches only the siblings of the list inside its parent and skips the list itself,
        // because a plain findViewById could match the same id inside a row; returns null when no
        // sibling holds the id.
        ViewGroup root = (ViewGroup) cart.findViewById(R.id.listLists).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getId() != R.id.listLists && child.findViewById(id) != null) return text(child, id);
        }
        return null;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static double qty(String matGUID) {
        // Reads the local cart table; the default of -1 means that no row exists for the material,
        // which is how the removal test below tells "gone" apart from a quantity of 0.
        return Global.con.getDoubleSQL("select Qty from ShopItems where MaterialGUID = '" + matGUID + "'", "Qty", -1);
    }

    @Test
    public void favouritesOpenTheirMaterials() throws Exception {
        MainApp main = open(0);
        main.findViewById(R.id.linearFav).performClick();
        // With no favourites the click only shows a toast, and no activity is started.
        assertEquals(str(R.string.there_are_no_favorite), getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Global.SetFAV(APPLE);
        Global.SetFAV(JUICE);
        main.findViewById(R.id.linearFav).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MatsActivity mats = Robolectric.buildActivity(MatsActivity.class, intent).setup().get();
        ListView list = mats.findViewById(R.id.listMats);
        ShopRun.waitFor(() -> list.getAdapter() != null);
        assertEquals(str(R.string.fav), text(mats, R.id.textTitle));
        // The adapter puts two materials side by side in one row, so row 0 holds both favourites,
        // one in each column.
        View line = list.getAdapter().getView(0, null, list);   // two columns in this shop
        assertEquals("Apple", text(line.findViewById(R.id.linearMatsIn1), R.id.textName));
        assertEquals("Orange juice", text(line.findViewById(R.id.linearMatsIn2), R.id.textName));
    }

    @Test
    public void cartRowsQuantitiesTotalsAndMinimum() throws Exception {
        MainApp main = open(0);
        add(APPLE, 2, 0, "");
        add(JUICE, 1, 1, "cold");
        ListsActivity cart = openCart(main);

        View apple = row(cart, 0), juice = row(cart, 1);
        assertEquals("Apple", text(apple, R.id.textName));
        // The apple is in unit 0 and its unit label is hidden, while the juice in unit 1 shows its
        // unit name with the pack size.
        assertEquals(View.GONE, apple.findViewById(R.id.textUnity).getVisibility());
        assertEquals("USD 1.50", text(apple, R.id.textPrice));
        assertEquals("USD 3.00", text(apple, R.id.textTotal));
        assertEquals("كرتونة (6)", text(juice, R.id.textUnity));
        assertEquals("USD 16.00", text(juice, R.id.textPrice));
        assertEquals("cold", text(juice, R.id.textNotes));
        // The totals add up as 2 × 1.50 = 3.00 for the apples and 1 × 16.00 for the juice, plus
        // 2.50 for delivery, giving 21.50; the item count is 2 + 1 = 3.
        assertEquals("USD 2.50", footer(cart, R.id.textDeliveryCosts));
        assertEquals("USD 21.50", footer(cart, R.id.textTotal));
        assertEquals("Total (3 items)", footer(cart, R.id.textQty));

        apple.findViewById(R.id.imagePlus).performClick();
        juice.findViewById(R.id.imageDecreased).performClick();   // never below 1
        // After the clicks the apples are at 3 and the juice stays at 1, so the total is 4.50 +
        // 16.00 + 2.50 = 23.00.
        assertEquals(3, qty(APPLE), 0);
        assertEquals(1, qty(JUICE), 0);
        assertEquals("USD 23.00", footer(cart, R.id.textTotal));

        ListView list = cart.findViewById(R.id.listLists);
        ListAdapter before = list.getAdapter();
        juice.findViewById(R.id.imageRemove).performClick();
        // Removing a row installs a new adapter, so the test waits until the adapter object
        // differs from the one before the click.
        ShopRun.waitFor(() -> list.getAdapter() != before);
        assertEquals(1, list.getAdapter().getCount());
        // A result of -1 means that the juice's row is gone from ShopItems, not merely set to 0.
        assertEquals(-1, qty(JUICE), 0);
        // Only 3 apples are left: 4.50 + 2.50 delivery = 7.00.
        assertEquals("USD 7.00", footer(cart, R.id.textTotal));

        cart.findViewById(R.id.butSend).performClick();   // 4.50 of goods, minimum 5
        assertEquals(str(R.string.mes_minimum_order_is) + " 5.00", getTextOfLatestToast());
        // The refused send leaves the cart open.
        assertFalse(cart.isFinishing());
    }

    @Test
    public void pricesHiddenFromGuestsAndWholesaleForItsCustomer() throws Exception {
        ArbDbSQL web = ShopRun.shop1();
        // With prices hidden, a guest sees "?" in place of every price; the DefPrice change takes
        // effect only after the customer logs in.
        web.execSQL("update companies set isHidePrice = 1 where Folder = 'shop1'");
        web.execSQL("update customers set DefPrice = 1 where GUID = '" + SAM + "'");
        try {
            MainApp main = open(0);
            add(APPLE, 2, 0, "");
            add(JUICE, 1, 1, "");
            ListsActivity cart = openCart(main);
            assertEquals("USD ?", text(row(cart, 0), R.id.textPrice));
            assertEquals("USD ?", text(row(cart, 1), R.id.textTotal));
            assertEquals("USD ?", footer(cart, R.id.textTotal));
            cart.finish();

            main.findViewById(R.id.linearLogin).performClick();
            login();
            cart = openCart(main);
            assertEquals("USD 1.20", text(row(cart, 0), R.id.textPrice));
            assertEquals("USD 14.00", text(row(cart, 1), R.id.textPrice));
            // The customer's price level gives 2 × 1.20 + 14.00 + 2.50 delivery = 18.90.
            assertEquals("USD 18.90", footer(cart, R.id.textTotal));
        } finally {
            web.execSQL("update companies set isHidePrice = 0 where Folder = 'shop1'");
            web.execSQL("update customers set DefPrice = 0 where GUID = '" + SAM + "'");
        }
    }

    @Test
    public void customerSendsOrderWithPayType() throws Exception {
        MainApp main = open(1);   // this shop asks for the pay type
        main.findViewById(R.id.linearLogin).performClick();
        login();
        add(APPLE, 2, 0, "");
        add(JUICE, 1, 1, "cold");
        ListsActivity cart = openCart(main);
        ((EditText) cart.findViewById(R.id.editNotes)).setText("ring twice");
        cart.findViewById(R.id.butSend).performClick();
        // Choosing the card in the pay-type dialog is what sends the order; it is stored as
        // PayType 2 below.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageCard).performClick();
        ShopRun.waitFor(cart::isFinishing);
        assertEquals(str(R.string.send_successfully), getTextOfLatestToast());

        String bill = Setting.paymentBill;
        // The bill key and the notes are kept in settings as well as in memory, and the cart moves
        // into HistoryItems under that bill.
        assertEquals(bill, Setting.getStr("PaymentBill", ""));
        assertEquals("ring twice", Setting.getStr("PaymentNotes", ""));
        assertEquals(0, Global.con.getCount("ShopItems", ""));
        assertEquals(2, Global.con.getCount("HistoryItems", "BillGUID = '" + bill + "'"));

        ArbDbSQL web = ShopRun.shop1();
        ArbDbCursor order = web.rawQuery("select * from orders where BillGUID = '" + bill + "'");
        assertEquals(1, order.getCountRow());
        assertEquals(SAM, order.getStr("CustGUID"));
        assertEquals("ring twice", order.getStr("Notes"));
        assertEquals(2, order.getInt("PayType"));
        assertEquals(1, order.getInt("IsEnable"));
        // the quantity goes in base units (a box of 6), the price is the chosen unit's
        ArbDbCursor items = web.rawQuery("select MatGUID || ' ' || Qty || ' ' || Price || ' ' || Unity || ' ' || Notes as Line"
                + " from orderitems where OrderID = " + order.getInt("ID") + " order by ID");
        // The apple row has unit 0 and an empty note, which leaves the line with a trailing space;
        // the juice's single box goes out as a quantity of 6.0 at the box price of 16.0.
        assertEquals(APPLE + " 2.0 1.5 0 ", items.getStr("Line"));
        items.moveToNext();
        assertEquals(JUICE + " 6.0 16.0 1 cold", items.getStr("Line"));
    }

    @Test
    public void sendingRefusedForEmptyCartAndGuest() throws Exception {
        MainApp main = open(0);
        ListsActivity cart = openCart(main);
        cart.findViewById(R.id.butSend).performClick();
        // An empty cart is refused by the same minimum-order check, because 0 is below 5.00.
        assertEquals(str(R.string.mes_minimum_order_is) + " 5.00", getTextOfLatestToast());
        cart.finish();

        add(APPLE, 4, 0, "");
        int orders = ShopRun.shop1().getCount("orders", "");
        cart = openCart(main);
        cart.findViewById(R.id.butSend).performClick();
        // Four apples come to 6.00 of goods, which passes the minimum, so the guest is now stopped
        // by the login dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin));   // the login comes first
        // Gives any background work one pass before the checks confirm that no order was sent and
        // the cart is untouched.
        ShopRun.waitFor(() -> true);
        assertFalse(cart.isFinishing());
        assertEquals(1, Global.con.getCount("ShopItems", ""));
        assertEquals(orders, ShopRun.shop1().getCount("orders", ""));
    }

    @Test
    public void checkoutRunsChecksAndSendsNothing() throws Exception {
        ArbDbSQL web = ShopRun.shop1();
        // Giving the second shop a PayPal client id makes the checkout button appear on the cart
        // of company row 1.
        web.execSQL("update companies set paypalClientID = 'sb-lezzet' where Folder = 'shop2'");
        try {
            MainApp main = open(1);
            ListsActivity cart = openCart(main);
            assertEquals(View.VISIBLE, cart.findViewById(R.id.butCheckout).getVisibility());
            cart.findViewById(R.id.butCheckout).performClick();
            assertEquals(str(R.string.there_are_no_material), getTextOfLatestToast());
            cart.finish();

            add(APPLE, 4, 0, "");
            int orders = web.getCount("orders", "");
            cart = openCart(main);
            cart.findViewById(R.id.butCheckout).performClick();
            login();   // the dialog the checkout opened
            // The second click runs the checkout checks as a logged-in customer; no payment, order
            // or bill may result from it.
            cart.findViewById(R.id.butCheckout).performClick();
            ShopRun.waitFor(() -> true);
            assertFalse(cart.isFinishing());
            assertEquals(0, web.getCount("payments", "CustGUID = '" + SAM + "'"));
            assertEquals(orders, web.getCount("orders", ""));
            assertEquals(1, Global.con.getCount("ShopItems", ""));
            assertEquals("", Setting.paymentBill);
        } finally {
            web.execSQL("update companies set paypalClientID = '' where Folder = 'shop2'");
        }
    }

    @Test
    public void lastBillFollowsDeliveryState() throws Exception {
        MainApp main = open(0);
        main.findViewById(R.id.linearLogin).performClick();
        login();
        add(APPLE, 4, 0, "");
        ListsActivity cart = openCart(main);
        ((EditText) cart.findViewById(R.id.editNotes)).setText("leave at the door");
        cart.findViewById(R.id.butSend).performClick();   // no pay-type dialog in this shop
        ShopRun.waitFor(cart::isFinishing);
        String bill = Setting.paymentBill;
        ArbDbSQL web = ShopRun.shop1();
        // A shop without the pay-type dialog sends PayType 0; -1 would mean that no order was
        // found.
        assertEquals(0, web.getValueInt("orders", "PayType", "BillGUID = '" + bill + "'", -1));

        // Opening an empty cart when there is history shows the last bill read-only, so the send
        // button is hidden.
        final ListsActivity last = openCart(main);   // empty cart with a history: the last bill
        assertEquals(str(R.string.last_invoice_sent), text(last, R.id.textTitle));
        assertEquals(View.GONE, last.findViewById(R.id.butSend).getVisibility());
        assertEquals("Apple", text(row(last, 0), R.id.textName));
        assertEquals("leave at the door", ((EditText) last.findViewById(R.id.editNotes)).getText().toString());
        assertEquals(View.GONE, last.findViewById(R.id.textReference).getVisibility());   // no payment reference
        assertEquals(str(R.string.pending_management_approval), text(last, R.id.textStateDelivery));

        // State 2 is expected to read as approved and under processing once the screen refreshes.
        web.execSQL("insert into statebill (BillGUID, State, Notes) values ('" + bill + "', 2, '')");
        last.findViewById(R.id.linearCart).performClick();   // the refresh button
        // the state is read off the main thread, so the screen shows it a moment later
        assertEquals(str(R.string.pending_management_approval), text(last, R.id.textStateDelivery));
        ShopRun.waitFor(() -> text(last, R.id.textStateDelivery).equals(str(R.string.approved_under_processing)));

        // For state -1, the bill's note takes the place of the state text, and the second delivery
        // line reads as cancelling.
        web.execSQL("update statebill set State = -1, Notes = 'Out of stock' where BillGUID = '" + bill + "'");
        last.findViewById(R.id.linearCart).performClick();
        ShopRun.waitFor(() -> text(last, R.id.textStateDelivery).equals("Out of stock"));
        assertEquals(str(R.string.cancelling_order), text(last, R.id.textDelivery02));

        web.execSQL("update statebill set State = 4, Notes = '' where BillGUID = '" + bill + "'");
        // The 59 s sleep plus up to about 10 s in waitFor brings the 60 s poll within reach
        // without a click; state 4 reads as delivered.
        Thread.sleep(59_000);   // the screen polls the state every 60 s (a real-time Timer)
        ShopRun.waitFor(() -> text(last, R.id.textStateDelivery).equals(str(R.string.successfully_delivered)));
        assertEquals(str(R.string.preparation), text(last, R.id.textDelivery02));
        last.findViewById(R.id.linearMenu).performClick();   // back: the poll stops
        assertTrue(last.isFinishing());
    }
}
