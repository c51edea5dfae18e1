/*
 * Packs a list of files into one zip archive at zipPath. Each file becomes a top-level entry named
 * after its last path segment and is copied through an 80,000-byte buffer. Errors are printed, not
 * thrown.
 */
package com.TalviMex.android.examprep.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipper {
    private String[] filePaths;
    private String zipPath;

    /**
     * Constructor
     *
     * @param filePaths      is an array of files you wish to compress.
     * @param compressedPath is the path to save your zipped file.
     */
    public FileZipper(String[] filePaths, String compressedPath) {
        this.filePaths = filePaths;
        this.zipPath = compressedPath;
    }

    /**
     * Zips the file path you passed to the constructor.
     */
    public void compress() {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            // FileOutputStream truncates any existing file at zipPath.
            FileOutputStream dest = new FileOutputStream(zipPath);

            out = new ZipOutputStream(new BufferedOutputStream(dest));

            int BUFFER = 80000;

            byte data[] = new byte[BUFFER];

            for (int i = 0; i < filePaths.length; i++) {
                FileInputStream fi = new FileInputStream(filePaths[i]);

                origin = new BufferedInputStream(fi, BUFFER);

                // Keeps only the text after the last '/', so "/sdcard/a/b.txt" becomes "b.txt".
                // Two inputs with the same file name in different folders make ZipOutputStream
                // reject the second entry with a ZipException.
                ZipEntry entry = new ZipEntry(filePaths[i].substring(filePaths[i].lastIndexOf("/") + 1));

                out.putNextEntry(entry);

                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                origin.close();
            }
            out.close();
        } catch (Exception e) {

            // compress returns normally on any failure, so callers cannot tell a partial archive
            // from a complete one.
            e.printStackTrace();
        } finally {
            try {
                if (origin != null) origin.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
