package de.mirira.ag_pbi.fluxbalance.startsim;

/**
 * The files of one solver run, as FBAHelper.prepareExecution sets them up.
 */
public class ExecutionParameter {
	/** name of the SBML file, copied into the add-on folder */
	public String filenameSBML;
	/** folder of the SBML file, with its trailing separator; the result is moved there */
	public String path;
	/** true when the reactions carry bound labels, so UB.txt and LB.txt are written */
	public boolean additionalConstraints;
}
