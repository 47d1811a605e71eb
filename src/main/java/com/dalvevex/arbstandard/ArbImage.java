/*
 * Writes a Bitmap into the app's private files folder and releases bitmaps. Errors from either are
 * logged under one code rather than thrown, and saving returns success as true or false.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ArbImage {

    /**
     * Saves bmp in the app's files folder as name + typeFile (e.g. "ab12.png"), PNG when typeFile
     * ends in "png", otherwise JPEG.
     */
    public static boolean saveBitmapSystem(Context act, Bitmap bmp, String name, String typeFile) {
        try {
            File file = new File(act.getFilesDir(), name + typeFile);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The test ignores case, so ".PNG" also gives PNG. Quality 100 matters only for
                // JPEG, since PNG is lossless.
                if (typeFile.toLowerCase().endsWith("png")) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard018", e);
            return false;
        }
    }

    public static void freeBitmap(Bitmap bmp) {
        try {
            // Null and already recycled bitmaps are skipped, so a second call on the same bitmap
            // does nothing.
            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard018", e);
        }
    }
}
