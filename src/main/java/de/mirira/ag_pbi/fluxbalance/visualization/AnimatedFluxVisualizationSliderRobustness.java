package de.mirira.ag_pbi.fluxbalance.visualization;

/**
 * The slider visualisation for a specified robustness analysis: the mapped series are the steps
 * of the varied reaction (e.g. "R5=2.5"), each shown through StartSimulationAlgorithm.
 */
public class AnimatedFluxVisualizationSliderRobustness extends AnimatedFluxVisualizationSliderMultiFinal2 {

	@Override
	protected String getSeriesDescription() {
		return "Flux of the varied reaction";
	}

	@Override
	public String getDescription() {
		return "<html>Visualises the flux distributions of a Robustness Analysis (specified):<br>"
				+ "move the slider to show the result of each step of the varied reaction.";
	}

	@Override
	public String getName() {
		return "<html><font color=\"#2E64FE\">Robustness Analysis (specified)</font>";
	}
}
