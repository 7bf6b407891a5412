// Stand-in for the government GPKI library: library start-up with its working folder.
package com.gpki.gpkiapi;

import com.gpki.gpkiapi.exception.GpkiApiException;

import java.io.File;

public class GpkiApi {

	/**
	 * Starts the library in the given working folder. This stand-in keeps no licence or state
	 * there, so it only checks that the folder exists.
	 */
	public static void init(String workDir) throws GpkiApiException {
		if (workDir == null || !new File(workDir).isDirectory())
			throw new GpkiApiException("GPKI working folder not found: " + workDir);
	}
}
