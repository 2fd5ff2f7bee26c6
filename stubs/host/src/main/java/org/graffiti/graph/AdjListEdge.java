// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

public class AdjListEdge extends AbstractGraphElement implements Edge {
	private final Node source, target;
	private final boolean directed;
	
	AdjListEdge(Graph graph, Node source, Node target, boolean directed) {
		super(graph);
		this.source = source;
		this.target = target;
		this.directed = directed;
	}
	
	@Override
	public Node getSource() {
		return source;
	}
	
	@Override
	public Node getTarget() {
		return target;
	}
	
	public boolean isDirected() {
		return directed;
	}
	
	/** Unset arrowhead/arrowtail read as "" (no arrow). */
	@Override
	public Object getString(String path) {
		Object o = getAttribute(path);
		if (o == null && (path.equals("graphics.arrowhead") || path.equals("graphics.arrowtail")))
			return "";
		return o;
	}
	
	@Override
	public String toString() {
		return "Edge " + org.AttributeHelper.getLabel(source, "?") + " -> " + org.AttributeHelper.getLabel(target, "?");
	}
}
