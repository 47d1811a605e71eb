/*
 * Gathers positional parameter bindings as one text string and sends it with the SQL to an
 * ArbSQLClientBase as sql + ";" + bindings. Each binding adds "pos,type,value,;" with type 0 for a
 * string, 1 for a long and 2 for a double, so bindLong(1, 5) adds "1,1,5,;". Bindings are cleared
 * only after a successful send; after a failure they stay, and new binds are appended after them.
 */
package com.dalvevex.arbsqlserver;

public class ArbStatement {
    private ArbSQLClientBase client;
    private String send = "";
    private String sql = "";

    public ArbStatement(ArbSQLClientBase clientBase, String sql) {
        client = clientBase;
        this.sql = sql;
        send = "";
    }

    public void bindString(int pos, String value) {
        // The string value passes through ArbSQLGlobal.currectString before it is embedded.
        send = send + Integer.toString(pos) + ",0," + ArbSQLGlobal.currectString(value) + ",;";
    }

    public void bindLong(int pos, long value) {
        send = send + Integer.toString(pos) + ",1," + Long.toString(value) + ",;";
    }

    public void bindDouble(int pos, double value) {
        send = send + Integer.toString(pos) + ",2," + Double.toString(value) + ",;";
    }

    public boolean executeInsert() throws Exception {
        boolean value = false;
        value = client.statementExecuteInsert(sql + ";" + send);
        if (value) {
            send = "";
            return true;
        } else {
            return false;
        }
    }

    public boolean execute() throws Exception {
        boolean value = false;
        value = client.statementExecute(sql + ";" + send);
        if (value) {
            send = "";
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing; no resources are held here.
     */
    public void close() {

    }
}
