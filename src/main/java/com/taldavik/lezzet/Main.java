/*
 * Adds nothing of its own; all behavior, including barcode scanning, comes from BarcodeMain.
 */
package com.taldavik.lezzet;

import com.taldavik.shop.BarcodeMain;

public class Main extends BarcodeMain {
}
