/*
 * Checks the metabolite file command. It writes one "name: carbons" line per metabolite, in the
 * listed order with CO2 before the lower-case names, leaves a count blank where none is known and
 * asks the user to fill it in. It also writes the file beside the graph when the graph sits in a
 * subdirectory.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.graffiti.graph.Graph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateMetaboliteFileTest {

	@TempDir
	Path dir;

	@Test
	void writesCarbonCountsAndLeavesUnknownOnesToFillIn() throws Exception {
		Graph g = start(EXAMPLE, dir);
		String out = run(find(CreateMetaboliteFile.class));
		// C1, C2H4O, C2H4O2, C2H6O, C6H12O6, C3H6O3, C3H4O3; biomass is no compound: left blank
		assertEquals(List.of("CO2: 1", "acetaldehyde: 2", "acetate: 2", "biomass: ", "ethanol: 2", "glucose: 6", "lactate: 3",
				"pyruvate: 3"), Files.readAllLines(file(g, "_Metabolite.txt").toPath()));
		assertTrue(out.contains("Metabolite file created") && out.contains("missing C-atom values, please manually fill in"), out);
	}

	@Test
	void writesBesideTheGraph() throws Exception {
		// The graph lives in a subdirectory here, so the file is only found if its path follows
		// the graph's own path.
		Graph g = start(EXAMPLE, Files.createDirectories(dir.resolve("fba_gml")));
		run(find(CreateMetaboliteFile.class));
		assertTrue(file(g, "_Metabolite.txt").exists());
	}
}
