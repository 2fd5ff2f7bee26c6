/*
 * Groups the six flux visualization algorithms behind one launcher, which the plug-in registers
 * after the reconstruction and calculation selections. It also supplies an HTML description of the
 * two-step procedure: map the flux data first, then run a visualization.
 */
package de.mirira.ag_pbi.fluxbalance.visualization;

import de.mirira.ag_nw.graffiti.plugins.gui.launch_gui.LaunchGui;

import java.util.ArrayList;
import java.util.Collection;

import org.graffiti.plugin.algorithm.Algorithm;

/**
 * Used to choose from different kind of visualizations for steady state flux distributions 
 */


public class StartVisualizationSelection extends LaunchGui implements Algorithm{

	@Override
	protected Collection<Algorithm> getAlgorithms() {
		// A new list holding new algorithm instances is built on each call.
		ArrayList<Algorithm> result = new ArrayList<Algorithm>();
		result.add(new AnimatedFluxVisualizationSliderMultiFinal2());
		result.add(new AnimatedFluxVisualizationDeletionComplete());
		result.add(new AnimatedFluxVisualizationDeletion());
		result.add(new AnimatedFluxVisualizationRobustnessComplete());
		result.add(new AnimatedFluxVisualizationSliderRobustness());
		result.add(new AnimatedFluxVisualizationFluxVariability());
		
		
		return result;
	}

	@Override
	public String getLaunchGuiDescription() {
		// The text states that external flux data needs only the mapping step, while data produced
		// by the plug-in must be shown with the routine that matches the analysis that produced
		// it.
		return "<html>FBA-SimVis provides interactive and dynamic flux visualisation routines either for<br>flux data provided by the FBA-SimVis plug-in or by external software.<br>"
				+ "<br><b>Flux visualisation procedure</b><br>"
				+ "<b><font color=\"#04B404\">STEP 1:</font></b> Map flux data onto the given network (see procedure given below)<br>"
				+ "<b><font color=\"#0101DF\">STEP 2: </font></b>Visualise data by selecting one of the visualisation routines given below.<br>"
				+ "<br>For flux data provided by external software only the first step of the above proce-<br>dure has to be performed. For flux data provided by the plug-in the visualisation<br>routine has to correspond to the model analysis technique providing the flux data.<br>"
				+ "<br><b>Procedure to map flux data onto a given network:</b>"
				+ "<br>(1) Experiments: Load Input "
				+ "<br>(2) Load Dataset: Chose the flux data file (.txt)"
				+ "<br>(3) Perform Data Mapping (Charting-Style: Hidden)"
				+ "<br><br>";
	}
	
	@Override
	public String getName() {
		// The numeral III matches this selection's place as the third of the three selections the
		// plug-in registers.
		return "III. Model/Flux Visualisation";
	}

	@Override
	public String getCategory() {
		return "FBA";
	}
	
}
