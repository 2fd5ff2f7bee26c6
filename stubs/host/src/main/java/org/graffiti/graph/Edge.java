// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

public interface Edge extends GraphElement {
	Node getSource();
	
	Node getTarget();
}
