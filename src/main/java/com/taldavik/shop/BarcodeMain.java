/*
 * Extends MainApp so that a barcode request first runs the inherited handling and then launches
 * ArbBarcodeActivity for a result under request code 2.
 */
package com.taldavik.shop;

import android.content.Intent;

import com.taldavik.shoplibs.MainApp;
import com.dalvevex.arbbarcode.ArbBarcodeActivity;

public class BarcodeMain extends MainApp {

    @Override
    public void showBacrode() {
      super.showBacrode();
        startActivityForResult(new Intent(this, ArbBarcodeActivity.class), 2 );
    }
}
