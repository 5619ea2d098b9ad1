/*
 * Splits a transcript text file into numbered files, one per unit. Kept lines go into one buffer,
 * where the line before every fifth "Unit" heading becomes an "@@" section title and other unit
 * headings get a "##" marker. The buffer is then cut on both markers and each piece is written
 * out.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

public class TranferData {
	public static void main(String[] args) {
		String filePath = "lptd3.txt";
		File file = new File(filePath);
		if (!file.exists()) {
			System.out.println("file not found");
		} else {
			StringBuilder builder = new StringBuilder();
			try {
				Scanner scanner = new Scanner(file);
				String oldResultString = "", resultString;
				int k = 0;
				String PATTERN_UNIT = "##";
				String PATTERN = "@@";
				while (scanner.hasNextLine()) {
					resultString = scanner.nextLine();
					// Drops "Transcripts" headings and any line of three characters or fewer.
					if (!resultString.equalsIgnoreCase("Transcripts") && !resultString.equalsIgnoreCase("Tr anscripts") && resultString.length() > 3) {
						if (resultString.startsWith("Unit")) {
							builder.append(PATTERN_UNIT);
							// every fifth unit starts a new section: replace the previous line and unit marker with a section marker
							if (k % 5 == 0) {
								k = 0;
								// Removes the previous line, its newline and the "##" just added;
								// Math.max covers a first "Unit" line, when the buffer holds only
								// "##".
								builder.delete(Math.max(0, builder.toString().length() - oldResultString.length() - 1 - PATTERN_UNIT.length()), builder.toString().length());
								builder.append(PATTERN + oldResultString + "\n");
							}
							k++;
						}
						oldResultString = resultString;
						builder.append(resultString + "\n");
					}
				}
				scanner.close();
				System.out.println(builder.toString());
				
				String[] data = builder.toString().split(PATTERN);
				String folder = filePath.replace(".txt", "");
				File saveFile = new File(folder);
				if (saveFile.isDirectory()) {
					saveFile.mkdir();
				}
				
				// Index 0 is the text before the first "@@", so it is skipped.
				for(int unit =1; unit < data.length; unit++){
					String[] datamini = data[unit].split(PATTERN_UNIT);
					
					for(int lesson =0; lesson < datamini.length; lesson++){
						// A section normally has five pieces, the first also carrying the section
						// title, so section 2, piece 0 is written as lptd3_06.txt.
						saveFile = new File(folder+ String.format("_%02d",datamini.length*(unit-1) + lesson+1) +".txt");
						try {
							saveFile.createNewFile();
							FileWriter fileWriter = new FileWriter(saveFile);
							fileWriter.write(datamini[lesson]);
							fileWriter.flush();
							fileWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			System.out.println("done!");
		}
	}
}
