/*
 * Tests the set-up before an FBA run and two pieces of its input and output handling. The first
 * test drives FBAHelper.prepareExecution through its dialog with both boxes ticked, then with the
 * SBML box unticked and a file chosen, then cancelled. It then removes the SBML or C-matrix file
 * to see the flux variability command stop before data mapping. The other tests check the bound
 * files written by Constraints from reaction labels, and the series names kept when a result file
 * is converted.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.Experiment;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SeriesData;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.kegg_expression.KeggExpressionDataset;
import de.mirira.ag_pbi.fluxbalance.calculation.ConstraintPanel;
import de.mirira.ag_pbi.fluxbalance.calculation.StartCalculationAlgorithmFluxVariability;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.AttributeHelper;
import org.OpenFileDialogService;
import org.graffiti.graph.Graph;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FBAHelperTest {

	@TempDir
	Path dir;

	@Test
	void prepareExecutionUsesDetectedOrChosenFilesAndStopsWithoutThem() throws Exception {
		Graph g = start(EXAMPLE, dir);
		reconstruct(g);
		Path exe = Path.of(FBASimVizAddon.pathExeAddons);
		// NM.txt is removed first so that its presence afterwards shows that this call put it
		// there.
		Files.deleteIfExists(exe.resolve("NM.txt"));
		// both boxes ticked: the detected files, copied into the add-on folder with the matrix files
		MyInputHelper.addAnswer(f -> new Object[] { true, true });
		ExecutionParameter par = FBAHelper.prepareExecution(g, true);
		assertEquals("fermentation.xml", par.filenameSBML);
		// path is the folder of the SBML file with a trailing separator, while filenameSBML holds
		// only the file name.
		assertEquals(dir + File.separator, par.path);
		assertFalse(par.additionalConstraints);
		assertTrue(Files.exists(exe.resolve("fermentation.xml")) && Files.exists(exe.resolve("NM.txt")));
		// SBML box unticked: the file chosen in the file dialog
		Path other = Files.createDirectories(dir.resolve("other")).resolve("model.xml");
		Files.copy(file(g, ".xml").toPath(), other);
		MyInputHelper.addAnswer(f -> new Object[] { false, true });
		OpenFileDialogService.addAnswer(other.toFile());
		par = FBAHelper.prepareExecution(g, true);
		assertEquals("model.xml", par.filenameSBML);
		assertEquals(other.getParent() + File.separator, par.path);
		// cancelled
		MyInputHelper.addAnswer(f -> null);
		// A null dialog result makes prepareExecution return null.
		assertNull(FBAHelper.prepareExecution(g, true));

		// Without the SBML file the command reports it missing and never reaches data mapping; the
		// file is moved back before the C-matrix case.
		Files.move(file(g, ".xml").toPath(), dir.resolve("away.xml"));
		String out = run(find(StartCalculationAlgorithmFluxVariability.class));
		assertTrue(out.contains("No SBML-file available") && !out.contains("Data Mapping"), out);
		Files.move(dir.resolve("away.xml"), file(g, ".xml").toPath());
		Files.delete(file(g, "Cmatrix.csv").toPath());
		out = run(find(StartCalculationAlgorithmFluxVariability.class));
		assertTrue(out.contains("No C-Matrix-file available") && !out.contains("Data Mapping"), out);
	}

	@Test
	void boundsAreWrittenFromLabelsOrDefaultsInMatrixRowOrder() throws Exception {
		Graph g = start(EXAMPLE, dir);
		reconstruct(g);
		run(find(ConstraintPanel.class));
		// Label 1 holds the lower bound and label 2 the upper bound, and an empty label falls back
		// to a default. For example, R_ldh is reversible and gets -1000, R_pdc is irreversible and
		// gets 0, and an unset upper bound gets 1000.
		AttributeHelper.setLabel(1, node(g, "R_ldh"), "", "Arial", null); // reversible: -1000
		AttributeHelper.setLabel(2, node(g, "R_glc"), "10", "Arial", null);
		AttributeHelper.setLabel(1, node(g, "R_gly"), "1", "Arial", null);
		AttributeHelper.setLabel(2, node(g, "R_gly"), "", "Arial", null);
		AttributeHelper.setLabel(1, node(g, "R_pdc"), "", "Arial", null); // irreversible: 0
		// Row 0 lists the reaction ids in matrix row order and rows 1 and 2 stay unset. LB.txt and
		// UB.txt then hold one line per id in that order, e.g. R_glc gives 0 and 10.
		String[][] rct = new String[3][];
		rct[0] = new String[] { "R_ldh", "R_glc", "R_gly", "R_pdc" };
		rct[1] = new String[4];
		rct[2] = new String[4];
		new Constraints().generateUbLbFiles(g, dir + File.separator, rct);
		assertEquals(List.of("-1000", "0", "1", "0"), Files.readAllLines(dir.resolve("LB.txt")));
		assertEquals(List.of("1000", "10", "1000", "1000"), Files.readAllLines(dir.resolve("UB.txt")));
	}

	@Test
	void resultDatasetsNamedLikeANumberOrQuotedAreKept() throws Exception {
		// Two datasets for A, one named like a number and one in quotes. Both must survive as
		// series of A: the first under the name "genotype", the second with its quotes removed.
		Path f = Files.writeString(dir.resolve("r.txt"), "2.0\tA\t1\n'wt'\tA\t3\n");
		KeggExpressionConverterEva c = new KeggExpressionConverterEva(KeggExpressionDataset.read(f.toFile()));
		c.getDescriptionDataFromUser();
		Experiment e = (Experiment) c.getDatasetTable().getExperiment("e", "c", "-1", "u");
		assertEquals(List.of("genotype", "wt"), e.getSeries("A").stream().map(SeriesData::getName).toList());
	}
}
