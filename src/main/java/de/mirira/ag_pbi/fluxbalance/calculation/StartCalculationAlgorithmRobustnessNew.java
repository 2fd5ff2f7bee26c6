/*
 * Runs a robustness analysis on the active reaction network by handing an SBML model and C-matrix
 * data to an external executable and mapping its results back onto the graph. getParameters and
 * setParameters collect the objective reaction, the optimization mode and type, and the reaction
 * to vary. check validates the graph and looks for the executable. execute then asks for the input
 * files and stages them in the add-on folder. It starts a background task that runs the
 * executable, maps the result file onto the graph, starts the robustness visualization and removes
 * the staged files. The static helpers read reaction and metabolite names from node shapes and
 * labels, and copy, move or delete files.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.plugins.gui.dbe.algorithms.RemoveMappingDataAlgorithm;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.Experiment2GraphHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.MapResult;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskHelper;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskStatusProviderSupportingExternalCallImpl;
import de.mirira.ag_pbi.fluxbalance.reconstruction.Cmatrix;
import de.mirira.ag_pbi.fluxbalance.startsim.Constraints;
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationSliderRobustness;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.AttributeHelper;
import org.ErrorMsg;
import org.FolderPanel;
import org.OpenFileDialogService;
import org.ReleaseInfo;
import org.graffiti.editor.GravistoService;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.BooleanParameter;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;
import org.w3c.dom.Document;

/**
 * 
 * @used to perform robustness analysis based on a user-specified
 *       reaction
 */
public class StartCalculationAlgorithmRobustnessNew extends AbstractAlgorithm implements AlgorithmWithComponentDescription {

	/**
	 * Label of the reaction node used as the objective function; set by setParameters, and reset
	 * to null by check when it equals vpReaction.
	 */
	private String ofReaction;
	private boolean maximization = true;
	private boolean linearOpt = false;
	/**
	 * Passed as-is to the executable: "true" asks for the two-step nonlinear optimization, "false"
	 * for linear, so it is always the inverse of linearOpt.
	 */
	private String nlopt;
	/**
	 * Label of the reaction whose flux is varied, passed as the fifth argument after the
	 * executable path.
	 */
	private String vpReaction;
	/**
	 * Recomputed by checkConstraints on each execute; decides whether bound files are generated,
	 * passed to the executable and deleted afterwards.
	 */
	private boolean additionalConstraints = true;
	/**
	 * Sign of the objective: -1 for maximization, 1 for minimization, handed to the executable as
	 * the string "-1" or "1".
	 */
	private int ofCoef;

	public String getName() {
		return "<html><font color=\"#0101DF\">Robustness analysis (specified)</font>";
	}

	public String getCategory() {
		return "FBA";
	}

	public String getDescription() {
		return "<html><b>With this command you may perform robustness analysis<br>based on a user-specified reaction.</b><br><br>"
				+ "To perform the analysis you have to specify:<br>" +
						"(1) the objective function (Reaction to be optimized)<br>" +
						"(2) the mode of optimization (Maximization, Minimization)<br>" +
						"(3) the type of optimization (Linear, Non-linear)<br>" +
						"(4) the reaction to be varied in order to study the effect<br>" +
						"of its flux variation on the objective function<br><br>";
	}

