/*
 * Lets the user pick one reaction to knock out and shows the resulting flux distribution. execute
 * first scans every graph element's mapped sample means for the largest magnitude. It then builds
 * one button per distinct label from the selected elements, or from all elements if none are
 * selected, and shows the buttons in a dialog. Each click passes 0 and that maximum to
 * StartSimulationAlgorithm, with the button's name as its parameter, runs it, and then outlines
 * the matching element in orange.
 */
package de.mirira.ag_pbi.fluxbalance.visualization;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.GraphElementHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.MappingData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SampleData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SeriesData;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.AttributeHelper;
import org.ErrorMsg;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;
import org.graffiti.selection.Selection;

@SuppressWarnings("unchecked")
public class AnimatedFluxVisualizationDeletion extends AbstractAlgorithm {

	@Override
	public void execute() {
		//---ggf. Maximum setzen----
		double minValue = Double.MAX_VALUE;
		double maxValue = Double.MIN_VALUE;
		// The maximum covers the whole graph, not just the selection, so every button shares one
		// scale. If there is no finite sample, it stays Double.MIN_VALUE, the smallest positive
		// double.
		for (GraphElement ge : graph.getGraphElements()) {
			GraphElementHelper geh = new GraphElementHelper(ge);
			Double val = null;
			for (MappingData md : geh.getDataMappings()) {
				for (SeriesData sd : md.getSeriesData()) {
					for (SampleData sampleData : sd.getAverageSamples()) {
						// Magnitude is used, so a mean of -7.5 beats one of 3.0 and sets the
						// maximum to 7.5.
						double avg = Math.abs(sampleData.calcMean());
						// NaN and infinite means are skipped.
						if (Double.isFinite(avg)) {
							if (avg > maxValue)
								maxValue = avg;
						}
					}
				}
			}
		}
		minValue = 0.0;
		
		//--------------------------Eingabefenster vorbereiten-------------------------
		TreeSet<String> names = new TreeSet<String>();

		Collection<GraphElement> elements = getSelectedOrAllGraphElements();
		// The TreeSet drops duplicate labels and sorts them, so two elements with the same label
		// get a single button and the buttons appear in alphabetical order.
		for (GraphElement ge : elements) {
			GraphElementHelper geh = new GraphElementHelper(ge);
			String label = geh.getLabel();
			names.add(geh.getLabel());
		}

		//-------------------------Buttons definieren---------------------------------------
		ArrayList<JComponent> buttons = new ArrayList<JComponent>();
		for (final String series : names) {
			JComponent commandButton = getCommandButton(series, names, minValue, maxValue);
			buttons.add(commandButton);
		}
		//-------------------------GUI-Elemente beim Nutzer anzeigen-----------------------
		JComponent buttonPanel = TableLayout.getMultiSplit(buttons);
		MyInputHelper.getInput(
				"[OK]Click any button to visualise corresponding flux distribution!",
				"Flux Visualisation", new Object[] { "Knock-out reactions", buttonPanel });

	}

	//------Buttons herstellen-----
	private JComponent getCommandButton(final String series, final Collection<String> allSeries, final double minVal, final double maxVal) {
		// The graph and selection references are taken now, so a later click works on the ones
		// that were attached when the dialog was built.
		final Graph g = graph;
		final Selection s = selection;
		JButton button = new JButton(series);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				StartSimulationAlgorithm sa = new StartSimulationAlgorithm(minVal, maxVal);
				sa.attach(g, s);
				sa.setParameters(new Parameter[] { new ObjectListParameter(series, "Simulationsparameter", "",
						allSeries) });
				// check runs before execute, so a PreconditionException skips both the simulation
				// and the orange marking and is only reported through ErrorMsg.
				try {
					sa.check();
					sa.execute();

					// The element list is read again at click time, so it reflects the selection
					// at that moment, and elements are matched by SBML id.
					for (GraphElement ge : getSelectedOrAllGraphElements()) {
						String name = AttributeHelper.getSBMLid(ge);
						if (name.equals(series)) {
							//erstes passendes Element orange markieren
							AttributeHelper.setOutlineColor(ge, Color.ORANGE);
							AttributeHelper.setLabelColor(-1, (Node) ge, Color.ORANGE);
							AttributeHelper.setBorderWidth(ge, 2);
							break;
						}
					}
				} catch (PreconditionException e1) {
					ErrorMsg.addErrorMessage(e1);
				}

			}
		});
		return button;
	}

	/**
	 * The "FBA" category string is shared with the other knock-out, variability and robustness
	 * algorithms.
	 */
	public String getCategory() {
		return "FBA";
	}

	public String getName() {
		return "<html><font color=\"#04B4AE\">Knock-out Analysis (specified)</font>";
	}
}
