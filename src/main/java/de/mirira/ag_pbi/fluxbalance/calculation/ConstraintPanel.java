/*
 * Sets default flux bounds on every node whose shape name contains "Rectangle", writing them as
 * two coloured node labels, and offers this as the "Parameter setting" command of the FBA menu.
 * The lower bound goes in label 1 (below right, blue): -1000 for an SBML-reversible reaction,
 * otherwise 0. The upper bound goes in label 2 (above right, cyan) and is always 1000. All edits
 * run inside one listener transaction, followed by a full redraw and an info message with the
 * elapsed time.
 */
package de.mirira.ag_pbi.fluxbalance.calculation;

import de.mirira.ag_nw.graffiti.GraphHelper;

import java.awt.Color;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.AlignmentSetting;
import org.AttributeHelper;
import org.FolderPanel;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;

public class ConstraintPanel 
	extends AbstractAlgorithm 
	implements AlgorithmWithComponentDescription 
{	    
	public String getName() {
        return "<html><font color=\"#04B404\">Parameter setting</font>";
   }
    
	public String getCategory() {
       return "FBA";
   }
	
	public JComponent getDescriptionComponent() {
	        // The image is looked up as a classpath resource next to this class, e.g.
	        // "de/mirira/ag_pbi/fluxbalance/calculation/images/Parameter.png".
	        ClassLoader cl = this.getClass().getClassLoader();
	        String path = this.getClass().getPackage().getName().replace('.', '/');
	        	        
	        URL imageURL = cl.getResource(path + "/images/Parameter.png");
	        
	        if (imageURL != null) {
	            ImageIcon icon = new ImageIcon(imageURL);
	            return FolderPanel.getBorderedComponent(new JLabel(icon), 3, 3,8,8);
	        }  
	        else System.err.println("Couldn't find file: " + path);	       
	       // Fallback used only when the image resource is missing; it gets a plain text label and
	       // a uniform 5-pixel border.
	       return FolderPanel.getBorderedComponent(new JLabel("HAllo"), 5, 5,5,5);
	 }
	
	  public String getDescription(){
        return  "<html><b>With this command you may specify the upper and lower reaction<br>"
        	+ "bounds:</b><br><br>"
            + "<i>Procedure to alter the default reaction bounds of a given reaction:</i><br>"
            + "<font color=\"#04B404\">STEP 1: </font>Specify the reaction by double clicking on the respective reaction<br>"
            + "node in the graph<br><br>"
            + "<font color=\"#0101DF\">STEP 2:</font> Alter the default value of the lower and upper bounds of the spe-<br>"
            + "cified reaction in the text fields which pops up<br>"
            + "- lower bound: \"below, right\" <br>"
            + "- upper bound: \"above, right\"<br><br>"
            + "Note that the altered  reaction bounds have to correspond to the graphical<br>"
            + "representation of the given reaction. See manual for more detail.<br><br>"
            + "Once the reaction bounds are set, please continue with the analysis by<br>"
            + "chosing the respective analysis technique in the FBA menu.<br>" 
            + "<br>";
    }
	        
    public void execute() {
    	// The timing covers the labelling, closing the transaction and the redraw, since the end
    	// time is taken after all three.
    	long startO = System.currentTimeMillis();

       try 
       {	
           	// Opening a transaction groups the many label changes into one batch of events; the
           	// finally block closes it even if a label call throws.
           	graph.getListenerManager().transactionStarted(this);
            
			// reaction nodes get a lower bound label (1) and an upper bound label (2)
			for(GraphElement ge: graph.getGraphElements()) 
			    {
				// Edges and non-rectangular nodes are skipped, so they get no bound labels.
				if (ge instanceof Node && AttributeHelper.getShape((Node)ge).contains("Rectangle"))
				{
					Node n = (Node)ge;
					
					// A reversible reaction may run backwards, so its lower bound is negative
					// (-1000); an irreversible one starts at 0.
					if(AttributeHelper.isSBMLreversibleReaction(ge)) {
							AttributeHelper.setLabel(1, n, "-1000", "Arial", null);
							AttributeHelper.setLabelAlignment(1, n, AlignmentSetting.BELOWRIGHT);
					} else {
						AttributeHelper.setLabel(1, n, "0", "Arial", null);
						AttributeHelper.setLabelAlignment(1, n, AlignmentSetting.BELOWRIGHT);
					}
					
					// Any existing text in labels 1 and 2 is overwritten, so running the command
					// again resets edited bounds to these defaults.
					AttributeHelper.setLabel(2, n, "1000", "Arial", null);
					AttributeHelper.setLabelAlignment(2, n, AlignmentSetting.ABOVERIGHT);
					
					AttributeHelper.setLabelColor(1, n, Color.BLUE);
					AttributeHelper.setLabelColor(2, n, Color.CYAN);					
				}
			    }
		 }
		 finally  
		 {
		 	graph.getListenerManager().transactionFinished(this);
		 }	
		 // Redraw only after the transaction has finished, so the view shows all new labels at
		 // once.
		 GraphHelper.issueCompleteRedrawForGraph(graph);
	    long endO = System.currentTimeMillis();
	    MainFrame.showMessage("Parameter setting, processing time " + (endO-startO) + " ms", MessageType.INFO);
    }
}
