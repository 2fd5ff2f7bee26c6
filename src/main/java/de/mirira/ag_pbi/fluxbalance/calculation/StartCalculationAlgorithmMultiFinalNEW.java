/*
 * Runs flux balance analysis through an external solver executable, sweeping up to three reactions
 * over integer ranges while one objective reaction is optimised. Dialog choices are kept in static
 * fields, so they carry over between instances and runs; setParameters must run before execute
 * because the objective sign and optimisation flag are derived only there. check validates the
 * executable, reaction labels and limits. execute prepares the model export, and doExecute rejects
 * an objective that equals a varied reaction before starting a background task. That task calls
 * the solver, maps the resulting flux file onto the graph, deletes temporary files and, outside
 * testing, opens the animated slider view.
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
import de.mirira.ag_pbi.fluxbalance.visualization.AnimatedFluxVisualizationSliderMultiFinal2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

import org.AttributeHelper;
import org.ErrorMsg;
import org.graffiti.editor.GravistoService;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.BooleanParameter;
import org.graffiti.plugin.parameter.IntegerParameter;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;
import org.w3c.dom.Document;

public class StartCalculationAlgorithmMultiFinalNEW extends AbstractStartCalculationAlgorithm
{
	/**
	 * Static dialog state shared by all instances; a null reaction name makes getParameters fall
	 * back to the first name in sorted order.
	 */
	private static String ofReaction;
	private static boolean linearOpt = false;
	private static boolean maximization = true;
	private static String vpReaction1;
	private static int lowLimit1 = 0;
	private static int upperLimit1 = 10;
	private static String vpReaction2;
	private static int lowLimit2 = 0;
	private static int upperLimit2 = 10;
	private static String vpReaction3;
	private static int lowLimit3 = 0;
	private static int upperLimit3 = 10;
	
	/**
	 * Derived in setParameters only: -1 for maximisation and 1 for minimisation; it is passed to
	 * the solver as text.
	 */
	private int ofCoef;
	/**
	 * Derived in setParameters only: "true" selects the nonlinear mode and "false" the linear
	 * mode; it is the solver's optimisation argument.
	 */
	private String nlopt;
	Document doc;
	
	/**
	 * Per-run counters filled by the background task. A steps field is written only when its
	 * reaction is specified, so otherwise it keeps its current value, which is 0 on a fresh
	 * instance.
	 */
	private int noComputations=0;
	private int steps1=0;
	private int steps2=0;
	private int steps3=0;
	private double computationTime;

	public StartCalculationAlgorithmMultiFinalNEW()
	{
		super();
	}
	
	/**
	 * The testing flag is kept by the superclass and stops the slider visualisation from being
	 * launched after mapping.
	 */
	public StartCalculationAlgorithmMultiFinalNEW(boolean isTesting)
	{
		super(isTesting);
	}
	
	public String getName()
	{
		return "<html><font color=\"#0101DF\">Flux Balance Analysis</font>";
	}

	public String getDescription()
	{
		return "<html><b>With this command you may perform flux balance analysis (FBA)</b>" +
				"<br><br>To perform FBA you have to specify:<br>" +
				"(1) the objective function (Reaction to be optimized)<br>" +
				"(2) the mode of optimization (Maximization, Minimization)<br>" +
				"(3) the type of optimization (Linear, Non-linear)<br>" +
				"(4) the input parameters (Reactions to be varied)<br>" +
				"(5) the lower and upper limits of the input parameters (Range <br>of parameter variation)"+
				"<br><br>"; //Help screen of algo
	}

	@Override
	public Parameter[] getParameters()
	{
		// The reaction names come from a sorted set, so iterator().next() yields the
		// alphabetically first name. " not specified" has a leading space and therefore sorts
		// before names that start with letters or digits.
		TreeSet<String> reactionNames = FBAHelper.getReactionNamesUnique(graph.getNodes());
		reactionNames.add(" not specified");
		if (ofReaction == null)
			ofReaction = reactionNames.iterator().next();
		if (vpReaction1 == null)
			vpReaction1 = reactionNames.iterator().next();
		if (vpReaction2 == null)
			vpReaction2 = reactionNames.iterator().next();
		if (vpReaction3 == null)
			vpReaction3 = reactionNames.iterator().next();
		// The order of these twelve parameters is the contract read index by index in
		// setParameters; reordering one breaks the other.
		return new Parameter[] { new ObjectListParameter(
				(reactionNames.contains(ofReaction)) ? ofReaction : reactionNames.iterator().next(),
				"Reaction to be optimized",  "Objective function", reactionNames),
				new BooleanParameter(maximization, "Maximization", 
						"Activated checkbox: maximization; not activated checkbox: minimization"),
				new BooleanParameter(linearOpt, "Linear Optimization",
						"Activated checkbox: linear optimisation; not activated checkbox: nonlinear optimisation (2-step optimisation procedure)"),
				new ObjectListParameter((reactionNames.contains(vpReaction1)) ? vpReaction1 : reactionNames.iterator().next(),
						"Reaction 1 to be varied", "input parameter 1", reactionNames),
				new IntegerParameter(lowLimit1, 0, 10,
						"Lower limit 1", "Minimum value of parameter variation"),
				new IntegerParameter(upperLimit1, 0, 10,
						"Upper limit 1", "Maximum value of parameter variation"),
				new ObjectListParameter((reactionNames.contains(vpReaction2)) ? vpReaction2 : reactionNames.iterator().next(),
						"Reaction 2 to be varied", "input parameter 2", reactionNames),
				new IntegerParameter(lowLimit2, 0, 10,
						"Lower limit 2", "Minimum value of parameter variation"),
				new IntegerParameter(upperLimit2, 0, 10,
						"Upper limit 2", "Maximum value of parameter variation"),
				new ObjectListParameter((reactionNames.contains(vpReaction3)) ? vpReaction3 : reactionNames.iterator().next(),
						"Reaction 3 to be varied", "input parameter 3", reactionNames),
				new IntegerParameter(lowLimit3, 0, 10,
						"Lower limit 3", "Minimum value of parameter variation"),
				new IntegerParameter(upperLimit3, 0, 10,
						"Upper limit 3", "Maximum value of parameter variation")
		};
	}// getParam

	@Override
	public void setParameters(Parameter[] params)
	{
		int i = 0;
		// Reads back in exactly the order built by getParameters; the casts fail if the arrays
		// disagree.
		ofReaction = (String) ((ObjectListParameter) params[i++]).getValue();
		maximization = ((BooleanParameter) params[i++]).getBoolean();
		if (maximization)
			ofCoef = -1;
		else
			ofCoef = 1;
		linearOpt = ((BooleanParameter) params[i++]).getBoolean();
		if (linearOpt)
			nlopt = "false";
		else
			nlopt = "true";
		vpReaction1 = (String) ((ObjectListParameter) params[i++]).getValue();
		lowLimit1 = ((IntegerParameter) params[i++]).getInteger();
		upperLimit1 = ((IntegerParameter) params[i++]).getInteger();
		vpReaction2 = (String) ((ObjectListParameter) params[i++]).getValue();
		lowLimit2 = ((IntegerParameter) params[i++]).getInteger();
		upperLimit2 = ((IntegerParameter) params[i++]).getInteger();
		vpReaction3 = (String) ((ObjectListParameter) params[i++]).getValue();
		lowLimit3 = ((IntegerParameter) params[i++]).getInteger();
		upperLimit3 = ((IntegerParameter) params[i++]).getInteger();
	}// setParam

	@Override
	public void check() throws PreconditionException
		{
			super.check();

			// Problems are collected so the user sees every one in a single exception instead of
			// only the first.
			PreconditionException errors = new PreconditionException();
			
			// Check for valid exe file
			checkForMatlabExecutable(errors, "FBAmultiJan.exe");
			
			// check if node label is unique
			HashSet<String> label = new HashSet<String>();
			// Only reaction nodes are checked, because reactions are offered and passed to the
			// solver by label, so a duplicate would be ambiguous.
			for (Node n : graph.getNodes())
			{
				if (FBAHelper.isReaction(n))
				{
					String l = AttributeHelper.getLabel(n, "");
					if (label.contains(l))
						errors.add("Label \"" + l + "\" is used more than once");
					label.add(l);
				}
			}// for n

			// A negative limit is reported and also reset, so the dialog offers the reset value
			// next time. Resets happen before the ordering test, so lower -2 with upper 0 becomes
			// 1 > 0 and adds a second error.
			if (lowLimit1 < 0)
			{
				errors.add("The lower limit 1 has to be a positive number.");
				lowLimit1 = 1;
			}
			if (lowLimit2 < 0)
			{
				errors.add("The lower limit 2 has to be a positive number.");
				lowLimit2 = 1;
			}
			if (lowLimit3 < 0)
			{
				errors.add("The lower limit 3 has to be a positive number.");
				lowLimit3 = 1;
			}
			if (upperLimit1 < 0)
			{
				errors.add("The upper limit 1 has to be a positive number.");
				upperLimit1 = 10;
			}
			if (upperLimit2 < 0)
			{
				errors.add("The upper limit 2 has to be a positive number.");
				upperLimit2 = 10;
			}
			if (upperLimit3 < 0)
			{
				errors.add("The upper limit 3 has to be a positive number.");
				upperLimit3 = 10;
			}
			if (lowLimit1 > upperLimit1 || lowLimit2 > upperLimit2 || lowLimit3 > upperLimit3)
				errors.add("A lower limit must not be greater than its upper limit.");
			if (!errors.isEmpty())
				throw errors;			
		}	

	public void execute()
	{
		// A null result means the model could not be prepared, and nothing is run.
		ExecutionParameter par = FBAHelper.prepareExecution(graph, true);
		if (par == null)
			return;
		doExecute(graph, par);
	}
	
	public void doExecute(final Graph graph, final ExecutionParameter par)
	{
		// Only the first conflict found is reported. Both conflicting names are nulled so the next
		// dialog shows defaults instead of the rejected pair.
		if (ofReaction != null && vpReaction1 != null && ofReaction.equals(vpReaction1))
		{
			MainFrame.showMessageDialog(
					"The reaction to be optimized has to be different from the first reaction to be varied.",
					"Execution Aborted");
			ofReaction = null;
			vpReaction1 = null;
			return;
		};
		
		if (ofReaction != null && vpReaction2 != null && ofReaction.equals(vpReaction2))
		{
			MainFrame.showMessageDialog(
					"The reaction to be optimized has to be different from the second reaction to be varied.",
					"Execution Aborted");
			ofReaction = null;
			vpReaction2 = null;
			return;
		};
		
		if (ofReaction != null && vpReaction3 != null && ofReaction.equals(vpReaction3))
		{
			MainFrame.showMessageDialog(
					"The reaction to be optimized has to be different from the third reaction to be varied.",
					"Execution Aborted");
			ofReaction = null;
			vpReaction3 = null;
			return;
		}
		
        // The two initial status texts are placeholders that are overwritten once the simulation
        // starts.
        final BackgroundTaskStatusProviderSupportingExternalCallImpl status = new BackgroundTaskStatusProviderSupportingExternalCallImpl(
        "Zeile 1",
				"Zeile 2");
						
		// The work runs as a background task, so the solver call and file handling stay off the
		// caller's thread.
		FBAHelper.runCalculation(status, getName(), new Runnable() 
		{
			public void run() 
			{
				try{                     
				
				//transfer of parameters to external FE simulator
            String SBMLmodel = par.filenameSBML;
            String opt = nlopt;
            String OFrct = ofReaction;
            String OFcoef = new Integer(ofCoef).toString();
            String VPrct1 = vpReaction1;
            String minVPvalue1 = new Integer(lowLimit1).toString();
            String maxVPvalue1 = new Integer(upperLimit1).toString();

            // An unspecified reaction is sent as "nots*" and gets no step count. A specified range
            // counts both ends inclusively, so limits 2..5 give 4 steps.
            if( VPrct1.equals(" not specified"))
            	VPrct1 = "nots*";
            else
                //compute the number of steps
                steps1 = Integer.parseInt(maxVPvalue1)
					        - Integer.parseInt(minVPvalue1) +1;   
            
            String VPrct2 = vpReaction2;
            String minVPvalue2 = new Integer(lowLimit2).toString();
            String maxVPvalue2 = new Integer(upperLimit2).toString();
            if( VPrct2.equals(" not specified"))
            	VPrct2 = "nots*";
            else
                //compute the number of steps
                steps2 = Integer.parseInt(maxVPvalue2)
					        - Integer.parseInt(minVPvalue2) +1;
            
            String VPrct3 = vpReaction3;
            String minVPvalue3 = new Integer(lowLimit3).toString();
            String maxVPvalue3 = new Integer(upperLimit3).toString();
            if( VPrct3.equals(" not specified"))
            	VPrct3 = "nots*";
            else
                //compute the number of steps
                steps3 = Integer.parseInt(maxVPvalue3)
					        - Integer.parseInt(minVPvalue3) +1;            

            // indexZ counts the ranges with 0 steps. Each such range is set to 1 so it does not
            // zero the product, and if all three are 0, no computation is counted.
            int indexZ = 0;
            if(steps1 ==0)
            {
            	steps1 = 1;
            	indexZ = indexZ +1;
            }
            if(steps2 == 0)
            {
            	steps2 = 1;
            	indexZ = indexZ +1;
            }
            if(steps3 == 0)
            {
            	steps3 = 1;
            	indexZ = indexZ +1;
            }
            
            // For example, ranges 0..10, 0..10 and one unspecified reaction on a fresh instance
            // give 11*11*1 = 121 computations.
            if(indexZ==3)
            	noComputations = 0;
            else
                //compute the number of computation steps
                noComputations = steps1*steps2*steps3;

            //compute the duration of computation time
            computationTime = Math.floor(4.779*Math.exp(0.0022*noComputations));
            if(computationTime==0)
            	computationTime=20.0;
            
            // Above 40 seconds, which takes roughly 977 or more computations, the user is warned
            // first, but the run still proceeds.
            if(computationTime>40)
            {
            	MainFrame.showMessageDialog("<html>The specified parameter space requires "
    						+noComputations+ " computation steps<br>"+
    						"which will take about "+computationTime+" seconds to compute. <br>"+
    						"Reducing the parameter space will speed-up computation.", "Information");
            }
            
            //setting the command to execute the external FE simulator
            List<String> command 
            = new ArrayList<String>();
            // Arguments are positional: model, mode, objective, sign, the three reactions, the
            // three minima, the three maxima, the two matrix files, then the bound files or "null"
            // twice.
            String pathExe = FBASimVizAddon.pathExeAddons + "FBAmultiJan.exe";
  				  System.out.println("Step1");
            command.add(pathExe);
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
            if(par.additionalConstraints)
            {
            	command.add("UB.txt");
            	command.add("LB.txt");
            }
            else
            {
            	command.add("null");
            	command.add("null");            	
            }
            
            ProcessBuilder builder = new ProcessBuilder(command);
            // The working directory is the executable's folder, so the relative file names above
            // resolve there.
            builder.directory(new File(FBASimVizAddon.pathExeAddons));
            
            //execution of external FE simulator
            status.setCurrentStatusText1("Simulation is running");
            status.setCurrentStatusText2("Please wait: the computation will take about "+computationTime+" sec");
            status.setCurrentStatusValue(-1);
            Process process = builder.start();
            // The child's streams are closed at once, so none of its output is read; only the exit
            // code is examined.
            process.getErrorStream().close();
            process.getInputStream().close();
            process.getOutputStream().close();
            //wait for
            int returnValue = process.waitFor();
            status.setCurrentStatusValue(100);
            //show an error message on a non-zero return value
            if      (returnValue != 0) 
            MainFrame.getInstance().showMessageDialog("Possible error. Return Value from simulator: "+returnValue);
            
            // Earlier mapped data is removed from every element so results of different runs do
            // not mix.
            for(GraphElement g : graph.getGraphElements())
				RemoveMappingDataAlgorithm.removeMappingDataFrom(g);
			// visualize the computed data
			Collection<GraphElement> targetGraphElements = new ArrayList<GraphElement>();
			targetGraphElements = graph.getGraphElements();
            String filename = par.filenameSBML;
            // replaceAll takes a regular expression in which "." matches any character.
            // "model.xml" becomes "model_", giving "model_CarbonFluxData.txt".
            String filename2 = filename.replaceAll(".xml", "_");  
            String filename3 = filename2.replaceAll(".sbml", "_");  
            // fullName is the destination beside the user's model, while fullNameO is where the
            // solver writes its result in the executable folder.
            final String fullName = par.path + filename3 + "CarbonFluxData.txt";
            final String fullNameO = FBASimVizAddon.pathExeAddons + filename3 + "CarbonFluxData.txt";
            
            // This local doc hides the field of the same name.
            ExperimentInterface doc = XMLfile.getDocument(fullNameO,status);

			// Without a document, nothing is mapped and the temporary files are left in place.
			if (doc == null)
				ErrorMsg.addErrorMessage("Experiment was null!");
			else
			{                                                                                                
				Experiment2GraphHelper mappingService = new Experiment2GraphHelper();
				MapResult res = mappingService.mapDataToGraphElements(true, doc, targetGraphElements, null,
						false,
						GraffitiCharts.HIDDEN.getName(), 0, false, false, false, false, false
						);
                FBAHelper.renameGraphAfterFluxSimulation(graph);
					MainFrame.showMessage("Data Mapping completed! ("
							+ res.substanceCount + " fba flux datasets)", MessageType.INFO);
                
                // The result file is copied beside the model before the solver folder's temporary
                // inputs are deleted; the bound files exist only when extra constraints were
                // requested.
                FBAHelper.copyFile(fullNameO, fullName);
                FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + par.filenameSBML);
                FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "VM.txt");
                FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "NM.txt");
                if(par.additionalConstraints)
                {
                	FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "UB.txt");
                	FBAHelper.deleteFile(FBASimVizAddon.pathExeAddons + "LB.txt");
                }
                
				if (!isTesting)
                {
                        // The visualisation is queued on the Swing event thread because it drives
                        // the user interface, while this code runs on the background task.
                        SwingUtilities.invokeLater( new Runnable()
                        {
                                public void run()
                                {
							GravistoService.getInstance().runAlgorithm(
									new AnimatedFluxVisualizationSliderMultiFinal2(), 
										getActionEvent());
                                }
                        });
                }
                
                FBAHelper.moveFile(fullNameO, fullName);
					
              	}
			} catch (Exception e) {
				// Any failure in the solver call, file handling or mapping is reported here, and
				// the task does not rethrow it.
				ErrorMsg.addErrorMessage(e);
			}				
            // This status is set even after an error, because it runs outside the try block.
            status.setCurrentStatusText2("Processing completed");
			}
		});
	}
  
	@Override
	protected String getImageFileName() 
	{
		// Icon file shown for this command.
		return "FBA1.png";
	}	
}// StartCalculationAlgorithmMultiFinalNEW
