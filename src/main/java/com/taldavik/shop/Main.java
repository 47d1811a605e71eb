/*
 * Adds nothing of its own; all behavior, including barcode scanning, comes from BarcodeMain.
 */
package com.taldavik.shop;

public class Main extends BarcodeMain {
}
