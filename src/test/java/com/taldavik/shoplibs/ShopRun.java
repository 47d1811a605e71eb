package com.taldavik.shoplibs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import com.dalvevex.arbstandard.ArbGlobal;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalvevex.arbads.ArbMoreOnline;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbError;
import com.taldavik.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its user does: the back-end stand-in on loopback, the addresses pointed at it,
 * a start activity, then a company picked from the list.
 */
public class ShopRun {
    private static BackendServer server;

    public static String backend() throws Exception {
        if (server == null) server = BackendServer.start(0, Files.createTempDirectory("backend").toFile());
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        Const.multiShopURL = base + "multi_shop/";
        ArbMoreOnline.connectionURL = base + "ads.php";
        Const.smsURL = base + "sms/api";
        ArbError.uploadURL = base + "info/upload.php?";
        return base;
    }

    /** The back end's own data (shop1), through the web connection the app uses. */
    public static ArbDbSQL shop1() throws Exception {
        ArbSQLClass.TConnection con = new ArbSQLClass.TConnection(0);
        con.type = ArbSQLClass.TypeSQL.Web;
        con.server = backend().replace("http://", "") + "shop1";
        con.database = "shop1";
        con.username = "shopuser";
        con.password = Global.encrypt("shoppass1");
        ArbDbSQL db = new ArbDbSQL(RuntimeEnvironment.getApplication(), con, true);
        assertTrue(db.open());
        return db;
    }

    /** Idles the main looper until the condition holds (background threads run meanwhile). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out; errors: " + ArbGlobal.messageError, condition.getAsBoolean());
    }

    public static boolean shown(Activity act, int id) {
        View v = act.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Starts a start activity with the addresses as they are. */
    public static <T extends MainApp> T launch(Class<T> main) {
        return Robolectric.buildActivity(main).setup().get();
    }

    /** Starts a start activity on the back end and waits for its company list. */
    public static <T extends MainApp> T startCompanies(Class<T> main) throws Exception {
        backend();
        final T act = launch(main);
        waitFor(() -> shown(act, R.id.include_company) || shown(act, R.id.textReconnectMain));
        return act;
    }

    /** Picks the company at the given row of the list and waits for the synced main screen. */
    public static <T extends MainApp> T openCompany(Class<T> main, int row) throws Exception {
        final T act = startCompanies(main);
        ListView list = act.findViewById(R.id.listCompany);
        View box = list.getAdapter().getView(row, null, list);
        box.findViewById(R.id.linearCompany).performClick();
        final ListView groups = act.findViewById(R.id.listGroups);
        waitFor(() -> shown(act, R.id.include_main) && groups.getAdapter() != null);
        syncDone();
        return act;
    }

    /** Waits for the sync's progress dialog to close, so that no sync runs on into the next test. */
    public static void syncDone() throws Exception {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }
}
