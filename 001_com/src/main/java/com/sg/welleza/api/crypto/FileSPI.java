/*
 * Declares the file operations that a pluggable file back end supplies: opening File objects and
 * streams by path, existence and type checks, directory creation, deletion, length and the path
 * separator.
 */
package com.sg.welleza.api.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File access behind SGFile, one implementation per class load.
 */
public interface FileSPI {

	File getFile(String path);

	FileInputStream getInputStream(String path) throws IOException;

	FileOutputStream getOutputStream(String path) throws IOException;

	boolean exists(String filename);

	boolean mkdir(String filename);

	boolean mkdirs(String filename);

	boolean delete(String filename);

	boolean isDirectory(String filename);

	boolean isFile(String filename);

	long length(String filename);

	String getSeparator();
}
