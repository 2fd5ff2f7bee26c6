/*
 * Tests the reaction-file export on the fermentation example. After the CreateReactionFile command
 * runs, the written .txt file must hold a "Model:" header and then one line per reaction in the
 * expected order, with "<==>" marking the reversible one. A second test checks four more things.
 * Output lands beside the graph file even inside a subfolder. The graph file itself stays
 * unchanged. An upper-case extension is kept in the output file names. The C-matrix row string
 * pads missing reactant and product pairs.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.graffiti.graph.Graph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateReactionFileTest {

	@TempDir
	Path dir;

	@Test
	void writesOneLinePerReaction() throws Exception {
		Graph g = start(EXAMPLE, dir);
		assertTrue(run(find(CreateReactionFile.class)).contains("Reaction file created"));
		// Each line is "id: TAB reactants ==> products", and each metabolite is prefixed by its
		// coefficient and followed by a space. R_glc has no reactant and each exchange reaction
		// has no product, so one side of its arrow is left empty; R_gly shows the coefficient 2 on
		// pyruvate.
		assertEquals(List.of("Model: fermentation", "R_glc: \t ==> 1 glucose ", "R_gly: \t1 glucose  ==> 2 pyruvate ",
				"R_ldh: \t1 pyruvate  <==> 1 lactate ", "R_lac_ex: \t1 lactate  ==> ",
				"R_pdc: \t1 pyruvate  ==> 1 acetaldehyde + 1 CO2 ", "R_adh: \t1 acetaldehyde  ==> 1 ethanol ",
				"R_eth_ex: \t1 ethanol  ==> ", "R_ack: \t1 pyruvate  ==> 1 acetate + 1 CO2 ", "R_ace_ex: \t1 acetate  ==> ",
				"R_co2_ex: \t1 CO2  ==> ", "R_bio: \t1 pyruvate  ==> 1 biomass ", "R_bio_ex: \t1 biomass  ==> "),
				Files.readAllLines(file(g, ".txt").toPath()));
	}

	@Test
	void keepsGraphFileAndFolderAndPadsMatrixRows() throws Exception {
		// The graph is opened from a subfolder, so the existence check shows the .txt file is
		// written next to the graph file rather than in a fixed folder.
		Graph g = start(EXAMPLE, Files.createDirectories(dir.resolve("fba_gml")));
		run(find(CreateReactionFile.class));
		assertTrue(file(g, ".txt").exists());
		Path upper = Files.copy(EXAMPLE, dir.resolve("fermentation.GML"));
		// The copy keeps its ".GML" extension, and the outputs are named from the full file name
		// plus a suffix, giving fermentation.GML.txt.
		start(upper, dir);
		run(find(CreateReactionFile.class));
		assertEquals(Files.readString(EXAMPLE), Files.readString(upper));
		assertTrue(dir.resolve("fermentation.GML.txt").toFile().exists());
		// The matrix file name is the current graph's full path with "Cmatrix.csv" appended
		// directly after the extension.
		assertEquals(dir.resolve("fermentation.GMLCmatrix.csv").toString(), CreateCmatrix.getMatrixFilenameFromGraph(graph()));
		// each missing reactant or product pair is padded with one "0::" pair
		assertTrue(Reactionfile.createCmatrixString("R", "false", new ArrayList<String>(List.of("A", "1")),
				new ArrayList<String>(List.of("B", "2"))).contains(": :1: A: 0::0::0::2: B: 0::0::0::"));
	}
}
