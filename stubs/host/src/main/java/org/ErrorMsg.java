// Stand-in for the host program (graph editor), not the real one.
package org;

import java.util.ArrayList;
import java.util.List;

/** Collects error messages and prints them to standard error. */
public class ErrorMsg {
	private static final List<String> messages = new ArrayList<String>();
	
	public static synchronized void addErrorMessage(String message) {
		messages.add(message);
		System.err.println("ERROR: " + message);
	}
	
	public static synchronized void addErrorMessage(Throwable e) {
		messages.add(String.valueOf(e));
		System.err.print("ERROR: ");
		e.printStackTrace();
	}
	
	/** The messages collected so far (a copy). */
	public static synchronized List<String> getErrorMessages() {
		return new ArrayList<String>(messages);
	}
	
	public static synchronized void clearErrorMessages() {
		messages.clear();
	}
	
	public static String stringReplace(String text, String search, String replacement) {
		return StringManipulationTools.stringReplace(text, search, replacement);
	}
}
