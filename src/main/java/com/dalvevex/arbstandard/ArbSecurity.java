package com.dalvevex.arbstandard;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity. Apps may no longer read the IMEI, so both ids are the device's ANDROID_ID.
 */
public class ArbSecurity {

    public static String getIMEI(Context act) {
        return getInfoID(act);
    }

    public static String getInfoID(Context act) {
        try {
            String id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard016", e);
            return "";
        }
    }
}
