/*
 * A menu entry that only presents reconstruction guidance. getName and getDescription return HTML
 * text, getImageFileName names the picture, and the algorithm takes no parameters. check and
 * execute are empty, so running it changes neither the graph nor any file.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_pbi.fluxbalance.startsim.AbstractStartCalculationAlgorithm;

import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.Parameter;

public class ReconstructionGuideLines extends AbstractStartCalculationAlgorithm {

	public String getName() {
		return "<html><font color=\"#04B404\">Reconstruction Guidelines</font>";
	}

	public String getDescription() {

		return "<html><b>FBA-SimVis offers an interactive model reconstruction en-"
				+ "<br>vironment.</b><br><br>Via the graphical user interface, a metabolic model can be created"
				+ "<br>and edited by using <br><b><font color=\"#04B404\">(1) </font></b>a simple drag-and drop" + " mechanism for network creation<br>"
				+ "<b><font color=\"#04B404\">(2) </font></b>a text menu for network refinement. "
				+ "<br><br>A summary of graphical elements allowed for metabolic model re-"
				+ "<br>construction is given on the left side. A more detailed description"
				+ "<br>of the model reconstruction process is given in the user manual.<br><br>";
	}

	@Override
	public Parameter[] getParameters() {
		// The empty array means the entry has no inputs, and setParameters ignores whatever it
		// receives.
		return new Parameter[0];
	}

	@Override
	public void setParameters(Parameter[] params) {

	}

	@Override
	public void check() throws PreconditionException {

	}

	public void execute() {

	}

	@Override
	protected String getImageFileName() {
		return "reconstrGuidelines1_12.png";
	}
}
