// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

import org.graffiti.attributes.Attributable;

public interface GraphElement extends Attributable {
	/** Same as getAttribute; edges give "" for unset graphics.arrowhead/arrowtail. */
	Object getString(String path);
	
	Graph getGraph();
}
