package zt.verip.commons.util;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the host framework's file helper.
 */
public class IO {
	public static void saveString(String path, String text, String charset) throws Exception {
		Files.write(Paths.get(path), text.getBytes(charset));
	}
}
