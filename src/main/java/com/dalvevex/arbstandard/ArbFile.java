/*
 * Looks up raw and drawable resource ids by name and copies a file or an open stream to a target
 * file. The File overload opens the source and hands it to the stream overload. That overload
 * makes the target folder, copies in 8 KB chunks and closes both streams. Any failure is logged
 * under one error code and returned as false.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ArbFile {

    // Resource id of res/raw/<name>, or 0 when there is none.
    public static int getRawID(Context act, String name) {
        return act.getResources().getIdentifier(name, "raw", act.getPackageName());
    }

    // Resource id of res/drawable/<name>, or 0 when there is none.
    public static int getDrawableID(Context act, String name) {
        return act.getResources().getIdentifier(name, "drawable", act.getPackageName());
    }

    public static boolean copyFileSystem(File fromFile, File toFile) {
        try {
            // If the source cannot be opened, the constructor throws and the catch below logs it;
            // once the stream exists, closing it is the stream overload's job.
            return copyFileSystem(new FileInputStream(fromFile), toFile);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard015", e);
            return false;
        }
    }

    /**
     * Writes the stream to toFile, making its folder if needed, and closes the stream.
     */
    public static boolean copyFileSystem(InputStream in, File toFile) {
        try {
            File dir = toFile.getParentFile();
            // The result of mkdirs is not checked: if the folder cannot be made, the
            // FileOutputStream below throws and the copy gives false.
            if (dir != null && !dir.exists()) dir.mkdirs();
            OutputStream out = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read gives -1 at the end of the stream, which ends the loop, and only the count
                // actually read is written.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams are closed whether or not the copy succeeded.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard015", e);
            return false;
        }
    }
}
