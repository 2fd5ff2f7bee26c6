/*
 * Groups the FBA model reconstruction commands under one launcher. getAlgorithms supplies the
 * reconstruction guidelines, the SBML export, the C-matrix selection and the reaction file export,
 * and getLaunchGuiDescription gives the HTML text that describes them. getName and getCategory
 * place the launcher in the "FBA" category, the same category the listed export commands use.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.gui.launch_gui.LaunchGui;

import java.util.ArrayList;
import java.util.Collection;

import org.graffiti.plugin.algorithm.Algorithm;

public class ModelReconstructionSelection extends LaunchGui implements Algorithm {
	/**
	 * The numbering in the description below follows these entries: SBML (1), C-matrix (2),
	 * reaction file (3). The colours match each algorithm's getName().
	 */
	protected Collection<Algorithm> getAlgorithms() {
	    // A new list of new algorithm instances is built on every call, so no instance is shared
	    // between calls.
	    ArrayList<Algorithm> result = new ArrayList<Algorithm>();
	    // The guidelines entry comes first and has no number in the description. The three exports
	    // follow it in the description's order 1, 2, 3.
	    result.add(new ReconstructionGuideLines());
	    result.add(new CreateSBMLFile());
	    result.add(new CmatrixSelection());
	    result.add(new CreateReactionFile());
	
	    return result;
	}	
	
	public String getLaunchGuiDescription() {
	    return "<html><b>FBA-SimVis offers an interactive model reconstruction en-<br>vironment.</b>"
				+"<br><br>Detailed information about metabolic model reconstruction are"
				+"<br>given in the <b><font color=\"#04B4AE\">Reconstruction Guidelines</font></b>."
				+"<br><br>To perform model analysis the reconstructed metabolic model"
				+"<br>has to be exported as:<br><b><font color=\"#045FB4\">(1) SBML file</font></b> (obligatory)" 
				+"<br><b><font color=\"#0404B4\">(2) C-matrix file</font></b> (obligatory)" 
				+"<br>which form the basis for subsequent analysis" 
				+"<br><br>To support model checking the reconstructed metabolic model"
				+"<br>can furthermore be exported as:<br><b><font color=\"#5F04B4\">(3) Reaction file</font></b>"
				+" (optional)<br><br>";
	    	}
	
	  public String getName() {
		    return "I.   Model Reconstruction"; 
		  }

		  /**
		   * This matches the category string of the listed export commands.
		   */
		  public String getCategory() {
		   	return "FBA";
		  }


}
