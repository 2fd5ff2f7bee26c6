/*
 * Turns reaction nodes into line charts for a robustness scan and flags nodes without an optimal
 * solution. createDiagram writes shared chart settings onto the graph. It then restyles each node
 * whose shape name contains "Rectangle" with a blue outline, a 35 by 35 line chart, a 0 to 100
 * range and a domain axis named after the node's label. A second pass over every node with mapped
 * data hides the chart and shows a red "NOS" label once any sample mean is not finite. execute
 * redraws the graph and shows a notice when the result is "NoOptSol".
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
public class AnimatedFluxVisualizationRobustnessComplete extends AbstractAlgorithm {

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
		// ------NodeHelper & NodeTools initialisieren-----------
		NodeTools tools = new NodeTools();

		// -------------Diagramm definieren---------------
		AttributeHelper.setAttribute(
				g, "", "node_plotAxisFontSize", 20);
		// Unlike the knock-out view, this view shows the category axis and sets an axis step of
		// 2.0. The keys are shared, so these values replace whatever another view wrote.
		AttributeHelper.setAttribute(
				g, "", "node_showCategoryAxis", true);
		AttributeHelper.setAttribute(
				g, "", "node_showGridCategory", true);
		AttributeHelper.setAttribute(
				g, "", "node_showGridRange", true);
		AttributeHelper.setAttribute(
				g, "", "node_showRangeAxis", true);
		AttributeHelper.setAttribute(
				g, "", "node_gridWidth", 1.0);
		AttributeHelper.setAttribute(
				g, "", "node_plotAxisSteps", 2.0);
		AttributeHelper.setAttribute(
				g, "", "node_axisWidth", 3.0);
		AttributeHelper.setAttribute(
				g, "", "node_outlineBorderWidth", 5.0);
		AttributeHelper.setAttribute(
				g, "", "node_chartShapeSize", 6.0);

		// ------Diagramm vorbereiten-----------
		for (Node n : nodes) {
			String reaction = "";
			if (AttributeHelper.getShape(n).contains("Rectangle")) {
				NodeHelper exampleNodeHelper = new NodeHelper(n);
				reaction = AttributeHelper.getLabel(n, null);

				// The outline and label colour are reset to blue with width 1 on every run, which
				// overwrites any earlier marking of these nodes.
				AttributeHelper.setOutlineColor(n, Color.BLUE);
				AttributeHelper.setLabelColor(-1, n, Color.BLUE);
				AttributeHelper.setBorderWidth(n, 1);
				AttributeHelper.setSize(n, 35, 35);
				AttributeHelper.setLabelAlignment(-1, n,
						AlignmentSetting.BELOW);
				NodeTools.setNodeComponentType(n, XMLAttribute.nodeTypeChart2D_type1_line);

				String rangeAxisLabel = "Objective function";
				String domainAxisLabel = "Parameter: " + reaction;
				AttributeHelper.setAttribute(n,
						"charting",
						"rangeAxis",
						rangeAxisLabel);
				AttributeHelper.setAttribute(n,
						"charting",
						"domainAxis",
						domainAxisLabel);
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

			}

		}

		// -------Datenwerte holen und in Diagramm einsetzen-------
		for (GraphElement ge : graph.getNodes()) {
			// This pass walks the graph's own nodes, not the nodes argument, so any node with
			// mapped data, whatever its shape, ends up as a line chart or a hidden NOS chart.
			GraphElementHelper geh = new GraphElementHelper(ge);
			// nos records index before this node is read; while index still equals it, the node
			// has had no non-finite sample yet. Example: samples 4.0 then NaN give a line chart
			// first, then NOS, with index rising by one.
			int nos = index;
			for (MappingData md : geh.getDataMappings()) {
				int i = 0;
				for (SeriesData sd : md.getSeriesData()) {
					for (SampleData sampleData : sd.getAverageSamples()) {
						double avg = sampleData.calcMean();
						// Any non-finite sample of the node sets "NOS"; a later finite sample does
						// not clear it.
						if (Double.isNaN(avg) || Double.isInfinite(avg)) {
							// index counts non-finite samples, not nodes, so one node with two NaN
							// samples adds two.
							index++;
							checkOptSol = "NoOptSol";
							AttributeHelper.setLabel(3, (Node) ge, "NOS", "Arial", null);
							AttributeHelper.setLabelAlignment(3, (Node) ge,
									AlignmentSetting.CENTERED);
							AttributeHelper.setLabelColor(3, (Node) ge, Color.RED);
							NodeTools.setNodeComponentType(ge, XMLAttribute.nodeTypeChart_hide);
						} else if (index == nos) {
							AttributeHelper.setLabel(3, (Node) ge, "", "Arial", null);
							// Setting the line type again lets a node hidden by an earlier NOS run
							// show its chart once its data are finite.
							NodeTools.setNodeComponentType(ge, XMLAttribute.nodeTypeChart2D_type1_line);
						}

					}
				}
			}
		}
		if (index > 0)
			checkOptSol = "NoOptSol";
		return checkOptSol;
	}

	/**
	 * Shares the "FBA" category with the knock-out and variability algorithms.
	 */
	public String getCategory() {
		return "FBA";
	}

	public String getName() {
		return "<html><font color=\"#045FB4\">Robustness Analysis (complete)</font>";
	}
}
