/*
 * Checks that the constraint panel command, run after the SBML file is written, puts default flux
 * bounds into label slots 1 and 2 of every reaction node and leaves other nodes without them.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateSBMLFile;

import java.nio.file.Path;

import org.AttributeHelper;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConstraintPanelTest {

	@TempDir
	Path dir;

	@Test
	void setsDefaultBoundLabelsOnReactions() throws Exception {
		Graph g = start(EXAMPLE, dir);
		run(find(CreateSBMLFile.class));
		run(find(ConstraintPanel.class));
		int reactions = 0;
		for (Node n : g.getNodes()) {
			String label = AttributeHelper.getLabel(n, "");
			boolean reaction = label.startsWith("R_");
			reactions += reaction ? 1 : 0;
			// only R_ldh is drawn reversible
			assertEquals(reaction ? label.equals("R_ldh") ? "-1000" : "0" : null, AttributeHelper.getLabel(1, n, null), label);
			assertEquals(reaction ? "1000" : null, AttributeHelper.getLabel(2, n, null), label);
		}
		// Reactions are counted by the R_ prefix; the example has twelve, the same as the rows of
		// its C-matrix.
		assertEquals(12, reactions);
	}
}
