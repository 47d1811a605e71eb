/*
 * Wraps one query result behind a single cursor API for five backends: an Android Cursor for
 * SQLite2, an ArbCursor for ClientSQL and Web, and a JDBC PreparedStatement with its ResultSet for
 * MySQL and MSSQL. The constructor runs the query and increments the shared
 * ArbSQLGlobal.indexOpenCloseCursor counter, and close() decrements it and releases whichever
 * handle is held, so each constructed instance must be closed exactly once. Rows are read with
 * moveToFirst, then isAfterLast before each row, then moveToNext; on the JDBC backends isAfterLast
 * itself advances the ResultSet. Every accessor branches on typeSQL, reads from the active handle
 * and replaces SQL NULL strings with fixed defaults.
 */
package com.dalvevex.arbsqlserver;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Класс ArbDbCursor. <br>
 * Позволяет работать с курсором одинаково для всех баз.
 */
public class ArbDbCursor {

    /**
     * Selects the branch taken by every method; only the handle fields that belong to this type
     * are ever assigned, and the others stay null.
     */
    private ArbSQLClass.TypeSQL typeSQL;
    private Cursor c = null;
    private ArbCursor cursor = null;
    private ResultSet result = null;
    private PreparedStatement statement = null;
    /**
     * MSSQL only: true while the current ResultSet has been freshly executed and no row has been
     * consumed, letting moveToFirst skip a re-execution.
     */
    private boolean isStartOpen = false;

