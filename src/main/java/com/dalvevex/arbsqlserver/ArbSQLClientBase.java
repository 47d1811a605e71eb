/*
 * Base hooks for statementExecute and statementExecuteInsert that accept any SQL and return true;
 * ArbSQLClient calls them before its network work.
 */
package com.dalvevex.arbsqlserver;

public class ArbSQLClientBase {
    public boolean statementExecuteInsert(String sql) throws Exception {
        //---------------------------------
        return true;
    }
    public boolean statementExecute(String sql) throws Exception {
        //---------------------------------
        return true;
    }
}
