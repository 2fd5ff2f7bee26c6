/*
 * Runs the knock-out and robustness commands end to end on the reconstructed example network and
 * checks what they map onto nodes and edges. Dialog answers are queued in MyInputHelper, and file
 * choices in OpenFileDialogService, before each run, in the order the command asks for them.
 * Results are read back through the series and mean helpers of FluxBalanceAnalysisTest. The last
 * two tests cover the commands' precondition messages and reading a result file that does not
 * exist.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static de.mirira.ag_pbi.fluxbalance.calculation.FluxBalanceAnalysisTest.edge;
import static de.mirira.ag_pbi.fluxbalance.calculation.FluxBalanceAnalysisTest.mean;
import static de.mirira.ag_pbi.fluxbalance.calculation.FluxBalanceAnalysisTest.series;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskStatusProviderSupportingExternalCallImpl;
import de.mirira.ag_pbi.fluxbalance.startsim.AbstractStartCalculationAlgorithm;
import de.mirira.ag_pbi.fluxbalance.startsim.FBASimVizAddon;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.AttributeHelper;
import org.OpenFileDialogService;
import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.Algorithm;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Knock-out and robustness analyses on the example network, maximising R_bio (optimum 1000, bound
 * by R_bio_ex; one glucose gives 2 pyruvate).
 */
class KnockoutRobustnessAnalysisTest {

	@TempDir
	Path dir;

	/**
	 * Starts on a fresh copy of the example and writes the SBML, metabolite and C-matrix files
	 * that the analyses read, as a user would.
	 */
	private Graph startReconstructed() throws Exception {
		Graph g = start(EXAMPLE, dir);
		reconstruct(g);
		return g;
	}

	/**
	 * invokeAndWait with an empty task returns only after events queued earlier on the event
	 * thread have run, so mappings made there exist before the asserts.
	 */
	private static String runAndWait(Class<? extends Algorithm> type) throws Exception {
		String out = run(find(type));
		SwingUtilities.invokeAndWait(() -> {
		}); // the visualisation is started on the event thread
		return out;
	}

	@Test
	void knockOutCompleteGivesPercentOfOptimumPerReaction() throws Exception {
		Graph g = startReconstructed();
		List<String> listed = new ArrayList<String>();
		// The first press picks the knock-out group in the selection launcher, the second picks
		// the complete variant in the next launcher; the third answer fills the parameter dialog
		// with the objective reaction and a flag.
		MyInputHelper.addAnswer(f -> press(f, "Knock-out Analysis", listed));
		MyInputHelper.addAnswer(f -> press(f, "Knock-out Analysis (complete)", listed));
		MyInputHelper.addAnswer(f -> new Object[] { "R_bio", true });
		String out = runAndWait(StartCalculationSelection.class);
		// The list grows across both presses: the first five names come from the first launcher,
		// the last two from the second.
		assertEquals(List.of("Parameter setting", "Flux Balance Analysis", "Knock-out Analysis", "Robustness Analysis",
				"Flux Variability Analysis", "Knock-out Analysis (complete)", "Knock-out Analysis (specified)"), listed);
		assertTrue(out.contains("Data Mapping completed!"), out);
		// Worked: deleting R_gly or R_bio_ex leaves no biomass flux, so 0 percent of the optimum;
		// lactate is only one outlet for pyruvate, so deleting R_ldh keeps 100.
		assertEquals(0, mean(node(g, "R_gly"), "deletion", -1), 1e-6);
		assertEquals(0, mean(node(g, "R_bio_ex"), "deletion", -1), 1e-6);
		assertEquals(100, mean(node(g, "R_ldh"), "deletion", -1), 1e-6);
		assertEquals("fermentation_fluxsimulation.gml", g.getName());
	}

