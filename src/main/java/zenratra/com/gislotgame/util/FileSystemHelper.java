/*
 * Adds the platform separator to a path unless it already ends with one: with '/' as separator,
 * "a" becomes "a/" and "a/" stays unchanged.
 */
package zenratra.com.gislotgame.util;

import java.io.File;

public class FileSystemHelper {
	public static String addDirSep(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
