/*
 * Checks ArbDbSQL against three back ends. With SQLite it covers statement binding, cursor reads,
 * the default-returning lookups and script loading. With a local MySQL server it covers a full
 * create, insert and select. It also checks that opening a server that stays silent, or a closed
 * port, returns false.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvevex.arbstandard.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ArbDbSQL over SQLite, MySQL (the local MariaDB) and MSSQL (no server here). */
@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLTest {
    private static final String GUID = "5D1B7C20-0000-4000-8000-0000000000AA";

    /**
     * Connects to the local host on the given port with a 2-second timeout, database test and user
     * root.
     */
    private static ArbDbSQL connect(ArbSQLClass.TypeSQL type, int port) {
        ArbSQLClass.TConnection c = new ArbSQLClass.TConnection(0);
        c.type = type;
        c.server = "127.0.0.1";
        c.database = "test";
        c.username = "root";
        c.port = port;
        c.timeout = 2;
        return new ArbDbSQL(RuntimeEnvironment.getApplication(), c, true);
    }

    @Test
    public void sqliteInsertThroughStatementReadsBack() throws Exception {
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), "lib_test", true);
        assertTrue(con.open());
        con.execSQL("create table Mats (GUID text, Name text, Qty integer, Price real, IsView integer, Image blob)");
        // Parameter indexes start at 1 and follow the order of the columns in the insert.
        ArbDbStatement st = con.compileStatement("insert into Mats (GUID, Name, Qty, Price, IsView) values (?, ?, ?, ?, ?)");
        st.bindGuid(1, GUID);
        st.bindStr(2, "Apple");
        st.bindInt(3, 7);
        st.bindDouble(4, 2.5);
        st.bindBool(5, true);
        st.executeInsert();
        st.close();

        ArbDbCursor cur = con.rawQuery("select * from Mats");
        cur.moveToFirst();
        // Not past the end after moveToFirst means the insert produced a row.
        assertFalse(cur.isAfterLast());
        assertEquals(GUID, cur.getGuid("GUID"));
        assertEquals("Apple", cur.getStr("Name"));
        assertEquals(7, cur.getInt("Qty"));
        assertEquals(2.5, cur.getDouble("Price"), 0);
        assertTrue(cur.getBool("IsView"));
        assertNull(cur.getBitmap("Image")); // no image stored
        cur.moveToNext();
        // One moveToNext passes the end, so only one row exists.
        assertTrue(cur.isAfterLast());
        cur.close();
        assertTrue(con.close());
    }

    // The lookups the app reads its settings, counts and next numbers with: an empty table, a
    // missing row and a failing query give the default, and a GO-separated script creates its tables.
    @Test
    public void sqliteLookupsFallBackAndScriptsRun() throws Exception {
        ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), "lib_test2", false);
        assertTrue(con.open());
        assertTrue(con.executeFile(R.raw.arb_tables_ads, ArbSQLClass.ConvertFile.None));
        // The script has also created the Options table that checkOptionsExists looks for.
        assertTrue(con.checkOptionsExists());
        assertTrue(con.checkTableExists("Ads", "ads"));
        assertFalse(con.checkTableExists("Missing", "missing"));

        con.execSQL("create table Nums (ID integer)");
        // The maximum of an empty table comes back as 0.
        assertEquals(0, con.getValueMax("Nums", "ID", ""));
        assertEquals("def", con.getValueStr("Options", "Name", "KeyName = 'Version'", "def"));
        // With no Version row, getVersion gives 0; the insert below makes it 12.
        assertEquals(0, con.getVersion());
        con.execSQL("insert into Options (KeyName, Name) values ('Version', '12')");
        con.execSQL("insert into Options (KeyName, Name) values ('Other', '3')");
        con.execSQL("insert into Nums (ID) values (3), (12)");
        assertEquals(12, con.getVersion());
        assertEquals(12, con.getValueMax("Nums", "ID", ""));
        assertEquals(1, con.getCount("Options", "KeyName = 'Other'"));
        // No row matches KeyName 'None', so the default 4.5 comes back.
        assertEquals(4.5, con.getDoubleSQL("select Name from Options where KeyName = 'None'", "Name", 4.5), 0);
        assertEquals("def", con.getValueStr("Missing", "Name", "", "def"));
        // A failed statement answers false instead of throwing.
        assertFalse(con.execute("insert into Missing values (1)"));
        con.close();
    }

    @Test
    public void mysqlCreateInsertSelectRoundTrip() throws Exception {
        ArbDbSQL con = connect(ArbSQLClass.TypeSQL.MySQL, 3306);
        assertTrue(con.open());
        // A time-based hex suffix gives a new table each run, so runs don't collide.
        String table = "arb_test_" + Long.toHexString(System.nanoTime());
        try {
            con.execSQL("create table " + table + " (GUID varchar(36), Name varchar(50), Qty int, Price double)");
            ArbDbStatement st = con.compileStatement("insert into " + table + " (GUID, Name, Qty, Price) values (?, ?, ?, ?)");
            // The same compiled statement is bound again and run on each pass.
            for (int i = 1; i <= 2; i++) {
                st.bindGuid(1, GUID);
                st.bindStr(2, "Item" + i);
                st.bindInt(3, i);
                st.bindDouble(4, i * 1.25);
                st.executeInsert();
            }
            st.close();
            assertTrue(con.checkTableExists(table, table));
            // a table of that name in another database of the server is not this database's
            con.execSQL("create database " + table + "_db");
            con.execSQL("create table " + table + "_db." + table + "_x (ID int)");
            assertFalse(con.checkTableExists(table + "_x", table + "_x"));

            // getCountRow moves the JDBC cursor; the rows must still be read from the first one.
            ArbDbCursor cur = con.rawQuery("select GUID, Name, Qty, Price from " + table + " order by Qty");
            assertEquals(2, cur.getCountRow());
            // Column indexes are zero-based: index 1 is the second column selected.
            assertEquals("Name", cur.getColumnName(1));
            cur.moveToFirst();
            String names = "";
            while (!cur.isAfterLast()) {
                // Each row appends name, quantity, a slash and the price. Example: row 1 gives
                // "Item1" + 1 + "/1.25;", so "Item11/1.25;".
                names += cur.getStr("Name") + cur.getInt("Qty") + "/" + cur.getDouble("Price") + ";";
                cur.moveToNext();
            }
            cur.close();
            assertEquals("Item11/1.25;Item22/2.5;", names);
            assertEquals(2, con.getValueMax(table, "Qty", ""));
            assertEquals(1, con.getCount(table, "Name = 'Item2'"));
        } finally {
            // Cleanup runs even after a failed assertion; execute answers false rather than
            // throwing if a table is missing.
            con.execute("drop table " + table);
            con.execute("drop database if exists " + table + "_db");
            con.close();
        }
    }

    // A server that takes the connection and never answers: open gives up after the timeout
    // (2 s here) and answers false.
    @Test
    public void mysqlOpenOnSilentServerAnswersFalse() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            ArbDbSQL con = connect(ArbSQLClass.TypeSQL.MySQL, silent.getLocalPort());
            // Starts true so that the assertion proves open set it to false.
            final boolean[] open = {true};
            Thread t = new Thread() {
                public void run() {
                    open[0] = con.open();
                }
            };
            // As a daemon, a hung thread cannot keep the test JVM alive; join waits at most 20
            // seconds.
            t.setDaemon(true);
            t.start();
            t.join(20000);
            // The thread has ended, so open returned rather than hung.
            assertFalse(t.isAlive());
            assertFalse(open[0]);
        }
    }

    @Test
    public void mssqlOpenOnClosedPortAnswersFalse() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            // The socket closes at once, leaving a free port with nothing listening.
            port = s.getLocalPort();
        }
        ArbDbSQL con = connect(ArbSQLClass.TypeSQL.MSSQL, port);
        assertFalse(con.open());
        // On a connection that never opened, getCount gives 0 and execute gives false, with no
        // exception.
        assertEquals(0, con.getCount("Options", ""));
        assertFalse(con.execute("delete from Options"));
    }
}
