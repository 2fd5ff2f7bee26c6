/*
 * Tests the reconstruction launchers and the guidelines view. Two queued dialog answers each press
 * a labelled button and record what they were offered. The first answer drives the main launcher,
 * and the second drives the C-matrix launcher opened by that press. The test then checks the
 * recorded labels and that the metabolite file was written. The second test checks that the
 * guidelines command prints its text and an image placeholder.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_nw.graffiti.MyInputHelper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.graffiti.graph.Graph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelReconstructionSelectionTest {

	@TempDir
	Path dir;

	@Test
	void launchersListTheirEntriesAndRunThePressedOne() throws Exception {
		Graph g = start(EXAMPLE, dir);
		List<String> listed = new ArrayList<String>();
		// the user presses "Create C-matrix file", then in its own launcher "Create Metabolite file"
		MyInputHelper.addAnswer(fields -> press(fields, "Create C-matrix file", listed));
		MyInputHelper.addAnswer(fields -> press(fields, "Create Metabolite file", listed));
		run(find(ModelReconstructionSelection.class));
		// The first four labels come from the main launcher and the last two from the C-matrix
		// launcher.
		assertEquals(List.of("Reconstruction Guidelines", "Create SBML file", "Create C-matrix file", "Create Reaction file",
				"Create Metabolite file", "Create C-matrix file"), listed);
		assertTrue(file(g, "_Metabolite.txt").exists());
	}

	@Test
	void guidelinesShowTextAndImage() throws Exception {
		start(EXAMPLE, dir);
		String shown = run(find(ReconstructionGuideLines.class));
		assertTrue(shown.contains("[image]"), shown);
		assertTrue(shown.contains("a simple drag-and drop mechanism for network creation"), shown);
	}
}
