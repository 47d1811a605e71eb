/*
 * Passes the app's back-end calls through one static UpdateNetwork. createNetwork must run before
 * any other method, because network is null until then.
 */
package com.taldavik.shoplibs;

import android.app.Activity;

/**
 * The one connection to the shop's web back end, made once the local database is open.
 */
public class Sync {
    public static UpdateNetwork network;

    public static void createNetwork() {
        network = new UpdateNetwork(Global.act, Global.con);
    }

    public static void syncAuto() {
        network.syncStart();
    }

    public static int getVersion() {
        return network.getVersion();
    }

    /**
     * The order and the payment are sent under the customer GUID held in Setting.
     */
    public static void sendBill(Activity act, String billGUID, String notes, int indexAddress, int payType) {
        network.sendOrder(act, Setting.customerGUID, billGUID, notes, indexAddress, payType);
    }

    public static void sendPayment(Activity act, String billGUID, String reference, double money, String notes, int indexAddress, int payType) {
        network.sendPayment(act, Setting.customerGUID, billGUID, reference, money, notes, indexAddress, payType);
    }
}
