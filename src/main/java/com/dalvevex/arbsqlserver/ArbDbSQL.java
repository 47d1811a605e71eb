/*
 * Routes each database call to the one connection object that typeSQL names. The constructors
 * create only that one of con1, con2, con3, con4 or conUrl, so the others stay null and each
 * method tests typeSQL before it uses one. When the type matches no branch, all of them stay null:
 * open, execute and checkTableExists then return false, and getValueSQL returns def. Each SQL call
 * also raises a counter for its kind and indexProcessorTotal, and keeps its text in mesSQL. The
 * value helpers build a select, read the first row through getValueSQL and convert the text.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;

/**
 * One database API over the five kinds of ArbSQLClass.TypeSQL: SQLite, MySQL, MSSQL, the LAN
 * client of ArbSQLServer and the web back end. Only the connection of typeSQL is made.
 */
public class ArbDbSQL {
    /**
     * Log codes of updateImages: 002 for a failure while updating, 003 for a failure closing its
     * cursor.
     */
    private final String Error002 = "ArbDbSQL 002";
    private final String Error003 = "ArbDbSQL 003";

    public ArbSQLClass.TypeSQL typeSQL = ArbSQLClass.TypeSQL.SQLite2;
    private ArbSQLite con1 = null;
    private ArbMySQL con2 = null;
    private ArbMSSQL con3 = null;
    private ArbSQLClient con4 = null;
    private ArbSQLUrl conUrl = null;
    /**
     * Passed on to the connection that is made; while false, addError here logs nothing.
     */
    public boolean isMesError = true;
    //-------------------------------------------------
    // counters shown by ArbProcessMes
    public int indexProcessorTotal = 0;
    /**
     * Each counter counts one kind of call: Select for rawQuery, Statement for compileStatement,
     * Query for getValueSQL and the helpers built on it, Execute for execSQL and execute together.
     */
    public int indexProcessorSelect = 0;
    public int indexProcessorStatement = 0;
    public int indexProcessorQuery = 0;
    public int indexProcessorExecute = 0;
    public int indexTransactionBegin = 0;
    public int indexTransactionSuccessful = 0;
    public int indexTransactionRollback = 0;
    /**
     * Text of the latest SQL given to any counted call.
     */
    public String mesSQL = "";
    //-------------------------------------------------

    /**
     * SQLite database of this app, opened by name.
     */
    public ArbDbSQL(Context context, String database, boolean isMesError) {
        this.isMesError = isMesError;
        typeSQL = ArbSQLClass.TypeSQL.SQLite2;
        con1 = new ArbSQLite(context, database);
        con1.isMesError = isMesError;
    }

