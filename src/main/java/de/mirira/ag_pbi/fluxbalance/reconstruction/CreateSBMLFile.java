/*
 * Menu command in the "FBA" category that checks the active graph and then writes it as an SBML
 * file through SBMLfile. check() gathers all rule violations into one PreconditionException before
 * anything is written. The rules are at least 3 nodes and 2 reactions, unique reaction labels,
 * every node a rectangle (reaction) or circle (metabolite), and no unconnected nodes. The static
 * helpers classify nodes by shape name and edge count. askUserForSBMLFile lets a caller pick an
 * .xml file and falls back to a given default.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.AttributeHelper;
import org.OpenFileDialogService;
import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.Parameter;

public class CreateSBMLFile extends AbstractAlgorithm {
	
@Override
public String getName() {
    return "<html><font color=\"#045FB4\">Create SBML file</font>"; 
}

@Override
public String getCategory() {
 	return "FBA";
}

public String getDescription() {
    return "<html><b>With this command you may create a SBML file which <br>forms the basis for subsequent model analysis.<br>";
    }


public Parameter[] getParameters() {
	return new Parameter[] {};
	}

public void setParameters(Parameter[] params) {
	}

/**
 * Problems are collected rather than thrown one by one; the single exception is thrown at the end
 * only if at least one message was added.
 */
public void check() throws PreconditionException {

	 PreconditionException errors = new PreconditionException();

	 if (graph == null || graph.getNumberOfNodes() < 3) 
		 errors.add("No active graph or graph too small (less than 3 nodes)!");

	 TreeSet<String> reactionNames = null;
	 if (graph != null) {
		// reactionNames is assigned whenever graph is non-null, which the count check below relies
		// on.
		reactionNames = getReactionNames(graph.getNodes());
		if (reactionNames.size() < 2) 
			errors.add("Graph needs to contain at least 2 reactions!");
		}
	 

	 HashSet<String> label = new HashSet<String>();
	 
	 if (graph != null) {
	 for (Node n : graph.getNodes()) {
		 // A rectangle with no label is read as "", so a second unlabelled rectangle is reported
		 // as a duplicate.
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
		 int rctNo = reactionNames.size();
		 int metNo= metaboliteNames.size();
		 int nodesNo= getNumberOfNodes(graph.getNodes());
	 System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!rctNo: "+rctNo+", metNo:"+metNo+", nodesNo: "+ nodesNo);
	 // Same difference as tested below: distinct reaction labels plus metabolite labels minus all
	 // nodes. For 3 distinct reactions, 4 circles and 7 nodes it is 0 and passes; a duplicated
	 // reaction label would make it -1.
	 int sum = rctNo + metNo-nodesNo;
	 System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!sum: " + sum);
	 
	 
	 		 
		 // every node has to be either a reaction (rectangle) or a metabolite (circle)
		 if (rctNo + metNo-nodesNo!=0) {
			 System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!rctNo: "+rctNo+", metNo:"+metNo+", nodesNo: "+ nodesNo);
			 errors.add("Please check elements of network map: metabolites have to be represented as cirlces, reactions have to be represented as rectangles."); 
												}
		 }
	 
	 List<String> singleNodes = null;
	 if (graph != null) {
		 // Because check() calls this, nodes found here are relabelled as a side effect before the
		 // exception is thrown; the message still lists their earlier labels.
		 singleNodes = getSingleNodes(graph.getNodes());
		 if (singleNodes.size() > 0){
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
	 // The dialog appears only if the file was written.
	 if (!new SBMLfile(graph).erroroccured)
     MainFrame.showMessageDialog("SBML file created", "Information");	
	}

/**
 * @return the SBML file the user selects, or the given file when the dialog is cancelled
 */
public static File askUserForSBMLFile(File defaultFile) {
	// Offers only files ending in .xml in the file chooser.
	File file = OpenFileDialogService.getFile(new String[] { ".xml" }, "SBML-file (*.xml)", "Select SBML File");
	return file == null ? defaultFile : file;
}

/**
 * Labels of labelled nodes whose shape name contains "Rectangle", kept sorted and unique in a
 * TreeSet.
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
	 * Labels of labelled nodes whose shape name contains "circle"; repeated labels stay in the
	 * list.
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
	 * A labelled node counts as single when its in-edge and out-edge counts add up to 0.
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
								 // marks the unconnected node in the map
								 nh.setLabel("Delete");
							 }
						}//end if
					}
				return singleNodes;
	}
	
}
