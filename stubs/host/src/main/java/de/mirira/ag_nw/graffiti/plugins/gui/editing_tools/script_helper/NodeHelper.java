// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

import java.util.Collection;

import org.AttributeHelper;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;

/** A node with helper methods; everything else goes to the wrapped node. */
public class NodeHelper implements Node {
	private final Node node;
	
	public NodeHelper(Node node) {
		this.node = node;
	}
	
	public Node getNode() {
		return node;
	}
	
	public void setLabel(String label) {
		AttributeHelper.setLabel(node, label);
	}
	
	@Override
	public Collection<Edge> getAllInEdges() {
		return node.getAllInEdges();
	}
	
	@Override
	public Collection<Edge> getAllOutEdges() {
		return node.getAllOutEdges();
	}
	
	@Override
	public Collection<Edge> getEdges() {
		return node.getEdges();
	}
	
	@Override
	public Object getAttribute(String path) {
		return node.getAttribute(path);
	}
	
	@Override
	public void setAttribute(String path, Object value) {
		node.setAttribute(path, value);
	}
	
	@Override
	public void removeAttribute(String path) {
		node.removeAttribute(path);
	}
	
	@Override
	public Object getString(String path) {
		return node.getString(path);
	}
	
	@Override
	public Graph getGraph() {
		return node.getGraph();
	}
}
