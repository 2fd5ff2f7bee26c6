/*
 * Runs flux variability analysis on the current graph by launching an external executable and
 * mapping its result file back onto the graph elements. getParameters estimates the run time from
 * the number of unique reaction names and offers the objective reaction and optimization mode;
 * setParameters turns the mode into a numeric coefficient. execute prepares the input through
 * FBAHelper and hands off to doExecute, which runs the process as a background task, clears old
 * mapping data, reads and maps the output, then moves and deletes files. The objective reaction
 * and mode are static, so a choice carries over to later instances.
 */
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
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationFluxVariability;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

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

public class StartCalculationAlgorithmFluxVariability extends
		AbstractStartCalculationAlgorithm {

	private static String ofReaction;
	private static boolean maximization = true;
	/**
	 * Set only in setParameters: -1 for maximization, 1 for minimization; it stays 0 if doExecute
	 * runs first.
	 */
	private int ofCoef;
	private int noRcts;

	private double computationTime;

	public String getName() {
		return "<html><font color=\"#0101DF\">Flux Variability Analysis</font>";
	}

	public String getDescription() {
		return "<html><b>With this command you may perform flux variability analysis.</b><br><br>The resulting reaction-specific diagrams depict the minimal and maxi-<br>mal flux values for a given optimal objective value as shown in the <br>Example.<br><br>To perform the analysis you have to specify:<br>(1) the objective function (Reaction to be optimized)<br>(2) the mode of optimization (Maximization, Minimization)<br><br>";
	}

	@Override
	public Parameter[] getParameters() {

		// labeled reactions names
		TreeSet<String> reactionNames = FBAHelper
				.getReactionNamesUnique(graph.getNodes());

		// rough estimate of the run time in minutes
		noRcts = reactionNames.size();
		// Estimate in whole minutes at 0.13 seconds per reaction, e.g. 1000 reactions give
		// floor(2.17) = 2; up to 461 reactions floor to 0 and fall back to 0.5.
		computationTime = Math.floor(noRcts * 0.13 / 60);
		if (computationTime == 0)
			computationTime = 0.5;

		// With no reaction names in the graph, iterator().next() throws NoSuchElementException.
		if (ofReaction == null)
			ofReaction = reactionNames.iterator().next();

		// A remembered reaction missing from this graph is replaced in the dialog by the first
		// name, but the static field keeps it until setParameters; the mode checkbox always starts
		// checked.
		return new Parameter[] {
				new ObjectListParameter(reactionNames.contains(ofReaction) ? ofReaction
						: reactionNames.iterator().next(),
						"Reaction to be optimized", "Objective function",
						reactionNames),
				new BooleanParameter(true, "maximization",
						"Activated checkbox: maximization; not activated checkbox: minimization") };
	}

	@Override
	public void setParameters(Parameter[] params) {

		int i = 0;
		// The index order must match the array built in getParameters.
		ofReaction = (String) ((ObjectListParameter) params[i++]).getValue();
		maximization = ((BooleanParameter) params[i++]).getBoolean();
		if (maximization)
			ofCoef = -1;
		else
			ofCoef = 1;
	}

	@Override
	public void check() throws PreconditionException {
		super.check();

		PreconditionException errors = new PreconditionException();
		checkForMatlabExecutable(errors, "VfluxVariabilityJan.exe");
		if (!errors.isEmpty())
			throw errors;
	}

	public void execute() {

		final ExecutionParameter par = FBAHelper
				.prepareExecution(graph, false);
		// A null result means preparation did not succeed, so no process is started.
		if (par == null) {
			return;
		}
		doExecute(graph, par);
	}

	public void doExecute(Graph graph, final ExecutionParameter par) {

		BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl(
				"Zeile 1", "Zeile 2");

		FBAHelper.runCalculation(status, getName(),
				new Runnable() {
					@Override
					public void run() {
						try {

							String SBMLmodel = par.filenameSBML;
							String OFrct = ofReaction;
							String OFcoef = new Integer(ofCoef).toString();

							List<String> command = new ArrayList<String>();

							String pathExe = FBASimVizAddon.pathExeAddons
									+ "VfluxVariabilityJan.exe";

							command.add(pathExe);
							command.add(SBMLmodel);
							command.add(OFrct);
							command.add(OFcoef);
							// The executable reads its arguments by position: model, objective
							// reaction, coefficient, then the bound file names or two literal
							// "null" placeholders.
							if (par.additionalConstraints) {
								command.add("UB.txt");
								command.add("LB.txt");
							} else {
								command.add("null");
								command.add("null");
							}

							ProcessBuilder builder = new ProcessBuilder(command);
							System.out.println(command);
							// Relative file names such as UB.txt and the output file resolve
							// against the add-on directory.
							builder.directory(new File(
									FBASimVizAddon.pathExeAddons));

							// The dialog only appears for estimates of at least one whole minute;
							// the 0.5 fallback never triggers it.
							if (computationTime > 0.9)
								MainFrame
										.showMessageDialog(
												"<html>Please wait: the computation will take about "
														+ computationTime
														+ " minutes.",
												"Information");
							status.setCurrentStatusText1("Simulation is running");
							status.setCurrentStatusText2("Please wait: the computation will take about "
									+ computationTime + " minutes");
							status.setCurrentStatusValue(-1);

							// Progress is set to -1 before start and to 100 once the process has
							// exited.
							Process process = builder.start();

							// All three streams are closed right away, so no output is read;
							// waitFor then blocks until the process exits.
							process.getErrorStream().close();
							process.getInputStream().close();
							process.getOutputStream().close();

							int returnValue = process.waitFor();

							status.setCurrentStatusValue(100);

							// A non-zero exit code only produces a warning; reading and mapping
							// the output still go ahead.
							if (returnValue != 0) {
								MainFrame
										.getInstance()
										.showMessageDialog(
												"Possible error. Return Value from simulator: "
														+ returnValue);
							}

							// Old mapping data is removed first so the new results are not mixed
							// with earlier ones.
							for (GraphElement g : graph.getGraphElements())
								RemoveMappingDataAlgorithm.removeMappingDataFrom(g);

							Collection<GraphElement> targetGraphElements = new ArrayList<GraphElement>();
							targetGraphElements = graph.getGraphElements();

							// read data

							String filename = par.filenameSBML;

							// replaceAll treats the pattern as a regex, so the dot matches any
							// character; "model.xml" becomes "model_" and the output name becomes
							// "model_FluxVariability.txt".
							String filename2 = filename.replaceAll(".xml", "_");
							String filename3 = filename2.replaceAll(".sbml",
									"_");

							// fullName is the destination in the model's directory, and fullNameO
							// is where the executable writes the file.
							String fullName = par.path + filename3
									+ "FluxVariability.txt";
							String fullNameO = FBASimVizAddon.pathExeAddons
									+ filename3 + "FluxVariability.txt";

							ExperimentInterface doc = XMLfile.getDocument(
									fullNameO, status);

							if (doc == null)
								ErrorMsg.addErrorMessage("Experiment was null!");
							else {
								Experiment2GraphHelper mappingService = new Experiment2GraphHelper();
								// Maps the read experiment onto every graph element, with charts
								// of the hidden type.
								MapResult res = mappingService
										.mapDataToGraphElements(
												true,
												doc,
												targetGraphElements,
												null,
												false,
												GraffitiCharts.HIDDEN.getName(),
												0,
												false,
												false,
												false,
												false,
												false
												);

								FBAHelper.renameGraphAfterFluxSimulation(graph);

								MainFrame.showMessage("Data Mapping completed! ("
										+ res.substanceCount + " FBA flux datasets)", MessageType.INFO);

								// The animation algorithm is skipped when isTesting is set.
								if (!isTesting) {
									GravistoService.getInstance().runAlgorithm(
											new AnimatedFluxVisualizationFluxVariability(), getActionEvent());
								}

								// Files are moved and deleted only after a successful read; if doc
								// is null, they stay in the add-on directory.
								FBAHelper.moveFile(fullNameO, fullName);
								FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons
										+ par.filenameSBML);
								if (par.additionalConstraints) {
									FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons
											+ "UB.txt");
									FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons
											+ "LB.txt");
								} else {
									// Without extra constraints, VM.txt and NM.txt are deleted
									// instead of the bound files.
									FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons
											+ "VM.txt");
									FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons
											+ "NM.txt");
								}
							}
						} catch (Exception e) {
							// Any exception is only reported, and the status text is still set to
							// completed.
							ErrorMsg.addErrorMessage(e);
						}
						status.setCurrentStatusText2("Processing completed");
					}
				});
	}

	@Override
	protected String getImageFileName() {
		return "FBA1FV.png";
	}

}
