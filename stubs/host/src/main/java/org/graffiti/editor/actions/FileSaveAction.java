// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.editor.actions;

public class FileSaveAction {
	/** The extension of the file name with its dot (".gml"), "" when it has none. */
	public static String getFileExt(String fileName) {
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		int dot = fileName.lastIndexOf('.');
		return dot > sep ? fileName.substring(dot) : "";
	}
}
