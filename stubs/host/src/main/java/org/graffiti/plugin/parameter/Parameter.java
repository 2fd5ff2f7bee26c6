// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.parameter;

/** A value an algorithm asks the user for. */
public interface Parameter {
	String getName();
	
	String getDescription();
	
	Object getValue();
	
	void setValue(Object value);
}
