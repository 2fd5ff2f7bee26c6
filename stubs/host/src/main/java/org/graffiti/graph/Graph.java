// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graph;

import java.util.Collection;

import org.graffiti.attributes.Attributable;
import org.graffiti.event.ListenerManager;

public interface Graph extends Attributable {
	/** Nodes first, then edges, in the order they were added. */
	Collection<GraphElement> getGraphElements();
	
	Collection<Node> getNodes();
	
	Collection<Edge> getEdges();
	
	int getNumberOfNodes();
	
	int getNumberOfEdges();
	
	Node addNode();
	
	Edge addEdge(Node source, Node target, boolean directed);
	
	/** Removes the node and its edges. */
	void deleteNode(Node n);
	
	void deleteEdge(Edge e);
	
	/** The file name without its folder. */
	String getName();
	
	/** With fullName the whole path, else as getName(). */
	String getName(boolean fullName);
	
	/** The full path (or a plain name) of the graph file. */
	void setName(String name);
	
	ListenerManager getListenerManager();
}