    /**
     * The settings in TConnection go to the class for connection.type; the web connection gets no
     * port and no context.
     */
    public ArbDbSQL(Context context, ArbSQLClass.TConnection connection, boolean isMesError) {
        this.isMesError = isMesError;
        typeSQL = connection.type;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            con1 = new ArbSQLite(context, connection.database);
            con1.isMesError = isMesError;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            con2 = new ArbMySQL(context, connection.server, connection.database, connection.username, connection.password, connection.port, connection.timeout);
            con2.isMesError = isMesError;
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            con3 = new ArbMSSQL(context, connection.server, connection.database, connection.username, connection.password, connection.port, connection.timeout);
            con3.isMesError = isMesError;
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            con4 = new ArbSQLClient(context, connection.server, connection.database, connection.username, connection.password, connection.port, connection.timeout);
            con4.isMesError = isMesError;
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            conUrl = new ArbSQLUrl(connection.server, connection.database, connection.username, connection.password, connection.timeout);
            conUrl.isMesError = isMesError;
        }
    }
    //-------------------------------------------------
    private void addError(String mes, Exception ex) {
        if (isMesError) ArbSQLGlobal.addError(mes, ex);
    }

    private void addProcessor(String sql) {
        indexProcessorTotal++;
        mesSQL = sql;
    }

    public int getTotalProcessor() {
        return indexProcessorTotal;
    }
    //-------------------------------------------------
    public boolean open() {
        // For the web connection this sends an open request and sets isContact, which every later
        // web request needs.
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            return con1.open();
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            return con2.open();
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return con3.open();
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            return con4.open();
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            return conUrl.open();
        return false;
    }

    public boolean close() {
        // For the LAN and web connections, how the close went is not reported and true is
        // returned.
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            return con1.close();
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            return con2.close();
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return con3.close();
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            con4.closeClient();
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            conUrl.close();
        return true;
    }
    //-------------------------------------------------
    /**
     * The caller closes the cursor.
     */
    public ArbDbCursor rawQuery(String sql) throws Exception {
        // Counted before the cursor is made, so a query that throws still counts.
        indexProcessorSelect++;
        addProcessor(sql);
        // All five connections are passed on; only the one for typeSQL is non-null.
        return new ArbDbCursor(typeSQL, con1, con2, con3, con4, conUrl, sql);
    }

    public ArbDbStatement compileStatement(String sql) throws Exception {
        indexProcessorStatement++;
        addProcessor(sql);
        return new ArbDbStatement(typeSQL, con1, con2, con3, con4, conUrl, sql);
    }

    /**
     * Throws when the statement fails; execute logs instead and returns false.
     */
    public void execSQL(String sql) throws Exception {
        indexProcessorExecute++;
        addProcessor(sql);
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            con1.execSQL(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            con2.execSQL(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            con3.execSQL(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            con4.execSQL(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            conUrl.execSQL(sql);
    }

    /**
     * Same routing as execSQL, but each connection catches the failure and answers false.
     */
    public boolean execute(String sql) {
        indexProcessorExecute++;
        addProcessor(sql);
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            return con1.execute(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            return con2.execute(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return con3.execute(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            return con4.execute(sql);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            return conUrl.execute(sql);
        // A typeSQL with no connection gives false.
        return false;
    }
    //-------------------------------------------------
    /**
     * First row's value of the column, or def when the query fails or gives no row.
     */
    public String getValueSQL(String sql, String fieldName, String def) {
        indexProcessorQuery++;
        addProcessor(sql);
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            return con1.getValueSQL(sql, fieldName, def);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            return con2.getValueSQL(sql, fieldName, def);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return con3.getValueSQL(sql, fieldName, def);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            return con4.getValueSQL(sql, fieldName, def);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            return conUrl.getValueSQL(sql, fieldName, def);
        // Reached only when typeSQL matches no connection.
        return def;
    }

    /**
     * The select is built from plain text, so fieldName, as and where go into the SQL as given.
     * Example: ("Items", "Max(Price)", " as Num", "Price > 0") gives " select Max(Price) as Num
     * from Items where Price > 0"; an empty where leaves the clause off.
     */
    private String selectField(String tableName, String fieldName, String as, String where) {
        String sql = " select " + fieldName + as + " from " + tableName;
        if (!where.equals(""))
            sql = sql + " where " + where;
        return sql;
    }

    public String getValueStr(String tableName, String fieldName, String where, String def) {
        return getValueSQL(selectField(tableName, fieldName, "", where), fieldName, def);
    }

    public String getValueGuid(String tableName, String fieldName, String where) {
        return getValueStr(tableName, fieldName, where, ArbSQLGlobal.nullGUID);
    }

    public int getValueInt(String tableName, String fieldName, String where, int def) {
        // The default is passed on as text, so a missing row gives back def's digits, which
        // convert back to def.
        return ArbConvert.StrToInt(getValueStr(tableName, fieldName, where, Integer.toString(def)), def);
    }

    /**
     * An empty table gives 0.
     */
    public int getValueMax(String tableName, String fieldName, String where) {
        // The aggregate is named Num so that getValueSQL can find it by that column name.
        return ArbConvert.StrToInt(getValueSQL(selectField(tableName, "Max(" + fieldName + ")", " as Num", where), "Num", "0"), 0);
    }

    public int getCount(String tableName, String where) {
        return ArbConvert.StrToInt(getValueSQL(selectField(tableName, "Count(*)", " as Num", where), "Num", "0"), 0);
    }

    public double getDoubleSQL(String sql, String fieldName, double def) {
        String s = getValueSQL(sql, fieldName, "");
        // An empty answer, whether from a failure, no row or an empty value, gives def.
        if (s.equals("")) return def;
        return ArbConvert.StrToDouble(s);
    }
    //-------------------------------------------------
    public boolean checkTableExists(String tableName1, String tableName2) {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            return con1.checkTableExists(tableName1, tableName2);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            return con2.checkTableExists(tableName1, tableName2);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return con3.checkTableExists(tableName1, tableName2);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            return con4.checkTableExists(tableName1, tableName2);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            return conUrl.checkTableExists(tableName1, tableName2);
        return false;
    }

    public boolean checkOptionsExists() {
        // Both spellings are tried so the check works whichever case the table was made with.
        return checkTableExists("Options", "options");
    }

    /**
     * The lowest app version the back end still serves: the options row named Version.
     */
    public int getVersion() {
        return ArbConvert.StrToInt(getValueStr("options", "Name", "KeyName = 'Version'", "0"), 0);
    }
    //-------------------------------------------------
    /**
     * Runs a raw-resource script ("GO"-separated batches) through ArbSQLite.executeFile; the
     * scripts are local, so only the SQLite connection runs them.
     */
    public boolean executeFile(int idRaw, ArbSQLClass.ConvertFile convert) {
        // Any other connection returns false without running anything.
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            return con1.executeFile(idRaw);
        return false;
    }
    //-------------------------------------------------
    /**
     * Sets IsImage of every row of the table (only the shown rows, IsView = 1, when isView) to
     * whether the back end has a picture for its GUID. Only the LAN and web connections serve
     * pictures.
     */
    public void updateImages(String tableName, boolean isView) {
        if (typeSQL != ArbSQLClass.TypeSQL.ClientSQL && typeSQL != ArbSQLClass.TypeSQL.Web) return;
        ArbDbCursor cur = null;
        try {
            String sql = " select GUID from " + tableName;
            if (isView) sql += " where IsView = 1";
            cur = rawQuery(sql);
            // Every GUID is read and the cursor closed before any update runs, so no cursor stays
            // open through the image requests and updates of each row.
            String[] guids = new String[cur.getCountRow()];
            int n = 0;
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                guids[n++] = cur.getGuid("GUID");
                cur.moveToNext();
            }
            cur.close();
            // Cleared so the finally block does not close the cursor a second time.
            cur = null;
            for (int i = 0; i < n; i++) {
                // A statement is compiled for each row; every row costs one image request and one
                // update.
                ArbDbStatement statement = compileStatement(" update " + tableName + " set IsImage = ? where GUID = ? ");
                // A failed image lookup stores false, so one missing or unreachable picture does
                // not stop the loop.
                statement.bindBool(1, hasImage(guids[i]));
                statement.bindGuid(2, guids[i]);
                statement.executeUpdate();
                statement.close();
            }
        } catch (Exception ex) {
            // An exception ends the loop; rows updated before it keep their new IsImage.
            addError(Error002, ex);
        } finally {
            try {
                if (cur != null) cur.close();
            } catch (Exception ex) {
                addError(Error003, ex);
            }
        }
    }

    /**
     * Called only for the LAN and web types, so the else branch is the web connection. Any
     * non-blank reply counts as a picture; a thrown error counts as none.
     */
    private boolean hasImage(String guid) {
        try {
            String image;
            if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
                image = con4.getImage(guid);
            else
                image = conUrl.getImage(guid);
            return !image.trim().equals("");
        } catch (Exception ex) {
            return false;
        }
    }
    //-------------------------------------------------
}
