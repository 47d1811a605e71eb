package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dalvevex.arbsqlserver.ArbDbSQL;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared state of the library: the message logs shown by ArbProcessMes, the shared connection and
 * the small helpers every part uses. ArbSQLGlobal, ArbLangGlobal and the app's Global extend it.
 */
public class ArbGlobal {
    // Logs shown by ArbProcessMes. The titles "Process", "Draw" and "SQL" mean "nothing logged".
    public static String messageMain = "";
    public static String messageProcess = "Process";
    public static String messageDraw = "Draw";
    public static String messageError = "";
    public static String messageSQL = "SQL";

    // How many times the app has been started (kept in the preferences by ArbBaseActivity).
    public static int indexRunApp = 0;

    public static ArbDbSQL con;

    public static synchronized void addMes(String mes) {
        messageMain = messageMain + mes + "\n";
    }

    public static void addError(String mes, Exception e) {
        addError(mes, e, true);
    }

    /**
     * The error always goes to messageError and to the error file. With isMes it is also written
     * to the main message log, between the other messages.
     */
    public static void addError(String mes, Exception e, boolean isMes) {
        String text = String.valueOf(e);
        synchronized (ArbGlobal.class) {
            messageError = messageError + mes + ": " + text + "\n";
        }
        if (isMes) {
            addMes("Error: " + mes + ": " + text);
        }
        ArbError.addErrorFile(mes, text);
    }

    public static void showMes(Context act, int mes) {
        showMes(act, act.getString(mes));
    }

    /**
     * Shows a Toast. It may be called from any thread: off the main thread it is posted to the main
     * looper.
     */
    public static void showMes(final Context act, final String mes) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(act, mes, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Toast.makeText(act, mes, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    addError("ArbStandard002", e, false);
                }
            }
        });
    }

    public static void showMesC(Context act, int mes) {
        showMes(act, mes);
    }

    public static void showMesC(Context act, String mes) {
        showMes(act, mes);
    }

    public static void sleepThread(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Escapes a value for the LAN/web row format "names,;values,;": '~' becomes "~0", ',' "~1",
     * ';' "~2", '\n' "~3" and '\r' "~4". The result has no ',', ';' or line break, and
     * restoreCurrect gives the value back exactly. Null is taken as "".
     */
    public static String currectString(String n) {
        if (n == null) return "";
        StringBuilder res = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (c == '~') res.append("~0");
            else if (c == ',') res.append("~1");
            else if (c == ';') res.append("~2");
            else if (c == '\n') res.append("~3");
            else if (c == '\r') res.append("~4");
            else res.append(c);
        }
        return res.toString();
    }

    public static String restoreCurrect(String n) {
        if (n == null) return "";
        StringBuilder res = new StringBuilder(n.length());
        for (int i = 0; i < n.length(); i++) {
            char c = n.charAt(i);
            if (c == '~' && i + 1 < n.length()) {
                i++;
                char k = n.charAt(i);
                if (k == '0') res.append('~');
                else if (k == '1') res.append(',');
                else if (k == '2') res.append(';');
                else if (k == '3') res.append('\n');
                else if (k == '4') res.append('\r');
                else res.append(c).append(k);
            } else {
                res.append(c);
            }
        }
        return res.toString();
    }

    public static int getVersionCode(Context act) {
        try {
            PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            addError("ArbStandard003", e);
            return 0;
        }
    }

    public static String getVersionName(Context act) {
        try {
            PackageInfo info = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            addError("ArbStandard003", e);
            return "";
        }
    }

    public static String getDateNowUS() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
