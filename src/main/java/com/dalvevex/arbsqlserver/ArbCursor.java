package com.dalvevex.arbsqlserver;

/**
 * Reads the row text of a select sent by ArbSQLServer or the web back end:
 * "name1,name2,;v1,v2,;v1,v2,;", every value escaped with ArbSQLGlobal.currectString.
 * The cursor stands on the first row once made.
 */
public class ArbCursor {
    private String[] columns = new String[0];
    private String[][] rows = new String[0][];
    private int position = 0;

    public ArbCursor(String data) {
        String[] lines = data.split(";", -1);
        // the text ends with ";", so the last piece is empty
        int count = lines.length - 1;
        if (count < 1) return;
        String[] names = lines[0].split(",", -1);
        columns = new String[names.length - 1];
        for (int i = 0; i < columns.length; i++)
            columns[i] = names[i].trim();
        rows = new String[count - 1][];
        for (int r = 1; r < count; r++) {
            String[] values = lines[r].split(",", -1);
            rows[r - 1] = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if (i < values.length)
                    rows[r - 1][i] = ArbSQLGlobal.restoreCurrect(values[i]);
                else
                    rows[r - 1][i] = "";
            }
        }
        position = 0;
    }

    public void moveToFirst() {
        position = 0;
    }

    public void moveToNext() {
        if (position < rows.length) position++;
    }

    public boolean isAfterLast() {
        return position >= rows.length;
    }

    public int getCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int index) {
        return columns[index];
    }

    /**
     * Like Android cursors: the name is matched without case, and an unknown name gives -1.
     */
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(columnName)) return i;
        }
        return -1;
    }

    public String getString(int columnIndex) {
        return rows[position][columnIndex];
    }

    public int getInt(int columnIndex) {
        String value = getString(columnIndex).trim();
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return (int) getDouble(columnIndex);
        }
    }

    public double getDouble(int columnIndex) {
        String value = getString(columnIndex).trim();
        try {
            return Double.parseDouble(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    public void close() {
        rows = new String[0][];
        position = 0;
    }
}
