// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.attributes;

/** Something carrying nested attributes addressed by dotted paths ("graphics.arrowtail"). */
public interface Attributable {
	/** The value at the path, or null when not set. */
	Object getAttribute(String path);
	
	/** Stores the value at the path, creating the levels on the way. */
	void setAttribute(String path, Object value);
	
	void removeAttribute(String path);
}
