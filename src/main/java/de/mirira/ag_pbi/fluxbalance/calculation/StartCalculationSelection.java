/*
 * Launcher for the model-analysis step in the FBA category, grouping the parameter panel and the
 * analysis commands under one entry named "II.  Model Analysis". getAlgorithms supplies the
 * entries and getLaunchGuiDescription the explanatory HTML text.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.plugins.gui.launch_gui.LaunchGui;

import java.util.ArrayList;
import java.util.Collection;

import org.graffiti.plugin.algorithm.Algorithm;

public class StartCalculationSelection extends LaunchGui implements Algorithm {

	@Override
	protected Collection<Algorithm> getAlgorithms() {
		// Entries are returned in this order, with the constraint panel first to match the STEP 1
		// and STEP 2 text. The knock-out entry is itself a launcher offering two further commands.
		ArrayList<Algorithm> result = new ArrayList<Algorithm>();
		result.add(new ConstraintPanel());
		result.add(new StartCalculationAlgorithmMultiFinalNEW());
		result.add(new StartKnockoutSelection());
		result.add(new StartRobustnesSelection());
		result.add(new StartCalculationAlgorithmFluxVariability());
		return result;
	}

	@Override
	public String getLaunchGuiDescription() {
		return "<html>FBA-SimVis provides a variety of methods for the constraint-based analysis<br>" +
				"of metabolic models such as (1) Flux Balance analysis (FBA), (2) Knock-out<br>" +
				" Analysis, (3) Robustness Analysis, and (4) Flux Variability Analysis.<br><br>" +
				"<b>Procedure to perform constraint-based analysis: </b><br>" +
				"<b><font color=\"#04B404\">STEP 1:</font></b>  Specify the model parameters (optinal) <br>" +
				"by selecting the button Parameter Setting<br><br>" +
				"<b><font color=\"#0101DF\">STEP 2:</font></b>  Chose a constraint-based analysis technique <br>" +
				"by selecting the button naming the respective function<br><br>";
	}

	@Override
	public String getName() {
		return "II.  Model Analysis";
	}

	@Override
	public String getCategory() {
		return "FBA";
	}

}
