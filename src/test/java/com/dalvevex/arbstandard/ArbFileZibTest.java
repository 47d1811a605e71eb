/*
 * Zips known UTF-8 bytes with ArbFileZib in a TemporaryFolder, which JUnit deletes after each
 * test, unzips them into a fresh folder and compares the bytes. The base folder passed to zip
 * decides the names stored, so the output lands at the same relative place. The last test writes
 * an archive by hand with java.util.zip, with one entry named ../evil.txt, and checks that unzip
 * writes nothing beside its target.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArbFileZibTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Letters from several scripts make any charset change in the round trip alter the bytes.
     */
    private static final byte[] DATA = "backup ÄØ مرحبا\n".getBytes(StandardCharsets.UTF_8);

    // As ArbSQLite's backup and restore do: one file, the base folder without a trailing "/",
    // unzipped into a folder given with one.
    @Test
    public void zipAndUnzipRoundTrip() throws Exception {
        File src = tmp.newFolder("src");
        File db = new File(src, "db.gbak");
        Files.write(db.toPath(), DATA);
        File zip = new File(src, "db.zip");
        ArbFileZib.zip(db.getPath(), zip.getPath(), src.getPath());
        File out = tmp.newFolder("out");
        ArbFileZib.unzip(zip.getPath(), out.getPath() + "/");
        assertArrayEquals(DATA, Files.readAllBytes(new File(out, "db.gbak").toPath()));
    }

    // A folder listed before its file is written as a folder entry, so unzip makes it first.
    @Test
    public void folderEntryUnzipsAsFolder() throws Exception {
        File src = tmp.newFolder("src");
        File dir = new File(src, "images");
        assertTrue(dir.mkdir());
        File img = new File(dir, "a.png");
        Files.write(img.toPath(), DATA);
        File zip = new File(tmp.getRoot(), "all.zip");
        // Here the base ends with a slash, unlike the first test, so both forms of base are
        // covered.
        ArbFileZib.zip(new String[]{dir.getPath(), img.getPath()}, zip.getPath(), src.getPath() + "/");
        File out = tmp.newFolder("out");
        ArbFileZib.unzip(zip.getPath(), out.getPath() + "/");
        assertTrue(new File(out, "images").isDirectory());
        assertArrayEquals(DATA, Files.readAllBytes(new File(out, "images/a.png").toPath()));
    }

    @Test
    public void entryLeavingTheFolderIsNotWritten() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // Resolved against out, ../evil.txt would land as evil.txt in the temporary root, the
            // file checked below.
            zos.putNextEntry(new ZipEntry("../evil.txt"));
            zos.write(DATA);
        }
        File out = tmp.newFolder("out");
        ArbFileZib.unzip(zip.getPath(), out.getPath() + "/");
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
