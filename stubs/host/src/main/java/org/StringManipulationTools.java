// Stand-in for the host program (graph editor), not the real one.
package org;

public class StringManipulationTools {
	/** Replaces every occurrence of search (plain text, no regex). */
	public static String stringReplace(String text, String search, String replacement) {
		if (text == null || search == null || search.length() == 0)
			return text;
		return text.replace(search, replacement == null ? "" : replacement);
	}
}
