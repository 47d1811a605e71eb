package com.dalvevex.arbstandard;

import android.content.Context;
import android.os.StrictMode;

public class ArbSystem {

    public static String getVersionName(Context act) {
        return ArbGlobal.getVersionName(act);
    }

    /**
     * Lets the calling thread's code use the network without StrictMode stopping it.
     */
    public static void enableWeb4() {
        try {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard017", e);
        }
    }
}
