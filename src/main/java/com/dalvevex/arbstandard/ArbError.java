/*
 * Keeps error messages in a local SQL table and sends them to a web address as a text file in a
 * multipart POST. execute must run first: it stores the activity, opens the database, runs the raw
 * table script when MessageSystem is missing, and only then turns logging on. Until that succeeds,
 * addErrorFile and export return quietly. addErrorFile inserts one row per message with the date
 * and app version, dropping a message equal to the one before it. uploadFileInfo runs export on a
 * new thread and then deletes the rows up to the ID export returns.
 */
package com.dalvevex.arbstandard;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLGlobal;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ArbError {
    public static ArbDbSQL con;
    /**
     * Holds the data and notes of the last stored message; only back-to-back repeats are dropped,
     * so A, B, A stores three rows.
     */
    private static String holdMessageError = "";
    public static String dataBase = "Error04";
    public static String uploadURL = "http://errors.example/info/upload.php?";
    public static ArbCompatActivity act;
    /**
     * Set only after execute has opened the database and checked the table; addErrorFile and
     * export test it first.
     */
    private static boolean isEnableErrorMes;

    public static void execute(ArbCompatActivity a){
        try{
            act = a;
            con = new ArbDbSQL(a, dataBase, true);
            // A failed open leaves the flag false, so logging stays off for the rest of the run.
            if(con.open() == false){
                return;
            }
            if(con.checkTableExists("MessageSystem", "MessageSystem") == false){
                con.executeFile(R.raw.arb_tables_error, ArbSQLClass.ConvertFile.None);
            }

            ArbGlobal.addMes("EnableErrorFile: True");
            isEnableErrorMes = true;
        }catch (Exception e){
            ArbGlobal.addError("ArbActivity 001", e);
        }
    }

    private static void cleare(int lastID){
        try{
            // Removes every row whose ID is at or below lastID, the last row that export wrote.
            ArbDbStatement statement = con.compileStatement("delete from MessageSystem where ID <= ?");
            statement.bindInt(1, lastID);
            statement.executeUpdate();

        }catch (Exception e){
            ArbGlobal.addError("ArbActivity 001", e);
        }
    }

    public static void addErrorFile(String data, String notes){
        if(isEnableErrorMes == false){
            return;
        }
        if(con == null){
            return;
        }

        try {
            // Skip a message identical to the previous one
            if(holdMessageError.equals(data + notes)){
                return;
            }
            holdMessageError = data + notes;
            ArbDbStatement statement = con.compileStatement(" insert into MessageSystem  (Date, Data, Notes, Version) values (?, ?, ?, ?) ");
            statement.bindDate(1, ArbGlobal.getDateNowUS());
            statement.bindStr(2, data);
            statement.bindStr(3, notes);
            statement.bindStr(4, ArbGlobal.getVersionName(act));
            statement.executeInsert();
            if(ArbDeveloper.isApp){
                ArbGlobal.showMes(act, data);
            }
        }catch (Exception e){
            // A failed insert is reported through addMes, not written back into this table.
            ArbGlobal.addMes(e.getMessage());
        }
    }

    /**
     * Runs on a background thread because Android rejects network use on the main thread. cleare
     * deletes only the rows that export sent and the server accepted; the rest wait for the next
     * upload.
     */
    public void uploadFileInfo(final String name, final String title) {
        new Thread() {
            public void run() {
                try{
                    // export finishes before cleare runs; any exception on this thread is dropped
                    // without a log.
                    cleare(export(name, title));
                }catch (Exception e) {

                }
            }
        }.start();
    }




    /**
     * Returns the ID of the last row sent when the server accepted the upload, otherwise 0.
     */
    private int export(String name, String title) {
        if(isEnableErrorMes == false){
            return 0;
        }
        if(con == null){
            return 0;
        }
        ArbDbCursor cur = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        int lastID = 0;
        try {
            String sql = "select ID, Date, Data, Notes, Version from MessageSystem order by ID";
            cur = con.rawQuery(sql);
            // An empty table returns before any network connection is opened.
            if(cur.getCountRow() == 0){
                return 0;
            }

            // E.g. name "log" and version "1.2.3" give "log1_2_3_" followed by the GUID and
            // ".txt".
            String nameFile = name + ArbSQLGlobal.getVersionName(act).replace(".", "_") + "_" + ArbSQLGlobal.newGuid() + ".txt";
            // The fixed folder prefix becomes part of the name sent in the bill header and in the
            // form part's filename.
            nameFile = "D:\\MyData\\" + nameFile;
            String end = "\r\n";
            String twoHyphens = "--";
            // The same boundary must open the part and, with two trailing hyphens, close the body.
            String boundary = "*****";

            URL url = new URL(uploadURL);
            conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + boundary);
            conn.setRequestProperty("bill", nameFile);

            dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"bill\";"
                    + "filename=\"" + nameFile + "\"" + end);
            dos.writeBytes(end);
            // Text from resources and rows is written as UTF-8 bytes; writeBytes is used only for
            // ASCII framing because it writes just the low byte of each char.
            byte[] utf8ByteOrderMark = new byte[] { (byte)0xEF, (byte)0xBB, (byte)0xBF };
            dos.write(utf8ByteOrderMark);
            String text = act.getString( R.string.app_name);
            dos.write(text.getBytes("UTF-8"));
            dos.writeBytes(end);

            if(!title.equals("")){
                dos.write(title.getBytes("UTF-8"));
                dos.writeBytes(end);
            }


            cur.moveToFirst();
            int i=0;
            // At most 100 rows go in one upload, and lastID ends as the ID of the last row
            // written; with 250 rows, three accepted uploads empty the table.
            int max = 100;
            while(cur.isAfterLast() == false && i < max) {
                i++;
                lastID = cur.getInt("ID");
                String date = cur.getDate("Date", false);
                String data = cur.getStr("Data");
                String notes = cur.getStr("Notes");
                String version = cur.getStr("Version");

                // Each record is a dashed line with the date, a version line, the data and, when
                // it is not empty, the notes.
                String info = "----------" + date;
                dos.write(info.getBytes("UTF-8"));
                dos.writeBytes(end);

                info = "Version Android: " + version;
                dos.write(info.getBytes("UTF-8"));
                dos.writeBytes(end);

                info = data;
                dos.write(info.getBytes("UTF-8"));
                dos.writeBytes(end);

                if(notes.equals("") == false){
                    info = notes;
                    dos.write(info.getBytes("UTF-8"));
                    dos.writeBytes(end);
                }
                cur.moveToNext();
            }

            dos.writeBytes(end);

            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);

            // Asking for the response code sends the request, so the closing boundary must already
            // be written by this point.
            int code = conn.getResponseCode();
            conn.getResponseMessage();


            dos.flush();
            dos.close();
            // Only HTTP 200 returns lastID; any other code, or an exception, ends with 0.
            if(code == HttpURLConnection.HTTP_OK){
                return lastID;
            }

        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 001", e);
        } finally {
            if(cur != null){
                try{cur.close();}catch (Exception e){}
            }
            if(dos != null){
                try{dos.close();}catch (Exception e){}
            }
            if(conn != null){
                conn.disconnect();
            }
        }
        return 0;
    }

}