    /**
     * Only the connection that matches mtypeSQL is dereferenced, so the others may be null; a type
     * outside the five leaves every handle null and runs no query.
     */
    public ArbDbCursor(ArbSQLClass.TypeSQL mtypeSQL, ArbSQLite con1, ArbMySQL con2, ArbMSSQL con3, ArbSQLClient con4, ArbSQLUrl conurl, String sql) throws Exception {
        // Incremented before the query runs, so the close() call in the failure path below brings
        // the counter back to its previous value.
        ArbSQLGlobal.indexOpenCloseCursor++;
        typeSQL = mtypeSQL;
        try {
            if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
                c = con1.rawQuery(sql);
            else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
                cursor = con4.rawQuery(sql);
            else if (typeSQL == ArbSQLClass.TypeSQL.Web)
                cursor = conurl.rawQuery(sql);
            else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                // Scroll-insensitive and read-only so that beforeFirst() and last() can reposition
                // the ResultSet for moveToFirst and getCountRow.
                statement = con2.con.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                result = statement.executeQuery();
            } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                // Default statement type, which in JDBC is forward-only, so going back to the
                // first row means executing the query again.
                statement = con3.con.prepareStatement(sql);
                result = statement.executeQuery();
                // The fresh ResultSet already sits before its first row, so a moveToFirst call
                // that follows at once does not run the query a second time.
                isStartOpen = true;

            }
        } catch (Exception e) {
            // A query that fails gives the caller no cursor to close: the statement and the count
            // are released here.
            close();
            // Rethrows the original exception; if close() itself throws, that exception propagates
            // instead.
            throw e;
        }

    }

    /**
     * For MySQL this positions before the first row rather than on it, because the next
     * isAfterLast call performs the step onto row 1.
     */
    public void moveToFirst() throws Exception {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            c.moveToFirst();
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            cursor.moveToFirst();
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            cursor.moveToFirst();
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            result.beforeFirst();
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // Re-executing on the same statement lets JDBC close the previous ResultSet and
            // returns a new one positioned before the first row.
            if (!isStartOpen) {
                isStartOpen = true;
                result = statement.executeQuery();
            }
        }
    }

    /**
     * ClientSQL and Web do nothing here, and MSSQL only rewinds exactly as moveToFirst does; only
     * SQLite2 and MySQL move to the final row.
     */
    public void moveToLast() throws Exception {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            c.moveToLast();
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
        {}
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
        {}
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            result.last();
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            if (!isStartOpen) {
                isStartOpen = true;
                result = statement.executeQuery();
            }
        }
    }

    /**
     * On MySQL and MSSQL this both tests and advances. With two rows: moveToFirst, then
     * isAfterLast lands on row 1 (false), then on row 2 (false), then next() fails and it returns
     * true. Calling it twice per row therefore skips a row.
     */
    public boolean isAfterLast() throws Exception {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            return c.isAfterLast();
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            return cursor.isAfterLast();
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            return cursor.isAfterLast();
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            return !result.next();
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            // A row is being consumed, so a later moveToFirst must re-execute the statement to
            // start over.
            isStartOpen = false;
            return !result.next();
        }
        // Reached only for a type outside the five, so such a loop would never end by this test.
        return false;
    }

    /**
     * MySQL is a no-op because isAfterLast already moved the ResultSet; for MSSQL it only records
     * that the start position has been left.
     */
    public void moveToNext() {
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            c.moveToNext();
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            cursor.moveToNext();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            cursor.moveToNext();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL)
            ;
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            isStartOpen = false;
    }

    /**
     * SQL NULL comes back as an empty string, so callers never receive null; JDBC column indexes
     * are 1-based while Android Cursor indexes are 0-based.
     */
    public String getStr(int columnIndex) throws Exception {
        String str = "";
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            str = c.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            str = cursor.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            str = cursor.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) str = result.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) str = result.getString(columnIndex);
        if (str == null) str = "";
        return str;
    }

    public String getStr(String columnName) throws Exception {
        return getStr(getColumnIndex(columnName));
    }

    /**
     * Same read as getStr, but SQL NULL is replaced by the fixed GUID-shaped string below instead
     * of an empty string.
     */
    public String getGuid(int columnIndex) throws Exception {
        String str = "";
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            str = c.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            str = cursor.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            str = cursor.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) str = result.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) str = result.getString(columnIndex);
        if (str == null) str = "00000000-0000-0000-0000-000000000000";
        return str;
    }

    public String getGuid(String columnName) throws Exception {
        return getGuid(getColumnIndex(columnName));
    }

    /**
     * Passes true, so the whole stored value, time part included, is returned.
     */
    public String getDate(int columnIndex) throws Exception {
        return getDate(columnIndex, true);
    }

    /**
     * With isCheckTime false, a value longer than 10 characters is cut to its first 10; for a
     * 19-character value this keeps characters 0 to 9.
     */
    public String getDate(int columnIndex, boolean isCheckTime) throws Exception {
        String str = getDateTime(columnIndex);
        if (str == null) str = "1989-01-01";
        if (!isCheckTime) {
            if (!str.trim().equals("") && str.length() > 10)
                str = str.substring(0, 10);
        }
        return str;
    }

    public String getDate(String columnName) throws Exception {
        return getDate(getColumnIndex(columnName));
    }

    public String getDate(String columnName, boolean isCheckTime) throws Exception {
        return getDate(getColumnIndex(columnName), isCheckTime);
    }

    /**
     * Keeps characters 11 to 15 only when the value is longer than 16; a 19-character "yyyy-MM-dd
     * HH:mm:ss" value yields "HH:mm", and a value of exactly 16 characters is returned whole.
     */
    public String getTime(int columnIndex) throws Exception {
        String str = getDateTime(columnIndex);
        if (str == null) str = "00:00";
        if (!str.trim().equals("") && str.length() > 16) str = str.substring(11, 16);
        return str;
    }

    /**
     * Keeps characters 11 to 18 when the value has at least 19 characters; shorter values,
     * including the 10-character default from getDateTime, are returned unchanged.
     */
    public String getTimeS(int columnIndex) throws Exception {
        String str = getDateTime(columnIndex);
        if (str == null) str = "00:00";
        if (!str.trim().equals("") && str.length() >= 19) str = str.substring(11, 19);
        return str;
    }

    public String getTime(String columnName) throws Exception {
        return getTime(getColumnIndex(columnName));
    }

    public String getTimeS(String columnName) throws Exception {
        return getTimeS(getColumnIndex(columnName));
    }

    /**
     * Raw column text that the date and time accessors above cut down; SQL NULL becomes the fixed
     * default date string, so this never returns null.
     */
    public String getDateTime(int columnIndex) throws Exception {
        String str = "";
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            str = c.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            str = cursor.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            str = cursor.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) str = result.getString(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) str = result.getString(columnIndex);
        if (str == null) str = "1989-01-01";
        return str;
    }

    public String getDateTime(String columnName) throws Exception {
        return getDateTime(getColumnIndex(columnName));
    }

    /**
     * For JDBC, SQL NULL reads as 0, so a NULL and a stored zero cannot be told apart here.
     */
    public int getInt(int columnIndex) throws Exception {
        int num = 0;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            num = c.getInt(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            num = cursor.getInt(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            num = cursor.getInt(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) num = result.getInt(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) num = result.getInt(columnIndex);
        return num;
    }

    public int getInt(String columnName) throws Exception {
        return getInt(getColumnIndex(columnName));
    }

    /**
     * Reads the column exactly like getInt and returns the stored int unchanged, with no
     * conversion into a color value.
     */
    public int getColor(int columnIndex) throws Exception {
        int num = 0;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            num = c.getInt(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            num = cursor.getInt(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            num = cursor.getInt(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            num = result.getInt(columnIndex);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            num = result.getInt(columnIndex);
        }
        return num;
    }

    public int getColor(String columnName) throws Exception {
        return getColor(getColumnIndex(columnName));
    }

    /**
     * Only a stored value of exactly 1 is true; 0, 2, -1 and, under JDBC, NULL (read as 0) all
     * give false.
     */
    public boolean getBool(int columnIndex) throws Exception {
        boolean num = false;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            num = c.getInt(columnIndex) == 1;
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            num = cursor.getInt(columnIndex) == 1;
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            num = cursor.getInt(columnIndex) == 1;
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) num = result.getInt(columnIndex) == 1;
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) num = result.getInt(columnIndex) == 1;
        return num;
    }

    public boolean getBool(String columnName) throws Exception {
        return getBool(getColumnIndex(columnName));
    }

    public double getDouble(int columnIndex) throws Exception {
        double num = 0;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            num = c.getDouble(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            num = cursor.getDouble(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            num = cursor.getDouble(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) num = result.getDouble(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) num = result.getDouble(columnIndex);
        return num;
    }

    public double getDouble(String columnName) throws Exception {
        return getDouble(getColumnIndex(columnName));
    }

    /**
     * Возвращает индекс по имени поля.
     *
     * @param columnName имя поля
     * @return индекс, или -1 для неизвестного типа базы
     */
    public int getColumnIndex(String columnName) throws Exception {
        // Stays -1 only for an unknown type. Android returns -1 for a missing name, while JDBC
        // findColumn throws, and the JDBC result is 1-based, matching what the int accessors pass
        // straight to the ResultSet.
        int ind = -1;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            ind = c.getColumnIndex(columnName);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            ind = cursor.getColumnIndex(columnName);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            ind = cursor.getColumnIndex(columnName);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) ind = result.findColumn(columnName);
        else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) ind = result.findColumn(columnName);


        return ind;
    }

    public byte[] getBlob(String columnName) throws Exception {
        return getBlob(getColumnIndex(columnName));
    }

    /**
     * Only SQLite2 reads the bytes; every other backend returns null.
     */
    public byte[] getBlob(int columnIndex) throws Exception {
        byte[] imag = null;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            imag = c.getBlob(columnIndex);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {

        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
        }
        return imag;
    }

    public Bitmap getBitmap(String columnName) throws Exception {
        return getBitmap(getColumnIndex(columnName));
    }

    /**
     * Decodes from SQLite2 and MSSQL only; BitmapFactory returns null when the bytes are not a
     * decodable image, and the remaining backends return null.
     */
    public Bitmap getBitmap(int columnIndex) throws Exception {
        Bitmap img = null;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            byte[] imag = c.getBlob(columnIndex);
            if (imag != null)
                img = BitmapFactory.decodeByteArray(imag, 0, imag.length);
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {

        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {

        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {

        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            byte[] imag = result.getBytes(columnIndex);
            if (imag != null)
                img = BitmapFactory.decodeByteArray(imag, 0, imag.length);
        }
        return img;
    }

    /**
     * For MySQL and MSSQL this moves the result, so calling it in the middle of a read loop sends
     * the next isAfterLast back to the first row.
     */
    public int getCountRow() throws Exception {
        int count = 0;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            count = c.getCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            count = cursor.getCount();
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            count = cursor.getCount();
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // A null result gives 0 without touching the cursor.
            if (result == null) count = 0;
            else
                try {
                    // last() then getRow() gives the 1-based number of the final row, which equals
                    // the row count and is 0 for an empty set; any failure leaves count at 0.
                    moveToLast();
                    count = result.getRow();
                } catch (Exception e2) {
                } finally {
                    try {
                        // Rewinds to before the first row even after a failure, so reading can
                        // start with isAfterLast.
                        moveToFirst();
                    } catch (Exception e2) {

                    }
                }
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            if (result == null) count = 0;
            else
                try {
                    // A forward-only result cannot jump to its end, so rows are counted one by
                    // one; three rows make next() succeed three times, giving 3.
                    moveToFirst();
                    while (result.next())
                        count++;
                    // Clearing the flag makes the moveToFirst in the finally block re-execute the
                    // query, leaving a fresh result for the caller.
                    isStartOpen = false;
                } catch (Exception e2) {
                    count = 0;
                    // Any failure reports 0 rows; the finally block still runs before this value
                    // is returned.
                    return count;
                } finally {
                    try {
                        moveToFirst();
                    } catch (Exception e2) {

                    }
                }
        }
        return count;
    }

    public int getColumnCount() throws Exception {
        // -1 marks a type outside the five.
        int count = -1;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            count = c.getColumnCount();
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            count = cursor.getColumnCount();
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            count = cursor.getColumnCount();
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            ResultSetMetaData md = result.getMetaData();
            count = md.getColumnCount();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

            ResultSetMetaData md = result.getMetaData();
            count = md.getColumnCount();

        }
        return count;
    }

    /**
     * Takes a 0-based index on every backend; the JDBC branches add 1 because ResultSetMetaData is
     * 1-based, unlike the JDBC column indexes given to the value accessors.
     */
    public String getColumnName(int index) throws Exception {
        String name = "";
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2)
            name = c.getColumnName(index);
        else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            name = cursor.getColumnName(index);
        else if (typeSQL == ArbSQLClass.TypeSQL.Web)
            name = cursor.getColumnName(index);
        else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            ResultSetMetaData md = result.getMetaData();
            // getColumnLabel returns the alias given with AS when there is one, otherwise the
            // column name.
            name = md.getColumnLabel(index + 1);
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

            ResultSetMetaData md = result.getMetaData();
            name = md.getColumnLabel(index + 1);

        }
        return name;
    }

    public void close() throws Exception {
        // Decremented on every call, so closing twice lowers the counter twice.
        ArbSQLGlobal.indexOpenCloseCursor--;
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            if (c != null) {
                c.close();
            }
        } else if (typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            if (cursor != null) cursor.close();
        } else if (typeSQL == ArbSQLClass.TypeSQL.Web) {
            if (cursor != null) cursor.close();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MySQL) {
            // Closing the statement also closes its ResultSet under JDBC, and closing an already
            // closed ResultSet does nothing.
            if (statement != null) statement.close();
            if (result != null) result.close();
        } else if (typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            if (statement != null) statement.close();
            if (result != null) result.close();
        }
    }
}
