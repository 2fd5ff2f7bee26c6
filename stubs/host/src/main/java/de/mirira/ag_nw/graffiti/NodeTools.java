// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti;

import org.graffiti.graph.GraphElement;

public class NodeTools {
	public NodeTools() {
	}
	
	/** Stores the component type (e.g. a chart type) at graphics.component; nothing is rendered. */
	public static void setNodeComponentType(GraphElement ge, String type) {
		ge.setAttribute("graphics.component", type);
	}
}
