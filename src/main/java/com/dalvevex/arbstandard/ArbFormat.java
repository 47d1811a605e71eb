package com.dalvevex.arbstandard;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats for display. The decimal point is always '.', so a formatted quantity reads back
 * with ArbConvert.StrToDouble.
 */
public class ArbFormat {

    // For example 1234.5 gives "1,234.50".
    public static String Price(double value) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    // For example 2.0 gives "2" and 1.25 gives "1.25".
    public static String Qty(double value) {
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
