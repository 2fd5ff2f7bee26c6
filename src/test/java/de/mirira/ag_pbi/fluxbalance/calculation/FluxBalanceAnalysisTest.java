package de.mirira.ag_pbi.fluxbalance.calculation;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.GraphElementHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.MappingData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SampleData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SeriesData;

import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.AttributeHelper;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Flux balance and flux variability analysis on the example network. Carbon counts of the
 * C-matrix: glucose 6, pyruvate 3, biomass 3, CO2 1. R_bio is limited by R_bio_ex <= 1000.
 */
class FluxBalanceAnalysisTest {

	@TempDir
	Path dir;

	/** Runs FBA on a freshly started network; the answer is the parameter dialog's values. */
	private Graph fba(Object... answer) throws Exception {
		Graph g = start(EXAMPLE, dir);
		reconstruct(g);
		MyInputHelper.addAnswer(f -> answer);
		String out = run(find(StartCalculationAlgorithmMultiFinalNEW.class));
		SwingUtilities.invokeAndWait(() -> {
		}); // the visualisation is started on the event thread
		assertTrue(out.contains("Data Mapping completed!"), out);
		return g;
	}

	@Test
	void fluxBalanceAnalysisMapsCarbonFluxPerValueOfTheVariedReaction() throws Exception {
		Graph g = fba("R_bio", true, true, "R_glc", 1, 3, " not specified", 0, 10, " not specified", 0, 10);
		assertEquals("fermentation_fluxsimulation.gml", g.getName());
		assertTrue(file(g, "_CarbonFluxData.txt").getPath().contains("_fluxsimulation"));
		assertTrue(dir.resolve("fermentation_CarbonFluxData.txt").toFile().exists(), "result beside the graph");
		Edge bio = edge(g, "pyruvate", "R_bio");
		assertEquals(new TreeSet<>(List.of("R_glc=1", "R_glc=2", "R_glc=3")), series(bio));
		// v_glc = k -> 2k pyruvate -> v_bio = 2k; carbon flux = v * carbon count of the metabolite
		for (int k = 1; k <= 3; k++) {
			assertEquals(6.0 * k, mean(edge(g, "R_glc", "glucose"), "R_glc=" + k, -1), 1e-6);
			assertEquals(6.0 * k, mean(bio, "R_glc=" + k, -1), 1e-6);
			assertEquals(6.0 * k, mean(edge(g, "R_bio", "biomass"), "R_glc=" + k, -1), 1e-6);
			assertEquals(0.0, mean(edge(g, "R_pdc", "CO2"), "R_glc=" + k, -1), 1e-6);
		}
		// the slider visualisation ran on the first dataset: the edge label shows its flux
		assertEquals("6.0", AttributeHelper.getLabel(bio, null));
	}

	@Test
	void nonLinearOptimisationSplitsAlternativeRoutesUnlikeLinear() throws Exception {
		// maximise CO2 excretion from one glucose: 2 pyruvate via R_pdc and/or R_ack
		Graph g = fba("R_co2_ex", true, false, "R_glc", 1, 1, " not specified", 0, 10, " not specified", 0, 10);
		// least squares with v_pdc + v_ack = 2: route R_pdc, R_adh, R_eth_ex (3 fluxes) vs R_ack,
		// R_ace_ex (2 fluxes): min 3a^2 + 2b^2 -> a = 0.8, b = 1.2
		assertEquals(0.8, mean(edge(g, "R_pdc", "CO2"), "R_glc=1", -1), 1e-4);
		assertEquals(1.2, mean(edge(g, "R_ack", "CO2"), "R_glc=1", -1), 1e-4);
		g = fba("R_co2_ex", true, true, "R_glc", 1, 1, " not specified", 0, 10, " not specified", 0, 10);
		double pdc = mean(edge(g, "R_pdc", "CO2"), "R_glc=1", -1), ack = mean(edge(g, "R_ack", "CO2"), "R_glc=1", -1);
		assertEquals(2.0, pdc + ack, 1e-6);
		assertEquals(0.0, pdc * ack, 1e-6, "linear optimum is a vertex: one route only");
	}

	@Test
	void fluxVariabilityGivesMinAndMaxPerReaction() throws Exception {
		Graph g = start(EXAMPLE, dir);
		reconstruct(g);
		MyInputHelper.addAnswer(f -> new Object[] { "R_bio", true });
		String out = run(find(StartCalculationAlgorithmFluxVariability.class));
		assertTrue(out.contains("Data Mapping completed!"), out);
		// R_bio = 1000 (R_bio_ex bound) needs 500..1000 glucose; the surplus pyruvate leaves via
		// lactate, ethanol or acetate
		assertEquals(500, mean(node(g, "R_glc"), "min", -1), 1e-6);
		assertEquals(1000, mean(node(g, "R_glc"), "max", -1), 1e-6);
		assertEquals(1000, mean(node(g, "R_bio"), "min", -1), 1e-6);
		assertEquals(1000, mean(node(g, "R_bio"), "max", -1), 1e-6);
		assertEquals(0, mean(node(g, "R_ldh"), "min", -1), 1e-6);
		assertEquals(1000, mean(node(g, "R_ldh"), "max", -1), 1e-6);
		assertTrue(!out.contains("No optimal solution"), out);
	}

	@Test
	void infeasibleBoundsGiveNaNAndNoOptimalSolution() throws Exception {
		Graph g = start(EXAMPLE, dir);
		reconstruct(g);
		run(find(ConstraintPanel.class));
		AttributeHelper.setLabel(1, node(g, "R_bio"), "5000", "Arial", null); // lower > upper bound
		MyInputHelper.addAnswer(f -> new Object[] { "R_bio", true });
		String out = run(find(StartCalculationAlgorithmFluxVariability.class));
		assertTrue(Double.isNaN(mean(node(g, "R_glc"), "max", -1)));
		assertTrue(Double.isNaN(mean(node(g, "R_bio"), "min", -1)));
		assertTrue(out.contains("No optimal solution"), out);
		assertEquals("NOS", AttributeHelper.getLabel(3, node(g, "R_bio"), null));
	}

	static TreeSet<String> series(GraphElement ge) {
		TreeSet<String> names = new TreeSet<>();
		for (MappingData md : new GraphElementHelper(ge).getDataMappings())
			for (SeriesData sd : md.getSeriesData())
				names.add(sd.getName());
		return names;
	}

	static double mean(GraphElement ge, String series, int time) {
		for (MappingData md : new GraphElementHelper(ge).getDataMappings())
			for (SeriesData sd : md.getSeriesData())
				if (sd.getName().equals(series))
					for (SampleData s : sd.getAverageSamples())
						if (s.getTime() == time)
							return s.calcMean();
		throw new AssertionError("no " + series + " at " + time + " on " + ge);
	}

	static Edge edge(Graph g, String a, String b) {
		for (Edge e : node(g, a).getEdges())
			if (b.equals(AttributeHelper.getLabel(e.getSource() == node(g, a) ? e.getTarget() : e.getSource(), null)))
				return e;
		throw new AssertionError("no edge " + a + " - " + b);
	}
}
