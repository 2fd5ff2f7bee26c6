/*
 * Checks the C-matrix command, which asks for a metabolite file through OpenFileDialogService and
 * writes one row per reaction, with four reactant and four product slots, each a tag;carbon pair.
 * It also reports reactions whose carbon differs between the two sides. The cases are a completed
 * metabolite file, a count that is not a number, a run with no file answered, and a graph with an
 * unlabelled reaction read together with a file that has blank and colon-less lines.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.ErrorMsg;
import org.OpenFileDialogService;
import org.graffiti.graph.Graph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateCmatrixTest {

	@TempDir
	Path dir;

	@Test
	void writesCarbonPerTagAndReportsUnbalancedReactions() throws Exception {
		Graph g = start(EXAMPLE, dir);
		run(find(CreateMetaboliteFile.class));
		File metabolites = file(g, "_Metabolite.txt");
		// The metabolite command leaves biomass blank; it is given 3 carbons here, as reconstruct
		// does.
		Files.writeString(metabolites.toPath(), Files.readString(metabolites.toPath()).replace("biomass: ", "biomass: 3"));
		OpenFileDialogService.addAnswer(metabolites);
		String out = run(find(CreateCmatrix.class));
		List<String> rows = Files.readAllLines(file(g, "Cmatrix.csv").toPath());
		assertEquals(12, rows.size());
		// 1 glucose (6 C) -> 2 pyruvate (2 * 3 C); reactants in slots 0-3, products in 4-7
		assertEquals("R_gly^glucose;6;R_gly^;0;R_gly^;0;R_gly^;0;R_gly^pyruvate;6;R_gly^;0;R_gly^;0;R_gly^;0;", rows.get(1));
		assertEquals("R_pdc^pyruvate;3;R_pdc^;0;R_pdc^;0;R_pdc^;0;R_pdc^acetaldehyde;2;R_pdc^CO2;1;R_pdc^;0;R_pdc^;0;", rows.get(4));
		// An uptake reaction has no reactants, so all its carbon sits on the product side.
		assertEquals("R_glc^;0;R_glc^;0;R_glc^;0;R_glc^;0;R_glc^glucose;6;R_glc^;0;R_glc^;0;R_glc^;0;", rows.get(0));
		// only the exchanges have carbon on one side
		assertTrue(out.contains("C-matrix file created")
				&& out.contains("unbalanced: R_glc; R_lac_ex; R_eth_ex; R_ace_ex; R_co2_ex; R_bio_ex; ."), out);
	}

	@Test
	void badMetaboliteFileCountsAsNoCarbonAndNoFileStops() throws Exception {
		Graph g = start(EXAMPLE, dir);
		File metabolites = dir.resolve("m.txt").toFile();
		// "three" is not a number, and acetaldehyde and the other products are absent from the
		// file.
		Files.writeString(metabolites.toPath(), "glucose: 6\npyruvate: 3\nbiomass: three\nCO2: 1\n");
		// Earlier messages are cleared so that the check sees only what this run reports.
		ErrorMsg.clearErrorMessages();
		OpenFileDialogService.addAnswer(metabolites);
		String out = run(find(CreateCmatrix.class));
		assertTrue(ErrorMsg.getErrorMessages().contains("Please check Metabolite file: uncorrect C-atom completion."));
		List<String> rows = Files.readAllLines(file(g, "Cmatrix.csv").toPath());
		// Row 10 is R_bio: pyruvate keeps 3, but biomass gets 0 because its count could not be
		// read.
		assertTrue(rows.get(10).startsWith("R_bio^pyruvate;3;R_bio^;0;R_bio^;0;R_bio^;0;R_bio^biomass;0;"), rows.get(10));
		// biomass and the metabolites missing from the file count 0 C: R_gly, R_bio_ex... balance, R_ldh, R_bio don't
		assertTrue(out.contains("unbalanced: R_glc; R_ldh; R_pdc; R_ack; R_co2_ex; R_bio; ."), out);

		// The old output is deleted and no file answer is queued, so the command prompts for a
		// file and must write nothing.
		Files.delete(file(g, "Cmatrix.csv").toPath());
		out = run(find(CreateCmatrix.class));
		assertTrue(out.contains("Please select a Metabolite File"), out);
		assertFalse(file(g, "Cmatrix.csv").exists());
	}

	@Test
	void unlabelledEdgesAndReactionsAndLinesWithoutColonAreTakenAsTheyCome() throws Exception {
		Path gml = dir.resolve("fermentation.gml");
		// With R_bio_ex's label text removed from the network file, the command writes 11 rows
		// instead of 12.
		Files.writeString(gml, Files.readString(EXAMPLE).replace("label \"R_bio_ex\" ", ""));
		Graph g = start(gml, dir);
		// before the command's own pass, the edges carry no label: coefficient 1
		assertEquals("1", CreateCmatrix.getRecProdStoiLists(g.getNodes(), 11, 8).get("stoich")[0][4]);
		File metabolites = dir.resolve("m.txt").toFile();
		// "pyruvate 3" has no colon, so its count is not taken and pyruvate counts 0 in R_gly's
		// row; the blank line causes no failure.
		Files.writeString(metabolites.toPath(), "glucose: 6\n\npyruvate 3\n");
		OpenFileDialogService.addAnswer(metabolites);
		assertTrue(run(find(CreateCmatrix.class)).contains("C-matrix file created"));
		List<String> rows = Files.readAllLines(file(g, "Cmatrix.csv").toPath());
		assertEquals(11, rows.size());
		assertEquals("R_gly^glucose;6;R_gly^;0;R_gly^;0;R_gly^;0;R_gly^pyruvate;0;R_gly^;0;R_gly^;0;R_gly^;0;", rows.get(1));
	}
}
