/*
 * Wraps one app-private SQLite database file, named at construction, behind string-based helpers
 * for opening, querying single values, counting, executing SQL and copying the file. open() must
 * run first, since every query goes through the shared con field. Most helpers catch their own
 * exceptions, report them through addError and return a default, false or zero instead of
 * throwing. The backup, restore and seed methods work on the raw database file under the app's
 * data directory, and restoreFile closes and reopens the connection around its copy.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbFileZib;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbSQLite {
    /**
     * Error tags passed to addError so each failure site can be told apart in the log; 004 is
     * shared by checkTableExists and getValueSQL, and 016 by restoreFile and exampleDB.
     */
    private final String Error001 = "ErrorSQLite 001";
    private final String Error002 = "ErrorSQLite 002";
    private final String Error003 = "ErrorSQLite 003";
    private final String Error004 = "ErrorSQLite 004";
    private final String Error006 = "ErrorSQLite 006";
    private final String Error011 = "ErrorSQLite 011";
    private final String Error012 = "ErrorSQLite 012";
    private final String Error014 = "ErrorSQLite 014";
    private final String Error015 = "ErrorSQLite 015";
    private final String Error016 = "ErrorSQLite 016";
    /**
     * Null until open() succeeds; every query helper dereferences it, and in the catching helpers
     * a null here only ends up as an error report and a default result.
     */
    public SQLiteDatabase con = null;
    private Context activity;
    private String DataBase = "";
    /**
     * Set true by a successful open() and false by a successful close(); a failed call leaves it
     * unchanged.
     */
    public boolean isContact = false;
    /**
     * When false, addMes and addError drop everything, so failures become silent defaults.
     */
    public boolean isMesError = true;

    public ArbSQLite(Context activitys, String database) {
        activity = activitys;
        DataBase=database;
    }

    /**
     * Creates the file if it does not exist yet; returns false and reports Error001 on failure.
     */
    public boolean open() {
        boolean isError = false;
        try {
            con = activity.openOrCreateDatabase(DataBase, Context.MODE_PRIVATE, null);
            isContact = true;
        } catch (Exception ex) {
            isError = true;
            addError(Error001, ex);
        }
        return !isError;
    }

    /**
     * A null con throws inside the try, so calling this before open() reports Error002 and returns
     * false.
     */
    public boolean close() {
        boolean isError = false;
        try {
            con.close();
            isContact = false;
        } catch (Exception ex) {
            isError = true;
            addError(Error002, ex);
        }
        return !isError;
    }

    /**
     * Returns 0 both for an empty result and on any error, so callers cannot tell the two apart.
     */
    public int getCount(String tableName, String where) {
        int Ret = 0;
        try {
            String sql = " select Count(*) as Num from " + tableName;
            // An empty where means no filter; for example ("Items", "Price > 5") builds " select
            // Count(*) as Num from Items where Price > 5". A null where throws and is caught,
            // giving 0.
            if (!where.equals("")) {
                sql = sql + " where " + where;
            }
            Cursor rs = null;
            try {
                rs = con.rawQuery(sql, null);
                rs.moveToFirst();
                if (!rs.isAfterLast()) {
                    // Reads the count back through the Num alias as text and parses it.
                    Ret = Integer.parseInt(rs.getString(rs.getColumnIndex("Num")));
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } catch (Exception ex) {
            addError(Error003, ex);
        }
        return Ret;
    }

    /**
     * All logging from this class goes through these two gates on isMesError.
     */
    private void addMes(String Text) {
        if (isMesError) {
            ArbSQLGlobal.addMes(Text);
        }
    }

    private void addError(String Mes, Exception exp) {
        if (isMesError) {
            ArbSQLGlobal.addError(Mes, exp);
        }
    }

    public boolean checkOptionsExists() {
        return checkTableExists("Options", "options");
    }

    /**
     * Takes two spellings so a table is found whichever case it was created with, for example
     * "Options" or "options".
     */
    public boolean checkTableExists(String tableName1, String tableName2) {
        boolean Ret = false;
        try {
            if (con == null) {
                return false;
            }
            String _tableName = "";
            // The default is "", so an empty result means neither name matched; this logs through
            // ArbGlobal directly, not through the isMesError gate.
            _tableName = getValueSQL("SELECT name FROM sqlite_master WHERE type='table' and (name='" + tableName1 + "' or name='" + tableName2 + "')", "name", _tableName);
            if (!_tableName.equals("")) {
                ArbGlobal.addMes(_tableName + ":Found");
                Ret = true;
            } else {
                ArbGlobal.addMes(tableName1 + ":Not Found");
            }
        } catch (Exception ex) {
            addError(Error004, ex);
        }
        return Ret;
    }


    /**
     * Returns defaultValue when there is no row, when the column is SQL NULL, or when anything
     * throws, including a failure while closing the cursor; only the first row is read.
     */
    public String getValueSQL(String sql, String fieldName, String defaultValue) {
        Cursor rs = null;
        String Ret = "";
        try {
            rs = con.rawQuery(sql, null);
            rs.moveToFirst();
            if (!rs.isAfterLast()) {
                Ret = rs.getString(rs.getColumnIndex(fieldName));
                if (Ret == null) {
                    Ret = defaultValue;
                }
            } else {
                Ret = defaultValue;
            }
        } catch (Exception ex) {
            addError(Error004, ex);
            addMes(sql);
            Ret = defaultValue;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                addError(Error004, ex);
                addMes(sql);
                Ret = defaultValue;
            }
        }
        return Ret;
    }

    /**
     * Unlike getValueSQL, errors propagate to the caller and a NULL column comes back as null
     * rather than as defaultValue.
     */
    public  String getValueSqlException(String sql, String fieldName, String defaultValue) throws Exception{
        Cursor rs = null;
        String Ret = "";
        try {
            rs = con.rawQuery(sql, null);
            rs.moveToFirst();
            if (!rs.isAfterLast()) {
                Ret = rs.getString(rs.getColumnIndex(fieldName));
            } else {
                Ret = defaultValue;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        return Ret;
    }

    /**
     * The field name is wrapped in square brackets, SQLite's identifier quoting, and the column is
     * then read back by fieldName; where follows the same empty-means-none rule as getCount.
     */
    public String getValue(String tableName, String fieldName, String where, String defaultValue) {
        String Ret = defaultValue;
        try {
            String sql = " select [" + fieldName + "] from " + tableName;
            if (!where.equals("")) {
                sql = sql + " where " + where;
            }
            Ret = getValueSQL(sql, fieldName, Ret);
        } catch (Exception ex) {
            addError(Error006, ex);
            Ret = defaultValue;
        }
        return Ret;
    }

    public String getValueStr(String tableName, String fieldName, String where, String defaultValue) {
        return getValue(tableName, fieldName, where, defaultValue);
    }

    public String getValueGuid(String tableName, String fieldName, String where) {
        return getValue(tableName, fieldName, where, "00000000-0000-0000-0000-000000000000");
    }

    /**
     * Max over no matching rows yields NULL, which getValueSQL turns into the "0" default, so an
     * empty table gives 0.
     */
    public int getValueMax(String tableName, String fieldName, String where) {
        String sql = " select Max([" + fieldName + "]) as Num from " + tableName;
        if (!where.equals("")) {
            sql = sql + " where " + where;
        }
        String s = getValueSQL(sql, "Num", "0");
        return ArbConvert.StrToInt(s);
    }

    /**
     * Throwing variant; execute below is the catching one.
     */
    public void execSQL(String sql) throws Exception {
        con.execSQL(sql);
    }

    /**
     * Returns false after logging the failing SQL and a separator line.
     */
    public boolean execute(String sql) {
        boolean Ret = true;
        try {
            con.execSQL(sql);
        } catch (Exception ex) {
            addError(Error011, ex);
            addMes(sql);
            addMes("-------------------------------------");
            Ret = false;
        }
        return Ret;
    }

    /**
     * Runs a raw resource script in batches separated by lines that read exactly "GO". Returns
     * false only on an IOException; a failing batch is logged by execute and the loop carries on.
     */
    public boolean executeFile(int idRow) {
        try {
            InputStream inputStream = activity.getResources().openRawResource(idRow);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            String sql = "";
            while ((line = in.readLine()) != null) {
                // Lines are joined with no separator, so a statement split over lines needs its
                // own spacing at the line ends; text after the last GO line is not executed.
                if (line.toString().equals("GO")) {
                    execute(sql);
                    sql = "";
                } else {
                    sql = sql + line;
                }
            }
            inputStream.close();
            in.close();
        } catch (IOException e) {
            addError(Error012, e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies the live database file to toFile, optionally replacing it with a zip of the same base
     * name; returns false if the copy reports failure or anything throws.
     */
    public boolean backupDB(File toFile, String mesSeccess, boolean isCompression) {
        boolean Ret = true;
        try {
            File sd = Environment.getDataDirectory();
            String dataFilePath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
            boolean isCopy = ArbFile.copyFileSystem(new File(sd, dataFilePath), toFile);
            if (isCopy) {
                if (isCompression) {
                    String zipFileName = toFile.getPath();
                    String folder;
                    // Example: "/sdcard/b/db.gbak" becomes "/sdcard/b/db", then "/sdcard/b/db.zip"
                    // with folder "/sdcard/b". A path with no "." or "/" makes substring throw, so
                    // the method returns false.
                    zipFileName = zipFileName.substring(0, zipFileName.lastIndexOf("."));
                    zipFileName = zipFileName + ".zip";
                    folder = zipFileName.substring(0, zipFileName.lastIndexOf("/"));
                    ArbFileZib.zip(toFile.getPath(), zipFileName, folder);
                    // Only the zip is kept once compression is on.
                    toFile.delete();
                }
                // An empty message means no user notice is shown.
                if (!mesSeccess.equals("")) {
                    ArbGlobal.showMesC(activity, mesSeccess);
                }
            } else {
                Ret = false;
            }
        } catch (Exception ex) {
            ArbGlobal.showMesC(activity, "Error occurred in copy");
            addError(Error015, ex);
            Ret = false;
        }

        return Ret;
    }

    /**
     * Overwrites the database file from fromFile, which can be a plain copy or a zip produced by
     * backupDB.
     */
    public boolean restoreFile(File fromFile, String mesSeccess) {
        boolean Ret = true;
        // The connection is closed before the file is overwritten, and the finally block reopens
        // it on every path, including the early returns.
        close();
        try {
            File sd = Environment.getDataDirectory();
            String dataFilePath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
            boolean isCopy = true;
            // Any path with ".zip" after its first character takes the unzip branch, which
            // extracts into the zip's own folder.
            if (fromFile.getPath().indexOf(".zip") > 0) {
                // ****Unzip
                String toPath = fromFile.getPath().substring(0, fromFile.getPath().lastIndexOf("/"));
                toPath = toPath + "/";
                ArbFileZib.unzip(fromFile.getPath(), toPath);
                // Expects the archive to hold a file named like the zip but ending ".gbak", for
                // example "/sdcard/b/db.zip" to "/sdcard/b/db.gbak"; if that file is missing, the
                // method returns false.
                fromFile = new File(fromFile.getPath().replace(".zip", ".gbak"));
                if (fromFile.exists()) {
                    isCopy = ArbFile.copyFileSystem(fromFile, new File(sd, dataFilePath));
                } else {
                    return false;
                }
            } else {
                isCopy = ArbFile.copyFileSystem(fromFile, new File(sd, dataFilePath));
            }

            if (isCopy) {
                if (!mesSeccess.equals("")) {
                    ArbGlobal.showMesC(activity, mesSeccess);
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            ArbGlobal.showMesC(activity, "restoration process successfully error");
            addError(Error016, ex);
            Ret = false;
        } finally {
            open();
        }
        return Ret;
    }

    /**
     * Seeds the database file by copying a raw resource over it; unlike restoreFile it does not
     * close or reopen con.
     */
    public boolean exampleDB(int IdValue) {
        boolean Ret = true;
        try {
            File sd = Environment.getDataDirectory();
            String dataFilePath = "//data//" + activity.getPackageName() + "//databases//" + DataBase;
            File toFile = new File(sd, dataFilePath);
            InputStream in = activity.getResources().openRawResource(IdValue);
            boolean isCopy = ArbFile.copyFileSystem(in, toFile);
            if (isCopy) {
                ArbGlobal.showMesC(activity, "The process has been successfully created the database");
            } else {
                Ret = false;
            }
        } catch (Exception ex) {
            ArbGlobal.showMesC(activity, "Error process database successfully created");
            addError(Error016, ex);
            Ret = false;
        }

        return Ret;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql) {
        return con.rawQuery(sql, null);
    }

    /**
     * Returns a native statement; compare ArbStatement, which sends its bindings through a client
     * instead.
     */
    public SQLiteStatement compileStatement(String sql) {
        return con.compileStatement(sql);
    }
}