	@Test
	void knockOutSpecifiedDeletesTheSelectedReactions() throws Exception {
		Graph g = startReconstructed();
		// With nothing selected, the command prints a message and opens no dialog, so no answer is
		// queued for this run.
		String out = run(find(StartCalculationAlgorithmDeletionNew.class));
		assertTrue(out.contains("No reaction selected!"), out);
		MainFrame.getInstance().getActiveEditorSession().getSelection().add(node(g, "R_gly"));
		MainFrame.getInstance().getActiveEditorSession().getSelection().add(node(g, "R_ldh"));
		// glucose is a metabolite, so only the two selected reactions become series.
		MainFrame.getInstance().getActiveEditorSession().getSelection().add(node(g, "glucose"));
		MyInputHelper.addAnswer(f -> new Object[] { "R_bio", true, true });
		out = runAndWait(StartCalculationAlgorithmDeletionNew.class);
		assertTrue(out.contains("Data Mapping completed!"), out);
		assertEquals(new TreeSet<>(List.of("R_gly", "R_ldh")), series(edge(g, "pyruvate", "R_bio")));
		assertEquals(0, mean(edge(g, "pyruvate", "R_bio"), "R_gly", -1), 1e-6);
		// Worked: without R_ldh, R_bio still reaches 1000, times 3 carbons of pyruvate gives 3000;
		// without R_gly no glucose becomes pyruvate, so the flux is 0.
		assertEquals(3000, mean(edge(g, "pyruvate", "R_bio"), "R_ldh", -1), 1e-6);
		assertEquals(0, mean(edge(g, "R_ldh", "lactate"), "R_ldh", -1), 1e-6);
	}

	@Test
	void robustnessCompleteGivesElevenStepsPerReaction() throws Exception {
		Graph g = startReconstructed();
		List<String> listed = new ArrayList<String>();
		MyInputHelper.addAnswer(f -> press(f, "Robustness Analysis", listed));
		MyInputHelper.addAnswer(f -> press(f, "Robustness Analysis (complete)", listed));
		MyInputHelper.addAnswer(f -> new Object[] { "R_bio", true });
		String out = runAndWait(StartCalculationSelection.class);
		// Indexes 5 and 6 hold the second launcher's buttons, because the first launcher listed
		// five; note the lower-case "analysis" in the specified label.
		assertEquals(List.of("Robustness Analysis (complete)", "Robustness analysis (specified)"), listed.subList(5, 7));
		assertTrue(out.contains("Data Mapping completed!"), out);
		// R_glc fixed at 100k of 0..1000 -> R_bio = min(200k, 1000); R_bio fixed at 100k
		for (Map.Entry<Integer, Double> e : Map.of(0, 0.0, 1, 20.0, 4, 80.0, 5, 100.0, 10, 100.0).entrySet())
			assertEquals(e.getValue(), mean(node(g, "R_glc"), "genotype", e.getKey()), 1e-6);
		// Fixing R_bio itself at step 3, that is 300, gives 30 percent of the optimum.
		assertEquals(30, mean(node(g, "R_bio"), "genotype", 3), 1e-6);
		assertEquals(new TreeSet<>(List.of("genotype")), series(node(g, "R_glc")));
	}

