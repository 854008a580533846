/*
 * Reads a text file lazily with Files.lines and prints each line, followed by "wait......" and a
 * 500 ms pause, so the lines come out about two per second.
 */
package com.dranolor.smas.test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class TestReadLargeFile {
	
	public static void main(String[] args) {
			
			String fileName = "/Users/sampleuser/Downloads/SZL2_SNAPSHOTDW_20140825_AM.txt";
			// try-with-resources closes the file stream; an IOException is printed and main
			// returns.
			try(Stream<String> stream = Files.lines(Paths.get(fileName))) {

				stream.forEach(s -> {
					System.out.println(s);
					try {
						System.out.println("wait......");
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt only prints its trace; the loop goes on with the next line.
						e.printStackTrace();
					}
				});
			} catch (IOException ex) {
				ex.printStackTrace();
			} 
	}
}
