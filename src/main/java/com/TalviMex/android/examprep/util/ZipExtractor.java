/*
 * Unpacks a zip file into outputDir, which the constructor creates if needed. For each entry, it
 * checks that the canonical target stays inside outputDir, creates the parent folders and then
 * copies the bytes in 2048-byte chunks. Paths are joined by plain concatenation, so outputDir
 * should end with '/': "/x/out/" + "a/b.txt" gives "/x/out/a/b.txt". Errors are printed, not
 * thrown.
 */
package com.TalviMex.android.examprep.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String zipPath;
    private String outputDir;

    /**
     * Constructor
     *
     * @param zipPath  path of the compressed zip file.
     * @param outputDir     output directory to extract zip file to.
     */
    public ZipExtractor(String zipPath, String outputDir) {
        this.zipPath = zipPath;
        this.outputDir = outputDir;
        makeDirs(outputDir);
    }

    /**
     * Creates the directory at the given path if it does not exist.
     */
    private static void makeDirs(String path) {
        File f = new File(path);

        if (!f.isDirectory()) {
            f.mkdirs();
        }

    }

    /**
     * Shared across entries and overwritten for each one.
     */
    String[] pathParts;

    /**
     * Returns true if the entry resolves to a location inside the output directory.
     */
    private boolean isInsideOutputDir(String entryName) throws IOException {
        String base = new File(outputDir).getCanonicalPath();
        if (outputDir.isEmpty() || outputDir.endsWith("/") || outputDir.endsWith(File.separator)) {
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
        }
        String target = new File(outputDir + entryName).getCanonicalPath();
        return target.startsWith(base);
    }

    /**
     * Extracts the file path you passed to the constructor.
     */
    public void extract() {
        try {
            int BUFFER = 2048;

            FileInputStream fis = new FileInputStream(zipPath);

            BufferedInputStream buffer = new BufferedInputStream(fis);

            ZipInputStream zis = new ZipInputStream(buffer);

            try {

            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {

                if (!isInsideOutputDir(ze.getName())) {
                    continue;
                }

                // Creates each ancestor folder in turn: "a/b/c.txt" makes outputDir+"a" and then
                // outputDir+"a/b".
                pathParts = ze.getName().split("/");

                String dirPath = "";
                for (int k = 0; k < pathParts.length - 1; k++) {
                    dirPath += (k == 0 ? "" : "/") + pathParts[k];
                    if (k == 0) {
                        makeDirs(outputDir + pathParts[k]);
                    } else {
                        makeDirs(outputDir + dirPath);
                    }
                }

                // Directory entries need no bytes written once their parents exist.
                if (ze.isDirectory()) {
                    continue;
                }

                // Overwrites any existing file at the target path.
                FileOutputStream fout = new FileOutputStream(outputDir + ze.getName());

                byte[] data = new byte[BUFFER];

                BufferedOutputStream out = new BufferedOutputStream(fout, BUFFER);

                int count;

                try {
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }

                out.flush();
                } finally {
                out.close();
                }


            }

            } finally {
            fis.close();
            buffer.close();
            zis.close();
            zis.close();
            }
        } catch (Exception e) {

            // Files already extracted before a failure remain on disk.
            e.printStackTrace();
        }
    }
}
