/*
 * Launcher in the FBA category that offers the complete and the specified knock-out commands under
 * one entry, with HTML text explaining when to use each. It is itself one of the entries listed by
 * the model-analysis launcher.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.plugins.gui.launch_gui.LaunchGui;

import java.util.ArrayList;
import java.util.Collection;

import org.graffiti.plugin.algorithm.Algorithm;

public class StartKnockoutSelection extends LaunchGui implements Algorithm {

	@Override
	protected Collection<Algorithm> getAlgorithms() {
		// The order here follows the (1) complete and (2) specified order of the description text,
		// so changing one means changing the other.
		ArrayList<Algorithm> result = new ArrayList<Algorithm>();
		result.add(new StartCalculationAlgorithmDeletionComplete());
		result.add(new StartCalculationAlgorithmDeletionNew());
		return result;
	}

	@Override
	public String getLaunchGuiDescription() {
		// The text tells users to select reaction nodes in the graph before starting the specified
		// analysis; this launcher itself reads no selection.
		return "<html>FBA-SimVis provides two modes of data evaluation with respect to<br>" +
				"knock-out analysis:<br><br>" +
				"<b><font color=\"#04B404\">(1) Knock-out Analysis (complete):</font></b><br>" +
				"This option allows to perform knock-out analysis based on all re-<br>" +
				"actions of the given network map, thus offering an overview per-<br>" +
				"spective. To perform the analysis, please press the respective <br>" +
				"function button.<br><br>" +
				"<b><font color=\"#0101DF\">(2) Knock-out Analysis (specified):</font></b><br>" +
				"This option allows to perform knock-out analysis based on selected<br>" +
				"reactions specified by the user. To perform the analysis, please<br>" +
				"select first the reactions to be deleted by clicking on the corres-<br>" +
				"ponding reaction nodes in the graph and then start the computa-<br>" +
				"tion by pressing the respective function button.<br><br>";
	}

	@Override
	public String getName() {
		return "<html><font color=\"#0101DF\">Knock-out Analysis</font>";
	}

	@Override
	public String getCategory() {
		return "FBA";
	}

}
