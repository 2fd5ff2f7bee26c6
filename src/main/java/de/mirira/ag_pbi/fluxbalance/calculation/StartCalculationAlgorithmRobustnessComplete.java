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
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationRobustnessComplete;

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
		final ExecutionParameter par = FBAHelper.prepareExecution(graph, false);
		if (par == null)
			return;
		doExecute(graph, par);
	}

	public void doExecute(final Graph graph, final ExecutionParameter par) {

		final BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl(
				"Zeile 1", "Zeile 2");

		FBAHelper.runCalculation(status, getName(), new Runnable() {
			@Override
			public void run() {
				try {
					// Arguments by position: model, objective, coefficient, bound files; literal
					// "null" keeps the positions when no bound files are used.
					List<String> command = new ArrayList<String>();
					command.add(FBASimVizAddon.pathExeAddons + "VrobCompleteJan.exe");
					command.add(par.filenameSBML);
					command.add(ofReaction);
					command.add(Integer.toString(ofCoef));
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
					status.setCurrentStatusText2("Please wait: 11 optimizations per reaction are computed");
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
					// "model_RobustnessAnalysisComplete.txt".
					String filename3 = par.filenameSBML.replaceAll(".xml", "_").replaceAll(".sbml", "_");
					String fullName = par.path + filename3 + "RobustnessAnalysisComplete.txt";
					// The program writes its result into the add-on folder; it is moved to the
					// model's folder after mapping.
					String fullNameO = FBASimVizAddon.pathExeAddons + filename3 + "RobustnessAnalysisComplete.txt";

					ExperimentInterface doc = XMLfile.getDocument(fullNameO, status);

					if (doc == null)
						ErrorMsg.addErrorMessage("Experiment was null!");
					else {
						// Datasets 0..10 become the times of one series, so each reaction node gets
						// its curve over the 11 steps.
						MapResult res = new Experiment2GraphHelper().mapDataToGraphElements(
								true, doc, graph.getGraphElements(), null, false,
								GraffitiCharts.HIDDEN.getName(), 0,
								false, false, false, false, false);

						FBAHelper.renameGraphAfterFluxSimulation(graph);

						MainFrame.showMessage("Data Mapping completed! (" + res.substanceCount
								+ " robustness datasets)", MessageType.INFO);

						// Cleanup runs only after a successful read, so files stay in place when
						// the result could not be loaded. Only the inputs prepareExecution wrote
						// are deleted.
						FBAHelper.moveFile(fullNameO, fullName);
						FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + par.filenameSBML);
						if (par.additionalConstraints) {
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "UB.txt");
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "LB.txt");
						} else {
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "VM.txt");
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "NM.txt");
						}

						// The visualization is started on the Swing event thread, since this code
						// runs in a background task. It is skipped when testing.
						if (!isTesting)
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									GravistoService.getInstance().runAlgorithm(
											new AnimatedFluxVisualizationRobustnessComplete(), getActionEvent());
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
		return "FBA1ROcomplete.png";
	}

}
