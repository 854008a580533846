/*
 * Writes a two-line file at the fixed path that TestReadLargeFile.main reads, captures standard
 * output while main runs, and expects "wait......" after each line. The finally block restores
 * output and deletes the file even if main throws.
 */
package com.dranolor.smas.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

public class TestReadLargeFileTest {

    @Test
    public void printsEachLineOfTheFile() throws Exception {
        Path file = Paths.get("/Users/sampleuser/Downloads/SZL2_SNAPSHOTDW_20140825_AM.txt");
        Files.createDirectories(file.getParent());
        Files.write(file, Arrays.asList("first line", "second line"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            TestReadLargeFile.main(new String[0]);
        } finally {
            System.setOut(out);
            Files.delete(file);
        }
        // String.split drops trailing empty strings, so the final line separator adds no empty
        // element to the list.
        assertEquals(Arrays.asList("first line", "wait......", "second line", "wait......"),
                Arrays.asList(printed.toString("UTF-8").split(System.lineSeparator())));
    }
}
