/*
 * Checks that Cmatrix.getFilesAndArray reads the C-matrix that reconstruct wrote, returns the
 * reaction names in file order as its first row, and writes tag and carbon-value files whose names
 * start with the given prefix.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.graffiti.graph.Graph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CmatrixTest {

	@TempDir
	Path dir;

	@Test
	void splitsTagsAndCarbonValuesColumnByColumnAndNamesTheRows() throws Exception {
		Graph g = start(EXAMPLE, dir);
		reconstruct(g);
		String[][] names = new Cmatrix().getFilesAndArray(file(g, "Cmatrix.csv"), dir + "/run_");
		assertArrayEquals(new String[] { "R_glc", "R_gly", "R_ldh", "R_lac_ex", "R_pdc", "R_adh", "R_eth_ex", "R_ack",
				"R_ace_ex", "R_co2_ex", "R_bio", "R_bio_ex" }, names[0]);
		List<String> nm = Files.readAllLines(dir.resolve("run_NM.txt"));
		List<String> vm = Files.readAllLines(dir.resolve("run_VM.txt"));
		// 12 reactions x 8 slots; line k holds slot k / 12 of reaction k % 12
		assertEquals(96, nm.size());
		assertEquals(96, vm.size());
		assertEquals(List.of("R_gly^glucose", "6"), List.of(nm.get(1), vm.get(1)));
		assertEquals(List.of("R_gly^pyruvate", "6"), List.of(nm.get(4 * 12 + 1), vm.get(4 * 12 + 1)));
		assertEquals(List.of("R_ack^CO2", "1"), List.of(nm.get(5 * 12 + 7), vm.get(5 * 12 + 7)));
	}
}
