// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti;

import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Graph;

public class GraphHelper {
	/** Shows the graph's elements and attributes again (when it is the active graph). */
	public static void issueCompleteRedrawForGraph(Graph g) {
		MainFrame.getInstance().graphChanged(g);
	}
}
