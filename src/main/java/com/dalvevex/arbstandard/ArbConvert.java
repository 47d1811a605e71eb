package com.dalvevex.arbstandard;

/**
 * Text to number conversions that never throw: text that does not parse gives the default.
 */
public class ArbConvert {

    public static int StrToInt(String text) {
        return StrToInt(text, 0);
    }

    public static int StrToInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double StrToDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "true" (any case) and "1" give true, anything else false.
     */
    public static boolean StrToBool(String text) {
        if (text == null) return false;
        text = text.trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    /**
     * Grid rows needed for count items in columnCount columns, e.g. 7 items in 3 columns need 3.
     */
    public static int GetCount(int count, int columnCount) {
        int rows = count / columnCount;
        if (rows * columnCount < count) rows++;
        return rows;
    }
}
