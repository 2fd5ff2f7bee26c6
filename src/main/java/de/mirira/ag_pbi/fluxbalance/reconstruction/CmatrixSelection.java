/*
 * Launcher dialog that groups the two steps for building a C-matrix file under the FBA category.
 * It offers metabolite-file creation followed by C-matrix creation, and shows an HTML description
 * of these steps.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.gui.launch_gui.LaunchGui;

import java.util.ArrayList;
import java.util.Collection;

import org.graffiti.plugin.algorithm.Algorithm;

public class CmatrixSelection	extends LaunchGui
	implements Algorithm
{
     /**
      * Returns a new list on each call. Its order matches STEP 1 and STEP 2 in the launch
      * description, so reordering it would make the two disagree.
      */
     protected Collection<Algorithm> getAlgorithms(){               
           ArrayList<Algorithm> result = new ArrayList<Algorithm>();
           result.add(new CreateMetaboliteFile());
           result.add(new CreateCmatrix());
           return result;
    }
	 
    public String getLaunchGuiDescription(){
        return "<html><b>With this command you may create a C-matrix file which <br>forms the basis for subsequent model analysis.<br></b><br>"
        +"Procedure to create a C-matrix file:<br>"
		+ "<b><font color=\"#04B404\">STEP 1:</font></b>  Create Metabolite file <br>"
		+ "<b><font color=\"#0101DF\">STEP 2:</font></b>  Create C-matrix file<br>"
        + "<br>";
    }
    
    public String getName(){
      return "<html><font color=\"#0404B4\">Create C-matrix file</font>";      
    }
    
    
    public String getCategory(){
        return "FBA";
    }
}
