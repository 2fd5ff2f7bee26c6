// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

import org.graffiti.attributes.AttributeStore;

public abstract class AbstractGraphElement extends AttributeStore implements GraphElement {
	private final Graph graph;
	
	protected AbstractGraphElement(Graph graph) {
		this.graph = graph;
	}
	
	@Override
	public Object getString(String path) {
		return getAttribute(path);
	}
	
	@Override
	public Graph getGraph() {
		return graph;
	}
}
