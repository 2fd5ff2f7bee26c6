// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

import java.util.ArrayList;
import java.util.Collection;

public class AdjListNode extends AbstractGraphElement implements Node {
	final ArrayList<Edge> inEdges = new ArrayList<Edge>();
	final ArrayList<Edge> outEdges = new ArrayList<Edge>();
	
	AdjListNode(Graph graph) {
		super(graph);
	}
	
	@Override
	public Collection<Edge> getAllInEdges() {
		return new ArrayList<Edge>(inEdges);
	}
	
	@Override
	public Collection<Edge> getAllOutEdges() {
		return new ArrayList<Edge>(outEdges);
	}
	
	@Override
	public Collection<Edge> getEdges() {
		ArrayList<Edge> res = new ArrayList<Edge>(outEdges);
		for (Edge e : inEdges)
			if (!res.contains(e))
				res.add(e);
		return res;
	}
	
	@Override
	public String toString() {
		return "Node " + org.AttributeHelper.getLabel(this, "");
	}
}
