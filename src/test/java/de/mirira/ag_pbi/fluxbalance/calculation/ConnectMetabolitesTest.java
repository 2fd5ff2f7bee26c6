/*
 * Checks the command that joins metabolite nodes sharing a label, on the example network started
 * through FBATestSupport. One test shows that the merge keeps node and edge counts and the
 * regenerated SBML file unchanged while rewiring CO2's edges. The other shows that a moved edge
 * keeps its label and arrows, and that a rectangle-shaped node with a metabolite's label is left
 * alone. Each test starts its own session on a copy of the example in a fresh temporary directory.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateSBMLFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.AttributeHelper;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectMetabolitesTest {

	/**
	 * Set as the arrow tail on one edge, then expected as both head and tail on that edge after it
	 * is moved.
	 */
	private static final String ARROW = "org.graffiti.plugins.views.defaults.StandardArrowShape";

	@TempDir
	Path dir;

	@Test
	void joinsTheTwoCO2NodesAndKeepsTheModel() throws Exception {
		Graph g = start(EXAMPLE, dir);
		run(find(CreateSBMLFile.class));
		// Captured before the merge so that the file written again afterwards can be compared as a
		// whole: equal text means joining changed only the drawing, not the model.
		String before = Files.readString(file(g, ".xml").toPath());
		// The first node labelled CO2 is held here; the later equality shows that this node
		// survives and the other one is dropped.
		Node co2 = node(g, "CO2");
		assertTrue(run(find(ConnectMetabolites.class)).contains("Connect Metabolites: 1 metabolite node(s) joined"));
		assertEquals(20, g.getNumberOfNodes());
		assertEquals(20, g.getNumberOfEdges());
		assertEquals(co2, node(g, "CO2"));
		// The order of the list is asserted too, so a change in how moved edges are stored can
		// fail this check even when the sets are equal.
		assertEquals(List.of("R_pdc", "R_ack"), labels(co2.getAllInEdges(), true));
		assertEquals(List.of("R_co2_ex"), labels(co2.getAllOutEdges(), false));
		run(find(CreateSBMLFile.class));
		assertEquals(before, Files.readString(file(g, ".xml").toPath()));
	}

	@Test
	void movedEdgesKeepLabelAndArrowsAndOnlyMetabolitesAreJoined() throws Exception {
		Graph g = start(EXAMPLE, dir);
		Node co2 = node(g, "CO2");
		// R_ack's edge to a CO2 node gets label "2" and an arrow tail, so the test can see whether
		// these survive the move onto the kept node.
		Edge ack = toCO2(node(g, "R_ack"));
		AttributeHelper.setLabel(ack, "2");
		AttributeHelper.setArrowtail(ack, ARROW);
		// a reaction sharing a metabolite's label stays
		Node rect = g.addNode();
		rect.setAttribute("graphics.shape", "Rectangle");
		AttributeHelper.setLabel(rect, "CO2");
		g.addEdge(rect, node(g, "glucose"), true);
		run(find(ConnectMetabolites.class));
		// 21 is the 20 nodes left after the two CO2 metabolites become one, plus the added
		// rectangle, which stays despite its CO2 label.
		assertEquals(21, g.getNumberOfNodes());
		assertTrue(g.getNodes().contains(rect));
		// Looked up again after the merge; its target must now be the kept CO2 node.
		Edge moved = toCO2(node(g, "R_ack"));
		assertEquals(co2, moved.getTarget());
		assertEquals("2", AttributeHelper.getLabel(moved, null));
		assertEquals(ARROW, AttributeHelper.getArrowtail(moved));
		assertEquals(ARROW, AttributeHelper.getArrowhead(moved));
	}

	/**
	 * First out-edge whose target is labelled CO2; Optional.get throws NoSuchElementException when
	 * there is none.
	 */
	private static Edge toCO2(Node reaction) {
		return reaction.getAllOutEdges().stream().filter(e -> "CO2".equals(AttributeHelper.getLabel(e.getTarget(), null)))
				.findFirst().get();
	}

	/**
	 * Label of each edge's source or target, in the collection's iteration order; null where the
	 * node has no label.
	 */
	private static List<String> labels(java.util.Collection<Edge> edges, boolean sources) {
		List<String> res = new ArrayList<String>();
		for (Edge e : edges)
			res.add(AttributeHelper.getLabel(sources ? e.getSource() : e.getTarget(), null));
		return res;
	}
}
