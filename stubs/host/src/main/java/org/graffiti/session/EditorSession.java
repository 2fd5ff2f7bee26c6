// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.session;

import org.graffiti.graph.Graph;
import org.graffiti.selection.Selection;

/** One open graph and its selection. */
public class EditorSession {
	private final Graph graph;
	private final Selection selection = new Selection();
	
	public EditorSession(Graph graph) {
		this.graph = graph;
	}
	
	public Graph getGraph() {
		return graph;
	}
	
	public Selection getSelection() {
		return selection;
	}
}
