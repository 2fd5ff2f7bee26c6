/*
 * Runs a flux balance analysis from the graph editor. The objective reaction and up to three
 * varied reactions are picked from the labels of rectangle-shaped nodes, then the user picks an
 * SBML model and a C-matrix CSV. The setup files are placed in the addons folder, and an external
 * executable is started there in a background task, with every setting passed as a positional
 * argument. Its CarbonFluxData result is read as an XML document and mapped onto the graph
 * elements. Fields filled by setParameters and adjusted by check are read later by the background
 * runnable, so they must be set before execute runs.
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
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationSliderMultiFinal2;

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
import javax.swing.SwingUtilities;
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
import org.graffiti.plugin.parameter.IntegerParameter;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;
import org.w3c.dom.Document;

/**
 * Performs flux balance analysis by running the external FBA executable
 * over a parameter space of up to three varied reactions and maps the
 * resulting flux data onto the graph.
 */

public class StartCalculationAlgorithmMultiFinalNEW extends AbstractAlgorithm
implements AlgorithmWithComponentDescription
{
	/**
	 * Compared against the three varied reactions in check and passed to the executable as the
	 * objective argument; it may also hold the placeholder " not specified".
	 */
	private String ofReaction; //objective function reaction label
	private boolean linearOpt = false; //boolean flag for linear optimization
	private boolean maximization = true; //boolean flag for maximization vs minimization
	private String vpReaction1; //varied parameter reaction 1 label
	private int lowLimit1 = 1; // lower limit of parameter 1 interval
	private int upperLimit1 = 10; // upper limit of parameter 1 interval
	private String vpReaction2; //varied parameter reaction 2 label
	private int lowLimit2 = 1; // lower limit of parameter 2 interval
	private int upperLimit2 = 10; // upper limit of parameter 2 interval
	private String vpReaction3; //varied parameter reaction 3 label
	private int lowLimit3 = 1; // lower limit of parameter 3 interval
	private int upperLimit3 = 10; // upper limit of parameter 3 interval   
	/**
	 * Set in execute from checkConstraints. It decides whether Cmatrix returns a reaction name
	 * array, whether bound files are generated, whether UB.txt and LB.txt or two "null" arguments
	 * are passed, and whether those files are deleted afterwards.
	 */
	private boolean additionalConstraints = false;
	
	/**
	 * -1 for maximization and 1 for minimization, assigned in setParameters and sent to the
	 * executable as a string.
	 */
	private int ofCoef; //objective function coefficient
	/**
	 * Inverted relative to the checkbox: "false" when linear optimization is ticked, "true"
	 * otherwise.
	 */
	private String nlopt; // string flag for optimization

	Document doc;
		
	/**
	 * Product of the three step counts, or 0 when no reaction is varied; it drives the time
	 * estimate.
	 */
	private int noComputations = 0;
	/**
	 * Number of integer values tried for each parameter (upper - lower + 1), recomputed at the
	 * start of every calculation.
	 */
	private int steps1 = 0;
	private int steps2 = 0;
	private int steps3 = 0;
	/**
	 * Estimated seconds, shown in the status line and in the warning dialog.
	 */
	private double computationTime; 
	
	/**
	 * Also used as the title of the background task started in execute.
	 */
	public String getName()
	{
		return "<html><font color=\"#0101DF\">Flux Balance Analysis</font>";
	}
	
	public String getCategory()
	{
		return "FBA";
	}
	
	public String getDescription()
	{
		return "<html><b>With this command you may perform flux balance analysis (FBA)</b><br><br>"
				+ "To perform FBA you have to specify:<br>"
				+ "(1) the objective function (Reaction to be optimized)<br>"
				+ "(2) the mode of optimization (Maximization, Minimization)<br>"
				+ "(3) the type of optimization (Linear, Non-linear)<br>"
				+ "(4) the input parameters (Reactions to be varied)<br>"
				+ "(5) the lower and upper limits of the input parameters (Range <br>of parameter variation)<br><br>";
	}
	@Override
	public JComponent getDescriptionComponent() {
		ClassLoader cl = this.getClass().getClassLoader();
		// Dots become slashes so that the image is looked up in the resource folder that matches
		// this class's package.
		String path = this.getClass().getPackage().getName().replace('.', '/');
		URL imageURL = cl.getResource(path + "/images/FBA1.png");
		
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			JComponent i = new JLabel(icon);
			i = FolderPanel.getBorderedComponent(i, 3, 3, 8, 8);
			return i;
		} else
			System.err.println("Couldn't find file: " + path);
		// Placeholder label returned when the image resource is missing.
		JComponent j = new JLabel("HAllo");
		j = FolderPanel.getBorderedComponent(j, 5, 5, 5, 5);
		return j;
	}			
	
	/**
	 * Needs a current graph, because the choices come from its rectangle node labels. The order of
	 * this array must match the index order read in setParameters.
	 */
	public Parameter[] getParameters()
	{
		TreeSet<String> reactionNames = getReactionNames(graph.getNodes());
		// The leading space sorts the placeholder before labels that start with a printable
		// non-space character, so iterator().next() normally makes it the default for all four
		// reaction lists.
		reactionNames.add(" not specified");
		return new Parameter[] { 
				new ObjectListParameter(reactionNames.iterator().next(), "Reaction to be optimized", "Objective function", reactionNames),
				new BooleanParameter(true, "Maximization", "Activated checkbox: maximization; not activated checkbox: minimization"),
				new BooleanParameter(false, "Linear Optimization", "Activated checkbox: linear optimisation; not activated checkbox: nonlinear optimisation (2-step optimisation procedure)"),
				new ObjectListParameter(reactionNames.iterator().next(), "Reaction 1 to be varied", "input parameter 1", reactionNames),
				new IntegerParameter(0, 0, 10, "Lower limit 1","Minimum value of parameter variation"),
				new IntegerParameter(10, 0, 10, "Upper limit 1","Maximum value of parameter variation"),
				new ObjectListParameter(reactionNames.iterator().next(), "Reaction 2 to be varied", "input parameter 2", reactionNames),
				new IntegerParameter(0, 0, 10, "Lower limit 2","Minimum value of parameter variation"),
				new IntegerParameter(10, 0, 10, "Upper limit 2","Maximum value of parameter variation"),
				new ObjectListParameter(reactionNames.iterator().next(), "Reaction 3 to be varied", "input parameter 2", reactionNames),
				new IntegerParameter(0, 0, 10, "Lower limit 3","Minimum value of parameter variation"),
				new IntegerParameter(10, 0, 10, "Upper limit 3","Maximum value of parameter variation")
		};
	}
	
	/**
	 * Only nodes with a non-null label and a shape string containing "Rectangle" count as
	 * reactions; the TreeSet sorts the labels and drops duplicates.
	 */
	public static TreeSet<String> getReactionNames(Collection<Node> nodes)
	{
		TreeSet<String> reactions = new TreeSet<String>();
		for (Node n: nodes)
		{
			new NodeHelper(n);

			String label = AttributeHelper.getLabel(n, null);
			if (label!=null&&String.valueOf(AttributeHelper.getShape(n)).contains("Rectangle"))
			reactions.add(label);
		}
		return reactions;
	}
	
	/** 
	 * parameter setting 
	 * 
	 */
	public void setParameters(Parameter[] params)
	{
		// Parameters are consumed strictly in the order getParameters built them, one index per
		// parameter.
		int i=0; 
		ofReaction = (String) ((ObjectListParameter)params[i++]).getValue();
		maximization = ((BooleanParameter)params[i++]).getBoolean();
		if (maximization==true) {ofCoef=-1;}
		else {ofCoef=1;}
		linearOpt = ((BooleanParameter)params[i++]).getBoolean();
		if (linearOpt==true) {nlopt = "false";}
		else {nlopt = "true";}
		vpReaction1 = (String) ((ObjectListParameter)params[i++]).getValue();
		lowLimit1 = ((IntegerParameter)params[i++]).getInteger();
		upperLimit1 = ((IntegerParameter)params[i++]).getInteger();
		vpReaction2 = (String) ((ObjectListParameter)params[i++]).getValue();
		lowLimit2 = ((IntegerParameter)params[i++]).getInteger();
		upperLimit2 = ((IntegerParameter)params[i++]).getInteger();
		vpReaction3 = (String) ((ObjectListParameter)params[i++]).getValue();
		lowLimit3 = ((IntegerParameter)params[i++]).getInteger();
		upperLimit3 = ((IntegerParameter)params[i++]).getInteger();
	}
	
	/** 
	 * check parameter input
	 * 
	 */
	public void check() throws PreconditionException
	{
		// All problems are collected first and thrown together, so the user sees every message at
		// once.
		PreconditionException errors = new PreconditionException();
		if (graph==null || graph.getNumberOfNodes()<3)
			errors.add("No active graph or graph too small (less than 3 nodes)!");
		TreeSet<String> reactionNames = null;
		if (graph!=null)
		{
			reactionNames = getReactionNames(graph.getNodes());
			if (reactionNames.size() < 2)
				errors.add("Graph needs to contain at least 2 reactions!");
		}
		// Example: leaving both the objective and reaction 1 at " not specified" makes them equal
		// and raises this error. Nulling ofReaction also makes the next two comparisons skip, so
		// at most one of these three messages is added.
		if (ofReaction!=null&&ofReaction.equals(vpReaction1))
		{
			errors.add("The reaction to be optimized has to be different from the reaction to be varied.");
			ofReaction=null;
			vpReaction1=null;
		}
		if (ofReaction!=null&&ofReaction.equals(vpReaction2))
		{
			errors.add("The reaction to be optimized has to be different from the reaction to be varied.");
			ofReaction=null;
			vpReaction2=null;
		}
		if (ofReaction!=null&&ofReaction.equals(vpReaction3))
		{
			errors.add("The reaction to be optimized has to be different from the reaction to be varied.");
			ofReaction=null;
			vpReaction3=null;
		}
		// The executable must already exist in the FBASimVis addons subfolder, built with a
		// backslash separator.
		String pathExeC = ReleaseInfo.getAppSubdirFolderWithFinalSep("addons\\FBASimVis")
				+ "FBAmultiJan.exe";
		if (new File(pathExeC).exists()==false) {
			errors.add("The Matlab executables cannot be accessed. Please add "
					+ "the executable in the addon folder." );
		}
		
		// Each repeated label among rectangle nodes adds one message. A missing label reads as "",
		// so two unlabeled rectangles also count as a duplicate.
		HashSet<String> label = new HashSet<String>();
		if (graph!=null)
		{
			for (Node n : graph.getNodes())
			{
				if (String.valueOf(AttributeHelper.getShape(n)).contains("Rectangle")){
					String l = AttributeHelper.getLabel(n, "");
					if (label.contains(l))
						errors.add("Label " + l + " is used more than once");
					label.add(l);	
				}
			}
		}
		
		// A negative limit is reported and the field is reset to its default (1 for lower, 10 for
		// upper), but the exception is still thrown.
		if (lowLimit1 < 0) {
			errors.add("The lower limit 1 has to be a positive number.");
			lowLimit1 = 1;
		}
		if (lowLimit2 < 0) {
			errors.add("The lower limit 2 has to be a positive number.");
			lowLimit2 = 1;
		}
		if (lowLimit3 < 0) {
			errors.add("The lower limit 3 has to be a positive number.");
			lowLimit3 = 1;
		}
		if (upperLimit1 < 0) {
			errors.add("The upper limit 1 has to be a positive number.");
			upperLimit1 = 10;
		}
		if (upperLimit2 < 0) {
			errors.add("The upper limit 2 has to be a positive number.");
			upperLimit2 = 10;
		}
		if (upperLimit3 < 0) {
			errors.add("The upper limit 3 has to be a positive number.");
			upperLimit3 = 10;
		}
		
		// Thrown only when at least one message was added.
		if (!errors.isEmpty()) throw errors;
	}

	/** 
	 * Algorithm execution 
	 * 
	 */
	public void execute()
	{
		// Cancelling the dialog shows an error and ends execute before anything is copied.
		File fileSBML = OpenFileDialogService.getFile(new String[]{".xml"},
				"SBML-file (*.xml)", "Select SBML File");
		if (fileSBML==null){
			MainFrame.showMessageDialog("Please select a SBML-file (*.xml)!",
					"Error");
			return;
		} 
		
		String filenameSBML = fileSBML.getName();
		String absPath = fileSBML.getAbsolutePath(); 
		String filename = fileSBML.getName(); 
		// Cuts the absolute path at the file name to keep the folder with its trailing separator,
		// e.g. "C:\models\m.xml" gives "C:\models\".
		int index = absPath.indexOf(filename); 
		String path = absPath.substring(0, index); 
		String pathExeAddons = ReleaseInfo.getAppSubdirFolderWithFinalSep("addons\\FBASimVis");
		// A copy of the model goes into the addons folder because the process runs there. It is
		// deleted again after mapping. Without it, nothing is run.
		if (!copyFile(path + filenameSBML, pathExeAddons + filenameSBML))
			return;
		// The C-matrix file is chosen only after the model copy has been made in the addons
		// folder.
		File file = OpenFileDialogService.getFile(new String[]{".csv"},
				"C-matrix File (*.csv)", "Select C-matrix File");
		if (file==null){
			MainFrame.showMessageDialog("Please select a C-matrix file (*.csv)!",
					"Error");
			return;
		}
	
			System.currentTimeMillis();
			
			// Evaluated before the matrix files are written, because it decides which Cmatrix
			// method is called.
			additionalConstraints = checkConstraints();
			String[][] rctNameArray = null;
		    Cmatrix matrix = new Cmatrix();
			try {
				// With constraints, getFilesAndArray also returns the reaction name array that
				// generateUbLbFiles needs. Both calls are given the addons folder as target.
				if (additionalConstraints) {rctNameArray = matrix.getFilesAndArray(file,pathExeAddons);}
				else {matrix.getFiles(file,pathExeAddons);}
			} catch (IOException e1) {
				ErrorMsg.addErrorMessage(e1);
				return;
			}
			
			if (additionalConstraints) {
			    Constraints cons = new Constraints();
				try {
					// Bound files are generated from the graph into the addons folder; the command
					// later names UB.txt and LB.txt there.
					cons.generateUbLbFiles(graph, pathExeAddons, rctNameArray);
				} catch (IOException e1) {
					ErrorMsg.addErrorMessage(e1);
					return;
				}} 

			
			// Shared between this method and the background runnable, which updates its texts and
			// progress value and polls it for stop requests.
			BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl("Zeile 1",
					"Zeile 2");
			
			// With maxRun fixed at 1, the loop runs doCalculation once and then checks for a stop
			// request.
			final int maxRun = 1;
			// Final copy of the graph so that the anonymous runnable can reach it.
			final Graph fgraph = graph;

			BackgroundTaskHelper.issueSimpleTask(getName(), "", new Runnable() {
				public void run() {
					// A stop request before the start skips the calculation entirely.
					if (status.wantsToStop()) {
						
					} else {
						
						status.setCurrentStatusText1("Start Simulation...");

						for (int run = 1; run <= maxRun; run++) {
							status.setCurrentStatusText2("Run simulation ");
							
							try {
								// An IOException from starting the process is reported, and the
								// loop carries on to the stop check.
								doCalculation();
							} catch (IOException e) {
								ErrorMsg.addErrorMessage(e);
							}

							if (status.wantsToStop())
								break;
						}

						if (status.wantsToStop())
							status.setCurrentStatusText1("Processing aborted!");
						else {
							status.setCurrentStatusText1("Processing finished");
						}
					}
				}
				
				// Step counts are kept in fields, so they are reset first and each one is only
				// set when its reaction is specified.
				private void doCalculation() throws IOException {
					steps1 = steps2 = steps3 = 0;
					String SBMLmodel = filenameSBML;
					String opt = nlopt;
					String OFrct = ofReaction;
					String OFcoef = (new Integer(ofCoef)).toString();
					String VPrct1 = vpReaction1;
					String minVPvalue1 = (new Integer(lowLimit1)).toString();
					String maxVPvalue1 = (new Integer(upperLimit1)).toString();
					// An unspecified reaction is sent as the token "nots*" and keeps a step count
					// of 0. Example: limits 2 and 5 give 5 - 2 + 1 = 4 steps.
					if (VPrct1.equals(" not specified")) {VPrct1 = "nots*";}
					else {steps1 = Integer.parseInt(maxVPvalue1)-Integer.parseInt(minVPvalue1) + 1;}
					String VPrct2 = vpReaction2;
					String minVPvalue2 = (new Integer(lowLimit2)).toString();
					String maxVPvalue2 = (new Integer(upperLimit2)).toString();
					if (VPrct2.equals(" not specified")) {VPrct2 = "nots*";}
					else {steps2 = Integer.parseInt(maxVPvalue2)-Integer.parseInt(minVPvalue2) + 1;}
					String VPrct3 = vpReaction3;
					String minVPvalue3 = (new Integer(lowLimit3)).toString();
					String maxVPvalue3 = (new Integer(upperLimit3)).toString();
					if (VPrct3.equals(" not specified")) {VPrct3 = "nots*";}
					else {steps3 = Integer.parseInt(maxVPvalue3)-Integer.parseInt(minVPvalue3) + 1;}
					// count the unspecified parameters; if none is varied, no computation steps are needed
					int indexZ = 0;
					// A step count of 1 for an unvaried parameter leaves the product unchanged.
					// Example: only reaction 1 varied over 0..10 gives 11*1*1 = 11 computations.
					if (steps1==0){ steps1=1;
					indexZ++;
					}
					if (steps2==0){ steps2=1;
					indexZ++;
					}
					if (steps3==0){ steps3=1;
					indexZ++;
					}
					if (indexZ==3)
						noComputations=0;
					else
					noComputations = steps1*steps2*steps3;
					// estimated computation time in seconds
					computationTime =  Math.floor(4.779*Math.exp(0.0022*noComputations));
					if (computationTime==0)
						computationTime=20;
					if (computationTime>40)
					MainFrame.showMessageDialog("<html>The specified parameter space requires " +
							noComputations + " computation steps<br>" + 
							"which will take about " + computationTime + " seconds to compute. <br>" +
							"Reducing the parameter space will speed-up computation.", "Information");
					
					// The executable reads its arguments by position: model, optimization flag,
					// objective, coefficient, three reactions, three minima, three maxima, NM.txt,
					// VM.txt, then UB.txt and LB.txt or "null" twice.
					List<String> command = new ArrayList<>();
	                String pathExe = pathExeAddons + "FBAmultiJan.exe";
	                command.add(pathExe);
	                // Only the bare file name is passed; it resolves against the working directory
	                // set below, where the model copy was placed.
	                command.add(SBMLmodel);
	                command.add(opt);
	                command.add(OFrct);
	                command.add(OFcoef);
	                command.add(VPrct1);
	                command.add(VPrct2);
	                command.add(VPrct3);
	                command.add(minVPvalue1);
	                command.add(minVPvalue2);
	                command.add(minVPvalue3);
	                command.add(maxVPvalue1);
	                command.add(maxVPvalue2);
	                command.add(maxVPvalue3);
	                command.add("NM.txt");
	                command.add("VM.txt");
	                if (additionalConstraints) {
	                command.add("UB.txt");
	                command.add("LB.txt");
					}
	                else {
		                command.add("null");
		                command.add("null");
	                }
					

	                ProcessBuilder builder = new ProcessBuilder(command);
	                // Running inside the addons folder lets every relative file name in the
	                // command resolve to the files prepared there.
	                builder.directory(new File(pathExeAddons));
	                status.setCurrentStatusText1("Simulation is running");
	        		status.setCurrentStatusText2("Please wait: the computation will take about " +
	        				computationTime + " sec");
	        		// The progress value is -1 while the process runs and 100 after it exits.
	        		status.setCurrentStatusValue(-1);
	        		
	                Process process = builder.start();

	        try {
	        	// None of the executable's output is read; all three streams are closed before
	        	// waiting.
	        	process.getErrorStream ().close ();
	            process.getInputStream ().close ();
	            process.getOutputStream ().close ();
	            
		        // Blocks the background thread until the executable exits; an interruption is
		        // caught by the outer handler.
		        int returnValue = process.waitFor();
	            
	            status.setCurrentStatusValue(100);
		        
		        // Any nonzero exit code is reported. Mapping still goes ahead afterwards.
		        if (returnValue!=0) MainFrame.getInstance().showMessageDialog("Possible error. Return Value from simulator: " + returnValue);

	            // Earlier mapping data is removed from every element, so results from a previous
	            // run do not stay next to the new ones.
	            for (GraphElement g : fgraph.getGraphElements()) {
					RemoveMappingDataAlgorithm.removeMappingDataFrom(g);
				}
	            
	            Collection<GraphElement> targetGraphElements = new ArrayList<GraphElement>();    
				targetGraphElements = fgraph.getGraphElements();
				
	            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	            
				try {
					dbf.newDocumentBuilder();
					new JFileChooser();
					
					      String filename = filenameSBML;
					      // replaceAll treats its patterns as regular expressions, so the dot
					      // matches any character. Example: "glycolysis.xml" becomes
					      // "glycolysis_", giving "glycolysis_CarbonFluxData.txt".
					      String filename2 = filename.replaceAll(".xml", "_");  
					      String filename3 = filename2.replaceAll(".sbml", "_");
					      // fullName lies beside the user's model, while fullNameO is the result
					      // file in the addons folder that is read here.
					      String fullName = path + filename3 + "CarbonFluxData.txt";
					      String fullNameO = pathExeAddons + filename3 + "CarbonFluxData.txt";
					      File file = new File(fullNameO);
					      XMLfile xFile = new XMLfile(file , status);
					      Document doc = xFile.getDocument();
					      // Without a readable document, only the error is shown: no mapping,
					      // cleanup, visualization or move takes place.
					      if (doc == null) {
					      	MainFrame.showMessageDialog("No simulation result could be read from " + fullNameO, "Error");
					      	}
					      else { 
					      
					 	 	Experiment2GraphHelper mappingService = new Experiment2GraphHelper();
					 	 	
							// Maps the result document onto every graph element of the captured
							// graph.
							MapResult res = mappingService.mapDataToGraphElements(true,	doc, targetGraphElements,
																			null, false, 0, 0, false, false, false, false, false
							);
							System.out.println("Step1");
							
							// substanceCount is reported as the number of flux datasets that were
							// mapped.
							MainFrame.showMessage("Data Mapping completed! (" + res.substanceCount + " fba flux datasets)", MessageType.INFO);
							
							copyFile(fullNameO, fullName);
						    // A failed delete is only reported. UB.txt and LB.txt are deleted
						    // only when constraints were used, because only then are they passed
						    // to the executable.
						    deleteFile(pathExeAddons + filenameSBML);
						    deleteFile(pathExeAddons + "VM.txt");
						    deleteFile(pathExeAddons + "NM.txt");
						    System.out.println("Step2");
							if (additionalConstraints) {				
								deleteFile(pathExeAddons + "UB.txt");
								deleteFile(pathExeAddons + "LB.txt");}
								
							// The visualization algorithm is started later on the Swing event
							// thread, with this algorithm's action event.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									GravistoService.getInstance().runAlgorithm(new AnimatedFluxVisualizationSliderMultiFinal2(), getActionEvent());
								}
							});
							
							// moveFile deletes the copy already at fullName and then renames the
							// addons result to that path.
							moveFile(fullNameO, fullName);
							
	               }} catch (ParserConfigurationException e) {
					ErrorMsg.addErrorMessage(e);
					}} catch (InterruptedException e) {
						ErrorMsg.addErrorMessage(e);
						}
	        		// Set after the success path and after any handled error alike.
	        		status.setCurrentStatusText2("Processing completed");        
				}
		
		}, null, status);
	
			System.currentTimeMillis();
		}
	
	/**	 
	 * Method for getting the metabolite names (labels of circle-shaped nodes)
	 * from graph object
	 * 
	 */	
	public static TreeSet<String> getMetaboliteNames(Collection<Node> nodes)
	{
		// Matches shapes containing lowercase "circle", case-sensitively, unlike the "Rectangle"
		// test used for reactions; unlabeled nodes are skipped.
		TreeSet<String> metabolites = new TreeSet<String>();
		for (Node n: nodes)
		{
			new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			if (label!=null&&String.valueOf(AttributeHelper.getShape(n)).contains("circle"))
			metabolites.add(label);
		}
		return metabolites;
	}	
	
	public static int getNumberOfNodes(Collection<Node> nodes)
	{
		return nodes.size();
	}	
	
	/**
	 * Collects labels of labeled nodes that have no incoming and no outgoing edges.
	 */
	public static TreeSet<String> getSingleNodes(Collection<Node> nodes)
	{
		TreeSet<String> singleNodes = new TreeSet<String>();
		for (Node n: nodes)
		{
			NodeHelper node = new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			if (label!=null)
			{
				Collection<Edge> inEdges = node.getAllInEdges();
				int inE = inEdges.size();
				Collection<Edge> outEdges = node.getAllOutEdges();
				int outE = outEdges.size();
				if ((inE + outE)==0) singleNodes.add(label);
			}
		}
		return singleNodes;
	}	

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller owns
	 * them.
	 */
	public static void copy (InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int i = 0;
		while ((i = in.read(buffer)) != -1) {
			out.write(buffer, 0, i);
		}
	}	
	
	/**
	 * Deletes the file; a failed delete is only reported.
	 */
	public static void deleteFile(String file) {
		File f1 = new File(file);
		boolean success = f1.delete();
		if (!success) {
			System.out.println("File deletion failed.");
		} else
			System.out.println("File deleted.");
	}
	
	/**
	 * An existing target is deleted first, so the rename is not blocked by it. A failed rename is
	 * only printed.
	 */
	public static void moveFile(String src, String dest) {
		// File (or directory) with old name
		File quelle = new File(src);

		// File (or directory) with new name
		File ziel = new File(dest);

		if (ziel.exists())
		    ziel.delete();
		
		// Rename file (or directory)
		boolean success = quelle.renameTo(ziel);

		if (!success) {
		    System.err.println("Error: File cannot be removed");
		    // File was not renamed successfully
		}
	}

	/**
	 * Errors are printed and not thrown; false tells the caller that nothing was copied. Both
	 * streams are closed in every case.
	 */
	public static boolean copyFile(String src, String dest) {
		// The output stream is opened only after the source has opened, so a missing source
		// creates no target file.
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);

			copy(fis, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					// ignore
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					// ignore
				}
			}
		}
		return true;
	}
	
	/** 
	 * check whether UB and LB have been assigned to reactions
	 * 
	 */		
	public boolean checkConstraints() {
		// Returns false as soon as any rectangle node has both label 1 (read as lb) and label 2
		// (read as ub) empty. A rectangle with only one of the two set still passes, and a graph
		// without rectangles returns true.
		boolean res = true;
		
		for (GraphElement ge : graph.getGraphElements())
		{
			// Only rectangle-shaped nodes, the same test used for reactions elsewhere, are
			// examined.
			if (ge instanceof Node && String.valueOf(AttributeHelper.getShape((Node)ge)).contains("Rectangle"))
			{
					Node n = (Node) ge;
					String lb = AttributeHelper.getLabel(1, n, "");
					String ub = AttributeHelper.getLabel(2, n, "");
					if(lb.equals("") && ub.equals(""))
					{
					res = false;
					break;}
					}			
		}
		return res;
	}
}
