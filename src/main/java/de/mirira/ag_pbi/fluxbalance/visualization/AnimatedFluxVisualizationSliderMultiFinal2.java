package de.mirira.ag_pbi.fluxbalance.visualization;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.GraphElementHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.MappingData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SampleData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SeriesData;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ErrorMsg;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;
import org.graffiti.selection.Selection;

/**
 * Shows a slider over the mapped series (for FBA results: one per parameter combination, e.g.
 * "R_glc=4", or "optimum"); each slider position runs StartSimulationAlgorithm for that series.
 * The first series is shown at once.
 */
public class AnimatedFluxVisualizationSliderMultiFinal2 extends AbstractAlgorithm {

	@Override
	public void check() throws PreconditionException {
		if (graph == null)
			throw new PreconditionException("No active graph!");
		if (StartSimulationAlgorithm.getSeriesNames(graph.getGraphElements()).isEmpty())
			throw new PreconditionException("No flux data mapped onto the graph!");
	}

	@Override
	public void execute() {
		// The range runs from 0 to the largest |mean| of all mapped samples, so every slider
		// position uses the same scale. NaN and infinite means are skipped.
		double maxValue = Double.MIN_VALUE;
		for (GraphElement ge : graph.getGraphElements()) {
			for (MappingData md : new GraphElementHelper(ge).getDataMappings()) {
				for (SeriesData sd : md.getSeriesData()) {
					for (SampleData sampleData : sd.getAverageSamples()) {
						double avg = Math.abs(sampleData.calcMean());
						if (Double.isFinite(avg) && avg > maxValue)
							maxValue = avg;
					}
				}
			}
		}
		final double minVal = 0.0;
		final double maxVal = maxValue;

		TreeSet<String> names = StartSimulationAlgorithm.getSeriesNames(graph.getGraphElements());
		if (names.isEmpty())
			return;
		final ArrayList<String> seriesList = new ArrayList<String>(names);
		// Steps such as "R5=2.5" and "R5=10" follow their values, not the text order.
		seriesList.sort(AnimatedFluxVisualizationSliderMultiFinal2::compareSeries);

		// Graph and selection are captured now, so the slider keeps working on them even if the
		// editor changes while the dialog is open.
		final Graph g = graph;
		final Selection s = selection;

		final JSlider slider = new JSlider(0, seriesList.size() - 1, 0);
		slider.setMajorTickSpacing(1);
		slider.setSnapToTicks(true);
		slider.setPaintTicks(true);
		final JLabel current = new JLabel(seriesList.get(0));
		slider.addChangeListener(new ChangeListener() {
			private int shown = 0;

			@Override
			public void stateChanged(ChangeEvent e) {
				int i = slider.getValue();
				// The end of a drag fires again with an unchanged value.
				if (i == shown)
					return;
				shown = i;
				current.setText(seriesList.get(i));
				showSeries(g, s, seriesList.get(i), seriesList, minVal, maxVal);
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(slider, BorderLayout.CENTER);
		panel.add(current, BorderLayout.SOUTH);

		showSeries(g, s, seriesList.get(0), seriesList, minVal, maxVal);
		MyInputHelper.getInput(
				"[OK]Move the slider to visualise the corresponding flux distribution!",
				"Flux Visualisation", new Object[] { getSeriesDescription(), panel });
	}

	private static final Pattern NUMBER = Pattern.compile("-?[0-9]+(\\.[0-9]+)?([eE]-?[0-9]+)?");

	/** Compares series names piece by piece, numbers by their value. */
	static int compareSeries(String a, String b) {
		Matcher ma = NUMBER.matcher(a), mb = NUMBER.matcher(b);
		int ia = 0, ib = 0;
		while (ma.find(ia) && mb.find(ib)) {
			int c = a.substring(ia, ma.start()).compareTo(b.substring(ib, mb.start()));
			if (c == 0)
				c = Double.compare(Double.parseDouble(ma.group()), Double.parseDouble(mb.group()));
			if (c != 0)
				return c;
			ia = ma.end();
			ib = mb.end();
		}
		return a.substring(ia).compareTo(b.substring(ib));
	}

	/** Runs StartSimulationAlgorithm on one series with the common range. */
	static void showSeries(Graph g, Selection s, String series, ArrayList<String> allSeries, double minVal, double maxVal) {
		StartSimulationAlgorithm sa = new StartSimulationAlgorithm(minVal, maxVal);
		sa.attach(g, s);
		sa.setParameters(new Parameter[] { new ObjectListParameter(series, "Simulationsparameter", "", allSeries) });
		try {
			sa.check();
			sa.execute();
		} catch (PreconditionException e) {
			ErrorMsg.addErrorMessage(e);
		}
	}

	/** The caption of the slider in the dialog. */
	protected String getSeriesDescription() {
		return "Parameter combination";
	}

	public String getDescription() {
		return "<html>Visualises the flux distributions of a Flux Balance Analysis:<br>"
				+ "move the slider to show the result of each parameter combination.";
	}

	public String getCategory() {
		return "FBA";
	}

	public String getName() {
		return "<html><font color=\"#0404B4\">Flux Balance Analysis</font>";
	}
}
