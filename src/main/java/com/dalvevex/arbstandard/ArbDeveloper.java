package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevex.arbactivity.ArbCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Static developer flags shared across the app and persisted in the "DeveloperOption" preferences
 * file.
 */
public class ArbDeveloper {
    public static boolean isViewMes = false;
    public static boolean isAds = false;
    public static boolean isApp = false;
    public static boolean isMes = false;
    public static boolean isDraw = false;
    public static boolean isSql = false;
    public static boolean isOther = false;

    public static void reloadDeveloperOption(ArbCompatActivity act){
        try {
            // isSql starts as whether this device is listed, and a stored value then overrides it.
            isSql=isDeveloperApp(act);
            SharedPreferences get = act.getSharedPreferences("DeveloperOption", 0);
            // The current field values act as defaults, so keys not yet stored keep their
            // in-memory values.
            isViewMes = get.getBoolean("isViewMes", isViewMes);
            isApp = get.getBoolean("isAppDeveloper", isApp);
            isDraw = get.getBoolean("isDrawDeveloper", isDraw);
            isAds = get.getBoolean("isAdsDeveloper", isAds);
            isOther = get.getBoolean("isOtherDeveloper", isOther);
            isMes = get.getBoolean("isMesDeveloper", isMes);
            isSql = get.getBoolean("isSqlDeveloper", isSql);

        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001",ex);
        }
    }
    public static void writeDeveloperOption(ArbCompatActivity act){
        try {
            SharedPreferences.Editor get = act.getSharedPreferences("DeveloperOption", 0).edit();
            get.putBoolean("isViewMes", isViewMes);
            get.putBoolean("isAppDeveloper", isApp);
            get.putBoolean("isDrawDeveloper", isDraw);
            get.putBoolean("isAdsDeveloper", isAds);
            get.putBoolean("isOtherDeveloper", isOther);
            get.putBoolean("isMesDeveloper", isMes);
            get.putBoolean("isSqlDeveloper", isSql);
            // commit writes synchronously, so the flags are saved when this returns.
            get.commit();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001",ex);
        }
    }

    /**
     * The given info string is checked first, and the raw resource list is the fallback.
     */
    public static boolean isDeveloperApp(Context act,String systemInfo) {
        if (ArbSecurity.getInfoID(act).equals(systemInfo)) {
            return true;
        } else {
            return isDeveloperApp(act);
        }

    }

    /**
     * True only if the device info ID equals a whole line of the raw list. A read failure yields
     * false.
     */
    public static boolean isDeveloperApp(Context act ) {
        boolean Ret = false;
        try {
            String text = ArbSecurity.getInfoID(act);
            InputStream inputStream = act.getResources().openRawResource(R.raw.arb_id_table);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = in.readLine()) != null) {
                if (text.equals(line)) {
                    Ret = true;
                    break;
                }
            }
            inputStream.close();
            in.close();

        } catch (IOException e) {
            ArbGlobal.addMes("ArbStandard015");
        }
        return Ret;
    }

}
