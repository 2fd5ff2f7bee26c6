package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_pbi.fluxbalance.startsim.AbstractStartCalculationAlgorithm;
import de.mirira.ag_pbi.fluxbalance.startsim.ExecutionParameter;
import de.mirira.ag_pbi.fluxbalance.startsim.FBAHelper;
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationDeletionComplete;

import java.util.Arrays;
import java.util.TreeSet;

import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.BooleanParameter;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;

/**
 * Runs the external knock-out executable for every reaction of the exported SBML model: each
 * reaction is deleted in turn and the optimal objective value is given as a percentage of the
 * undeleted optimum. The values are mapped onto the reaction nodes and shown as bar charts.
 */
public class StartCalculationAlgorithmDeletionComplete extends
		AbstractStartCalculationAlgorithm {

	/**
	 * Static, so the last choices are kept across instances and offered as the defaults next time.
	 */
	private static String ofReaction;
	private static boolean maximization = true;
	private int ofCoef = -1;

	public StartCalculationAlgorithmDeletionComplete() {
		super();
	}

	public StartCalculationAlgorithmDeletionComplete(boolean isTesting) {
		super(isTesting);
	}

	public String getName() {
		return "<html><font color=\"#04B404\">Knock-out Analysis (complete)</font>";
	}

	public String getDescription() {
		return "<html><b>With this command you may perform knock-out analysis<br>based on all reactions of the network.</b><br><br>"
				+ "Each reaction is deleted in turn; the resulting reaction-specific<br>"
				+ "diagrams depict the optimal objective value of the deleted scenario<br>"
				+ "as percentage of the undeleted one (NOS: no optimal solution).<br><br>"
				+ "To perform the analysis you have to specify:<br>"
				+ "(1) the objective function (Reaction to be optimized)<br>"
				+ "(2) the mode of optimization (Maximization, Minimization)<br><br>";
	}

	@Override
	public Parameter[] getParameters() {
		// Needs at least one labeled reaction, otherwise next() throws; check() asks for two.
		TreeSet<String> reactionNames = FBAHelper.getReactionNamesUnique(graph.getNodes());
		if (ofReaction == null)
			ofReaction = reactionNames.iterator().next();

		// If the stored reaction is not in this graph, the first name in sorted order becomes the
		// default.
		return new Parameter[] {
				new ObjectListParameter(reactionNames.contains(ofReaction) ? ofReaction
						: reactionNames.iterator().next(),
						"Reaction to be optimized", "Objective function",
						reactionNames),
				new BooleanParameter(maximization, "Maximization",
						"Activated checkbox: maximization; not activated checkbox: minimization") };
	}

	@Override
	public void setParameters(Parameter[] params) {
		// The read order must match the parameter order built in getParameters.
		int i = 0;
		ofReaction = (String) ((ObjectListParameter) params[i++]).getValue();
		maximization = ((BooleanParameter) params[i++]).getBoolean();
		// Passed as the third program argument: -1 for maximization, 1 for minimization.
		if (maximization)
			ofCoef = -1;
		else
			ofCoef = 1;
	}

	@Override
	public void check() throws PreconditionException {
		super.check();

		PreconditionException errors = new PreconditionException();
		checkForMatlabExecutable(errors, "VdelCompleteJan.exe");
		if (!errors.isEmpty())
			throw errors;
	}

	public void execute() {
		// No carbon flux per edge is needed, so NM.txt/VM.txt are only written without bounds.
		ExecutionParameter par = FBAHelper.prepareExecution(graph, false);
		if (par == null)
			return;
		// One value per reaction id, mapped onto the reaction node of that label.
		runAndMapResult(graph, par, "VdelCompleteJan.exe", Arrays.asList(ofReaction, Integer.toString(ofCoef)),
				false, "DeletionComplete", new AnimatedFluxVisualizationDeletionComplete());
	}

	@Override
	protected String getImageFileName() {
		return "FBA1KOcomplete.png";
	}

}
