/*
 * Packs listed files and folders into a zip file and unpacks a zip file into a folder. zip deletes
 * any archive already at the target, names each entry by removing the base path from its file
 * path, and copies files in 8192-byte chunks. unzip creates the target folder and checks that each
 * entry resolves inside it before writing, copying in 1024-byte chunks. Both log their steps with
 * addMes and report failures through addError instead of throwing.
 */
package com.dalvevex.arbstandard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArbFileZib {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Wraps the single path in a one-element array for the array version.
     */
    public static void zip(String fileName, String zipFile, String path) {
        String files[] = new String[1];
        files[0] = fileName;
        zip(files, zipFile, path);
    }

    public static void zip(String[] fileName, String zipFile, String path) {
        ZipOutputStream zos = null;
        try {
            ArbGlobal.addMes("--------zip");
            ArbGlobal.addMes("zipFile: " + zipFile);
            ArbGlobal.addMes("path: " + path);
            File f = new File(zipFile);
            if(f.exists()){
                f.delete();
                ArbGlobal.addMes("delete");
            }
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            try {
                int bytesRead;
                byte[] buffer = new byte[BUFFER_SIZE];
                for (String filePath : fileName) {
                    ArbGlobal.addMes(filePath);
                    // Entry name is the file path relative to the given base path
                    String entryName = filePath.replace(path,  "");
                    ArbGlobal.addMes(entryName);
                    // E.g. "/data/f/db/a.txt" with base "/data/f/" gives the entry "db/a.txt";
                    // replace removes every occurrence of the base, not just a leading one.
                    final File file = new File(filePath);
                    if (file.isDirectory()) {
                        // Only the folder entry itself is written, with a trailing slash; its
                        // contents go in only if they are listed too.
                        ZipEntry entry = new ZipEntry(entryName.endsWith("/") ? entryName : entryName + "/");
                        zos.putNextEntry(entry);
                    } else {
                        try (FileInputStream fi = new FileInputStream(filePath);
                             BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE)) {

                            ZipEntry entry = new ZipEntry(entryName);
                            zos.putNextEntry(entry);
                            while ((bytesRead = origin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                                zos.write(buffer, 0, bytesRead);
                            }
                        }
                    }
                }
            } finally {
                // Closing finishes the archive, and it runs even when copying a file throws.
                zos.close();
            }
        }catch (Exception e){
            ArbGlobal.addError("ArbStandard009", e);
        }
    }

    public static void unzip(String zipFile, String location) {
        try {
            ArbGlobal.addMes("--------unZip");
            ArbGlobal.addMes("zipFile: " + zipFile);
            ArbGlobal.addMes("location: " + location);

            int size;
            final int bytes = 1024;
            final byte[] buffer = new byte[bytes];
            File f = new File(location);
            if(!f.isDirectory()) {
                f.mkdirs();
            }

            final ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry ze = null;
                while ((ze = zipIn.getNextEntry()) != null) {
                    // Names are joined by plain concatenation, so location should end with a
                    // separator: "/x/out" plus "a.txt" gives "/x/outa.txt", which checkInside
                    // rejects.
                    String loc = location + ze.getName();
                    ArbGlobal.addMes(loc);
                    // An entry outside the folder throws before anything is written for it and
                    // ends the unzip; later entries are skipped.
                    checkInside(location, loc);
                    if (ze.isDirectory()) {
                        File unzipFile = new File(loc);

                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // Parent folders are not created here; a file whose folder came from no
                        // earlier entry fails to open, which stops the unzip.
                        FileOutputStream out = new FileOutputStream(loc);
                        try {
                            final BufferedOutputStream bufferOut = new BufferedOutputStream(out);
                            try {
                                while ((size = zipIn.read(buffer)) != -1) {
                                    bufferOut.write(buffer, 0, size);
                                }
                                zipIn.closeEntry();
                            } finally {
                                bufferOut.close();
                            }
                        } finally {
                            out.close();
                        }
                    }
                }

            } finally {
                zipIn.close();
            }

        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard009", e);
        }
    }

    private static void checkInside(String location, String loc) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so "../y" under "/x/out" becomes "/x/y"
        // and fails the check.
        String base = new File(location).getCanonicalPath();
        String target = new File(loc).getCanonicalPath();
        // Adding the separator keeps a sibling such as "/x/out2" from passing as inside "/x/out".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target folder: " + loc);
        }
    }



}
