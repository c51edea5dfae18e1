/*
 * Writes a zip holding a directory entry, two files under test/ (one three folders deep) and an
 * entry named ../escaped.txt, then extracts it into tmp/out/. The files under test/ must come out
 * byte for byte with their folders created. The ../ entry, which would resolve to tmp/escaped.txt,
 * must not be written.
 */
package com.TalviMex.android.examprep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipExtractorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsTheTestFilesAndSkipsEntriesOutsideTheFolder() throws Exception {
        File zip = tmp.newFile("test.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry carries no data, so the next entry starts without a write.
            out.putNextEntry(new ZipEntry("test/"));
            out.putNextEntry(new ZipEntry("test/q1.html"));
            out.write("<p>Q1</p>".getBytes(StandardCharsets.UTF_8));
            // img/set1 has no entry of its own, so extraction must create those folders for the
            // file.
            out.putNextEntry(new ZipEntry("test/img/set1/q2.svg"));
            out.write("<svg/>".getBytes(StandardCharsets.UTF_8));
            // Taken from out/, this name points one level up, into the temporary root itself.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File dir = new File(tmp.getRoot(), "out/");

        // The destination is passed with a trailing slash.
        new ZipExtractor(zip.getPath(), dir.getPath() + "/").extract();

        assertEquals("<p>Q1</p>", new String(Files.readAllBytes(new File(dir, "test/q1.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("<svg/>", new String(Files.readAllBytes(new File(dir, "test/img/set1/q2.svg").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
}
