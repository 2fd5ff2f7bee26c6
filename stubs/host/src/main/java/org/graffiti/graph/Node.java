// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

import java.util.Collection;

public interface Node extends GraphElement {
	/** Edges ending at this node. */
	Collection<Edge> getAllInEdges();
	
	/** Edges starting at this node. */
	Collection<Edge> getAllOutEdges();
	
	/** All edges touching this node. */
	Collection<Edge> getEdges();
}
