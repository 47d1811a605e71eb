/*
 * Client side of a line-based socket protocol that runs SQL and other named operations on a remote
 * server and waits for the matching reply. Each request gets a fresh GUID and claims one of 1000
 * slots in receiveData. sendClient writes a framed message and polls that slot, while a background
 * thread started by open reads framed replies and fills the slot whose stored GUID matches. Frames
 * tagged with nullGUID are pushed by the server and go to the OnGetOperation listener instead.
 * isContact is the shared on/off switch: open sets it, closeClient clears it, and sendClient and
 * both of its wait loops check it. Higher-level helpers such as rawQuery, getValueSQL, execute,
 * the transaction calls and checkConnect all funnel through sendClient.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ArbSQLClient extends ArbSQLClientBase
{
    /**
     * Single connection shared by the reader thread and by sendClient; it is null until open and
     * again after closeClient.
     */
    private java.net.Socket socket;
    /**
     * Server port used both by the probe in checkSocket and by the real connection; the
     * constructor replaces 3309 only when a non-zero port is given.
     */
    private int portClient = 3309;
    /**
     * Pending-reply slots, one per in-flight request. isNull marks a free slot, operation holds
     * the request GUID, and isReceive turns true once data holds the reply. Its length of 1000
     * caps how many requests can wait at once.
     */
    private ArbSQLClass.ReceiveData[] receiveData;
    /**
     * Gates addMes and addError; when false, failures still return or throw but nothing is logged.
     */
    public boolean isMesError = true;
    //-------------------------------------------------------
    private String serverName = "", databaseName = "", userName = "", password = "";
    private Context activity;
    //-------------------------------------------------------
    public boolean isContact = false;//open
    /**
     * Table counted by isClosed to probe whether the server still answers.
     */
    public String tableCheck = "Users";
    /**
     * Socket read timeout in milliseconds, normalised by the constructor.
     */
    public int timeout = 0;
    //-------------------------------------------------------
    private final String Error001 = "ErrorClient 001";
    private final String Error003 = "ErrorClient 003";
    private final String Error004 = "ErrorClient 004";
    private final String Error005 = "ErrorClient 005";
    private final String Error006 = "ErrorClient 006";
    private final String Error007 = "ErrorClient 007";
    private final String Error008 = "ErrorClient 008";
    private final String Error009 = "ErrorClient 009";
    private final String Error010 = "ErrorClient 010";
    private final String Error011 = "ErrorClient 011";
    private final String Error012 = "ErrorClient 012";
    private final String Error013 = "ErrorClient 013";
    private final String Error014 = "ErrorClient 014";
    private final String Error015 = "ErrorClient 015";
    private final String Error016 = "ErrorClient 016";
    private final String Error017 = "ErrorClient 017";
    private final String Error018 = "ErrorClient 018";
    private final String Error019 = "ErrorClient 019";
    private final String Error020 = "ErrorClient 020";
    private final String Error021 = "ErrorClient 021";
    private final String Error022 = "ErrorClient 022";
    private final String Error023 = "ErrorClient 023";
    private final String Error024 = "ErrorClient 024";
    private final String Error025 = "ErrorClient 025";
    private final String Error026 = "ErrorClient 026";
    private final String Error027 = "ErrorClient 027";
    private final String Error028 = "ErrorClient 028";
    private final String Error029 = "ErrorClient 029";
    private final String Error030 = "ErrorClient 030";
    private final String Error031 = "ErrorClient 031";
    private final String Error032 = "ErrorClient 032";
    private final String Error033 = "ErrorClient 033";
    private final String Error034 = "ErrorClient 034";
    private final String Error035 = "ErrorClient 035";
    private final String Error036 = "ErrorClient 036";
    private final String Error038 = "ErrorClient 038";
    /**
     * Static, so it is shared by every client; it selects the wait limit in sendClient: 100000
     * polling passes when true and 10000 when false.
     */
    public static boolean isBigSync = true;
    //-------------------------------------------------------
    @Override
    public boolean statementExecuteInsert(String sql) throws Exception {
        // The base implementation only returns true; after it runs, the connection is checked
        // before anything is sent.
        super.statementExecuteInsert(sql);
        //---------------------------------

        if (!this.isContact) {
            addMes("Exception: " + this.Error035);
            throw new Exception(this.Error035);
        }
        //---------------------------------
        String res = sendClient("statement_execute_insert", sql);
        if (!isOk(res)) {
            addMes(Error014 + ": '" + res + "'");
            throw new Exception(this.Error014);
        }
        return true;
    }
    @Override
    public boolean statementExecute(String sql) throws Exception {
        super.statementExecute(sql);
        //---------------------------------
        if (!this.isContact) {
            addMes("Exception: " + this.Error036);
            throw new Exception(this.Error036);
        }
        //---------------------------------
        String res = sendClient("statement_execute", sql);
        if (!isOk(res)) {
            addMes(Error015 + ": " + res);
            throw new Exception(this.Error015);
        }
        return true;
    }
    //--------------------------------------------------------
    public interface OnGetOperation
    {
        /**
         * Receives operations the server pushes under nullGUID; the returned string is not sent
         * back, because receiveOperation discards it.
         */
        abstract String onGetOperation(final String operation, final String data);
    }
    public OnGetOperation mOnGetOperation;
    public void setOnGetOperation(OnGetOperation g)
    {
        this.mOnGetOperation = g;
    }
    //---------------------------------------------------------
    public interface OnClientClose
    {
        /**
         * Called from closeClient only when an open socket was actually closed.
         */
        abstract void onClientClose();
    }
    public OnClientClose mOnClientClose;
    public void setOnClientClose(OnClientClose g)
    {
        this.mOnClientClose = g;
    }
    //---------------------------------------------------------

    public ArbSQLClient(Context context, final String serverName, String databaseName, String userName, String password, int port, int timeout)
    {
        try {
            this.timeout = timeout;
            // Example: -1 becomes 300000 ms; 0 or any other non-positive value then becomes 30000
            // ms; positive values are kept as given.
            if (this.timeout == -1) this.timeout = 300000;
            if (this.timeout <= 0) this.timeout = 30000;// 30s
            ArbGlobal.addMes("timeout: " + this.timeout);
            if  (port != 0)  portClient = port;
            //--------------------------------------------------------
            this.activity = context;
            this.serverName = serverName;
            this.databaseName = databaseName;
            this.userName = userName;
            this.password = password;
            //------------------------------------------
            receiveData = new ArbSQLClass.ReceiveData[1000];
            for (int i = 0; i < receiveData.length; i++)
            {
                receiveData[i] = new ArbSQLClass.ReceiveData();
            }
            // Resets each slot through ReceiveData.clear before first use.
            clearReceive();
            //---------------------------------------------//
        }
        catch (Exception ex)
        {
            addError(this.Error001, ex);
        }
    }
    //-------------------------------------------------
    public void clearReceive()
    {
        try
        {
            for (int i = 0; i < this.receiveData.length; i++)
            {
                this.receiveData[i].clear();
            }
        }
        catch (Exception ex)
        {
            addError(this.Error001, ex);
        }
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
    private boolean checkSocket(String serverName, int timeout) {
        try{
            java.net.Socket socket = new Socket();
            socket.connect(new InetSocketAddress(serverName, portClient), timeout);
            socket.close();
            return true;
        }
        catch(Exception exception){
            return false;
        }
    }
    //-------------------------------------------------
    public boolean open()
    {
        addMes("Open Client");
        try
        {
            // Slots left over from an earlier connection are reset before any new request can
            // claim one.
            clearReceive();
            // The probe bounds the wait to 5 seconds; the Socket constructor below has no connect
            // timeout of its own.
            if (!checkSocket(this.serverName, 5000)) return false;
            socket = new Socket(serverName, portClient);
            // Read timeout for the reader thread: if the server sends nothing for this long,
            // readLine throws and the reader closes the client.
            socket.setSoTimeout(timeout);
            // Set before the reader starts, so sendClient accepts requests as soon as open
            // returns.
            this.isContact = true;
            receiveClient();
            return true;
        }
        catch (Exception ex)
        {
            addError(this.Error001, ex);
            return false;
        }
    }
    //-------------------------------------------------
    private void receiveClient()
    {
        Thread receiveThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Accumulates lines until an end marker arrives; line breaks are dropped, so a
                    // reply spanning several lines is joined into one string.
                    String mes = "";
                    String read;
                    while ((read = input.readLine()) != null)
                    {
                        mes += read;
                        // Frames are start marker + GUID + ';' + payload + end marker, and each
                        // marker is 8 characters. Example: for accumulated text
                        // <start>ABC;o@k<end>, substring(s + 8, f) yields ABC;o@k, the GUID is ABC
                        // and the payload is o@k.
                        if  (mes.indexOf("#^&$#@*!") > 0) {
                            int s, f;
                            String guid, txt;
                            s = mes.indexOf("#$%^&@*!");
                            f = mes.indexOf("#^&$#@*!");
                            txt = mes.substring(s + 8, f);
                            s = txt.indexOf(";");
                            guid = txt.substring(0, s).trim();
                            txt = txt.substring(s + 1, txt.length());
                            // nullGUID marks an unsolicited server operation; any other GUID is a
                            // reply to a pending request.
                            if (guid.equals(ArbSQLGlobal.nullGUID)) {
                                receiveOperation(txt);
                            }
                            else {
                                receiveData(guid, txt);
                            }
                            // Keeps only the text after the end marker, so the start of a
                            // following frame is preserved.
                            mes = mes.substring(f + 8, mes.length());
                        }
                    }
                    addMes("receiveClient: Close");
                    closeClient();
                }
                catch (Exception ex)
                {
                    // Reached on a read timeout or socket error, including the socket being closed
                    // by closeClient; the user is also shown a disconnect message.
                    closeClient();
                    ArbGlobal.addError(Error033, ex, false);
                    ArbSQLGlobal.showMesC(activity, R.string.arb_disconnect_server);//Disconnect Server
                }
            }
        };
        receiveThread.start();
    }
    //-------------------------------------------------
    public void closeClient()
    {
        try
        {
            // Cleared first so threads polling in sendClient stop waiting and return err@r.
            isContact = false;
            clearReceive();
            addMes("CloseClient");
            if (socket != null)
            {
                socket.close();
                socket = null;
                setClientClose();
            }
        }
        catch (Exception ex)
        {
            addError(this.Error003, ex);
        }
    }
    //-------------------------------------------------
    private void receiveOperation(String txt)
    {
        try
        {
            // The payload is the operation name, ';', then data; everything after the first ';' is
            // passed on as data, even if it contains more ';'.
            int s = txt.indexOf(";");
            String operation = txt.substring(0, s).trim();
            txt = txt.substring(s + 1, txt.length());
            setGetOperation(operation, txt);
        }
        catch (Exception ex)
        {
            addError(Error016, ex);
        }
    }
    //-------------------------------------------------
    private  void receiveData(String operation, String data)
    {
        try
        {
            boolean isFind = false;
            for (int i = 0; i < this.receiveData.length; i++)
            {
                if ((!receiveData[i].isNull) && (!receiveData[i].isReceive)) {
                    if (receiveData[i].operation.equals(operation)) {
                        isFind = true;
                        // data is stored before isReceive is raised because the waiting sender
                        // reads data as soon as it sees the flag.
                        receiveData[i].data = data;
                        receiveData[i].isReceive = true;
                        break;
                    }
                }
            }
            if  (!isFind) addMes("------------operation: Error");
        }
        catch (Exception ex)
        {
            addError(this.Error004, ex);
        }
    }
    //-------------------------------------------------
    public ArbCursor rawQuery(String sql) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error028);
            throw new Exception(this.Error028);
        }
        String res = sendClient("select", sql);
        if  (res.equals("err@r") || res.equals("err@r;") || res.equals(""))  {
            throw new Exception(this.Error024);
        }
        return new ArbCursor(res);
    }
    //-------------------------------------------------
    public String getImage(String guid) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error029);
            throw new Exception(this.Error029);
        }
        String res = sendClient("image", guid);
        if  (res.equals("err@r") || res.equals("err@r;"))  {
            addMes("Exception: " + this.Error023);
            throw new Exception(this.Error023);
        }
        return res;
    }
    //-------------------------------------------------
    public String sendOperation(String operation, String operationData) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error034);
            throw new Exception(this.Error030);
        }
        String res = sendClient(operation, operationData);
        if  (res.equals("err@r"))  {
            addMes(Error038 + ": " + res);
            throw new Exception(Error038);
        }
        return res;
    }
    //-------------------------------------------------
    public boolean sendExecSQL(String sql) throws Exception {
        if  (!this.isContact) {
            addMes("Exception: " + this.Error034);
            throw new Exception(this.Error034);
        }
        // The operation name sxec_sql is sent exactly as written; the reply must be o@k or o@k;.
        String res = sendClient("sxec_sql", sql);
        if  (!isOk(res)) {
            addMes(Error013 + ": " + res);
            throw new Exception(Error013);
        }
        return true;
    }
    //-------------------------------------------------
    public boolean beginTransaction() {
        String res = sendClient("begin_trans;");
        return isOk(res);
    }
    public boolean endTransaction() {
        String res = sendClient("end_trans;");
        return isOk(res);
    }
    public boolean setTransactionSuccessful() {
        String res = sendClient("successful_trans;");
        return isOk(res);
    }
    /**
     * Accepts null; surrounding whitespace is ignored, so ' o@k ' succeeds.
     */
    public boolean isOk(String res) {
        if  (res == null) {
            return false;
        }
        try {
            res = res.trim();
            return (res.equals("o@k") || res.equals("o@k;"));
        }
        catch (Exception ex) {
            addError(Error026, ex);
        }
        return false;
    }
    //-------------------------------------------------
    private String sendClient(String operation, String operationData)
    {
        return sendClient(operation + ";" + operationData);
    }
    private String sendClient(String mes)
    {
        String res = "err@r", guid;
        int i, index = -1;
        try
        {
            // Generated before the contact check; a reply frame must carry this GUID for
            // receiveData to match it to this request's slot.
            guid = ArbSQLGlobal.newGuid();
            if  (!this.isContact) {
                addMes(this.Error027);
                return "err@r";
            }
            // find a free slot for the pending reply and claim it, one thread at a time
            synchronized (this.receiveData) {
                // The first free slot wins; for example, if slots 0 and 1 are busy, index becomes
                // 2.
                for (i = 0; i < this.receiveData.length; i++)
                {
                    if (this.receiveData[i].isNull)
                    {
                        index = i;
                        break;
                    }
                }//for
                if (index == -1) {
                    addMes(this.Error022);
                    return "err@r";
                }
                // The slot is fully claimed inside the lock so two senders cannot pick the same
                // index; data starts as err@r, so reading it without a reply still yields err@r.
                receiveData[index].isNull = false;
                receiveData[index].isReceive = false;
                receiveData[index].operation = guid;
                receiveData[index].data = "err@r";
            }
            // Frame sent: start marker, GUID, ';', payload, end marker and a newline, encoded as
            // UTF-8, which is the layout the reader thread parses.
            mes = "#$%^&@*!" + guid + ";" + mes + "#^&$#@*!";
            mes += "\n";
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            byte[] dataByte = mes.getBytes("UTF-8");
            output.write(dataByte, 0, dataByte.length);

            boolean timeout0 = false;
            // The limit counts polling passes, not time: the first loop gives up on pass countMax
            // + 1, that is pass 100001 by default, each pass sleeping through sleepThread(1, "").
            int countI = 0, countII = 0, countMax = 100000;
            if (!ArbSQLClient.isBigSync) countMax = 10000;
            try {
                // wait for the receiving thread to fill in the reply
                while (!receiveData[index].isReceive)
                {
                    countI++;
                    sleepThread(1, "");
                    if  (!isContact) {
                        addMes(Error018);
                        receiveData[index].isNull = true;
                        return "err@r";
                    }
                    if (countI > countMax) {
                        addMes(Error009);
                        receiveData[index].isNull = true;
                        return "err@r";
                    }
                }//while
            }
            catch (Exception ex)
            {
                addError(Error005, ex);
                timeout0 = true;
            }
            // Entered only if the first loop threw; this second loop polls without sleeping and
            // has its own countMax limit.
            if (timeout0) {
                try {
                    while (!receiveData[index].isReceive)
                    {
                        countII++;
                        if  (!isContact) {
                            addMes(this.Error016);
                            receiveData[index].isNull = true;
                            return "err@r";
                        }
                        if (countII > countMax) {
                            addMes(this.Error025);
                            receiveData[index].isNull = true;
                            return "err@r";
                        }

                    }//while
                }
                catch (Exception ex)
                {
                    addError(this.Error017, ex);
                }
            }
            // Reading data and then freeing the slot lets another request reuse the index straight
            // away.
            res = receiveData[index].data;
            receiveData[index].isNull = true;
            return res;
        }//try
        catch (Exception ex)
        {
            addError(this.Error006, ex);
            if (index != -1) receiveData[index].isNull = true;
        }
        return "err@r";
    }
    /**
     * txt is ignored; only the delay is passed on.
     */
    private void sleepThread(long t, String txt)
    {
        ArbGlobal.sleepThread(t);
    }
    /**
     * Asks the server's sqlite_master whether either table exists. Single quotes are doubled, so a
     * name like a'b becomes 'a''b' in the SQL. Returns true when the first row's name is
     * non-empty, and the not-found log names only tableName1.
     */
    public boolean checkTableExists(String tableName1, String tableName2) {
        try {
            String sql = "SELECT name FROM sqlite_master WHERE type='table' and (name='" + String.valueOf(tableName1).replace("'", "''") + "' or name='" + String.valueOf(tableName2).replace("'", "''") + "')";
            String tableName = this.getValueSQL(sql, "name", "");
            if (!tableName.equals("")) {
                ArbGlobal.addMes(tableName + ":Found");
                return true;
            }
            else {
                ArbGlobal.addMes(tableName1 + ":Not Found");
                return false;
            }
        } catch (Exception e) {
            this.addError(this.Error004, e);
        }
        return false;
    }
    //-------------------------------------------------
    public String getValueSQL(String sql, String column, String def)
    {
        try
        {
            String res = def;
            ArbCursor cursor = null;
            try {
                cursor = this.rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    res = cursor.getString(cursor.getColumnIndex(column));
                    break;
                }
                return res;
            }
            finally {
                if  (cursor != null) cursor.close();
            }
        }
        catch (Exception ex)
        {
            addError(this.Error007, ex);
            addMes(sql);
        }
        return def;
    }
    //-------------------------------------------------
    public String getValueSqlException(String sql, String column, String def) throws Exception {
        ArbCursor cursor = null;
        try {
            cursor = this.rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                return cursor.getString(cursor.getColumnIndex(column));
            }
            return def;
        }
        finally {
            if  (cursor != null) cursor.close();
        }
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
            addError(this.Error008, ex);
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
    private boolean isClosed()
    {
        try
        {
            if  (!this.isContact) return true;
            String res = this.getValueSQL("select Count(*) as Num from " + this.tableCheck, "Num", "-1");
            int ii = ArbConvert.StrToInt(res, -1);
            if  (ii < 0) addMes("isClosed: " + Integer.toString(ii));
            if (ii < 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            return true;
        }
    }
    //-------------------------------------------------
    private boolean reconnect()
    {
        addMes("Reconnect00");
        try
        {
            closeClient();
            addMes("Reconnect02");
            sleepThread(1000, "reconnect");

            addMes("Reconnect03");
            boolean isOpen = open();
            addMes("Reconnect04");
            sleepThread(1000, "reconnect");
            addMes("Reconnect05");
            if (isOpen)
            {
                return !isClosed();
            }
        }
        catch (Exception ex)
        {
        }
        return false;
    }
    //-------------------------------------------------
    public boolean checkConnect()
    {
        try
        {
            if (isClosed())
            {
                ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);//Connect again Client
                addMes("Connect again SQL Client");
                return reconnect();
            }
            else
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            addError(this.Error011, ex);
            return false;
        }
    }
    //-------------------------------------------------
    public String setGetOperation(final String operation, final String data)
    {
        try
        {
            if  (this.mOnGetOperation != null) {
                return this.mOnGetOperation.onGetOperation(operation, data);
            }
            else {
                return "err@r";
            }
        }
        catch (Exception ex)
        {
            addError(this.Error020, ex);
        }
        return "err@r";
    }
    //..........................................
    public void setClientClose()
    {
        if  (this.mOnClientClose != null) {
            this.mOnClientClose.onClientClose();
        }
    }
    //-------------------------------------------------
}
