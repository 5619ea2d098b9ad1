/*
 * Runs TranferData as a separate Java process inside a temporary folder. It checks that lptd3.txt
 * there is split into lptd3_01.txt to lptd3_10.txt, that the first line is dropped, and that each
 * part heading stays with the unit it comes before.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TranferDataTest {

    static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void splitsAChapterIntoOneFilePerUnit() throws Exception {
        File dir = Files.createTempDirectory("tranfer").toFile();
        // Part headings go before units 1 and 6 (unit % 5 == 1) and are numbered unit / 5 + 1,
        // which gives Part 1 and Part 2.
        StringBuilder chapter = new StringBuilder("Transcripts\n");
        for (int unit = 1; unit <= 10; unit++) {
            if (unit % 5 == 1) {
                chapter.append("Part ").append(unit / 5 + 1).append(": At the Market\n");
            }
            chapter.append("Unit ").append(unit).append(" Buying Bread\nThe baker sells bread number ").append(unit).append(".\n");
        }
        Files.write(new File(dir, "lptd3.txt").toPath(), chapter.toString().getBytes(StandardCharsets.UTF_8));
        // The child uses the running JVM's java binary, with TranferData's class folder as its
        // classpath and dir as its working directory.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File(TranferData.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                TranferData.class.getName()).directory(dir).redirectErrorStream(true).start();
        // Reading all the output first keeps the child from blocking on a full pipe before
        // waitFor.
        run.getInputStream().readAllBytes();
        assertEquals(0, run.waitFor());

        assertEquals("Part 1: At the Market\nUnit 1 Buying Bread\nThe baker sells bread number 1.\n", read(dir, "lptd3_01.txt"));
        assertEquals("Unit 2 Buying Bread\nThe baker sells bread number 2.\n", read(dir, "lptd3_02.txt"));
        assertEquals("Part 2: At the Market\nUnit 6 Buying Bread\nThe baker sells bread number 6.\n", read(dir, "lptd3_06.txt"));
        assertEquals("Unit 10 Buying Bread\nThe baker sells bread number 10.\n", read(dir, "lptd3_10.txt"));
        assertFalse(new File(dir, "lptd3_11.txt").exists());
    }
}
