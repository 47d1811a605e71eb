package com.dalvevex.arbstandard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP text requests and the intents that open pages, store pages and the share sheet.
 */
public class ArbInternet {

    /**
     * GETs url with params ("a=1&b=2") as its query and returns the reply body as it came, line
     * breaks included. Any failure gives "" and is logged; isMes also puts it in the main log.
     * Network use: call it off the main thread.
     */
    public static String getURL(String url, String params, boolean isMes) {
        HttpURLConnection conn = null;
        try {
            String address = url;
            if (!params.equals("")) address = url + "?" + params;
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);

            Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
            StringBuilder res = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                res.append(buffer, 0, count);
            }
            in.close();
            return res.toString();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard010", e, isMes);
            return "";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static boolean isNetworkAvailable(Context act) {
        try {
            ConnectivityManager manager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard011", e);
            return false;
        }
    }

    public static void openURL(Context act, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            act.startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard012", e);
        }
    }

    /**
     * Opens the store page of packageName: the market app if there is one, else the web page.
     */
    public static void openApp(Context act, String packageName) {
        try {
            try {
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreURL(packageName))));
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard013", e);
        }
    }

    // Opens this app's own store page, where it can be rated or updated.
    public static void reatingApp(Context act) {
        openApp(act, act.getPackageName());
    }

    public static void shareApp(Context act) {
        shareText(act, act.getString(R.string.app_name), act.getString(R.string.app_name) + "\n" + getStoreURL(act.getPackageName()));
    }

    public static void shareText(Context act, String title, String text) {
        shareText(act, title, text, true);
    }

    /**
     * Sends text as plain text. With isChooser the system chooser opens with title over it,
     * otherwise the intent goes out as it is.
     */
    public static void shareText(Context act, String title, String text, boolean isChooser) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (isChooser) {
                act.startActivity(Intent.createChooser(intent, title));
            } else {
                act.startActivity(intent);
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard014", e);
        }
    }

    private static String getStoreURL(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