	/**
	 * This method returns a component with a more detailed description of the
	 * algorithm.
	 * 
	 * @return A component that contains the description of the algorithm.
	 */
	public JComponent getDescriptionComponent() {
		// The image is a classpath resource in this package's folder, e.g.
		// ".../fluxbalance/calculation/images/FBA1ROspec.png".
		ClassLoader cl = getClass().getClassLoader();
		String path = getClass().getPackage().getName().replace('.', '/');
		URL imageURL = cl.getResource(path + "/images/FBA1ROspec.png");
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			return FolderPanel.getBorderedComponent(new JLabel(icon), 3, 3, 8, 8);
		} else {
			System.err.println("Couldn't find file: " + path);
			return FolderPanel.getBorderedComponent(new JLabel("HAllo"), 5, 5, 5, 5);
		}
	}

	/**
	 * Both reaction lists offer the same alphabetically sorted names and both default to the first
	 * one, so the user must change one of them before check accepts the pair. At least one
	 * labelled rectangle node is required, because next() on an empty set throws
	 * NoSuchElementException.
	 */
	public Parameter[] getParameters() {
		TreeSet<String> reactionNames = getReactionNames(graph.getNodes());

		return new Parameter[] {
				new ObjectListParameter(reactionNames.iterator().next(), "Reaction to be optimized",
						"Objective function", reactionNames),
				new BooleanParameter(true, "Maximization",
						"Activated checkbox: maximization;"
								+ " not activated checkbox: minimization"),
				new BooleanParameter(
						false,
						"Linear Optimization",
						"Activated checkbox: linear optimisation; not activated checkbox: nonlinear optimisation (2-step optimisation procedure)"),
				new ObjectListParameter(reactionNames.iterator().next(),
						"Reaction to be varied",
						"Reaction to be varied", reactionNames) };

	}

	/**
	 * Values are read in exactly the order getParameters builds them, so the two arrays must
	 * change together. For example, unchecking Maximization and checking Linear Optimization gives
	 * ofCoef 1 and nlopt "false".
	 */
	public void setParameters(final Parameter[] params) {
		int paramIndex = 0;
		this.ofReaction = (String) ((ObjectListParameter) params[paramIndex++]).getValue();
		this.maximization = ((BooleanParameter) params[paramIndex++]).getBoolean();
		if (this.maximization) {
			ofCoef = -1;
		} else {
			ofCoef = 1;
		}
		this.linearOpt = ((BooleanParameter) params[paramIndex++]).getBoolean();
		if (this.linearOpt) {
			this.nlopt = "false";
		} else {
			this.nlopt = "true";
		}
		this.vpReaction = (String) ((ObjectListParameter) params[paramIndex++]).getValue();

	}

	/***************************************
	 * 
	 * @check{check the model network topology and the availability of the
	 *        external executable}
	 * 
	 **************************************/
	public void check() throws PreconditionException {
		// Every problem is added to one exception that is thrown once at the end, so the user sees
		// all failed preconditions together.
		PreconditionException errors = new PreconditionException();
		if (graph == null || graph.getNumberOfNodes() < 3)
			errors.add("No active graph or graph too small (less than 3 nodes)!");

		TreeSet<String> reactionNames = null;
		if (graph != null) {
			// Reaction names come from labelled rectangle-shaped nodes; the TreeSet drops repeated
			// labels, so two rectangles sharing a label count as one reaction here.
			reactionNames = getReactionNames(graph.getNodes());
			if (reactionNames.size() < 2)
				errors.add("Graph needs to contain at least 2 reactions!");
		}
		/**
		 * @check{rectangle identifiers} to test whether rectangular identifier
		 *        are unambiguous
		 */
		HashSet<String> label = new HashSet<String>();
		// The shape test uses contains, so any shape name containing "Rectangle" counts. An
		// unlabelled rectangle is recorded as the empty string, so two of them also produce the
		// duplicate message.
		if (graph != null) {
			for (Node n : graph.getNodes()) {
				if (AttributeHelper.getShape(n).contains("Rectangle")) {
					String l = AttributeHelper.getLabel(n, "");
					if (label.contains(l))
						errors.add("Label " + l + " is used more than once");
					label.add(l);
				}
			}
		}
		
		// Besides reporting the clash, both selections are set to null and stay so until
		// setParameters runs again.
		if(this.ofReaction != null && this.ofReaction.equals(this.vpReaction)){
			errors.add("The reaction to be optimized has to be different from the reaction to be varied.");
			this.ofReaction = null;
			this.vpReaction = null;
		}
		
		/**
		 * @check{executable} to test whether the executable is present in the
		 *        add-on folder
		 */
		String pathExeAddons = ReleaseInfo.getAppSubdirFolderWithFinalSep("addons\\FBASimVis");
		// The executable name checked here must match the one doCalculation launches.
		String pathExeC = pathExeAddons+"VrobSpecJan.exe";
		if(!new File(pathExeC).exists())
			errors.add("The Matlab executables cannot be accessed. Please add the executable in the addon folder.");
		
		if (!errors.isEmpty()) {
			throw errors;
		}
	}

	/**
	 * @execute{processing of the data} called by FBA-SimVis to perform Matlab
	 *           algorithm and visualize the calculated data subsequently
	 * 
	 * @out calculated flux distributions are visualized in the present graph
	 */
	public void execute() {
		long startTime = System.currentTimeMillis();
		/**
		 * SBML
		 */
		File fileSBML = OpenFileDialogService.getFile(new String[] { ".xml" },
				"SBML-file (*.xml)", "Select SBML File");
		// Cancelling the dialog ends the command before anything is copied.
		if (fileSBML == null) {
			MainFrame.showMessageDialog("Please select a SBML-file (*.xml)!", "Error");
			return;
		}
		final String filenameSBML = fileSBML.getName();
		String path;
		String absPath = fileSBML.getAbsolutePath();
		String filename = fileSBML.getName();
		// The directory is the absolute path cut at the first occurrence of the file name: for
		// /data/model.xml with name model.xml the index is 6 and path becomes /data/. The result
		// file is later moved into this directory.
		int index = absPath.indexOf(filename);
		path = absPath.substring(0, index);
		String pathExeAddons = ReleaseInfo.getAppSubdirFolderWithFinalSep("addons\\FBASimVis");
		// The executable runs with the add-on folder as its working directory and receives only
		// the bare file name, so the model must be copied there first. A failed copy has already
		// been logged by copyFile and ends the command.
		if (!copyFile(path+filenameSBML, pathExeAddons + filenameSBML))
			return;
		/**
		 * different C-matrices
		 */
		File file = OpenFileDialogService.getFile(new String[] { ".csv" },
				"C-matrix File (*.csv)", "Select C-matrix File");
		if (file == null) {
			MainFrame.showMessageDialog("Please select a C-matrix file (*.csv)!", "Error");
			return;
		}
		String[][] rctNameArray = null;
		// Bound files are prepared only when no reaction node has both bound labels empty;
		// otherwise the executable receives "null" in their place.
		this.additionalConstraints = checkConstraints();
		final Cmatrix matrix = new Cmatrix();
		// A read error is logged and ends the command.
		try {
			// Without constraints only the matrix files are written to the add-on folder. With
			// constraints, the reaction-name array is also returned and used to generate the bound
			// files.
			if( !this.additionalConstraints )
				matrix.getFiles(file, pathExeAddons);
			else
				rctNameArray = matrix.getFilesAndArray(file, pathExeAddons);
		} catch (IOException e1) {
			ErrorMsg.addErrorMessage(e1);
			return;
		}
		
		if( this.additionalConstraints ){
			Constraints cons = new Constraints();
			try {
				cons.generateUbLbFiles(graph, pathExeAddons, rctNameArray);
			} catch (IOException e1) {
				ErrorMsg.addErrorMessage(e1);
				return;
			}
		}

		final BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl(
				"Zeile 1", "Zeile 2");
		// With maxRun at 1 the loop body runs once; a stop request is checked before the run,
		// after it, and again to choose the final status text.
		final int maxRun = 1; // <- Anzahl
		// The graph is held in a final local so the anonymous task keeps working on the graph that
		// was active when execute started.
		final Graph fgraph = graph;
		BackgroundTaskHelper.issueSimpleTask(getName(), "", new Runnable() {

			public void run() {
				if (status.wantsToStop())
					return;
				status.setCurrentStatusText1("Start Simulation...");
				for (int run = 1; run <= maxRun; run++) {
					status.setCurrentStatusText2("Run simulation ");
					try {
						doCalculation();
					} catch (IOException e) {
						ErrorMsg.addErrorMessage(e);
					}
					if (status.wantsToStop())
						break;
				}
				if (status.wantsToStop()) {
					status.setCurrentStatusText1("Processing aborted!");
					return;
				} else {
					status.setCurrentStatusText1("Processing finished");
				}
			}

			// Builds the argument list in a fixed order: model file, nonlinear flag, objective
			// reaction, objective coefficient, varied reaction, the two matrix files, then either
			// the two bound files or two "null" placeholders.
			private void doCalculation() throws IOException {
				final String SBMLmodel = filenameSBML;
				final String opt = nlopt;
				final String OFrct = ofReaction;
				final String OFcoef = new Integer(ofCoef).toString();
				final String VPrct = vpReaction;
				List<String> command = new ArrayList<String>();
				String pathExe = pathExeAddons + "VrobSpecJan.exe";
				command.add(pathExe);
				command.add(SBMLmodel);
				command.add(opt);
				command.add(OFrct);
				command.add(OFcoef);
				command.add(VPrct);
				command.add("NM.txt");
				command.add("VM.txt");
				if( additionalConstraints ){
				command.add("UB.txt");
				command.add("LB.txt");
				}
				else{
					command.add("null");
					command.add("null");
				}
				ProcessBuilder builder = new ProcessBuilder(command);
				// Relative names such as NM.txt and the model file resolve against the add-on
				// folder because it is the process's working directory.
				builder.directory(new File(pathExeAddons));

				status.setCurrentStatusText1("Simulation is running");
				status.setCurrentStatusText2("Please wait: the computation will take about 10 seconds");
				status.setCurrentStatusValue(-1);
				Process process = builder.start();
				int returnValue;
				try {
					// The process streams are closed without being read, and the thread then
					// blocks in waitFor until the executable exits.
					process.getErrorStream().close();
					process.getInputStream().close();
					process.getOutputStream().close();
					returnValue = process.waitFor();
					status.setCurrentStatusValue(100);
					// Only nonzero exit codes raise a dialog. Mapping is attempted whatever the
					// result.
					if (returnValue != 0) {
						MainFrame.getInstance().showMessageDialog(
								"Possible error. Return Value from simulator: "
										+ returnValue);
					}
					/*
					 * clear previously mapped data before mapping the results
					 */

					for (GraphElement g : fgraph.getGraphElements())
						RemoveMappingDataAlgorithm
								.removeMappingDataFrom(g);
					// now perform mapping of Attributes with reactions
					Collection<GraphElement> targetGraphElements2 = new ArrayList<GraphElement>();
					// The empty list made above is replaced by the graph's own element collection,
					// which is the target of the mapping.
					targetGraphElements2 = fgraph.getGraphElements();

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					try {
						dbf.newDocumentBuilder();
						new JFileChooser();
						String filename = filenameSBML;
						// The result name is derived from the model name: model.xml becomes
						// model_, so the file read is model_RobustnessAnalysisSpec.txt in the
						// add-on folder, and the same name in the model's directory is where it is
						// moved.
						String filename2 = filename.replaceAll(".xml", "_");
						String filename3 = filename2.replaceAll(".sbml", "_");
						String fullName = path + filename3 + "RobustnessAnalysisSpec.txt";
						String fullNameO = pathExeAddons + filename3 + "RobustnessAnalysisSpec.txt";

						File file1 = new File(fullNameO);
						XMLfile xFile1 = new XMLfile(file1, status);
						Document doc = null;
						doc = xFile1.getDocument();
						// When the result cannot be read, the message shows the add-on folder
						// path, and the result and staged files are left where they are.
						if (doc == null) {
							// Fehler
							MainFrame.showMessageDialog("The result file could not be read: " + fullNameO, "Error");
						} else {
							Experiment2GraphHelper mappingService = new Experiment2GraphHelper();
							// All graph elements are passed as targets; the returned MapResult
							// supplies the dataset count shown in the message.
							MapResult res = mappingService
									.mapDataToGraphElements(true, doc,
											targetGraphElements2,
											null, false, 0, 0,
											false, false, false, false, false);
							MainFrame.showMessage("Data Mapping completed! ("
									+ res.substanceCount + " fba flux datasets)",
									MessageType.INFO);
							// The visualization runs only after the mapping has succeeded, so it
							// works on the freshly mapped data.
							GravistoService
									.getInstance()
									.runAlgorithm(
											new AnimatedFluxVisualizationSliderRobustness(),
											getActionEvent());

							// UB/LB are only deleted when they were created.
							moveFile(fullNameO, fullName);
							deleteFile(pathExeAddons + filenameSBML);
							deleteFile(pathExeAddons + "VM.txt");
							deleteFile(pathExeAddons + "NM.txt");
							if( additionalConstraints ){
								deleteFile(pathExeAddons + "UB.txt");
								deleteFile(pathExeAddons + "LB.txt");
							}
						}
					} catch (ParserConfigurationException e) {
						ErrorMsg.addErrorMessage(e);
					}
				} catch (InterruptedException e) {
					ErrorMsg.addErrorMessage(e);
				}
				// Reached whenever the process started, even if mapping failed or waiting was
				// interrupted; an IOException from start skips it.
				status.setCurrentStatusText2("Processing completed");
			}

		}, null, status);
		long estimatedTime = System.currentTimeMillis() - startTime;
	}

	/**
	 * A node counts as a reaction when it has a label and its shape name contains "Rectangle"; the
	 * TreeSet returns those labels sorted and without duplicates.
	 */
	public static TreeSet<String> getReactionNames(Collection<Node> nodes) {
		TreeSet<String> reactions = new TreeSet<String>();
		for (Node n : nodes) {
			new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			if (label != null && AttributeHelper.getShape(n).contains("Rectangle"))
				reactions.add(label);
		}
		return reactions;
	}

	/**
	 * Same scan as getReactionNames, but selects shapes whose name contains lower-case "circle";
	 * the test is case-sensitive.
	 */
	public static TreeSet<String> getMetaboliteNames(Collection<Node> nodes) {
		TreeSet<String> metabolites = new TreeSet<String>();
		for (Node n : nodes) {
			new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			if (label != null && AttributeHelper.getShape(n).contains("circle"))
				metabolites.add(label);
		}
		return metabolites;
	}
	/*
	 * 
	 * get number of nodes
	 */
	public static int getNumberOfNodes(Collection<Node> nodes) {
		return nodes.size();
	}
	
	/********
	 * 
	 * get single nodes
	 */
	
	public static TreeSet<String> getSingleNodes(Collection<Node> nodes) {
		// Collects the labels of nodes that have neither incoming nor outgoing edges, as counted
		// by NodeHelper; unlabelled nodes are skipped.
		TreeSet<String> singleNodes = new TreeSet<String>();
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
		    if (label != null){
		    Collection<Edge> inEdges = node.getAllInEdges();
		    int inE = inEdges.size();
		    Collection<Edge> outEdges = node.getAllOutEdges();
		    int outE = outEdges.size();
		    if ((inE+outE) == 0)
		    	singleNodes.add(label);
			}	
		}
		return singleNodes;	
	}

	/******
	 * 
	 * copy files
	 */

	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so
		// closing stays with the caller.
		byte[] buffer = new byte[1024];
		int count = 0;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * An existing destination is overwritten. Returns false when opening or copying fails.
	 */
	public static boolean copyFile(String src, String dest) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// The source is opened first, so a missing source fails before the destination is
			// created or truncated.
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			copy(fis, fos);
		} catch (IOException e) {
			ErrorMsg.addErrorMessage(e);
			return false;
		} finally {
			// Errors on close are ignored, so a copy whose data was fully written still returns
			// true.
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
		return true;
	}

	public static void deleteFile(String file) {
		File f1 = new File(file);
		// A failed deletion is only reported; the program goes on.
		boolean success = f1.delete();
		if (!success) {
			System.out.println("File deletion failed.");
		} else {
			System.out.println("File deleted.");
		}
	}

	/**
	 * Any existing destination is deleted first, then renameTo moves the file. A failed rename
	 * only prints a message, and the caller is not told.
	 */
	public static void moveFile(String src, String dest) {
		File quelle = new File(src);
		File ziel = new File(dest);
		boolean success;
		if (ziel.exists()) {
			ziel.delete();
		}
		success = quelle.renameTo(ziel);
		if (success == false) {
			System.err.println("Error: File cannot be removed");
		}
	}

	/**
	 * Returns false as soon as one rectangle node has both its label at index 1 (read as lb) and
	 * at index 2 (read as ub) empty. A graph with no reaction nodes yields true.
	 */
	public boolean checkConstraints(){
		boolean res = true;
		for( GraphElement ge : this.graph.getGraphElements() ){
			if( ge instanceof Node && AttributeHelper.getShape((Node) ge).contains("Rectangle")){
				Node n = (Node) ge;
				String lb = AttributeHelper.getLabel(1, n, "");
				String ub = AttributeHelper.getLabel(2, n, "");
				if( lb.equals("") && ub.equals("")){
					res = false;
					break;
				}
					
			}
		}
		return res;
	}
	
}
