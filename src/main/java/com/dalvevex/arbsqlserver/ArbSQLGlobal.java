/*
 * Static helpers for the SQL client. They provide AES encrypt and decrypt through ArbAES, string
 * conversions delegated to ArbGlobal, GUID creation for request ids and formatted timestamps.
 * Encrypt, decrypt and both date helpers return an empty string instead of throwing.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class ArbSQLGlobal extends ArbGlobal
{
    //--------------------------------==========================================
    //--------------------------------==========================================
    public static int indexOpenCloseCursor = 0;
    //--------------------------------==========================================
    public static final String nullGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Returns an empty string when decryption throws, so a failure looks the same as an empty
     * message.
     */
    public static String decrypt(String mes) {
        try {
            ArbAES crypto = new ArbAES();
            return crypto.decrypt(mes, "PLACEHOLDER_AES_KEY");
        }
        catch (Exception ex) {
            return "";
        }
    }
    /**
     * Same failure rule as decrypt: any exception yields an empty string.
     */
    public static String encrypt(String mes) {
        try {
            ArbAES crypto = new ArbAES();
            return crypto.encrypt(mes, "PLACEHOLDER_AES_KEY");
        }
        catch (Exception ex) {
            return "";
        }
    }

    public static String currectString(String input) {
        return ArbGlobal.currectString(input);
    }
    public static String restoreCurrect(String input) {
        return ArbGlobal.restoreCurrect(input);
    }
    //-------------------------------------------------------
    public static String newGuid()
    {
        UUID uuid;
        String guid;
        uuid = UUID.randomUUID();
        guid = uuid.toString();
        if  (guid.equals(ArbSQLGlobal.nullGUID)) uuid = UUID.randomUUID();
        guid = uuid.toString();
        guid = guid.toUpperCase();

        return guid;
    }
    //-------------------------------------------------------
    public static String getDateTimeNow()
    {
        try
        {
            Date date = new Date();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        }
        catch (Exception ex)
        {
            return "";
        }
    }
    /**
     * Same date part as getDateTimeNow, with the time written as literal 00:00:00, because digits
     * and colons are not pattern letters in SimpleDateFormat.
     */
    public static String getDateNow()
    {
        try
        {
            Date date = new Date();
            return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(date);
        }
        catch (Exception ex)
        {
            return "";
        }
    }
    //-------------------------------------------------------
}
