package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.plugins.editcomponents.chart_settings.GraffitiCharts;
import de.mirira.ag_nw.graffiti.plugins.gui.dbe.algorithms.RemoveMappingDataAlgorithm;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.ExperimentInterface;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.Experiment2GraphHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.MapResult;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskStatusProviderSupportingExternalCallImpl;
import de.mirira.ag_pbi.fluxbalance.calculation.XMLfile;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.ErrorMsg;
import org.FolderPanel;
import org.graffiti.editor.GravistoService;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.Algorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;
import org.graffiti.plugin.algorithm.PreconditionException;

/**
 * Common base of the FBA commands: menu category, description image and the graph checks the
 * commands share.
 */
public abstract class AbstractStartCalculationAlgorithm extends AbstractAlgorithm implements
		AlgorithmWithComponentDescription {

	/**
	 * When true, the command maps its result but starts no visualisation afterwards.
	 */
	protected boolean isTesting;

	public AbstractStartCalculationAlgorithm() {
		this(false);
	}

	public AbstractStartCalculationAlgorithm(boolean isTesting) {
		this.isTesting = isTesting;
	}

	public String getCategory() {
		return "FBA";
	}

	/**
	 * @return name of the image below "images/" beside the command's class
	 */
	protected abstract String getImageFileName();

	public JComponent getDescriptionComponent() {
		ClassLoader cl = this.getClass().getClassLoader();
		String path = this.getClass().getPackage().getName().replace('.', '/');
		URL imageURL = cl.getResource(path + "/images/" + getImageFileName());
		if (imageURL != null)
			return FolderPanel.getBorderedComponent(new JLabel(new ImageIcon(imageURL)), 3, 3, 8, 8);
		System.err.println("Couldn't find file: " + path + "/images/" + getImageFileName());
		return FolderPanel.getBorderedComponent(new JLabel(getImageFileName()), 5, 5, 5, 5);
	}

	public void check() throws PreconditionException {
		PreconditionException errors = new PreconditionException();
		if (graph == null || graph.getNumberOfNodes() < 3)
			errors.add("No active graph or graph too small (less than 3 nodes)!");
		else if (FBAHelper.getReactionNamesUnique(graph.getNodes()).size() < 2)
			errors.add("Graph needs to contain at least 2 reactions!");
		if (!errors.isEmpty())
			throw errors;
	}

	/**
	 * Adds an error when the executable was not unpacked into the add-on folder.
	 */
	protected void checkForMatlabExecutable(PreconditionException errors, String exe) {
		if (FBASimVizAddon.pathExeAddons == null || !new File(FBASimVizAddon.pathExeAddons + exe).exists())
			errors.add("The Matlab executables can not be accessed. Please add the executable in the addon folder.");
	}

	/**
	 * Runs the executable in the add-on folder as a background task with the SBML file, the given
	 * arguments and the bound files, maps its result file (e.g. "model_DeletionComplete.txt" for
	 * "model.xml") onto the graph, moves it beside the model, deletes the inputs prepareExecution
	 * wrote there and starts the visualisation, unless testing.
	 * 
	 * @param carbonFlux true when prepareExecution was asked for the C-matrix files in any case
	 */
	protected void runAndMapResult(final Graph graph, final ExecutionParameter par, final String exe,
			final List<String> arguments, final boolean carbonFlux, final String resultName,
			final Algorithm visualization) {
		final BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl(
				"Zeile 1", "Zeile 2");
		FBAHelper.runCalculation(status, getName(), new Runnable() {
			public void run() {
				try {
					List<String> command = new ArrayList<String>();
					command.add(FBASimVizAddon.pathExeAddons + exe);
					command.add(par.filenameSBML);
					command.addAll(arguments);
					// Literal "null" keeps the argument positions when no bound files are used.
					command.add(par.additionalConstraints ? "UB.txt" : "null");
					command.add(par.additionalConstraints ? "LB.txt" : "null");
					ProcessBuilder builder = new ProcessBuilder(command);
					System.out.println(command);
					// The working directory is the add-on folder, so the relative names resolve there.
					builder.directory(new File(FBASimVizAddon.pathExeAddons));
					status.setCurrentStatusText1("Simulation is running");
					status.setCurrentStatusValue(-1);
					Process process = builder.start();
					process.getErrorStream().close();
					process.getInputStream().close();
					process.getOutputStream().close();
					int returnValue = process.waitFor();
					status.setCurrentStatusValue(100);
					// A nonzero code only warns; the result file is still read and mapped.
					if (returnValue != 0)
						MainFrame.getInstance().showMessageDialog(
								"Possible error. Return Value from simulator: " + returnValue);

					// Old mapped data is cleared first so previous results are not mixed with the new ones.
					for (GraphElement ge : graph.getGraphElements())
						RemoveMappingDataAlgorithm.removeMappingDataFrom(ge);

					String filename3 = par.filenameSBML.replaceAll(".xml", "_").replaceAll(".sbml", "_");
					String fullNameO = FBASimVizAddon.pathExeAddons + filename3 + resultName + ".txt";
					ExperimentInterface doc = XMLfile.getDocument(fullNameO, status);
					if (doc == null)
						ErrorMsg.addErrorMessage("Experiment was null!");
					else {
						MapResult res = new Experiment2GraphHelper().mapDataToGraphElements(true, doc,
								graph.getGraphElements(), null, false, GraffitiCharts.HIDDEN.getName(), 0,
								false, false, false, false, false);
						FBAHelper.renameGraphAfterFluxSimulation(graph);
						MainFrame.showMessage("Data Mapping completed! (" + res.substanceCount
								+ " FBA flux datasets)", MessageType.INFO);

						// Cleanup runs only after a successful read, so the files stay in place
						// when the result could not be loaded.
						FBAHelper.moveFile(fullNameO, par.path + filename3 + resultName + ".txt");
						FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + par.filenameSBML);
						if (carbonFlux || !par.additionalConstraints) {
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "VM.txt");
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "NM.txt");
						}
						if (par.additionalConstraints) {
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "UB.txt");
							FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "LB.txt");
						}

						// The visualisation runs on the Swing event thread, after this background task.
						if (!isTesting)
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									GravistoService.getInstance().runAlgorithm(visualization, getActionEvent());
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
}
