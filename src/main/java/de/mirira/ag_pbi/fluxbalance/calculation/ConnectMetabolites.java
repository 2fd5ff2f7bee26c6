package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.GraphHelper;
import de.mirira.ag_pbi.fluxbalance.startsim.FBAHelper;

import java.util.LinkedHashMap;

import org.AttributeHelper;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.PreconditionException;

/**
 * Joins the metabolite nodes that share one label into one node: the first of them (in graph
 * order) stays where it is, the edges of the others are moved onto it and the others are removed.
 */
public class ConnectMetabolites extends AbstractAlgorithm {

	public String getName() {
		return "Connect Metabolites";
	}

	public String getCategory() {
		return "FBA";
	}

	public String getDescription() {
		return "<html>With this command metabolite nodes carrying the same label are joined into one node,<br>"
				+ "so that each metabolite of the network is drawn once and connected to all its reactions.<br><br>";
	}

	public void check() throws PreconditionException {
		if (graph == null)
			throw new PreconditionException("No active graph!");
	}

	public void execute() {
		int joined = 0;
		LinkedHashMap<String, Node> first = new LinkedHashMap<String, Node>();
		try {
			graph.getListenerManager().transactionStarted(this);
			for (Node n : graph.getNodes()) {
				if (!FBAHelper.isMetabolite(n))
					continue;
				String label = AttributeHelper.getLabel(n, "");
				// Unlabelled nodes cannot be told apart, so they stay as they are.
				if (label.length() == 0)
					continue;
				Node keep = first.get(label);
				if (keep == null) {
					first.put(label, n);
					continue;
				}
				for (Edge e : n.getEdges())
					moveEdge(e, n, keep);
				graph.deleteNode(n);
				joined++;
			}
		} finally {
			graph.getListenerManager().transactionFinished(this);
		}
		GraphHelper.issueCompleteRedrawForGraph(graph);
		MainFrame.showMessage("Connect Metabolites: " + joined + " metabolite node(s) joined", MessageType.INFO);
	}

	/** Replaces the edge by one that ends at keep instead of n, with the same label and arrows. */
	private void moveEdge(Edge e, Node n, Node keep) {
		Node source = e.getSource() == n ? keep : e.getSource();
		Node target = e.getTarget() == n ? keep : e.getTarget();
		Edge moved = graph.addEdge(source, target, true);
		// The label attribute (text and look) is taken over as it is; the old edge goes away.
		Object label = e.getAttribute("labelgraphics");
		if (label != null)
			moved.setAttribute("labelgraphics", label);
		AttributeHelper.setArrowhead(moved, AttributeHelper.getArrowhead(e));
		AttributeHelper.setArrowtail(moved, AttributeHelper.getArrowtail(e));
		graph.deleteEdge(e);
	}
}
