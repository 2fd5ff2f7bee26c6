/*
 * Tests the flux visualisations on the example network. Each test opens a fresh graph with an
 * empty answer queue and error list. It then either maps a small tab-separated result file or runs
 * a real FBA. Next it runs one visualisation command while a queued answer works the dialog,
 * reading or moving a slider or clicking a button. Finally it checks edge thickness, arrow
 * direction, outline and label colours, chart types and NOS labels. After each test no error
 * message may have been recorded; edges are found by the labels of their ends, and components by
 * walking the Swing tree.
 */
package de.mirira.ag_pbi.fluxbalance.visualization;

import static de.mirira.ag_pbi.fluxbalance.FBATestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import de.mirira.ag_nw.graffiti.plugins.editcomponents.chart_settings.GraffitiCharts;
import de.mirira.ag_nw.graffiti.plugins.editcomponents.xml_attribute.XMLAttribute;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.Experiment2GraphHelper;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskStatusProviderSupportingExternalCallImpl;
import de.mirira.ag_pbi.fluxbalance.calculation.StartCalculationAlgorithmMultiFinalNEW;
import de.mirira.ag_pbi.fluxbalance.calculation.XMLfile;
import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateSBMLFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.AttributeHelper;
import org.ErrorMsg;
import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.graphics.LabelAttribute;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VisualizationTest {

	/**
	 * The arrow shape class an edge end carries when an arrow is drawn there; "" means no arrow.
	 */
	static final String ARROW = "org.graffiti.plugins.views.defaults.StandardArrowShape";

	@TempDir
	Path dir;
	/**
	 * The graph opened for the current test; map and edge work on it.
	 */
	Graph g;

	@BeforeEach
	void open() throws Exception {
		// Clearing before start keeps answers or errors left by another test from reaching this
		// one.
		MyInputHelper.clearAnswers();
		ErrorMsg.clearErrorMessages();
		g = start(EXAMPLE, dir);
	}

	@AfterEach
	void noErrors() {
		MyInputHelper.clearAnswers();
		// Any error message recorded during the test fails it here.
		assertEquals(List.of(), ErrorMsg.getErrorMessages());
	}

	@Test
	void fbaRunShowsItsResultAndMenuIIIOffersTheSixVisualisations() throws Exception {
		// The FBA command stops without the model files, so they are built first.
		reconstruct(g);
		// maximise R_bio_ex: 1000 glucose (6 C) -> 2000 pyruvate (3 C) -> 2000 biomass (3 C)
		MyInputHelper.addAnswer(f -> new Object[] { "R_bio_ex", true, true, " not specified", 0, 0, " not specified", 0, 0,
				" not specified", 0, 0 });
		run(find(StartCalculationAlgorithmMultiFinalNEW.class));
		// Waiting on an empty task lets the drawing queued on the Swing thread finish before
		// thicknesses are read.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(30.0, thickness(edge("R_glc", "glucose")), 1e-9); // 6000 is the largest flux
		// The optimum sends everything to biomass, so R_ldh carries no flux and keeps the minimum
		// thickness 1.
		assertEquals(1.0, thickness(edge("pyruvate", "R_ldh")), 1e-9);

		// Resetting every edge ensures the value read later was set by the visualisation, not left
		// over from the FBA run.
		for (Edge e : g.getEdges())
			AttributeHelper.setFrameThickNess(e, 1.0);
		List<String> offered = new ArrayList<String>();
		// Records each button text with HTML tags stripped, then clicks the first button, Flux
		// Balance Analysis.
		MyInputHelper.addAnswer(f -> {
			for (AbstractButton b : inside((Component) f[1], AbstractButton.class))
				offered.add(b.getText().replaceAll("<[^>]*>", ""));
			inside((Component) f[1], AbstractButton.class).get(0).doClick();
			return new Object[] { f[1] };
		});
		String out = run(find(StartVisualizationSelection.class));
		assertEquals(List.of("Flux Balance Analysis", "Knock-out Analysis (complete)", "Knock-out Analysis (specified)",
				"Robustness Analysis (complete)", "Robustness Analysis (specified)", "Flux Variability Analysis"), offered);
		assertTrue(out.contains("Parameter combination: optimum"), out);
		assertEquals(30.0, thickness(edge("R_bio", "biomass")), 1e-9);
		assertEquals(Color.BLACK, AttributeHelper.getOutlineColor(node(g, "R_bio")));
	}

	@Test
	void fbaSliderShowsFirstSeriesAtOnceAndFollowsTheSlider() throws Exception {
		map("a\tR_glc^glucose\t6", "b\tR_glc^glucose\t3",
				"a\tpyruvate^R_ldh\t-2", "b\tpyruvate^R_ldh\tNaN",
				"a\tR_gly^pyruvate\t0", "b\tR_gly^pyruvate\t12");
		Edge glc = edge("R_glc", "glucose"), ldh = edge("pyruvate", "R_ldh"), gly = edge("R_gly", "pyruvate");
		// The thicknesses are captured when the slider dialog opens, before the slider moves, to
		// show series a is drawn at once.
		double[] first = new double[3];
		MyInputHelper.addAnswer(f -> {
			first[0] = thickness(glc);
			first[1] = thickness(ldh);
			first[2] = thickness(gly);
			assertEquals(ARROW, AttributeHelper.getArrowtail(ldh)); // negative flux: arrow turned round
			assertEquals("", AttributeHelper.getArrowhead(ldh));
			assertEquals(20.5, ((Number) glc.getAttribute("graphics.arrowSize")).doubleValue(), 1e-9);
			assertEquals(Color.BLACK, AttributeHelper.getOutlineColor(node(g, "R_ldh")));
			// Moving the slider to 1 draws series b before the dialog returns.
			inside((Component) f[1], JSlider.class).get(0).setValue(1);
			return new Object[] { f[1] };
		});
		String out = run(find(AnimatedFluxVisualizationSliderMultiFinal2.class));
		// range 0..12 (largest |flux|): thickness 29*|v|/12+1
		assertEquals(15.5, first[0], 1e-9);
		assertEquals(29 * 2 / 12.0 + 1, first[1], 1e-9);
		assertEquals(1.0, first[2], 1e-9);
		assertTrue(out.contains("No optimal solution found"), "zero flux in series a");
		// series b
		assertEquals(8.25, thickness(glc), 1e-9);
		assertEquals(30.0, thickness(gly), 1e-9);
		// The edge label shows the mapped value as a double.
		assertEquals("3.0", AttributeHelper.getLabel(glc, null));
		assertEquals(1.0, thickness(ldh), 1e-9); // NaN: left gray, arrow forward
		assertEquals(Color.GRAY, AttributeHelper.getOutlineColor(ldh));
		assertEquals(ARROW, AttributeHelper.getArrowhead(ldh));
		assertEquals("", AttributeHelper.getArrowtail(ldh));
		// A NaN flux greys the reaction node, while metabolite nodes keep a black outline.
		assertEquals(Color.GRAY, AttributeHelper.getOutlineColor(node(g, "R_ldh")));
		assertEquals(Color.BLACK, AttributeHelper.getOutlineColor(node(g, "glucose")));
	}

	@Test
	void seriesNamesWithMarkersAndMappedNodesAreShownAndMissingDataIsReported() throws Exception {
		// With nothing mapped yet the command only reports the missing data.
		assertTrue(run(new StartSimulationAlgorithm(0, 1)).contains("No flux data mapped"));
		// The series name carries markers, and the R_glc node also gets a value. The edge's 6 is
		// the largest flux, so it is drawn at 29*6/6+1 = 30.
		map("x<*>a/1\tR_glc^glucose\t6", "x<*>a/1\tR_glc\t3");
		run(find(AnimatedFluxVisualizationSliderMultiFinal2.class));
		assertEquals(30.0, thickness(edge("R_glc", "glucose")), 1e-9);
	}

	@Test
	void robustnessSliderStepsThroughTheVariedFluxInOrder() throws Exception {
		// The datasets are named after the varied flux value, and the slider steps from its
		// minimum to its maximum. It ends on the last dataset, whose 6000 is the largest flux and
		// gives thickness 30.
		map("R_glc=0\tR_glc^glucose\t0", "R_glc=500\tR_glc^glucose\t3000", "R_glc=1000\tR_glc^glucose\t6000");
		List<String> shown = new ArrayList<String>();
		MyInputHelper.addAnswer(f -> {
			JSlider s = inside((Component) f[1], JSlider.class).get(0);
			for (int i = s.getMinimum(); i <= s.getMaximum(); i++) {
				s.setValue(i);
				shown.add(AttributeHelper.getLabel(edge("R_glc", "glucose"), null));
			}
			return new Object[] { f[1] };
		});
		run(find(AnimatedFluxVisualizationSliderRobustness.class));
		assertEquals(List.of("0.0", "3000.0", "6000.0"), shown);
		assertEquals(30.0, thickness(edge("R_glc", "glucose")), 1e-9);
	}

	@Test
	void knockoutSpecifiedOffersTheSelectedReactionsAndMarksTheClickedOne() throws Exception {
		run(find(CreateSBMLFile.class)); // SBML ids, as before a knock-out analysis
		// Each dataset is named after the knocked-out reaction and holds the edge fluxes of that
		// knock-out.
		map("R_pdc\tpyruvate^R_ack\t6", "R_pdc\tpyruvate^R_pdc\t0", "R_ack\tpyruvate^R_pdc\t3", "R_ack\tpyruvate^R_ack\t0");
		MainFrame.getInstance().getActiveEditorSession().getSelection().add(node(g, "R_ack"));
		MainFrame.getInstance().getActiveEditorSession().getSelection().add(node(g, "R_pdc"));
		List<String> buttons = new ArrayList<String>();
		MyInputHelper.addAnswer(f -> {
			for (AbstractButton b : inside((Component) f[1], AbstractButton.class))
				buttons.add(b.getText());
			// Button 1 is R_pdc, so its dataset is shown: pyruvate→R_ack at 6 gives 30, and
			// pyruvate→R_pdc at 0 gives 1.
			inside((Component) f[1], AbstractButton.class).get(1).doClick();
			return new Object[] { f[1] };
		});
		String out = run(find(AnimatedFluxVisualizationDeletion.class));
		assertEquals(List.of("R_ack", "R_pdc"), buttons);
		Node pdc = node(g, "R_pdc");
		// The clicked reaction is marked with an orange outline, an orange label and frame
		// thickness 2; the other selected reaction stays black.
		assertEquals(Color.ORANGE, AttributeHelper.getOutlineColor(pdc));
		assertEquals(Color.ORANGE, label(pdc, -1).getTextcolor());
		assertEquals(2.0, thickness(pdc), 1e-9);
		assertEquals(Color.BLACK, AttributeHelper.getOutlineColor(node(g, "R_ack")));
		assertEquals(30.0, thickness(edge("pyruvate", "R_ack")), 1e-9);
		assertEquals(1.0, thickness(edge("pyruvate", "R_pdc")), 1e-9);
		assertTrue(out.contains("No optimal solution found"), out);
	}

	@Test
	void knockoutCompleteDrawsBarsMarksEssentialReactionsAndNOS() throws Exception {
		// The single "deletion" dataset gives each reaction a value. R_glc at 0 is marked orange
		// and R_ldh at 100 is left black. R_bio at NaN gets a red "NOS" in label 3 and a hidden
		// chart.
		map("deletion\tR_glc\t0", "deletion\tR_ldh\t100", "deletion\tR_bio\tNaN");
		String out = run(find(AnimatedFluxVisualizationDeletionComplete.class));
		Node glc = node(g, "R_glc"), ldh = node(g, "R_ldh"), bio = node(g, "R_bio");
		assertEquals(Color.ORANGE, AttributeHelper.getOutlineColor(glc));
		assertEquals(2.0, thickness(glc), 1e-9);
		assertEquals(XMLAttribute.nodeTypeChart2D_type2_bar, glc.getAttribute("graphics.component"));
		assertEquals(Color.BLACK, AttributeHelper.getOutlineColor(ldh));
		assertEquals(XMLAttribute.nodeTypeChart2D_type2_bar, ldh.getAttribute("graphics.component"));
		assertEquals("", AttributeHelper.getLabel(3, ldh, null));
		assertEquals("NOS", AttributeHelper.getLabel(3, bio, null));
		assertEquals(Color.RED, label(bio, 3).getTextcolor());
		assertEquals(XMLAttribute.nodeTypeChart_hide, bio.getAttribute("graphics.component"));
		// unmapped reactions are prepared as flat bars 0..100 %, metabolites left alone
		Node co2 = node(g, "R_co2_ex");
		assertEquals(XMLAttribute.nodeTypeChart2D_type3_bar_flat, co2.getAttribute("graphics.component"));
		assertEquals(100.0, co2.getAttribute("charting.maxRange"));
		assertEquals(null, node(g, "glucose").getAttribute("graphics.component"));
		assertTrue(out.contains("NOS: No optimal solution found!"), out);
	}

	@Test
	void robustnessCompleteDrawsLineChartsAndNOSWhereTheLastStepIsInfeasible() throws Exception {
		// Datasets 0, 1 and 2 are the steps of the varied parameter. R_glc gets a line chart, and
		// R_bio's NaN in its last step gives it "NOS" and a hidden chart.
		map("0\tR_glc\t0", "1\tR_glc\t50", "2\tR_glc\t100", "0\tR_bio\t100", "1\tR_bio\t100", "2\tR_bio\tNaN");
		String out = run(find(AnimatedFluxVisualizationRobustnessComplete.class));
		Node glc = node(g, "R_glc"), bio = node(g, "R_bio");
		assertEquals(XMLAttribute.nodeTypeChart2D_type1_line, glc.getAttribute("graphics.component"));
		assertEquals("Parameter: R_glc", glc.getAttribute("charting.domainAxis"));
		assertEquals(Color.BLUE, AttributeHelper.getOutlineColor(glc));
		assertEquals(35.0, glc.getAttribute("graphics.width"));
		assertEquals("", AttributeHelper.getLabel(3, glc, null));
		assertEquals("NOS", AttributeHelper.getLabel(3, bio, null));
		assertEquals(XMLAttribute.nodeTypeChart_hide, bio.getAttribute("graphics.component"));
		assertTrue(out.contains("NOS: No optimal solution found!"), out);
	}

	@Test
	void fluxVariabilityShowsRangesMarksVariableReactionsAndNOS() throws Exception {
		// min and max datasets give each reaction its range. R_bio's 5..5 is fixed, R_pdc has NaN
		// at both ends, and R_gly has a minimum only. The last line maps to the R_glc→glucose edge
		// rather than to a reaction node.
		map("min\tR_glc\t0", "max\tR_glc\t1000", "min\tR_ldh\t-1000", "max\tR_ldh\t1000",
				"min\tR_bio\t5", "max\tR_bio\t5", "min\tR_pdc\tNaN", "max\tR_pdc\tNaN", "min\tR_gly\t5", "max\tR_glc^glucose\t1");
		String out = run(find(AnimatedFluxVisualizationFluxVariability.class));
		Node glc = node(g, "R_glc"), ldh = node(g, "R_ldh"), bio = node(g, "R_bio"), pdc = node(g, "R_pdc");
		assertEquals("Minimal C-flux value: 0.0, maximal C-flux value: 1000.0.", glc.getAttribute("tooltip"));
		assertEquals("Minimal C-flux value: 0.0, maximal C-flux value: 1000.0.", ldh.getAttribute("tooltip"));
		// R_glc spans 0..1000 and is the varying reaction here, so it is marked orange with a flat
		// bar chart.
		assertEquals(Color.ORANGE, AttributeHelper.getOutlineColor(glc));
		assertEquals(XMLAttribute.nodeTypeChart2D_type3_bar_flat, glc.getAttribute("graphics.component"));
		assertEquals("Minimal C-flux value: 5.0, maximal C-flux value: 5.0.", bio.getAttribute("tooltip"));
		assertFalse(Color.ORANGE.equals(AttributeHelper.getOutlineColor(bio)), "fixed flux not marked");
		assertEquals("NOS", AttributeHelper.getLabel(3, pdc, null));
		assertEquals(XMLAttribute.nodeTypeChart_hide, pdc.getAttribute("graphics.component"));
		assertTrue(out.contains("NOS: No optimal solution found!"), out);
		assertFalse(Color.ORANGE.equals(AttributeHelper.getOutlineColor(pdc)), "NaN spread not marked");
		assertFalse(Color.ORANGE.equals(AttributeHelper.getOutlineColor(node(g, "R_gly"))), "one sample, no spread");
	}

	/** Maps a result file (lines dataset TAB identifier TAB value) as the analysis commands do. */
	void map(String... lines) throws Exception {
		// Lines are written to result.txt in the temp folder, parsed into a document, and mapped
		// onto every element of g. As the tests show, an identifier such as R_glc^glucose
		// addresses an edge by its end labels, and a plain one addresses a node.
		Path f = dir.resolve("result.txt");
		Files.write(f, Arrays.asList(lines));
		new Experiment2GraphHelper().mapDataToGraphElements(true,
				XMLfile.getDocument(f.toString(), new BackgroundTaskStatusProviderSupportingExternalCallImpl("", "")),
				g.getGraphElements(), null, false, GraffitiCharts.HIDDEN.getName(), 0, false, false, false, false, false);
	}

	/**
	 * Returns the first edge whose source and target labels match. Throwing AssertionError makes a
	 * missing edge fail the test with its labels named.
	 */
	Edge edge(String source, String target) {
		for (Edge e : g.getEdges())
			if (source.equals(AttributeHelper.getLabel(e.getSource(), null)) && target.equals(AttributeHelper.getLabel(e.getTarget(), null)))
				return e;
		throw new AssertionError("no edge " + source + " -> " + target);
	}

	/**
	 * Reads the frame thickness as a double, whichever Number type was stored.
	 */
	static double thickness(GraphElement ge) {
		return ((Number) ge.getAttribute("graphics.frameThickness")).doubleValue();
	}

	static LabelAttribute label(Node n, int index) {
		// An index below 1 selects the main label "labelgraphics"; other indexes are appended, so
		// 3 gives "labelgraphics3".
		return (LabelAttribute) n.getAttribute(index < 1 ? "labelgraphics" : "labelgraphics" + index);
	}

	/**
	 * Searches depth-first with each parent before its children and includes c itself. get(0) is
	 * therefore the first match in tree order.
	 */
	static <T> List<T> inside(Component c, Class<T> type) {
		List<T> res = new ArrayList<T>();
		if (type.isInstance(c))
			res.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				res.addAll(inside(child, type));
		return res;
	}
}
