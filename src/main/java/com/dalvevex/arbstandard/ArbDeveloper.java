/*
 * Holds process-wide static developer-mode flags, loaded from and saved to the "DeveloperOption"
 * shared preferences. reloadDeveloperOption must run before the flags reflect stored settings;
 * until then they are all false. isDeveloperApp decides whether this device is listed by comparing
 * ArbSecurity.getInfoID with each line of a raw resource table.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevex.arbactivity.ArbCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
            // The table check seeds isSql, and that seed is used only when no "isSqlDeveloper"
            // preference has been stored yet.
            isSql=isDeveloperApp(act);
            SharedPreferences pref = act.getSharedPreferences("DeveloperOption", Context.MODE_PRIVATE);
            // Each missing key keeps the flag's current value rather than resetting it.
            isViewMes = pref.getBoolean("isViewMes", isViewMes);
            isApp = pref.getBoolean("isAppDeveloper", isApp);
            isDraw = pref.getBoolean("isDrawDeveloper", isDraw);
            isAds = pref.getBoolean("isAdsDeveloper", isAds);
            isOther = pref.getBoolean("isOtherDeveloper", isOther);
            isMes = pref.getBoolean("isMesDeveloper", isMes);
            isSql = pref.getBoolean("isSqlDeveloper", isSql);

        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001",ex);
        }
    }
    public static void writeDeveloperOption(ArbCompatActivity act){
        try {
            SharedPreferences.Editor editor = act.getSharedPreferences("DeveloperOption", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isViewMes", isViewMes);
            editor.putBoolean("isAppDeveloper", isApp);
            editor.putBoolean("isDrawDeveloper", isDraw);
            editor.putBoolean("isAdsDeveloper", isAds);
            editor.putBoolean("isOtherDeveloper", isOther);
            editor.putBoolean("isMesDeveloper", isMes);
            editor.putBoolean("isSqlDeveloper", isSql);
            // commit writes synchronously, so the flags are stored when this returns.
            editor.commit();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard001",ex);
        }
    }

    public static boolean isDeveloperApp(Context act,String systemInfo) {
        // A direct match with the supplied string wins; otherwise the resource table decides.
        if (ArbSecurity.getInfoID(act).equals(systemInfo)) {
            return true;
        } else {
            return isDeveloperApp(act);
        }

    }

    public static boolean isDeveloperApp(Context act ) {
        boolean Ret = false;
        try {
            String text = ArbSecurity.getInfoID(act);
            InputStream inputStream = act.getResources().openRawResource(R.raw.arb_id_table);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = in.readLine()) != null) {
                // Needs an exact match with a whole line, so trailing spaces in the table prevent
                // a match.
                if (text.equals(line)) {
                    Ret = true;
                    break;
                }
            }
            inputStream.close();
            in.close();

        } catch (IOException e) {
            // On a read failure, the result stays false unless a match was already found.
            ArbGlobal.addMes("ArbStandard015");
        }
        return Ret;
    }

}
