/*
 * Runs flux variability analysis on the active graph by starting an external executable in the
 * addon folder and mapping its result back onto the graph. getParameters offers the labels of
 * rectangle-shaped nodes as objective reactions and estimates the run time; setParameters stores
 * the choice and turns the maximization flag into a coefficient of -1 or 1; check validates the
 * graph and that the executable exists. execute asks for an SBML file and a C-matrix file, copies
 * the SBML file and writes input files into the addon folder, then runs the executable on a
 * background task. That task reads the result as an XML document, maps it onto all graph elements,
 * starts the visualization and cleans up the files. getParameters and setParameters must run
 * before execute, because they fill the fields the background task reads.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.plugins.gui.dbe.algorithms.RemoveMappingDataAlgorithm;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.Experiment2GraphHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes.MapResult;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskHelper;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskStatusProviderSupportingExternalCallImpl;
import de.mirira.ag_pbi.fluxbalance.calculation.XMLfile;
import de.mirira.ag_pbi.fluxbalance.reconstruction.Cmatrix;
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationFluxVariability;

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
 * This class is used to start the calculation.
 * 
 */

public class StartCalculationAlgorithmFluxVariability extends AbstractAlgorithm implements AlgorithmWithComponentDescription
{
	/**
	 * Label of the objective reaction; passed to the executable as its second argument.
	 */
	private String ofReaction;
	private boolean maximization = true;
	/**
	 * Set by checkConstraints in execute; chooses between matrix.getArray plus bound files and
	 * matrix.getFiles, and between the "UB.txt"/"LB.txt" and "null"/"null" arguments.
	 */
	private boolean additionalConstraints = true;
	/**
	 * Objective coefficient: -1 when maximizing and 1 when minimizing; passed to the executable as
	 * a string.
	 */
	private int ofCoef;
	private int noRcts;
	/**
	 * Estimated run time in minutes, set in getParameters and shown to the user before the process
	 * starts.
	 */
	private double computationTime;



	/*
	 * (non-Javadoc)
	 * 
	 * @see org.graffiti.plugin.algorithm.AbstractAlgorithm#getName()
	 */
	public String getName()
	{
		// Also used as the title of the background task started in execute.
		return "<html><font color=\"#0101DF\">Flux Variability Analysis</font>";
	}

	public String getCategory()
	{
		return "FBA";
	}

	public String getDescription()
	{
		return "<html><b>With this command you may perform flux variability analysis.</b><br><br>" +
				"The resulting reaction-specific diagrams depict the minimal and maxi-<br>" +
				"mal flux values for a given optimal objective value as shown in the <br>" +
				"Example.<br><br>" +
				"To perform the analysis you have to specify:<br>" +
				"(1) the objective function (Reaction to be optimized)<br>" +
				"(2) the mode of optimization (Maximization, Minimization)<br><br>";
	}

