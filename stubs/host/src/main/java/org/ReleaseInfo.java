// Stand-in for the host program (graph editor), not the real one.
package org;

import java.io.File;

/**
 * The stand-in's app folder is ~/.fba-host (from the user.home property at each call);
 * sub-folders are created on demand, and "\\" or "/" inside a folder name separates levels.
 */
public class ReleaseInfo {
	
	public static Release getRunningReleaseStatus() {
		return Release.RELEASE_PUBLIC;
	}
	
	public static String getFileSeparator() {
		return File.separator;
	}
	
	public static String getAppFolder() {
		File f = new File(System.getProperty("user.home"), ".fba-host");
		f.mkdirs();
		return f.getPath();
	}
	
	public static String getAppFolderWithFinalSep() {
		return getAppFolder() + File.separator;
	}
	
	public static String getAppSubdirFolder(String folderName) {
		String rel = folderName.replace('\\', File.separatorChar).replace('/', File.separatorChar);
		File f = new File(getAppFolder(), rel);
		f.mkdirs();
		return f.getPath();
	}
	
	public static String getAppSubdirFolderWithFinalSep(String folderName) {
		return getAppSubdirFolder(folderName) + File.separator;
	}
	
	public static String getAppSubdirFolderWithFinalSep(String folderName, String subFolderName) {
		return getAppSubdirFolderWithFinalSep(folderName + File.separator + subFolderName);
	}
}
