package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevex.arbactivity.ArbCompatActivity;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ArbSQLServer on loopback port 3309 (its database: the default connection, SQLite "data") and on
 * 3310 in front of the local MariaDB, and ArbDbSQL of type ClientSQL talking to it. The values
 * cross the row text (UTF-8) both ways. Port 3311: all the server's client slots taken.
 */
@RunWith(RobolectricTestRunner.class)
public class ArbSQLServerTest {
    /**
     * Mixes non-ASCII letters with comma, semicolon, newline, space and tilde; the first test
     * stores it through a bound parameter and expects exactly the same string back.
     */
    private static final String VALUE = "تفاح a,b;c\nd ~1";

    /**
     * Builds an ArbDbSQL aimed at a loopback server port but does not open it: TConnection(0)
     * supplies the defaults, and only type, server and port are changed. Callers open it, mostly
     * through openWhenListening.
     */
    private static ArbDbSQL client(ArbCompatActivity act, int port) {
        ArbSQLClass.TConnection c = new ArbSQLClass.TConnection(0);
        c.type = ArbSQLClass.TypeSQL.ClientSQL;
        c.server = "127.0.0.1";
        c.port = port;
        return new ArbDbSQL(act, c, true);
    }

    /** The server starts listening on its own thread: tries to open for up to 5 s. */
    private static boolean openWhenListening(ArbDbSQL con) throws InterruptedException {
        boolean open = false;
        // Sleeps before every try, so even a ready server costs 50 ms. The loop stops at the first
        // true open, and false after 100 tries means the server never accepted.
        for (int i = 0; i < 100 && !open; i++) {
            Thread.sleep(50);
            open = con.open();
        }
        return open;
    }

