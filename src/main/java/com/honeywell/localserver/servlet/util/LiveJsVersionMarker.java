package com.honeywell.localserver.servlet.util;

import com.honeywell.localserver.Constants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Prepends a version declaration to the 'live.js' browser script
 * unless its first line already contains one.
 */
public class LiveJsVersionMarker {
	
	/**
	 * The path is relative to the working directory, so this must run from the project root.
	 */
	public static void main(String[] args) {
		String liveJsLocation = "src/main/webapp/js/live.js";
		String versionDeclaration = "var VERSION";
		String version = Constants.VERSION;
		
		try {
			RandomAccessFile file = new RandomAccessFile(new File(liveJsLocation), "rws");
			
			// determine whether the live.js file is already updated
			String firstLine = file.readLine();
			if(firstLine.contains(versionDeclaration)) {
				file.close();
				System.out.println("INFO: Skipping the live.js version update");
				return;
			}
			
			// add the version declaration at the beginning of the file
			System.out.println("INFO: Updating the live.js with a version information.");			
			// The whole file is read into memory first, because writing the declaration at offset
			// 0 would overwrite bytes not yet read.
			byte [] text = new byte[(int) file.length()];
			file.seek(0);
			file.readFully(text);
			file.seek(0);
			// writeBytes keeps only the low byte of each char, so the version must consist of
			// single-byte characters.
			file.writeBytes(versionDeclaration + " = '" + version + "';\r\n");
			file.write(text);
			
			file.close();
			
		} catch (IOException e) {
			System.out.println("ERROR: Unable to write version info into the live.js file: " + e.toString());
		}
	}
}
