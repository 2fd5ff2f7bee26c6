// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

import java.util.ArrayList;
import java.util.Collection;

import org.graffiti.attributes.AttributeStore;
import org.graffiti.event.ListenerManager;

/** Nodes and edges in insertion order, with the same attribute store as the elements. */
public class AdjListGraph extends AttributeStore implements Graph {
	private final ArrayList<Node> nodes = new ArrayList<Node>();
	private final ArrayList<Edge> edges = new ArrayList<Edge>();
	private final ListenerManager listenerManager = new ListenerManager();
	private String name = "";
	
	public AdjListGraph() {
	}
	
	@Override
	public Collection<GraphElement> getGraphElements() {
		ArrayList<GraphElement> res = new ArrayList<GraphElement>(nodes);
		res.addAll(edges);
		return res;
	}
	
	@Override
	public Collection<Node> getNodes() {
		return new ArrayList<Node>(nodes);
	}
	
	@Override
	public Collection<Edge> getEdges() {
		return new ArrayList<Edge>(edges);
	}
	
	@Override
	public int getNumberOfNodes() {
		return nodes.size();
	}
	
	@Override
	public int getNumberOfEdges() {
		return edges.size();
	}
	
	@Override
	public Node addNode() {
		Node n = new AdjListNode(this);
		nodes.add(n);
		return n;
	}
	
	@Override
	public Edge addEdge(Node source, Node target, boolean directed) {
		Edge e = new AdjListEdge(this, source, target, directed);
		edges.add(e);
		((AdjListNode) source).outEdges.add(e);
		((AdjListNode) target).inEdges.add(e);
		return e;
	}
	
	@Override
	public void deleteNode(Node n) {
		for (Edge e : n.getEdges())
			deleteEdge(e);
		nodes.remove(n);
	}
	
	@Override
	public void deleteEdge(Edge e) {
		if (edges.remove(e)) {
			((AdjListNode) e.getSource()).outEdges.remove(e);
			((AdjListNode) e.getTarget()).inEdges.remove(e);
		}
	}
	
	@Override
	public String getName() {
		return getName(false);
	}
	
	@Override
	public String getName(boolean fullName) {
		if (fullName)
			return name;
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(sep + 1);
	}
	
	@Override
	public void setName(String name) {
		this.name = name == null ? "" : name;
	}
	
	@Override
	public ListenerManager getListenerManager() {
		return listenerManager;
	}
	
	@Override
	public String toString() {
		return "Graph " + getName();
	}
}