	public JComponent getDescriptionComponent()
	{
		// Determine path and name of image to use in dialog
		ClassLoader cl = this.getClass().getClassLoader();
		// The image is looked up through the class loader under this class's package path turned
		// into a folder path; a text label is returned when the image is not found.
		String path = this.getClass().getPackage().getName().replace('.', '/');
		URL imageURL = cl.getResource(path + "/images/FBA1FV.png");

		// Use an image in the dialog?
		if (imageURL != null)
		{
			// Use this image
			ImageIcon icon = new ImageIcon(imageURL);
			return FolderPanel.getBorderedComponent(new JLabel(icon), 3, 3, 8, 8);
		} else
		{
			System.err.println("Couldn't find file: " + path);
			return FolderPanel.getBorderedComponent(new JLabel("HAllo"), 5, 5, 5, 5);
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.graffiti.plugin.algorithm.AbstractAlgorithm#getParameters()
	 */
	public Parameter[] getParameters()
	{
		// Computed from the current graph each time the dialog asks for parameters; with no
		// reaction in the graph, iterator().next() below throws NoSuchElementException.
		TreeSet<String> reactionNames = getReactionNames(graph.getNodes());
		this.noRcts = reactionNames.size();
		// Assumes 0.13 seconds per reaction, floored to whole minutes: 1000 reactions give 130 s,
		// 2.17, so 2 minutes; 400 reactions give 52 s, floored to 0, which is replaced by 0.5.
		this.computationTime = Math.floor((this.noRcts * (0.13)) / 60);
		if (this.computationTime == 0 )
		{
			this.computationTime = 0.5;
		}


		// The TreeSet is sorted, so the preselected objective is the alphabetically first reaction
		// label.
		return new Parameter[] {
				new ObjectListParameter(reactionNames.iterator().next(), "Reaction to be optimized", "Objective function", reactionNames),
				new BooleanParameter(true, "Maximization",
						"Activated checkbox: maximization; not activated checkbox: minimization"), };
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.graffiti.plugin.algorithm.AbstractAlgorithm#setParameters(org.graffiti
	 * .plugin.parameter.Parameter[])
	 */
	public void setParameters(Parameter[] params)
	{
		// Reads the parameters by position, so the order must match the array built in
		// getParameters.
		int i = 0;
		this.ofReaction = (String) ((ObjectListParameter) params[i++]).getValue();
		this.maximization = ((BooleanParameter) params[i++]).getBoolean();
		// The sign convention passed to the executable: maximization is expressed as -1.
		if (this.maximization)
		{
			this.ofCoef = -1;
		} else
		{
			this.ofCoef = 1;
		}
	}


	public void check() throws PreconditionException
	{
		// Collects every failed condition into one exception, so the user sees all problems at
		// once.
		PreconditionException errors = new PreconditionException();

		if (this.graph == null || this.graph.getNumberOfNodes() < 3)
		{
			errors.add("No active graph or graph too small (less than 3 nodes)!");
		}

		TreeSet<String> reactionNames = null;
		if (this.graph != null)
		{
			reactionNames = getReactionNames(this.graph.getNodes());
			if (reactionNames.size() < 2)
			{
				errors.add("Graph needs to contain at least 2 reactions!");
			}
		}

		HashSet<String> label = new HashSet<String>();
		if (this.graph != null)
		{
			for (Node n : this.graph.getNodes())
			{
				// getReactionNames puts labels into a set, which merges duplicates, so repeated
				// reaction labels are caught here; a label used three times adds two messages.
				if (String.valueOf(AttributeHelper.getShape(n)).contains("Rectangle"))
				{
					String l = AttributeHelper.getLabel(n, "");
					if (label.contains(l))
					{
						errors.add("Label " + l + " is used more than once");
					}
					label.add(l);
				}

			}
		}

		// Same executable path that doCalculation later runs.
		String pathExeC = ReleaseInfo.getAppSubdirFolderWithFinalSep("addons\\FBASimVis") + "VfluxVariabilityJan.exe";
		if (!(new File(pathExeC).exists()))
		{
			errors.add("The Matlab executables can not be accessed. Please add the executable in the addon folder.");
		}


		if (!errors.isEmpty())
		{
			throw errors;
		}
	}

	public void execute()
	{
		// read SBML-file
		File fileSBML = OpenFileDialogService.getFile(new String[] { ".xml" }, "SBML-file (*.xml)", "Select SBML File");
		if (fileSBML == null)
		{
			MainFrame.showMessageDialog("Please select a SBML-file (*.xml)!", "Error");
			return;
		}
		// The bare file name is what the executable receives, resolved against its working
		// directory.
		final String filenameSBML = fileSBML.getName();

		// copy *.xml into the addon folder
		String absPath = fileSBML.getAbsolutePath();
		String filename = fileSBML.getName();
		// Cuts the absolute path at the file name to get the source folder: "/data/m.xml" with
		// name "m.xml" gives "/data/", where the result file is later moved.
		int index = absPath.indexOf(filename);
		String path = absPath.substring(0, index);
		final String pathExeAddons = ReleaseInfo.getAppSubdirFolderWithFinalSep("addons\\FBASimVis");

		// The executable runs with the addon folder as working directory and gets only the bare
		// file name, so the SBML file must sit there. An existing copy is overwritten. Without it,
		// nothing is run.
		if (!copyFile(path + filenameSBML, pathExeAddons + filenameSBML))
			return;

		// read C-matrix file and create the input files for the simulator
		File file = OpenFileDialogService.getFile(new String[] { ".csv" }, "C-matrix File (*.csv)", "Select C-matrix File");
		if (file == null)
		{
			MainFrame.showMessageDialog("Please select a C-matrix file (*.csv)!", "Error");
			return;
		}

		// Decides which input files are generated and which bound arguments the executable gets.
		this.additionalConstraints = checkConstraints();
		String[][] rctNameArray = null;
		Cmatrix matrix = new Cmatrix();

		try
		{
			// rctNameArray is only filled in the constrained branch. If reading fails, nothing
			// is run.
			if (this.additionalConstraints)
				rctNameArray = matrix.getArray(file, pathExeAddons);
			else
				matrix.getFiles(file, pathExeAddons);
		} catch (IOException e1)
		{
			ErrorMsg.addErrorMessage(e1);
			return;
		}

		if (this.additionalConstraints)
		{
			Constraints cons = new Constraints();
			try
			{
				cons.generateUbLbFiles(this.graph, pathExeAddons, rctNameArray);
			} catch (IOException e1)
			{
				ErrorMsg.addErrorMessage(e1);
				return;
			}

		}


		BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl(
				"Zeile 1", "Zeile 2");


		// With maxRun 1 the loop runs the calculation once; a stop request is checked after the
		// run.
		final int maxRun = 1;
		final Graph fgraph = this.graph;
		// The runnable reads the outer fields ofReaction, ofCoef, additionalConstraints and
		// computationTime when it runs, not when it is created.
		BackgroundTaskHelper.issueSimpleTask(getName(), "", new Runnable() {
			public void run()
			{
				// A stop request made before the task starts skips the whole run without any
				// status text.
				if (!status.wantsToStop())
				{

					status.setCurrentStatusText1("Start Simulation...");

					for (int run = 1; run <= maxRun; run++)
					{
						status.setCurrentStatusText2("Run simulation ");
						try
						{
							doCalculation();
						} catch (IOException e)
						{
							ErrorMsg.addErrorMessage(e);
						}
						if (status.wantsToStop())
							break;
					}

					if (status.wantsToStop())
					{
						status.setCurrentStatusText1("Processing aborted!");
						return;
					}

					status.setCurrentStatusText1("Processing finished");
				}
			}

			// Builds the command line: executable, SBML file name, objective reaction,
			// coefficient, then the upper and lower bound file names or the literal "null" twice.
			private void doCalculation() throws IOException
			{
				// Input Daten

				String SBMLmodel = filenameSBML;
				String OFrct = ofReaction;
				String OFcoef = new Integer(ofCoef).toString();

				// Process
				List<String> command = new ArrayList<String>();
				String pathExe = pathExeAddons + "VfluxVariabilityJan.exe";
				command.add(pathExe);

				command.add(SBMLmodel);
				command.add(OFrct);
				command.add(OFcoef);

				if (additionalConstraints)
				{
					command.add("UB.txt");
					command.add("LB.txt");
				} else
				{
					command.add("null");
					command.add("null");
				}

				ProcessBuilder builder = new ProcessBuilder(command);

				// The working directory is the addon folder, so the bare names for the SBML and
				// bound files resolve there, and the executable writes its result there.
				builder.directory(new File(pathExeAddons));


				// Only estimates above 0.9 minutes pop up a dialog, so the 0.5-minute fallback
				// shows the estimate only in the status text.
				if (computationTime > 0.9)
					MainFrame.showMessageDialog("<html>Please wait: the computation will take about " + computationTime + " minutes." ,
							"Information");

				status.setCurrentStatusText1("Simulation is running");
				status.setCurrentStatusText2("Please wait: the computation will take about " + computationTime + " minutes");
				status.setCurrentStatusValue(-1);
				Process process = builder.start();
				try
				{
					// The child's output is not read; all three streams are closed, then waitFor
					// blocks this background thread until the process exits.
					process.getErrorStream().close();
					process.getInputStream().close();
					process.getOutputStream().close();
					int returnValue = process.waitFor();
					status.setCurrentStatusValue(100);

					// Any nonzero exit code is reported.
					if (returnValue != 0)
					{
						// A nonzero exit code only produces a message; the result file is still
						// read below.
						MainFrame.getInstance().showMessageDialog("Possible error. Return Value from simulator: " + returnValue);
					}

					// Removes earlier mapping data from every graph element so the new result does
					// not mix with old data.
					for (GraphElement g : fgraph.getGraphElements())
						RemoveMappingDataAlgorithm.removeMappingDataFrom(g);

					Collection<GraphElement> targetGraphElements = new ArrayList<GraphElement>();

					targetGraphElements = fgraph.getGraphElements();


					/**
					 * Load XMLDocument from file
					 */

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try
					{
						dbf.newDocumentBuilder();

						new JFileChooser();


						String filename = filenameSBML;
						// replaceAll takes a regular expression, so each '.' matches any
						// character; "model.xml" becomes "model_", and the result file is
						// "model_FluxVariability.txt".
						String filename2 = filename.replaceAll(".xml", "_");
						String filename3 = filename2.replaceAll(".sbml", "_");



						// fullName is the same result file name in the SBML file's original
						// folder; fullNameO is where the executable wrote it.
						String fullName = path + filename3 + "FluxVariability.txt";
						String fullNameO = pathExeAddons + filename3 + "FluxVariability.txt";
						File file = new File(fullNameO);
						XMLfile xFile = new XMLfile(file, status);
						Document doc = xFile.getDocument();


						// When no document is read, the moves and deletes below are skipped, so
						// the copied SBML file, the result file and the input files stay in the
						// addon folder.
						if (doc == null)
						{
							MainFrame.showMessageDialog("No simulation result could be read from " + fullNameO, "Error");
						} else
						{

							// map the simulation results onto the graph elements

							Experiment2GraphHelper mappingService = new Experiment2GraphHelper();
							// Maps the result document onto all graph elements of the graph
							// captured before the task started.
							MapResult res = mappingService.mapDataToGraphElements(true, doc, targetGraphElements, null, false, 0, 0,
									false, false, false, false, false);
							MainFrame.showMessage("Data Mapping completed! (" + res.substanceCount + " FBA flux datasets)",
									MessageType.INFO);


							// Starts the visualization with this algorithm's action event, after
							// the data has been mapped.
							GravistoService
									.getInstance()
									.runAlgorithm(new AnimatedFluxVisualizationFluxVariability(),
											StartCalculationAlgorithmFluxVariability.this.getActionEvent());

							// The result file is moved next to the source SBML file; then the
							// copies and inputs in the addon folder are removed.
							moveFile(fullNameO, fullName);
							deleteFile(pathExeAddons + filenameSBML);
							if (additionalConstraints)
							{
								deleteFile(pathExeAddons + "UB.txt");
								deleteFile(pathExeAddons + "LB.txt");
							} else
							{
								// In the unconstrained case the files named VM.txt and NM.txt are
								// removed instead of the bound files.
								deleteFile(pathExeAddons + "VM.txt");
								deleteFile(pathExeAddons + "NM.txt");
							}

						}

					} catch (ParserConfigurationException e)
					{
						ErrorMsg.addErrorMessage(e);
					}

				} catch (InterruptedException e1)
				{
					ErrorMsg.addErrorMessage(e1);
				}


				status.setCurrentStatusText2("Processing completed");
			}
		}, null, status);

	}

	/**
	 * This method returns the names of the reactions in the graph.
	 * 
	 * @param nodes
	 * @return Returns the names of the reaction in the graph.
	 */
	public static TreeSet<String> getReactionNames(Collection<Node> nodes)
	{
		// Reactions are nodes that have a label and whose shape text contains "Rectangle"; the set
		// sorts them and drops duplicate labels.
		TreeSet<String> reactions = new TreeSet<String>();

		for (Node n : nodes)
		{
			new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			if (label != null)
				if (String.valueOf(AttributeHelper.getShape(n)).contains("Rectangle"))
					reactions.add(label);
		}
		return reactions;
	}

	/**
	 * This method returns the names of the metabolites in the graph.
	 * 
	 * @param nodes
	 * @return Returns the names of the metabolites in the graph.
	 */
	public static TreeSet<String> getMetaboliteNames(Collection<Node> nodes)
	{
		// Same scheme as getReactionNames, but matches shapes containing lowercase "circle".
		TreeSet<String> metabolites = new TreeSet<String>();

		for (Node n : nodes)
		{
			new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			if (label != null)
				if (String.valueOf(AttributeHelper.getShape(n)).contains("circle"))
					metabolites.add(label);
		}
		return metabolites;
	}

	/**
	 * This method returns the number of nodes in the graph.
	 * 
	 * @param nodes
	 * @return Returns the number of nodes in the graph.
	 */
	public static int getNumberOfNodes(Collection<Node> nodes)
	{
		return nodes.size();
	}

	/**
	 * This method returns the single nodes in the graph.
	 * 
	 * @param nodes
	 * @return Returns the single nodes in the graph.
	 */
	public static TreeSet<String> getSingleNodes(Collection<Node> nodes)
	{
		// A node counts as single when it has a label and neither incoming nor outgoing edges.
		TreeSet<String> singleNodes = new TreeSet<String>();

		for (Node n : nodes)
		{
			NodeHelper node = new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			if (label != null)
			{
				Collection<Edge> inEdges = node.getAllInEdges();
				int inE = inEdges.size();
				Collection<Edge> outEdges = node.getAllOutEdges();
				int outE = outEdges.size();

				if ((inE + outE) == 0)
					singleNodes.add(label);
			}
		}
		return singleNodes;
	}

	/**
	 * This method deletes a file.
	 * 
	 * @param file
	 */
	public static void deleteFile(String file)
	{
		// Failure is only printed, never thrown, so callers go on whether or not the file existed.
		File f1 = new File(file);
		boolean success = f1.delete();
		if (!success)
			System.out.println("File deletion failed. " + file);
		else
			System.out.println("File deleted. " + file);
	}

	/**
	 * This method moves a file.
	 * 
	 * @param src
	 * @param dest
	 */
	public static void moveFile(String src, String dest)
	{
		// Moves by renaming; a failed rename is only printed to standard error and the source
		// stays where it was.
		File quelle = new File(src);
		File ziel = new File(dest);

		// Delete an already existing target file first.
		// I.e. rename() can overwrite this, but let's not count on that.
		if (ziel.exists())
		{
			ziel.delete();
		}

		boolean success = quelle.renameTo(ziel);
		if (!success)
		{
			System.err.println("Error: File cannot be removed");
		}

	}

	/**
	 * this method copies the InputStream into the OutputStream
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 1024-byte blocks, writing only the number of bytes each read returned; neither
		// stream is closed here.
		byte[] buffer = new byte[1024];
		int i = 0;
		while ((i = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, i);
		}
	}

	/**
	 * this method copies a file
	 * 
	 * @param src
	 * @param dest
	 * @return false if the copy failed
	 */
	public static boolean copyFile(String src, String dest)
	{
		// Any IOException, such as a missing source file, is printed and gives false; the
		// destination is overwritten, and both streams are closed in finally with close errors
		// ignored.
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try
		{
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);

			copy(fis, fos);
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				} catch (IOException e)
				{
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
				}
			}
		}
		return true;
	}


	/**
	 * Returns false if a reaction has neither a lower nor an upper bound
	 * label; otherwise true
	 * 
	 * @return boolean
	 */
	public boolean checkConstraints()
	{

		// An empty graph or one without rectangle nodes yields true.
		boolean res = true;

		for (GraphElement ge : this.graph.getGraphElements())
		{
			if (ge instanceof Node)
			{
				if (String.valueOf(AttributeHelper.getShape((Node) ge)).contains("Rectangle"))
				{
					Node n = (Node) ge;
					// Label index 1 is taken as the lower bound and index 2 as the upper bound.
					String lb = AttributeHelper.getLabel(1, n, "");
					String ub = AttributeHelper.getLabel(2, n, "");

					// Only a reaction with both labels empty clears the flag; one with a single
					// bound still counts as constrained. The loop stops at the first such
					// reaction.
					if ((lb.equals("") && ub.equals("")))
					{
						res = false;
						break;
					}
				}
			}

		}
		return res;
	}


}
