// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.algorithm;

import java.util.ArrayList;
import java.util.List;

/** The reasons why an algorithm can't run; the message lists them one a line. */
public class PreconditionException extends Exception {
	private static final long serialVersionUID = 1L;
	private final List<String> errors = new ArrayList<String>();
	
	public PreconditionException() {
	}
	
	public PreconditionException(String error) {
		add(error);
	}
	
	public void add(String error) {
		errors.add(error);
	}
	
	public boolean isEmpty() {
		return errors.isEmpty();
	}
	
	public List<String> getErrors() {
		return new ArrayList<String>(errors);
	}
	
	@Override
	public String getMessage() {
		return String.join("\n", errors);
	}
}
