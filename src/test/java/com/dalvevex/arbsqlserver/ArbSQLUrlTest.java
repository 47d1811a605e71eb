package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldavik.shoplibs.Global;
import com.taldavik.shoplibs.ShopRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web connection (ArbSQLUrl through ArbDbSQL) against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArbSQLUrlTest {
    private static ArbDbSQL connect(String password) throws Exception {
        ArbSQLClass.TConnection con = new ArbSQLClass.TConnection(0);
        con.type = ArbSQLClass.TypeSQL.Web;
        con.server = ShopRun.backend().replace("http://", "") + "shop1";
        con.database = "shop1";
        con.username = "shopuser";
        // The plain password goes through Global.encrypt before the connection uses it;
        // wrongPasswordIsRefused sends a wrong one the same way.
        con.password = Global.encrypt(password);
        return new ArbDbSQL(RuntimeEnvironment.getApplication(), con, true);
    }

    @Test
    public void selectAndBoundInsert() throws Exception {
        ArbDbSQL con = connect("shoppass1");
        assertTrue(con.open());
        assertEquals(1, con.getVersion());

        // Commas, semicolons and a newline in a bound string must come back unchanged in the web
        // answer.
        String notes = "a, b; c\nd";
        ArbDbStatement st = con.compileStatement(
                " insert into statebill (BillGUID, State, Notes) values (?, ?, ?) ");
        st.bindStr(1, "URL-TEST");
        st.bindInt(2, 3);
        st.bindStr(3, notes);
        st.executeInsert();

        ArbDbCursor cur = con.rawQuery(" select State, Notes from statebill where BillGUID = 'URL-TEST' ");
        assertEquals(1, cur.getCountRow());
        assertEquals(3, cur.getInt("State"));
        assertEquals(notes, cur.getStr("Notes"));
        cur.close();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertFalse(connect("wrong").open());
    }
}
