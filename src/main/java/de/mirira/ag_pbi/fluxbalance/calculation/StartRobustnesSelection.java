/*
 * Supplies the robustness submenu of the FBA launchers: it returns the two robustness commands as
 * new instances, together with the HTML description, name and category text.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.plugins.gui.launch_gui.LaunchGui;

import java.util.ArrayList;
import java.util.Collection;

import org.graffiti.plugin.algorithm.Algorithm;

/**
 * Second-level launcher, listed by StartCalculationSelection, that offers the two robustness
 * variants.
 */
public class StartRobustnesSelection extends LaunchGui implements Algorithm {

	@Override
	protected Collection<Algorithm> getAlgorithms() {
		// Fresh instances are built on every call, and the entries are added in the order of the
		// (1) and (2) headings of the description text.
		ArrayList<Algorithm> result = new ArrayList<Algorithm>();
		result.add(new StartCalculationAlgorithmRobustnessComplete());
		// The "specified" variant, in which the user picks the objective reaction and the reaction
		// to vary.
		result.add(new StartCalculationAlgorithmRobustnessNew());
		return result;
	}

	@Override
	public String getLaunchGuiDescription() {
		return "<html>FBA-SimVis provides two modes of data evaluation with respect to<br>" +
				"robustness analysis:<br><br>" +
				"<b><font color=\"#04B404\">(1) Robustness Analysis (complete):</font></b><br>" +
				"This option allows to perform robustness analysis based on all<br>" +
				"reactions of the given network map, thus offering an overview<br>" +
				"perspective. <br><br>" +
				"<b><font color=\"#0101DF\">(2) Robustness Analysis (specified):</font></b><br>" +
				"This option allows to perform robustness analysis based on a <br>" +
				"selected reaction specified by the user<br><br>";
	}

	@Override
	public String getName() {
		// Same colour as the (2) heading in the description and as the name of the specified
		// robustness command.
		return "<html><font color=\"#0101DF\">Robustness Analysis</font>";
	}

	@Override
	public String getCategory() {
		// Uses the same "FBA" category as the other launchers and commands in this package.
		return "FBA";
	}

}
