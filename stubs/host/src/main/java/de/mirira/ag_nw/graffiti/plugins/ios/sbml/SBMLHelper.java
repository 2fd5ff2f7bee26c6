// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.ios.sbml;

import java.util.ArrayList;
import java.util.List;

import org.AttributeHelper;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;

/** Reactions are the nodes carrying sbml.reversible (in graph order), species the others. */
public class SBMLHelper {
	public static List<Node> getReactionNodes(Graph g) {
		List<Node> res = new ArrayList<Node>();
		for (Node n : g.getNodes())
			if (n.getAttribute("sbml.reversible") != null)
				res.add(n);
		return res;
	}
	
	public static List<Node> getSpeciesNodes(Graph g) {
		List<Node> res = new ArrayList<Node>();
		for (Node n : g.getNodes())
			if (n.getAttribute("sbml.reversible") == null)
				res.add(n);
		return res;
	}
	
	public static boolean getReactionReversible(Node reaction) {
		return AttributeHelper.isSBMLreversibleReaction(reaction);
	}
	
	/** The sbml id, else the label ("" when neither). */
	public static String getReactionName(Node reaction) {
		return idOrLabel(reaction);
	}
	
	public static String getSpeciesID(Node species) {
		return idOrLabel(species);
	}
	
	/** The edge label ("" when none). */
	public static String getStoichiometry(Edge e) {
		return AttributeHelper.getLabel(e, "");
	}
	
	private static String idOrLabel(Node n) {
		String id = AttributeHelper.getSBMLid(n);
		return id.length() > 0 ? id : AttributeHelper.getLabel(n, "");
	}
}
