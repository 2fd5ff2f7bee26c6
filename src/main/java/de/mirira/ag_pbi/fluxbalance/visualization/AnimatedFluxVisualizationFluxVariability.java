package de.mirira.ag_pbi.fluxbalance.visualization;

import de.mirira.ag_nw.graffiti.GraphHelper;
import de.mirira.ag_nw.graffiti.NodeTools;
import de.mirira.ag_nw.graffiti.plugins.editcomponents.xml_attribute.XMLAttribute;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.GraphElementHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.MappingData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SampleData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SeriesData;

import java.awt.Color;
import java.util.Collection;

import org.AlignmentSetting;
import org.AttributeHelper;
import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;

/**
 * Draws a bar chart per rectangle node from its "min" and "max" series, shows both in a tooltip,
 * and marks elements whose min–max spread is not zero.
 */
@SuppressWarnings("unchecked")
public class AnimatedFluxVisualizationFluxVariability extends AbstractAlgorithm {

	/**
	 * min and max of the current mapping; a mapping with a single sample has max equal to min.
	 */
	private double min;
	private double max;
	/**
	 * Reset for each node: a node without a "min" or "max" series shows 0.0 for it in its tooltip.
	 */
	private double minValue; // Min-Wert
	private double maxValue; // Max-Wert

	@Override
	public void execute() {
		String checkOptSol = "optSol";
		checkOptSol = createDiagram(graph, graph.getNodes());
		GraphHelper.issueCompleteRedrawForGraph(graph);
		if (checkOptSol.equals("NoOptSol"))
			MainFrame.showMessageDialog("NOS: No optimal solution found!", "Information");
	}

	public String createDiagram(Graph g, Collection<Node> nodes) {
		String checkOptSol = "optSol";
		int index = 0;
		NodeTools tools = new NodeTools();

		// -------------Diagramm definieren---------------
		AttributeHelper.setAttribute(
				g, "", "node_plotAxisFontSize", 33);
		AttributeHelper.setAttribute(
				g, "", "node_showCategoryAxis", false);
		AttributeHelper.setAttribute(
				g, "", "node_showGridCategory", true);
		AttributeHelper.setAttribute(
				g, "", "node_showGridRange", true);
		AttributeHelper.setAttribute(
				g, "", "node_showRangeAxis", true);
		AttributeHelper.setAttribute(
				g, "", "node_gridWidth", 1.0);
		AttributeHelper.setAttribute(
				g, "", "node_axisWidth", 3.0);
		AttributeHelper.setAttribute(
				g, "", "node_outlineBorderWidth", 5.0);
		AttributeHelper.setAttribute(
				g, "", "node_chartShapeSize", 6.0);

		// ------Diagramm vorbereiten-----------
		for (Node n : nodes) {
			if (AttributeHelper.getShape(n).contains("Rectangle")) {
				NodeHelper exampleNodeHelper = new NodeHelper(n);

				AttributeHelper.setSize(n, 50, 50);
				AttributeHelper.setLabelAlignment(-1, n,
						AlignmentSetting.BELOW);
				NodeTools.setNodeComponentType(n, XMLAttribute.nodeTypeChart2D_type3_bar_flat);

				String rangeAxisLabel = "C-flux";
				AttributeHelper.setAttribute(n,
						"charting",
						"rangeAxis",
						rangeAxisLabel);

				String name = "";
				minValue = maxValue = 0.0;

				GraphElementHelper geh = new GraphElementHelper(n);
				for (MappingData md : geh.getDataMappings()) {
					for (SeriesData sd : md.getSeriesData()) {
						for (SampleData sampleData : sd.getAverageSamples()) {
							name = sd.getName();
							// Series are told apart only by the names "min" and "max"; other names
							// are ignored here.
							if (name.equals("min")) {
								minValue = sampleData.calcMean();
								// Anything below 0.0001 becomes 0, all negative values included.
								if (minValue < 0.0001) {
									minValue = 0.0;
								}
							} else if (name.equals("max")) {
								maxValue = sampleData.calcMean();
								if (maxValue < 0.0001) {
									maxValue = 0.0;
								}
							}
						}
					}
				}
				String value = "Minimal C-flux value: " + minValue + ", maximal C-flux value: " + maxValue + ".";
				AttributeHelper.setToolTipText(n, value);
			}
		}

		// -------Datenwerte holen und in Diagramm einsetzen-------
		Collection<GraphElement> list = getSelectedOrAllGraphElements();
		// Unlike the first loop, this one visits only the selection, or all elements if nothing is
		// selected.
		for (GraphElement ge : list) {
			// Only nodes get charts and marks; mapped edges (e.g. from a flux run) are passed over.
			if (!(ge instanceof Node))
				continue;
			GraphElementHelper geh = new GraphElementHelper(ge);
			int nos = index;
			for (MappingData md : geh.getDataMappings()) {
				int i = 0;
				for (SeriesData sd : md.getSeriesData()) {
					for (SampleData sampleData : sd.getAverageSamples()) {
						double avg = sampleData.calcMean();
						// Any non-finite sample of the element sets "NOS"; a later finite sample
						// does not clear it.
						if (Double.isNaN(avg) || Double.isInfinite(avg)) {
							index++;
							checkOptSol = "NoOptSol";
							AttributeHelper.setLabel(3, (Node) ge, "NOS", "Arial", null);
							AttributeHelper.setLabelAlignment(3, (Node) ge,
									AlignmentSetting.CENTERED);
							AttributeHelper.setLabelColor(3, (Node) ge, Color.RED);
							NodeTools.setNodeComponentType(ge, XMLAttribute.nodeTypeChart_hide);
						} else if (index == nos) {
							AttributeHelper.setLabel(3, (Node) ge, "", "Arial", null);
							NodeTools.setNodeComponentType(ge, XMLAttribute.nodeTypeChart2D_type3_bar_flat);
						}
						// NaN fails this comparison and is not clamped.
						if (avg < 0.0001) {
							avg = 0.0;
						}
						// The first sample of a mapping becomes min (and max, until a later one
						// replaces it), so the result depends on series order.
						if (i == 0) {
							min = max = avg;
							i++;
						}
						else {
							max = avg;
							i++;
						}
					}
				}
				double spread = Math.abs(max - min); // max-min
				// Example: max 3.456, min 1.2 gives 2.256, then rint(225.6) = 226, so 2.26.
				double result = Math.rint(spread * 100) / 100; // auf zwei Nachkommastellen runden
				// A spread under 0.005 rounds to zero and, like a NaN spread, leaves the
				// element's colour untouched.
				if (result > 0) {
					AttributeHelper.setOutlineColor(ge, Color.ORANGE);
					AttributeHelper.setLabelColor(-1, (Node) ge, Color.ORANGE);
					AttributeHelper.setBorderWidth(ge, 2);
				}
			}
		}
		if (index > 0)
			checkOptSol = "NoOptSol";
		return checkOptSol;
	}

	public String getCategory() {
		return "FBA";
	}

	public String getName() {
		return "<html><font color=\"#5F04B4\">Flux Variability Analysis</font>";
	}
}
