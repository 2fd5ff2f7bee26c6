/*
 * Turns reaction nodes into bar charts of a knock-out result and flags nodes without an optimal
 * solution. createDiagram first writes shared chart settings onto the graph. It then gives each
 * node whose shape name contains "Rectangle" a 50 by 50 flat bar chart with a fixed 0 to 100
 * range. A second pass over every node with mapped data colours each node by the last sample mean
 * of each mapping, and hides the chart and labels the node "NOS" when that mean is not finite.
 * execute redraws the graph and shows a notice when createDiagram returns "NoOptSol".
 */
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

@SuppressWarnings("unchecked")
public class AnimatedFluxVisualizationDeletionComplete extends AbstractAlgorithm {

	private double min;
	private double max;
	/**
	 * This field is shared across createDiagram's second pass: it is reset and rewritten for each
	 * mapping, then read by the colour and NOS checks.
	 */
	private double avg;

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
				g, "", "node_plotAxisFontSize", 32);
		// These values are stored on the graph rather than on nodes. The robustness view writes
		// its own font size and border values to the same keys, so whichever view ran last sets
		// them.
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
				g, "", "node_outlineBorderWidth", 1.0);
		AttributeHelper.setAttribute(
				g, "", "node_chartShapeSize", 6.0);

		// ------Diagramm vorbereiten-----------
		for (Node n : nodes) {
			// Nodes of any other shape get no chart setup here, but they still pass through the
			// data pass below.
			if (AttributeHelper.getShape(n).contains("Rectangle")) {
				NodeHelper exampleNodeHelper = new NodeHelper(n);

				AttributeHelper.setSize(n, 50, 50);
				AttributeHelper.setLabelAlignment(-1, n,
						AlignmentSetting.BELOW);
				NodeTools.setNodeComponentType(n, XMLAttribute.nodeTypeChart2D_type3_bar_flat);

				String rangeAxisLabel = "% optimal OF-value";
				AttributeHelper.setAttribute(n,
						"charting",
						"rangeAxis",
						rangeAxisLabel);
				AttributeHelper
						.setAttribute(
								n,
								"charting",
								"useCustomRange",
								true);
				AttributeHelper
						.setAttribute(
								n,
								"charting",
								"minRange",
								0.0);
				AttributeHelper
						.setAttribute(
								n,
								"charting",
								"maxRange",
								100.0);

				// This local shadows the field, so the value computed here does not reach the
				// colour checks further down.
				double avg = 0;
				GraphElementHelper geh = new GraphElementHelper(n);
				for (MappingData md : geh.getDataMappings()) {
					for (SeriesData sd : md.getSeriesData()) {
						for (SampleData sampleData : sd.getAverageSamples()) {
							avg = Math.abs(sampleData.calcMean());
						}
					}
				}
				String descr = "Percentage of optimal OF-value (deleted/undeleted scenario): " + String.valueOf(avg)
						+ "%.";
			}
		}

		// -------Datenwerte holen und in Diagramm einsetzen-------
		for (GraphElement ge : graph.getNodes()) {
			// This pass walks the graph's own nodes, not the nodes argument, so it also reaches
			// non-rectangle nodes that carry mapped data.
			GraphElementHelper geh = new GraphElementHelper(ge);
			for (MappingData md : geh.getDataMappings()) {
				int i = 0;
				avg = 0;
				for (SeriesData sd : md.getSeriesData()) {
					for (SampleData sampleData : sd.getAverageSamples()) {
						// Writes the field (reset to 0 for each mapping), signed: after the loops it
						// holds the mean of the last sample.
						avg = sampleData.calcMean();
					}
				}
				// Example: a last mean of 0.0 gives an orange outline and label with border 2,
				// while 42.5 gives black with border 1. NaN compares unequal to 0, so it falls to
				// black and then to the NOS branch.
				if (this.avg == 0) {
					AttributeHelper.setOutlineColor(ge, Color.ORANGE);
					AttributeHelper.setLabelColor(-1, (Node) ge, Color.ORANGE);
					AttributeHelper.setBorderWidth(ge, 2);
				} else {
					AttributeHelper.setOutlineColor(ge, Color.BLACK);
					AttributeHelper.setLabelColor(-1, (Node) ge, Color.BLACK);
					AttributeHelper.setBorderWidth(ge, 1);
				}
				// Each non-finite mapping adds one to index. A finite one clears label slot 3 and
				// switches the node to the plain bar type, replacing the flat bar type set in the
				// first pass.
				if (Double.isNaN(this.avg) || Double.isInfinite(this.avg)) {
					System.out.println("!!!!!!NOS");
					index++;
					checkOptSol = "NoOptSol";
					System.out.println("keine opt Solution: " + index);
					AttributeHelper.setLabel(3, (Node) ge, "NOS", "Arial", null);
					AttributeHelper.setLabelAlignment(3, (Node) ge,
							AlignmentSetting.CENTERED);
					AttributeHelper.setLabelColor(3, (Node) ge, Color.RED);
					NodeTools.setNodeComponentType(ge, XMLAttribute.nodeTypeChart_hide);

				} else {
					AttributeHelper.setLabel(3, (Node) ge, "", "Arial", null);

					NodeTools.setNodeComponentType(ge, XMLAttribute.nodeTypeChart2D_type2_bar);
				}


			}
		}
		if (index > 0)
			checkOptSol = "NoOptSol";
		// Returns "NoOptSol" if any mapping had a non-finite mean, and "optSol" otherwise.
		return checkOptSol;
	}

	public String getCategory() {
		return "FBA";
	}

	public String getName() {
		return "<html><font color=\"#04B45F\">Knock-out Analysis (complete)</font>";
	}
}
