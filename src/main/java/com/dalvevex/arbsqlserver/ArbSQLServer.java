/*
 * Runs a TCP server that lets up to 25 remote clients run SQL through a database connection of
 * their own. open starts a thread that binds the port and loops on accept; each accepted socket
 * gets a slot in the client array, a freshly opened ArbDbSQL and its own reader thread. Each
 * reader joins incoming lines until a frame between the start and end markers is complete, and
 * passes the inner text to receiveData. receiveData routes the frame by its operation word to a
 * handler, which answers through sendSocket in the same frame format. Image and custom operations,
 * and client shutdown, go to callbacks set by the host.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class ArbSQLServer {
    /**
     * Error codes handed to ArbSQLGlobal.addError, so each failing place in the server can be told
     * apart in the log.
     */
    private final String Error001 = "ErrorServer001";
    private final String Error002 = "ErrorServer002";
    private final String Error003 = "ErrorServer003";
    private final String Error004 = "ErrorServer004";
    private final String Error008 = "ErrorServer008";
    private final String Error009 = "ErrorServer009";
    private final String Error010 = "ErrorServer010";
    private final String Error011 = "ErrorServer011";
    private final String Error012 = "ErrorServer012";
    private final String Error013 = "ErrorServer013";
    private final String Error014 = "ErrorServer014";
    private final String Error015 = "ErrorServer015";
    private final String Error016 = "ErrorServer016";
    private final String Error017 = "ErrorServer017";
    private final String Error018 = "ErrorServer018";
    private final String Error019 = "ErrorServer019";
    private final String Error020 = "ErrorServer020";
    private final String Error021 = "ErrorServer021";
    private final String Error022 = "ErrorServer022";
    private final String Error023 = "ErrorServer023";
    private final String Error024 = "ErrorServer024";

    /**
     * Keeps the accept loop in runCheckClient going; it is set only after the ServerSocket is
     * bound.
     */
    private boolean isRunServer = false;
    private int portServer = 3309;
    private ServerSocket serverSocket;
    private ArbCompatActivity act;
    private ArbSQLClass.TConnection typeConnection;
    /**
     * Shared by the accept thread and every reader thread; a slot is null when it is free, and
     * closeSocket frees it again.
     */
    public ArbSQLClass.ClientSQL[] client;
    /**
     * Highest slot index handed out since the last openServer, or -1 when none has been used yet.
     */
    private int indexClient;

    /**
     * A port of 0 keeps the default 3309. The array length of 25 set here is the hard limit on
     * connected clients.
     */
    public ArbSQLServer(ArbCompatActivity act, ArbSQLClass.TConnection connection, int port) {
        try {
            ArbSQLGlobal.addMes("ArbSQLServer: "+Integer.toString(port));
            if ((port!=0))
                this.portServer = port;

            this.act=act;
            this.typeConnection=connection;
            client  = new ArbSQLClass.ClientSQL[25];
            indexClient=-1;
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error001, e);
        }
    }

    /**
     * Runs openServer on a new thread, because the accept loop it leads into blocks for as long as
     * the server runs.
     */
    public void open() {
        try {
            final ArbSQLServer server=this;
            Thread t = new Thread() {
                public void run() {
                    server.openServer();
                }
            };
            t.start();
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error002, e);
        }
    }

    /**
     * When this is called again, the previous ServerSocket is closed between two one-second sleeps
     * before the port is bound again. The slot counter is reset, and isRunServer becomes true only
     * once the bind has worked.
     */
    private void openServer() {
        try {
            ArbSQLGlobal.addMes("openStart: "+Integer.toString(portServer));
            isRunServer = false;
            try {
                if (serverSocket!=null) {
                    ArbGlobal.sleepThread(1000);
                    if (!serverSocket.isClosed())
                        serverSocket.close();
                    serverSocket=null;
                    ArbGlobal.sleepThread(1000);
                }
            } catch (Exception e) {
                ArbSQLGlobal.addError(Error003, e);
            }
            indexClient=-1;
            serverSocket = new ServerSocket(this.portServer);
            ArbSQLGlobal.addMes("Open Server: "+Integer.toString(portServer));
            isRunServer = true;
            ArbGlobal.sleepThread(100);
            runCheckClient();
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error004, e);
        }
    }

    /**
     * Blocks on accept. For each new socket it reuses a free slot among those already handed out;
     * the scan keeps the last null it finds, so with slots 1 and 3 free, slot 3 is taken. Only
     * when there is no gap does indexClient grow. The database connection is opened before the
     * reader thread starts, so every frame that arrives finds it ready. The loop ends on the first
     * exception, for example when close() shuts the ServerSocket while accept is waiting.
     */
    private void runCheckClient() {
        Socket socket;
        int index;

        try {
            while (isRunServer) {
                socket = serverSocket.accept();
                String ip=socket.getInetAddress().getHostAddress();

                index=-1;
                for(int i=0;i<=indexClient;i++)
                {
                    if (client[i]==null)
                        index=i;
                }

                if (index==-1)
                {
                    // every slot is taken: this client is refused, the server goes on accepting
                    if (indexClient+1>=client.length)
                    {
                        socket.close();
                        continue;
                    }
                    indexClient++;
                    index=indexClient;
                }

                ArbSQLGlobal.addMes("Client: "+Integer.toString(index)+"_"+ip+":"+Integer.toString(portServer));

                client[index]=new ArbSQLClass.ClientSQL(socket,ip);
                client[index].port=this.portServer;
                client[index].con=new ArbDbSQL(act,typeConnection,true);
                client[index].con.open();

                receiveSocket(index);
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error024, e,false);
        }
    }

    /**
     * readLine strips line breaks, so the lines are joined without them. Once the end marker
     * appears, the text between the two 8-character markers is dispatched and anything after the
     * end marker is kept for the next frame. When the stream ends or fails, the slot is closed.
     */
    private void receiveSocket(final int index) {
        Thread t = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client[index].socket.getInputStream()));
                    String inputLine;
                    String s = "";

                    while ((inputLine = in.readLine()) != null) {
                        s = s + inputLine;
                        if (s.indexOf("#^&$#@*!") > 0) {
                            int ind = s.indexOf("#$%^&@*!");
                            int ind2 = s.indexOf("#^&$#@*!");
                            receiveData(index, s.substring(ind + 8, ind2));
                            s = s.substring(ind2 + 8, s.length());
                        }
                    }
                    closeSocket(index);
                } catch (Exception e) {
                    ArbSQLGlobal.addError(Error022, e,false);
                    closeSocket(index);
                }
            }
        };
        t.start();
    }

    /**
     * The close callback runs first, while the entry still holds its socket and connection. The
     * socket is closed next, then the database connection, and last the slot is set to null so
     * runCheckClient can reuse it. isTransaction is only logged here.
     */
    private void closeSocket(int index)
    {
        try {
            if (client[index]!=null)
            {
                setClientClose(client[index]);
                if (client[index].socket!=null)
                {
                    ArbSQLGlobal.addMes("closeSocket: "+Integer.toString(index));
                    client[index].socket.close();
                    client[index].socket=null;
                }
                if (client[index].con!=null)
                {
                    if (client[index].isTransaction)
                        ArbSQLGlobal.addMes("closeSocket: TransactionEnd");
                    client[index].con.close();
                }
                client[index]=null;
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error023, e,false);
        }
    }

    /**
     * The frame text is "identifier;operation;payload". For example, "abc;select;SELECT 1" gives
     * ns "abc", os "select" and ds "SELECT 1", and only the first two semicolons split it. If
     * parsing fails, the error reply carries whatever ns held by then, which is empty if the first
     * split failed.
     */
    private void receiveData(int index, String data) {
        int countSymbol;
        String ss = "";
        String ns = "";

        try {
            if (client[index] == null || client[index].socket==null) {
                ArbSQLGlobal.addMes("receiveData: null");
                return;
            }
            countSymbol = data.indexOf(";");
            ns = data.substring(0, countSymbol).trim();// идентификатор
            ss = data.substring(countSymbol+1,data.length());
            countSymbol = ss.indexOf(";");
            String os = ss.substring(0, countSymbol).trim();// индентификатор операции
            String ds = ss.substring(countSymbol+1, ss.length());// данные
            if (os.equals("select")) {
                receiveSelect(index, ns, ds);// запрос не изменяющий таблицу
            } else if (os.equals("sxec_sql")) {
                receiveExecSQL(index, ns, ds);// запрос изменяющий таблицу
            } else if (os.equals("begin_trans")) {
                receiveBeginTransaction(index, ns);// Начало транзакции
            } else if (os.equals("end_trans")) {
                receiveEndTransaction(index, ns);// завершение транзакции
            } else if (os.equals("successful_trans")) {
                receiveSuccessfulTransaction(index, ns);// Транзакция выполнена
            } else if (os.equals("statement_execute")) {
                receiveStatementExecute(index, ns, ds,false);// Statement execute запрос обновления
            } else if (os.equals("statement_execute_insert")) {
                receiveStatementExecute(index, ns, ds,true);// Statement execute запрос с insert
            } else if (os.equals("image")) {
                receiveImage(index, ns, ds);// Получение фото
            } else {
                // Any operation word not listed above goes to the OnGetOperation callback.
                receiveOperation(index, ns, os, ds);
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error008, e);
            sendError(index,ns);
        }
    }

    /**
     * Builds the reply as a header of column names, each followed by a comma, then ";", then one
     * row per entry with each value followed by a comma and the row closed by ";". With columns
     * id,name and rows (1,a),(2,b) the reply is "id,name,;1,a,;2,b,;". The cursor is closed in
     * finally whether or not the reply was sent.
     */
    private void receiveSelect(int index,String identifierReceive, String query) {
        ArbDbCursor cur = null;
        int countColumn;
        String[] dataStr ;
        String res = "";

        try {
            cur = client[index].con.rawQuery(query);
            countColumn = cur.getColumnCount();
            // MySQL and MSSQL cursors read values by JDBC's 1-based index
            int first = (typeConnection.type == ArbSQLClass.TypeSQL.MySQL || typeConnection.type == ArbSQLClass.TypeSQL.MSSQL) ? 1 : 0;
            for(int i=0;i<countColumn;i++)
                res+=cur.getColumnName(i)+",";
            res+=";";
            // count ends as the index of the last row read, so it is one less than the number of
            // rows, and -1 when there are none.
            int count=-1;
            dataStr = new String[cur.getCountRow()];
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                count+=1;
                dataStr[count]="";
                for(int i=0;i<countColumn;i++)
                    dataStr[count]=dataStr[count] + ArbSQLGlobal.currectString(cur.getStr(i + first))+",";
                cur.moveToNext();
            }

            // Large results are sent in pieces: first the start marker and identifier, then blocks
            // of 1000 rows. With count=2500, the header and rows 0..999 go out at i=1000, rows
            // 1000..1999 at i=2000, and rows 2000..2500 with the end marker and newline at the
            // end. The receiver sees one frame across several writes.
            if (count>1000)
            {
                sendSocketStr(index, "#$%^&@*!"+identifierReceive+";");
                for(int i=0;i<=count;i++)
                {
                    if ((i!=0) && (i % 1000)==0)
                    {
                        sendSocketStr(index, res);
                        res="";
                    }
                    res+=dataStr[i]+";";
                }
                sendSocketStr(index, res+"#^&$#@*!"+"\n");
            }
            else
            {
                for(int i=0;i<=count;i++)
                    res+=dataStr[i]+";";
                sendSocket(index,identifierReceive,res);
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error009, e);
            sendError(index,identifierReceive);
        } finally {
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs a statement that returns no rows and replies with the OK payload; any database error
     * becomes the error reply.
     */
    private void receiveExecSQL(int index,String identifierReceive, String data) {
        try {
            client[index].con.execSQL(data);
            sendOK(index,identifierReceive);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error010, e);
            sendError(index,identifierReceive);
        }
    }

    /**
     * Only the client's flag is set and acknowledged; no database call is made.
     */
    private void receiveBeginTransaction(int index,String identifierReceive) {
        try {
            client[index].isTransaction=true;
            sendOK(index,identifierReceive);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error011, e);
            sendError(index,identifierReceive);
        }
    }

    private void receiveEndTransaction(int index,String identifierReceive) {
        try {
            client[index].isTransaction=false;
            sendOK(index,identifierReceive);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error012, e);
            sendError(index,identifierReceive);
        }
    }

    /**
     * Only acknowledged; the client's state is left as it is.
     */
    private void receiveSuccessfulTransaction(int index,String identifierReceive) {
        try {
            sendOK(index,identifierReceive);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error013, e);
            sendError(index,identifierReceive);
        }
    }

    /**
     * The payload is "sql;n,type,value,;n,type,value,;...". The first segment is compiled, and
     * each later one binds parameter n. A type of 1 binds an int, 2 a double, and anything else a
     * string passed through restoreCurrect. For example, "INSERT INTO t VALUES(?);1,1,5,;" binds 5
     * as an int to parameter 1. The value is read up to the next comma, so each segment must end
     * with one.
     */
    private void receiveStatementExecute(int index, String identifierReceive, String data,boolean isInsert) {
        ArbDbStatement query=null;
        String s;
        int pos;
        int ind=-1;

        try {
            while (data.indexOf(";")>0) {
                pos = data.indexOf(";");
                s = data.substring(0, pos).trim();
                data=data.substring(pos+1,data.length());
                ind+=1;

                if (ind==0) {
                    // первый параметр указание запроса
                    query = client[index].con.compileStatement(s);
                } else {
                    int sn = s.indexOf(",");
                    int bindNumber=ArbConvert.StrToInt(s.substring(0, sn).trim());
                    String rest=s.substring(sn+1,s.length());
                    sn = rest.indexOf(",");
                    int bindTypeValue = ArbConvert.StrToInt(rest.substring(0,sn).trim());
                    rest=rest.substring(sn+1,rest.length());
                    sn = rest.indexOf(",");
                    String bindValue=rest.substring(0, sn).trim();

                    if (bindTypeValue == 1)
                        // int
                        query.bindInt(bindNumber,ArbConvert.StrToInt(bindValue));
                    else if (bindTypeValue == 2)
                        // real
                        query.bindDouble(bindNumber,ArbConvert.StrToDouble(bindValue));
                    else
                        // string
                        query.bindStr(bindNumber,ArbSQLGlobal.restoreCurrect(bindValue));
                }
            }
            // The isInsert flag picks executeInsert for "statement_execute_insert" and
            // executeUpdate for "statement_execute".
            if (isInsert)
                query.executeInsert();
            else
                query.executeUpdate();
            sendOK(index,identifierReceive);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error014, e);
            sendError(index,identifierReceive);
        }
    }

    /**
     * The payload is passed to the OnGetImage callback, and its string is sent back as the reply;
     * with no callback set the reply is empty.
     */
    private void receiveImage(int index, String identifierReceive, String data) {
        try {
            sendSocket(index,identifierReceive,setGetImage(data));
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error015, e);
            sendError(index,identifierReceive);
        }
    }

    /**
     * Passes the client entry itself to the callback, so the handler can see that client's socket,
     * IP and connection.
     */
    private void receiveOperation(int index, String identifierReceive, String operation, String data) {
        try {
            sendSocket(index,identifierReceive,setGetOperation(client[index], operation, data));
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error016, e);
            sendError(index,identifierReceive);
        }
    }
    /**
     * The OK and error payloads each end with ";", matching the separator used in every other
     * reply.
     */
    private void sendOK(int index,String identifierReceive) {
        sendSocket(index,identifierReceive,"o@k;");
    }

    private void sendError(int index,String identifierReceive) {
        sendSocket(index,identifierReceive,"err@r;");
    }

    /**
     * Pushes an unrequested message to the first connected client whose IP matches, using a fixed
     * identifier because no request is being answered. sendSocket logs its own write errors and
     * does not report them, so "o@k" only means a matching client was found.
     */
    public String sendOperation(String ip, String operation, String data)
    {
        int index=-1;
        try {

            for (int i = 0; i < client.length; i++) {
                if (client[i] != null && client[i].ip.equals(ip))
                {
                    index=i;
                    break;
                }
            }
            if (index!=-1)
            {
                sendSocket(index,"00000000-0000-0000-0000-000000000000",operation+";"+data);
                return "o@k";
            }
            else
                return "err@r";
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error017, e);
            return "err@r";
        }

    }

    /**
     * Wraps the data as start marker, identifier, ";", data, end marker and a trailing newline,
     * then writes it as UTF-8. The newline matters because the receiving side reads line by line,
     * as receiveSocket does.
     */
    private void sendSocket(int index,String identifierReceive, String data) {
        String str="";
        byte[] dataByte;
        try {
            if (client[index] == null || client[index].socket==null) {
                ArbSQLGlobal.addMes("receiveData: null");
                return;
            }
            str="#$%^&@*!"+identifierReceive+";" + data + "#^&$#@*!";
            str =  str+"\n";
            DataOutputStream os = new DataOutputStream(client[index].socket.getOutputStream());
            dataByte = str.getBytes("UTF-8");
            os.write(dataByte, 0, dataByte.length);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error017, e);
        }
    }

    /**
     * Writes the text as given with no framing; receiveSelect adds the markers itself around its
     * pieces.
     */
    private void sendSocketStr(int index, String str) {
        byte[] dataByte;
        try {
            if (client[index] == null || client[index].socket==null) {
                ArbSQLGlobal.addMes("receiveData: null");
                return;
            }

            DataOutputStream os = new DataOutputStream(client[index].socket.getOutputStream());
            dataByte = str.getBytes("UTF-8");
            os.write(dataByte, 0, dataByte.length);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error018, e);
        }
    }

    /**
     * Closing every slot runs the close callback for each live client. Closing the ServerSocket
     * after that makes the blocked accept throw, which ends runCheckClient.
     */
    public void close() {
        try {
            ArbSQLGlobal.addMes("closeServer: "+Integer.toString(portServer));
            for(int i=0;i<client.length;i++)
            {
                closeSocket(i);
            }
            serverSocket.close();
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error021, e);
        }
    }

    public OnGetImage mOnGetImage;

    public static interface OnGetImage {
        String onGetImage(String identifier);
    }

    public void setOnGetImage(OnGetImage g) {
        mOnGetImage = g;
    }

    /**
     * Returns the callback's string, or an empty string when no handler is set or it throws.
     */
    public String setGetImage(String identifier) {
        try {
            if (mOnGetImage != null)
                return mOnGetImage.onGetImage(identifier);
            else
                return "";
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error019, e);
            return "";
        }
    }

    public OnGetOperation mOnGetOperation;

    public static interface OnGetOperation {
        String onGetOperation(ArbSQLClass.ClientSQL con, String operation, String data);
    }

    public void setOnGetOperation(OnGetOperation g) {
        mOnGetOperation = g;
    }

    /**
     * Without a handler, or when it throws, the client receives "err@r" as the reply payload.
     */
    public String setGetOperation(ArbSQLClass.ClientSQL con, String operation, String data) {
        try {
            if (mOnGetOperation != null)
                return mOnGetOperation.onGetOperation(con, operation, data);
            else
                return "err@r";
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error020, e);
            return "err@r";
        }
    }

    public OnClientClose mOnClientClose;

    public static interface OnClientClose {
        void onClientClose(ArbSQLClass.ClientSQL con);
    }

    public void setOnClientClose(OnClientClose g) {
        mOnClientClose = g;
    }

    /**
     * Called from closeSocket for each slot that is still in use, before its socket and connection
     * are closed; exceptions from the handler are logged and do not stop the close.
     */
    public void setClientClose(ArbSQLClass.ClientSQL con) {
        try {
            if (mOnClientClose != null)
                mOnClientClose.onClientClose(con);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error020, e);
        }
    }
}