    @Test
    public void clientSelectAndStatementRoundTrip() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        ArbSQLServer server = new ArbSQLServer(act, new ArbSQLClass.TConnection(0), 3309);
        // open returns before the listener is up, which is why the client connects through
        // openWhenListening instead of one open call.
        server.open();
        ArbDbSQL con = client(act, 3309);
        try {
            assertTrue(openWhenListening(con));
            con.execSQL("create table Mats (Name text, Qty integer, Price real)");
            // Parameters are numbered from 1; the string, int and double must come back with their
            // types through the cursor reads below.
            ArbDbStatement st = con.compileStatement("insert into Mats (Name, Qty, Price) values (?, ?, ?)");
            st.bindStr(1, VALUE);
            st.bindInt(2, 3);
            st.bindDouble(3, 2.5);
            st.executeInsert();
            st.close();

            // A fresh cursor already stands on its first row, so the reads need no moveToFirst;
            // one moveToNext past the only row makes isAfterLast true.
            ArbDbCursor cur = con.rawQuery("select Name, Qty, Price from Mats");
            assertEquals(1, cur.getCountRow());
            // Column indexes count from 0: index 2 is Price, the third selected column.
            assertEquals("Price", cur.getColumnName(2));
            assertEquals(VALUE, cur.getStr("Name"));
            assertEquals(3, cur.getInt("Qty"));
            assertEquals(2.5, cur.getDouble("Price"), 0);
            cur.moveToNext();
            assertTrue(cur.isAfterLast());
            cur.close();

            // a select with no row, and failing SQL answered with err@r
            assertEquals("none", con.getValueStr("Mats", "Name", "Qty = 99", "none"));
            // rawQuery throws on an error answer instead of returning an empty cursor; reaching
            // fail means no exception came.
            try {
                con.rawQuery("select * from Missing").close();
                fail("select on a missing table");
            } catch (Exception expected) {
            }
            // execute reports failing SQL as false rather than throwing, unlike rawQuery.
            assertFalse(con.execute("insert into Missing values (1)"));

            // more than 1000 rows come in several writes
            con.execSQL("insert into Mats (Name, Qty, Price) with recursive n(x) as (select 1 union all select x + 1 from n where x < 1200) select 'r' || x, x, 0 from n");
            // The recursive select added rows with x from 1 to 1200 beside the first row, making
            // 1201. Ordered by Qty, the first row's Qty 3 sorts among them, and r1200, with the
            // largest Qty, comes last.
            cur = con.rawQuery("select Name, Qty from Mats order by Qty");
            assertEquals(1201, cur.getCountRow());
            int rows = 0;
            String last = "";
            cur.moveToFirst();
            // Counting every row walked, and not only trusting getCountRow, shows that no part of
            // the split answer was lost.
            while (!cur.isAfterLast()) {
                rows++;
                last = cur.getStr("Name");
                cur.moveToNext();
            }
            cur.close();
            assertEquals(1201, rows);
            assertEquals("r1200", last);
        } finally {
            // Runs even when an assertion fails, so the port is freed.
            con.close();
            server.close();
        }
    }

    @Test
    public void serverBeforeMySQLAnswersSelectsAndTransactions() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        ArbSQLClass.TConnection db = new ArbSQLClass.TConnection(0);
        db.type = ArbSQLClass.TypeSQL.MySQL;
        db.server = "127.0.0.1";
        db.database = "test";
        db.username = "root";
        db.port = 3306;
        // This server listens on 3310 and runs the statements on the MySQL connection db, not on
        // SQLite.
        ArbSQLServer server = new ArbSQLServer(act, db, 3310);
        server.open();
        ArbDbSQL con = client(act, 3310);
        // A second client to the same port, used only for the transaction calls; its empty strings
        // and 0 are passed as they stand.
        ArbSQLClient client = new ArbSQLClient(act, "127.0.0.1", "", "", "", 3310, 0);
        // nanoTime in hex gives each run its own table in the shared database; a nanoTime of 255
        // would give arb_lan_ff.
        String table = "arb_lan_" + Long.toHexString(System.nanoTime());
        try {
            assertTrue(openWhenListening(con));
            con.execSQL("create table " + table + " (Name varchar(50), Qty int)");
            ArbDbStatement st = con.compileStatement("insert into " + table + " (Name, Qty) values (?, ?)");
            st.bindStr(1, "Apple");
            st.bindInt(2, 7);
            st.executeInsert();
            st.close();
            // getValueStr returns Name from a row matching the where clause, or the default none;
            // getting Apple shows the bound insert reached MySQL.
            assertEquals("Apple", con.getValueStr(table, "Name", "Qty = 7", "none"));

            assertTrue(client.open());
            // Begin, mark successful, end: the order a committed transaction needs, with each call
            // checked on its own.
            assertTrue(client.beginTransaction());
            assertTrue(client.setTransactionSuccessful());
            assertTrue(client.endTransaction());
        } finally {
            // execute returns false on failing SQL, so dropping a table that was never made does
            // not throw over the test's own failure.
            con.execute("drop table " + table);
            client.closeClient();
            con.close();
            server.close();
        }
    }

    // The server keeps 25 clients: the 26th is closed and the server goes on accepting, so a
    // client that comes after a slot is freed is served.
    @Test
    public void clientBeyondTheSlotsIsClosedAndTheServerGoesOn() throws Exception {
        ArbCompatActivity act = Robolectric.buildActivity(ArbCompatActivity.class).setup().get();
        ArbSQLServer server = new ArbSQLServer(act, new ArbSQLClass.TConnection(0), 3311);
        server.open();
        // Plain sockets fill the slots without sending anything; 25 matches the server's client
        // count.
        Socket[] held = new Socket[25];
        ArbDbSQL con = client(act, 3311);
        try {
            // Only the first connect retries, up to 100 times 50 ms, while the listener starts on
            // its own thread; once it succeeds, the other 24 connect directly.
            for (int i = 0; i < 100 && held[0] == null; i++) {
                Thread.sleep(50);
                try {
                    held[0] = new Socket("127.0.0.1", 3311);
                } catch (java.io.IOException notYet) {
                }
            }
            for (int i = 1; i < held.length; i++)
                held[i] = new Socket("127.0.0.1", 3311);
            // The server accepts the 26th and closes it, so read gives -1 at end of stream. The 5
            // s timeout turns a socket left open into a failure instead of a hang.
            try (Socket extra = new Socket("127.0.0.1", 3311)) {
                extra.setSoTimeout(5000);
                assertEquals(-1, extra.getInputStream().read());
            }

            held[0].close();
            held[1].close();
            // Waits up to 5 s for the server to empty client[0] and client[1] after the two
            // closes, so a slot is free before con opens.
            for (int i = 0; i < 100 && (server.client[0] != null || server.client[1] != null); i++)
                Thread.sleep(50);
            // This open succeeds only if the server kept accepting after turning one away; select
            // 7 needs no table.
            assertTrue(con.open());
            ArbDbCursor cur = con.rawQuery("select 7 as v");
            assertEquals(7, cur.getInt("v"));
            cur.close();
        } finally {
            con.close();
            // Entries stay null when a connect failed partway, hence the check.
            for (Socket s : held)
                if (s != null) s.close();
            server.close();
        }
    }
}
