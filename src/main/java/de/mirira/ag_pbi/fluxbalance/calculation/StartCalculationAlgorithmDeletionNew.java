package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.plugins.editcomponents.chart_settings.GraffitiCharts;
import de.mirira.ag_nw.graffiti.plugins.gui.dbe.algorithms.RemoveMappingDataAlgorithm;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.ExperimentInterface;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.Experiment2GraphHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.MapResult;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskStatusProviderSupportingExternalCallImpl;
import de.mirira.ag_pbi.fluxbalance.startsim.AbstractStartCalculationAlgorithm;
import de.mirira.ag_pbi.fluxbalance.startsim.ExecutionParameter;
import de.mirira.ag_pbi.fluxbalance.startsim.FBAHelper;
import de.mirira.ag_pbi.fluxbalance.startsim.FBASimVizAddon;
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationDeletion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.ErrorMsg;
import org.graffiti.editor.GravistoService;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.Graph;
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
		final ExecutionParameter par = FBAHelper.prepareExecution(graph, true);
		if (par == null)
			return;
		doExecute(graph, par);
	}

	public void doExecute(final Graph graph, final ExecutionParameter par) {

		// The reactions to be deleted are taken from the selection when the command starts.
		final TreeSet<String> delReactions = getSelectedReactionNames();

		final BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl(
				"Zeile 1", "Zeile 2");

		FBAHelper.runCalculation(status, getName(), new Runnable() {
			@Override
			public void run() {
				try {
					// Arguments by position: model, nonlinear flag, objective, coefficient, the
					// deleted reactions joined by ",", C-matrix files, bound files; literal "null"
					// keeps the positions when no bound files are used.
					List<String> command = new ArrayList<String>();
					command.add(FBASimVizAddon.pathExeAddons + "VdelSpecJan.exe");
					command.add(par.filenameSBML);
					command.add(nlopt);
					command.add(ofReaction);
					command.add(Integer.toString(ofCoef));
					command.add(String.join(",", delReactions));
					command.add("NM.txt");
					command.add("VM.txt");
					if (par.additionalConstraints) {
						command.add("UB.txt");
						command.add("LB.txt");
					} else {
						command.add("null");
						command.add("null");
					}

					ProcessBuilder builder = new ProcessBuilder(command);
					System.out.println(command);
					// The working directory is the add-on folder, so the relative file names
					// resolve there.
					builder.directory(new File(FBASimVizAddon.pathExeAddons));

					status.setCurrentStatusText1("Simulation is running");
					status.setCurrentStatusText2("Please wait: one optimization per deleted reaction is computed");
					status.setCurrentStatusValue(-1);

					// The child's output is never read, and closing its input gives it end of
					// input at once.
					Process godot = builder.start();
					godot.getErrorStream().close();
					godot.getInputStream().close();
					godot.getOutputStream().close();

					int returnValue = godot.waitFor();

					status.setCurrentStatusValue(100);

					// A nonzero code only warns; the result file is still read and mapped.
					if (returnValue > 0)
						MainFrame.getInstance().showMessageDialog(
								"Possible error. Return Value from simulator: " + returnValue);

					// Old mapped data is cleared first so previous results are not mixed with the
					// new ones.
					for (GraphElement g : graph.getGraphElements())
						RemoveMappingDataAlgorithm.removeMappingDataFrom(g);

					// Builds the result name from the model name, e.g. "model.xml" gives
					// "model_DeletionSpec.txt".
					String filename3 = par.filenameSBML.replaceAll(".xml", "_").replaceAll(".sbml", "_");
					String fullName = par.path + filename3 + "DeletionSpec.txt";
					// The program writes its result into the add-on folder; it is moved to the
					// model's folder after mapping.
					String fullNameO = FBASimVizAddon.pathExeAddons + filename3 + "DeletionSpec.txt";

					ExperimentInterface doc = XMLfile.getDocument(fullNameO, status);

					if (doc == null)
						ErrorMsg.addErrorMessage("Experiment was null!");
					else {
						// One series per deleted reaction, named by it, with the carbon flux of each
						// edge tag "R^m" mapped onto the edge between R and m.
						MapResult res = new Experiment2GraphHelper().mapDataToGraphElements(
								true, doc, graph.getGraphElements(), null, false,
								GraffitiCharts.HIDDEN.getName(), 0,
								false, false, false, false, false);

						FBAHelper.renameGraphAfterFluxSimulation(graph);

						MainFrame.showMessage("Data Mapping completed! (" + res.substanceCount
								+ " knock-out datasets)", MessageType.INFO);

						// Cleanup runs only after a successful read, so files stay in place when
						// the result could not be loaded. Only the inputs prepareExecution wrote
						// are deleted.
						FBAHelper.moveFile(fullNameO, fullName);
						FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + par.filenameSBML);
						FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "VM.txt");
						FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "NM.txt");
						if (par.additionalConstraints) {
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "UB.txt");
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "LB.txt");
						}

						// The visualization is started on the Swing event thread, since this code
						// runs in a background task; its buttons are the selected reactions. It is
						// skipped when testing.
						if (!isTesting)
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									GravistoService.getInstance().runAlgorithm(
											new AnimatedFluxVisualizationDeletion(), getActionEvent());
								}
							});
					}
				} catch (Exception e) {
					ErrorMsg.addErrorMessage(e);
				}
				status.setCurrentStatusText2("Processing completed");
			}
		});
	}

	@Override
	protected String getImageFileName() {
		return "FBA1KOspec.png";
	}

}
