/*
 * Sends each database operation as one form POST and maps the text reply to a result. open sends
 * the operation "open" and stores in isContact whether the reply was ok. Every request after that
 * first checks isContact and, when it is false, throws Error002 without sending. close only clears
 * the flag. sendUrl never throws: any failure comes back as "err@r", so network problems and
 * back-end errors take the same path through isOk and isError.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbGlobal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The web connection: every operation is one POST to http://server/sql.php with the fields
 * database, username, password, operation and data. The replies are the same as ArbSQLServer
 * sends to ArbSQLClient ("o@k;", "err@r;", or the row text of a select).
 */
public class ArbSQLUrl extends ArbSQLClientBase
{
    /**
     * While false, addMes and addError here log nothing.
     */
    public boolean isMesError = true;
    //-------------------------------------------------------
    private String serverName = "", databaseName = "", userName = "", password = "";
    //-------------------------------------------------------
    public boolean isContact = false;//open
    public int timeout = 0;
    //-------------------------------------------------------
    private final String Error001 = "ErrorUrl 001";
    private final String Error002 = "ErrorUrl 002";
    private final String Error003 = "ErrorUrl 003";
    private final String Error004 = "ErrorUrl 004";
    private final String Error005 = "ErrorUrl 005";
    private final String Error006 = "ErrorUrl 006";
    private final String Error007 = "ErrorUrl 007";
    private final String Error008 = "ErrorUrl 008";
    private final String Error009 = "ErrorUrl 009";
    private final String Error010 = "ErrorUrl 010";
    //-------------------------------------------------------
    @Override
    public boolean statementExecuteInsert(String sql) throws Exception {
        super.statementExecuteInsert(sql);
        if (!this.isContact) {
            addMes("Exception: " + this.Error002);
            throw new Exception(this.Error002);
        }
        // The trimmed reply must be o@k, with or without the ';'; anything else throws Error003.
        String res = sendUrl("statement_execute_insert", sql);
        if (!isOk(res)) {
            addMes(Error003 + ": '" + res + "'");
            throw new Exception(this.Error003);
        }
        return true;
    }
    @Override
    public boolean statementExecute(String sql) throws Exception {
        super.statementExecute(sql);
        if (!this.isContact) {
            addMes("Exception: " + this.Error002);
            throw new Exception(this.Error002);
        }
        String res = sendUrl("statement_execute", sql);
        if (!isOk(res)) {
            addMes(Error004 + ": " + res);
            throw new Exception(this.Error004);
        }
        return true;
    }
    //-------------------------------------------------------
    public ArbSQLUrl(String serverName, String databaseName, String userName, String password, int timeout)
    {
        this.timeout = timeout;
        // -1 asks for a long wait of 300000 ms; 0 or any other negative falls back to 30000 ms. A
        // positive value is used as milliseconds for both connecting and reading.
        if (this.timeout == -1) this.timeout = 300000;
        if (this.timeout <= 0) this.timeout = 30000;// 30s
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.userName = userName;
        this.password = password;
    }
    //-------------------------------------------------
    private void addMes(String mes)
    {
        if  (isMesError) ArbSQLGlobal.addMes(mes);
    }
    private void addError(String txt, Exception ex)
    {
        if  (isMesError) ArbSQLGlobal.addError(txt, ex);
    }
    //-------------------------------------------------
    public boolean open()
    {
        addMes("Open Url");
        isContact = isOk(sendUrl("open", ""));
        return isContact;
    }
    //-------------------------------------------------
    public void close()
    {
        // No request goes out; later calls fail the isContact check until open succeeds again.
        isContact = false;
    }
    //-------------------------------------------------
    public boolean isOk(String res) {
        // Trims first, so whitespace around o@k does not matter; null is not ok.
        if  (res == null) return false;
        res = res.trim();
        return (res.equals("o@k") || res.equals("o@k;"));
    }
    private boolean isError(String res) {
        // No trim here; sendUrl already trims every reply.
        return (res.equals("err@r") || res.equals("err@r;"));
    }
    //-------------------------------------------------
    public ArbCursor rawQuery(String sql) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error002);
            throw new Exception(this.Error002);
        }
        String res = sendUrl("select", sql);
        // An empty reply fails like the error marker; this throw logs no message first.
        if  (isError(res) || res.equals(""))  {
            throw new Exception(this.Error005);
        }
        return new ArbCursor(res);
    }
    //-------------------------------------------------
    public String getImage(String guid) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error002);
            throw new Exception(this.Error002);
        }
        String res = sendUrl("image", guid);
        if  (isError(res))  {
            addMes("Exception: " + this.Error006);
            throw new Exception(this.Error006);
        }
        // The reply text is returned as it came; ArbDbSQL.hasImage takes any non-blank text as a
        // picture.
        return res;
    }
    //-------------------------------------------------
    public String sendOperation(String operation, String operationData) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error002);
            throw new Exception(this.Error002);
        }
        String res = sendUrl(operation, operationData);
        if  (isError(res))  {
            addMes(Error007 + ": " + res);
            throw new Exception(Error007);
        }
        // Any reply other than the error marker, ok included, goes back to the caller.
        return res;
    }
    //-------------------------------------------------
    public boolean sendExecSQL(String sql) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error002);
            throw new Exception(this.Error002);
        }
        String res = sendUrl("sxec_sql", sql);
        // Unlike rawQuery and sendOperation, only an ok reply passes here; any other text throws
        // Error008.
        if  (!isOk(res)) {
            addMes(Error008 + ": " + res);
            throw new Exception(Error008);
        }
        return true;
    }
    //-------------------------------------------------
    public void execSQL(String sql) throws Exception {
        this.sendExecSQL(sql);
    }
    //-------------------------------------------------
    public boolean execute(String sql)
    {
        try
        {
            this.execSQL(sql);
            return true;
        }
        catch (Exception ex)
        {
            // The SQL and a separator line follow the error, so the log shows which statement
            // failed.
            addError(this.Error009, ex);
            addMes(sql);
            addMes("-------------------------------------");
            return false;
        }
    }
    //-------------------------------------------------
    public ArbStatement compileStatement(String q) throws Exception {
        return new ArbStatement(this, q);
    }
    //-------------------------------------------------
    public String getValueSQL(String sql, String column, String def)
    {
        ArbCursor cursor = null;
        try
        {
            cursor = this.rawQuery(sql);
            // No row gives def; an unknown column gives index -1, getString throws, and the catch
            // returns def after logging Error010.
            if (!cursor.isAfterLast())
                return cursor.getString(cursor.getColumnIndex(column));
            return def;
        }
        catch (Exception ex)
        {
            addError(this.Error010, ex);
            addMes(sql);
        }
        finally {
            // Runs on every path, the returns inside try included.
            if  (cursor != null) cursor.close();
        }
        return def;
    }
    //-------------------------------------------------
    public boolean checkTableExists(String tableName1, String tableName2) {
        // Quotes are doubled so a name like O'Brien becomes 'O''Brien' and stays one literal.
        String sql = "SELECT name FROM sqlite_master WHERE type='table' and (name='" + tableName1.replace("'", "''") + "' or name='" + tableName2.replace("'", "''") + "')";
        // A row for either name gives true, and the name found is logged.
        String tableName = this.getValueSQL(sql, "name", "");
        if (!tableName.equals("")) {
            // These lines log through ArbGlobal, so they appear even while isMesError is false.
            ArbGlobal.addMes(tableName + ":Found");
            return true;
        }
        ArbGlobal.addMes(tableName1 + ":Not Found");
        return false;
    }
    //-------------------------------------------------
    private String sendUrl(String operation, String operationData)
    {
        HttpURLConnection connection = null;
        try
        {
            // Every field is form-encoded as UTF-8, so a space becomes '+' and an '&' or '='
            // inside the SQL cannot split the body.
            String body = "database=" + URLEncoder.encode(databaseName, "UTF-8")
                    + "&username=" + URLEncoder.encode(userName, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")
                    + "&operation=" + URLEncoder.encode(operation, "UTF-8")
                    + "&data=" + URLEncoder.encode(operationData, "UTF-8");
            byte[] send = body.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL("http://" + serverName + "/sql.php").openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the UTF-8 byte count, not the character count; an Arabic letter takes
            // two bytes.
            connection.setFixedLengthStreamingMode(send.length);
            OutputStream output = connection.getOutputStream();
            output.write(send);
            output.close();
            // An HTTP error status makes getInputStream throw, which ends in the catch below.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1)
                data.write(buffer, 0, n);
            input.close();
            // The whole reply is read into memory and trimmed, so isOk and isError can compare it
            // directly.
            return new String(data.toByteArray(), "UTF-8").trim();
        }
        catch (Exception ex)
        {
            addError(this.Error001, ex);
            // Returning the error marker instead of throwing means open leaves isContact false and
            // the other callers reject the reply.
            return "err@r";
        }
        finally {
            // Runs after success and failure alike.
            if (connection != null) connection.disconnect();
        }
    }
    //-------------------------------------------------
}
