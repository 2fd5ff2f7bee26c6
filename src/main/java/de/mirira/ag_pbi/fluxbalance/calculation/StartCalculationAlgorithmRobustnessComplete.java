package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_pbi.fluxbalance.startsim.AbstractStartCalculationAlgorithm;
import de.mirira.ag_pbi.fluxbalance.startsim.ExecutionParameter;
import de.mirira.ag_pbi.fluxbalance.startsim.FBAHelper;
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationRobustnessComplete;

import java.util.Arrays;
import java.util.TreeSet;

import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.BooleanParameter;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;

/**
 * Runs the external robustness executable for every reaction of the exported SBML model: each
 * reaction is fixed in turn at 11 steps of its feasible range and the optimal objective value is
 * given as a percentage of the unconstrained optimum. The values are mapped onto the reaction nodes
 * and shown as line charts.
 */
public class StartCalculationAlgorithmRobustnessComplete extends
		AbstractStartCalculationAlgorithm {

	/**
	 * Static, so the last choices are kept across instances and offered as the defaults next time.
	 */
	private static String ofReaction;
	private static boolean maximization = true;
	private int ofCoef = -1;

	public StartCalculationAlgorithmRobustnessComplete() {
		super();
	}

	public StartCalculationAlgorithmRobustnessComplete(boolean isTesting) {
		super(isTesting);
	}

	public String getName() {
		return "<html><font color=\"#04B404\">Robustness Analysis (complete)</font>";
	}

	public String getDescription() {
		return "<html><b>With this command you may perform robustness analysis<br>based on all reactions of the network.</b><br><br>"
				+ "The flux of each reaction is varied in turn over its feasible range;<br>"
				+ "the resulting reaction-specific diagrams depict the optimal objective<br>"
				+ "value as percentage of its optimum at 11 steps of that range<br>"
				+ "(0: lower, 10: upper limit; NOS: no optimal solution).<br><br>"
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
		checkForMatlabExecutable(errors, "VrobCompleteJan.exe");
		if (!errors.isEmpty())
			throw errors;
	}

	public void execute() {
		// No carbon flux per edge is needed, so NM.txt/VM.txt are only written without bounds.
		ExecutionParameter par = FBAHelper.prepareExecution(graph, false);
		if (par == null)
			return;
		// Datasets 0..10 become the times of one series, so each reaction node gets its curve
		// over the 11 steps.
		runAndMapResult(graph, par, "VrobCompleteJan.exe", Arrays.asList(ofReaction, Integer.toString(ofCoef)),
				false, "RobustnessAnalysisComplete", new AnimatedFluxVisualizationRobustnessComplete());
	}

	@Override
	protected String getImageFileName() {
		return "FBA1ROcomplete.png";
	}

}