	@Test
	void robustnessSpecifiedStepsTheVariedReaction() throws Exception {
		Graph g = startReconstructed();
		// The SBML and C-matrix files are queued as the command's file choices, in the order it
		// asks for them.
		OpenFileDialogService.addAnswer(file(g, ".xml"));
		OpenFileDialogService.addAnswer(file(g, "Cmatrix.csv"));
		MyInputHelper.addAnswer(f -> new Object[] { "R_bio", true, true, "R_glc" });
		String out = runAndWait(StartCalculationAlgorithmRobustnessNew.class);
		assertTrue(out.contains("Data Mapping completed!"), out);
		TreeSet<String> steps = series(edge(g, "pyruvate", "R_bio"));
		// One series per step of the varied reaction, R_glc = 0, 100, ..., 1000.
		assertEquals(11, steps.size(), steps.toString());
		// R_glc = 0, 100, ..., 1000 -> R_bio = min(2 R_glc, 1000), 3 carbons
		assertEquals(0, mean(edge(g, "pyruvate", "R_bio"), "R_glc=0", -1), 1e-6);
		// Worked: R_glc = 100 gives 200 pyruvate, all taken by R_bio, times 3 carbons = 600; at
		// 1000, R_bio is capped at 1000, giving 3000.
		assertEquals(600, mean(edge(g, "pyruvate", "R_bio"), "R_glc=100", -1), 1e-6);
		assertEquals(3000, mean(edge(g, "pyruvate", "R_bio"), "R_glc=1000", -1), 1e-6);
		// The result file is written beside the graph, in the temporary directory.
		assertTrue(dir.resolve("fermentation_RobustnessAnalysisSpec.txt").toFile().exists());
		// a cleanup file that was never created must not end the program
		StartCalculationAlgorithmRobustnessNew.deleteFile(dir.resolve("never-created.txt").toString());
		assertTrue(dir.toFile().exists());
	}

	@Test
	void checkRejectsMissingGraphSmallGraphsAndMissingExecutables() throws Exception {
		Graph g = start(EXAMPLE, dir);
		// Each command is paired with the executable it needs under FBASimVizAddon.pathExeAddons;
		// renaming that file hides it for one run.
		Map<Class<? extends AbstractStartCalculationAlgorithm>, String> exe = Map.of(
				StartCalculationAlgorithmMultiFinalNEW.class, "FBAmultiJan.exe",
				StartCalculationAlgorithmFluxVariability.class, "VfluxVariabilityJan.exe",
				StartCalculationAlgorithmDeletionComplete.class, "VdelCompleteJan.exe",
				StartCalculationAlgorithmDeletionNew.class, "VdelSpecJan.exe",
				StartCalculationAlgorithmRobustnessComplete.class, "VrobCompleteJan.exe");
		for (Map.Entry<Class<? extends AbstractStartCalculationAlgorithm>, String> e : exe.entrySet()) {
			AbstractStartCalculationAlgorithm alg = find(e.getKey());
			// Attached with no graph, check must throw PreconditionException naming the missing
			// graph.
			alg.attach(null, null);
			assertTrue(assertThrows(PreconditionException.class, alg::check).getMessage().contains("No active graph"));
			File f = new File(FBASimVizAddon.pathExeAddons + e.getValue()), away = new File(f + ".away");
			// renameTo returns false if the file is absent, so this also proves the executable was
			// unpacked where the command looks.
			assertTrue(f.renameTo(away));
			try {
				String out = run(find(e.getKey()));
				assertTrue(out.contains("The Matlab executables can not be accessed"), e.getKey() + out);
			} finally {
				// Restored in finally so that later iterations and tests find the executable even
				// if an assertion failed.
				away.renameTo(f);
			}
		}
		// 3 nodes, 1 reaction
		for (Node n : List.copyOf(g.getNodes()))
			if (!List.of("R_glc", "glucose", "pyruvate").contains(AttributeHelper.getLabel(n, null)))
				g.deleteNode(n);
		// With R_glc the only reaction left, the complete knock-out refuses to run; after pyruvate
		// goes too, two nodes remain and robustness reports the graph as too small.
		assertTrue(run(find(StartCalculationAlgorithmDeletionComplete.class)).contains("at least 2 reactions"));
		g.deleteNode(node(g, "pyruvate"));
		assertTrue(run(find(StartCalculationAlgorithmRobustnessComplete.class)).contains("graph too small"));
	}

	@Test
	void missingResultFileReadsAsNull() {
		// A path that does not exist gives null rather than an exception.
		assertNull(XMLfile.getDocument(dir.resolve("missing.txt").toString(),
				new BackgroundTaskStatusProviderSupportingExternalCallImpl("", "")));
	}
}
