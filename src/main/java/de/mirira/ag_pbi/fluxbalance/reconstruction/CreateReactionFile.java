/*
 * Menu command in the "FBA" category that checks the active graph and then builds a reaction file
 * from it through Reactionfile. check() runs first and collects every failed rule into one
 * PreconditionException, using the static helpers below to sort nodes by shape. Rectangle-shaped
 * nodes count as reactions and circle-shaped nodes as metabolites. execute() then builds a
 * Reactionfile from the graph and reports success only when that object's erroroccured flag stays
 * false.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.AttributeHelper;
import org.FolderPanel;
import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.Parameter;

public class CreateReactionFile extends AbstractAlgorithm implements AlgorithmWithComponentDescription {
	
@Override
public String getName() {
    return "<html><font color=\"#5F04B4\">Create Reaction file</font>"; 
}

@Override
public String getCategory() {
 	return "FBA";
}


public String getDescription() {
    return "<html><b>With this command you may create a reaction file which <br>includes a list of the model reactions and their stoichio-<br>metrie as shown in the Example.<br>";
}

/**
 * Shows a picture of an example reaction file, loaded as a class-path resource below this class's
 * package, with a 3/3/8/8 border.
 */
@Override
public JComponent getDescriptionComponent() {
    ClassLoader cl = getClass().getClassLoader();
    // Turns the package name into a resource path, so the image is looked up as
    // de/mirira/ag_pbi/fluxbalance/reconstruction/images/rctFile12.png.
    String path = getClass().getPackage().getName().replace('.', '/');
    
	URL imageURL = cl.getResource(path + "/" + "images/rctFile12.png");

	if (imageURL != null) {
		ImageIcon icon = new ImageIcon(imageURL);
		return FolderPanel.getBorderedComponent(new JLabel(icon), 3, 3, 8, 8);
	} else {
		System.err.println("Couldn't find file: " + path);
	}
    // Reached only when the image resource is missing; it returns a plain text label with a
    // 5-pixel border instead.
    return FolderPanel.getBorderedComponent(new JLabel("HAllo"), 5, 5,5, 5);
    }

public Parameter[] getParameters() {
	return new Parameter[] {};
	}

public void setParameters(Parameter[] params) {
	}

/**
 * Every rule below adds to the same exception instead of throwing at once, so the user sees all
 * problems together; it is thrown only at the end if anything was added.
 */
public void check() throws PreconditionException {

	 PreconditionException errors = new PreconditionException();

	 if (graph == null || graph.getNumberOfNodes() < 3) 
		 errors.add("No active graph or graph too small (less than 3 nodes)!");

	 TreeSet<String> reactionNames = null;
	 if (graph != null) {
		// Whenever graph is non-null this is assigned, so the count check further down can read
		// its size.
		reactionNames = getReactionNames(graph.getNodes());
		if (reactionNames.size() < 2) 
			errors.add("Graph needs to contain at least 2 reactions!");
		}
	 

	 HashSet<String> label = new HashSet<String>();
	 
	 if (graph != null) {
	 for (Node n : graph.getNodes()) {
		 // Rectangles without a label are read as "", so two unlabelled reactions are reported as
		 // a duplicate of the empty label.
		 if ((AttributeHelper.getShape(n).contains("Rectangle"))) {
				String l = AttributeHelper.getLabel(n, "");
					if (label.contains(l)) {
						errors.add("Label "+l+" is used more than once"); 
					}
				label.add(l);
			}
	 }
	 }
	 
	 
	 List<String> metaboliteNames = new ArrayList<String>();
	 if (graph != null) {
		 metaboliteNames = getMetaboliteNames(graph.getNodes());
		 // Reaction names come from a set, so duplicate reaction labels shrink rctNo; unlabelled
		 // nodes count in nodesNo only. Example: reactions R1 and R2, three circles and one other
		 // node gives 2 + 3 - 6 = -1, so the error is added.
		 int rctNo = reactionNames.size();
		 int metNo= metaboliteNames.size();
		 int nodesNo= getNumberOfNodes(graph.getNodes());
	 
		 // every node has to be either a reaction (rectangle) or a metabolite (circle)
		 if (rctNo + metNo-nodesNo!=0) 
			 errors.add("Please check elements of network map: metabolites have to be represented as cirlces, reactions have to be represented as rectangles."); 
												}
	 
	 List<String> singleNodes = null;
	 if (graph != null) {
		 singleNodes = getSingleNodes(graph.getNodes());
		 if (singleNodes.size() > 0){
			 // The names are joined with a trailing ", " after each one, including the last.
			 String singleNodeNames = "";
			 	for (String n : singleNodes){
			 		singleNodeNames = singleNodeNames + n + ", ";
			 	}
			 errors.add("The network map contains single reaction and/or metabolite nodes: "+singleNodeNames); 
		 }
	 
	 }
	 
	    if (!errors.isEmpty())
	        throw errors;
	}


public void execute() {
	 // Building the Reactionfile does the work; the dialog is skipped when it reports an error.
	 if (!new Reactionfile(graph).erroroccured)
     MainFrame.showMessageDialog("Reaction file created", "Information");	
	}

/**
 * Returns the labels of labelled nodes whose shape name contains "Rectangle", sorted and with
 * duplicates merged.
 */
public static TreeSet<String> getReactionNames(
		Collection<Node> nodes) {
			TreeSet<String> reactions = new TreeSet<String>();
		 	for (Node n : nodes) {
		 		
				NodeHelper nh = new NodeHelper(n);
				String label = AttributeHelper.getLabel(n, null);
				if (label != null && (AttributeHelper.getShape(n).contains("Rectangle"))) {
					reactions.add(label);
				}
			}
			return reactions;
		}


	/**
	 * Collects labels of labelled nodes whose shape name contains "circle"; unlike the reaction
	 * set, duplicates are kept.
	 */
	public static List<String> getMetaboliteNames(
			Collection<Node> nodes) {
				List<String> metabolites = new ArrayList<String>();
			 	for (Node n : nodes) {
						NodeHelper nh = new NodeHelper(n);	
						String label = AttributeHelper.getLabel(n, null);
						if (label != null && (AttributeHelper.getShape(n).contains("circle"))) {
							metabolites.add(label);
						}
					}
				return metabolites;
			}
	
	public static int getNumberOfNodes(
			Collection<Node> nodes) {
				return nodes.size();
	}

	
	/**
	 * Returns the labels of labelled nodes that have no incoming and no outgoing edges; unlabelled
	 * nodes are never reported.
	 */
	public static List<String> getSingleNodes(
			Collection<Node> nodes) {
				List<String> singleNodes = new ArrayList<String>();
			 	for (Node n : nodes) {
			 			NodeHelper nh = new NodeHelper(n);	
						String label = AttributeHelper.getLabel(n, null);
						if (label != null) {
							Collection<Edge> inEdges = nh.getAllInEdges();
							 int inE =inEdges.size();
							 Collection<Edge> outEdges = nh.getAllOutEdges();
							 int outE = outEdges.size();
							 if((inE+outE) == 0){
								 singleNodes.add(label);
							 }
						}//end if
					}
				return singleNodes;
	}

}
