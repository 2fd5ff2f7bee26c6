package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_pbi.fluxbalance.startsim.AbstractStartCalculationAlgorithm;
import de.mirira.ag_pbi.fluxbalance.startsim.ExecutionParameter;
import de.mirira.ag_pbi.fluxbalance.startsim.FBAHelper;
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationDeletion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.BooleanParameter;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;

/**
 * Runs the external knock-out executable for the reaction nodes selected in the graph: each of them
 * is deleted in turn and the resulting carbon flux distribution is mapped onto the edges, one
 * dataset per deleted reaction, to be shown by the knock-out animation.
 */
public class StartCalculationAlgorithmDeletionNew extends
		AbstractStartCalculationAlgorithm {

	/**
	 * Static, so the last choices are kept across instances and offered as the defaults next time.
	 */
	private static String ofReaction;
	private static boolean maximization = true;
	private static boolean linearOpt = false;
	private int ofCoef = -1;
	private String nlopt = "true";

	public StartCalculationAlgorithmDeletionNew() {
		super();
	}

	public StartCalculationAlgorithmDeletionNew(boolean isTesting) {
		super(isTesting);
	}

	public String getName() {
		return "<html><font color=\"#0101DF\">Knock-out Analysis (specified)</font>";
	}

	public String getDescription() {
		return "<html><b>With this command you may perform knock-out analysis<br>based on reactions specified by the user.</b><br><br>"
				+ "Please select first the reactions to be deleted by clicking on the<br>"
				+ "corresponding reaction nodes in the graph. Each of them is deleted<br>"
				+ "in turn; the resulting flux distributions can be visualised one by<br>"
				+ "one by pressing the button of the deleted reaction.<br><br>"
				+ "To perform the analysis you have to specify:<br>"
				+ "(1) the objective function (Reaction to be optimized)<br>"
				+ "(2) the mode of optimization (Maximization, Minimization)<br>"
				+ "(3) the type of optimization (Linear, Non-linear)<br><br>";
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
						"Activated checkbox: maximization; not activated checkbox: minimization"),
				new BooleanParameter(linearOpt, "Linear Optimization",
						"Activated checkbox: linear optimisation; not activated checkbox: nonlinear optimisation (2-step optimisation procedure)") };
	}

	@Override
	public void setParameters(Parameter[] params) {
		// The read order must match the parameter order built in getParameters.
		int i = 0;
		ofReaction = (String) ((ObjectListParameter) params[i++]).getValue();
		maximization = ((BooleanParameter) params[i++]).getBoolean();
		// Passed as the fourth program argument: -1 for maximization, 1 for minimization.
		if (maximization)
			ofCoef = -1;
		else
			ofCoef = 1;
		linearOpt = ((BooleanParameter) params[i++]).getBoolean();
		// nlopt is the inverse of the checkbox, so "true" means nonlinear optimisation.
		if (linearOpt)
			nlopt = "false";
		else
			nlopt = "true";
	}

	@Override
	public void check() throws PreconditionException {
		super.check();

		PreconditionException errors = new PreconditionException();
		checkForMatlabExecutable(errors, "VdelSpecJan.exe");
		if (getSelectedReactionNames().isEmpty())
			errors.add("No reaction selected! Please select first the reactions to be deleted by clicking on the corresponding reaction nodes in the graph.");
		if (!errors.isEmpty())
			throw errors;
	}

	/**
	 * @return the labels of the selected reaction nodes, sorted and unique; empty when no reaction
	 *         node is selected
	 */
	public TreeSet<String> getSelectedReactionNames() {
		ArrayList<Node> nodes = new ArrayList<Node>();
		if (selection != null)
			for (GraphElement ge : selection.getElements())
				if (ge instanceof Node)
					nodes.add((Node) ge);
		return FBAHelper.getReactionNamesUnique(nodes);
	}

	public void execute() {
		// The carbon flux per edge needs NM.txt/VM.txt, which are then written in any case.
		ExecutionParameter par = FBAHelper.prepareExecution(graph, true);
		if (par == null)
			return;
		// One dataset per deleted reaction, named by it; the visualisation's buttons are the
		// selected reactions.
		runAndMapResult(graph, par, "VdelSpecJan.exe", Arrays.asList(nlopt, ofReaction, Integer.toString(ofCoef),
				String.join(",", getSelectedReactionNames()), "NM.txt", "VM.txt"),
				true, "DeletionSpec", new AnimatedFluxVisualizationDeletion());
	}

	@Override
	protected String getImageFileName() {
		return "FBA1KOspec.png";
	}

}
