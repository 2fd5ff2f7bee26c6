/*
 * Writes a metabolite file for the active graph, with one "name: count" line per distinct
 * metabolite. Metabolites are labelled circle nodes, and their carbon counts come from
 * CompoundService. check requires at least two reactions, unique reaction labels and no node
 * without edges, and it requires that the rectangle and circle counts add up to the node count.
 * execute copies each node's label into its SBML id before getMetabolites reads names back through
 * that id, so the order of these steps matters. Counts the lookup returns as 0 are left blank for
 * the user to fill in, and CreateCmatrix.execute later parses the text after each colon as the
 * count.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.databases.kegg.CompoundService;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.AttributeHelper;
import org.ErrorMsg;
import org.FolderPanel;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.Edge;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.Parameter;

public class CreateMetaboliteFile
					extends AbstractAlgorithm
					implements AlgorithmWithComponentDescription {
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	public String getName() {
		return "<html><font color=\"#04B404\">Create Metabolite file</font>";
	}
	
	public String getCategory() {
		return "FBA";
	}
	
	public String getDescription() {
		String description = "<html><b>With this command you may create a metabolite file which<br>"
							+ "is required for subsequent C-matrix generation.</b><br><br>"
							+ "The Metabolite file which lists all of the metabolites of a given <br>"
							+
							"metabolic network map as well as their respective number of C-atoms <br>"
							+ "(See Example), is required for subsequent C-matrix generation.<br><br>"
							+ "In case the given metabolic model contains metabolites not available <br>"
							+ "in the KEGG database, the number of C-atoms for these metabolites<br>"
							+ "is missing in the generated Metabolite file and the file hast to be ma-<br>"
							+ "nually completed by adding the number of C-atoms behind each of<br>"
							+ "these metabolites as shown in the Example.<br>";
		return description;
	}
	
	public JComponent getDescriptionComponent() {
		// The image is looked up under images/ in this class's package through the class loader;
		// if it is missing, a plain text label is shown instead and the path is printed.
		ClassLoader cl = this.getClass().getClassLoader();
		String path = this.getClass().getPackage().getName().replace('.', '/');
		URL imageURL = cl.getResource(path + "/images/MetaboliteFile_15.png");
		if (imageURL != null) {
			ImageIcon icon = new ImageIcon(imageURL);
			JComponent jcomp = FolderPanel.getBorderedComponent(new JLabel(icon), 3,
								3, 8, 8);
			return jcomp;
		} else {
			System.err.println("Couldn't find file: " + path);
			JComponent jcomp1 = FolderPanel.getBorderedComponent(new JLabel("HAllo"),
								5, 5, 5, 5);
			return jcomp1;
			
		}
		
	}
	
	public Parameter[] getParameters() {
		return new Parameter[] {
		};
	}
	
	public void setParameters(Parameter[] params) {
	}
	
	public void check()
						throws PreconditionException {
		PreconditionException errors = new PreconditionException();
		if (graph == null || graph.getNumberOfNodes() < 3)
			errors.add("No active graph or graph too small (less than 3 nodes)!");
		
		TreeSet<String> reactionNames = null;
		if (graph != null) {
			//list with all reactions
			reactionNames = getReactionNames(graph.getNodes());
			// Counts distinct labels only, since the TreeSet drops repeats.
			if (reactionNames.size() < 2)
				errors.add("Graph needs to contain at least 2 reactions!");
		}
		
		HashSet<String> label = new HashSet<String>();
		
		if (graph != null) {
			for (Node n : graph.getNodes()) {
				if (AttributeHelper.getShape(n).contains("Rectangle")) {
					// Unlabelled rectangles share "", so two of them count as a duplicate label.
					String l = AttributeHelper.getLabel(n, "");
					if (label.contains(l))
						errors
											.add("Label "
																+ l
																+ " is used more than once");
					label.add(l);
				}
			}
		}
		
		List<String> metaboliteNames = new ArrayList<String>();
		if (graph != null) {
			metaboliteNames = getMetaboliteNames(graph.getNodes());
			//making sure every node is either a reaction (rectangle) or a metabolite (circle)
			int rctNo = reactionNames.size();
			int metNo = metaboliteNames.size();
			int nodesNo = getNumberOfNodes(graph.getNodes());
			if (rctNo + metNo - nodesNo != 0)
				errors.add("Please check elements of network map: metabolites have to be" +
									" represented as cirlces, reactions have to be represented" +
									" as rectangles.");
			
		}
		
		//making sure there are no single nodes in the network map
		List<String> singleNodes = new ArrayList<String>();
		
		if (graph != null) {
			singleNodes = getSingleNodes(graph.getNodes());
			
			// Names are joined as "a, b, " and reported in a single message.
			if (singleNodes.size() > 0) {
				String name1 = "";
				for (String n : singleNodes) {
					name1 = name1 + n + ", ";
				}
				errors.add("The network map contains single reaction and/or metabolite nodes: "
									+ name1);
			}
		}
		
		if (!errors.isEmpty())
			throw errors;
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------	
	
	public void execute() {
		
		// For example, "model.gml" becomes "model_Metabolite.txt"; any other name gets
		// "_Metabolite.txt" appended, so the graph file itself is never overwritten.
		String absPathfileName = graph.getName(true);
		String absPathfileName2 = absPathfileName.replaceFirst("(\\.gml)?$", "_Metabolite.txt");
		
		// Each node's label becomes its SBML id; getMetabolites reads metabolite names through
		// getSBMLid, so this has to run first.
		for (GraphElement ge : graph.getGraphElements()) {
			if (ge instanceof Node) {
				String label = AttributeHelper.getLabel(ge, null);
				AttributeHelper.setSBMLid(ge, label);
			}
		}
		
		HashMap<String, ArrayList> listOfMetabolites = new HashMap<String, ArrayList>();
		listOfMetabolites = getMetabolites(graph.getNodes());
		
		ArrayList metabolitesNames = new ArrayList();
		metabolitesNames = listOfMetabolites.get("names");
		
		ArrayList metabolitesCatoms = new ArrayList();
		metabolitesCatoms = listOfMetabolites.get("atoms");
		
		// The TreeSet sorts the lines alphabetically and keeps identical lines once, so a
		// metabolite drawn as several circles is written only once.
		TreeSet<String> metaboliteString = new TreeSet<String>();
		
		Iterator iterN = metabolitesNames.iterator();
		Iterator iterA = metabolitesCatoms.iterator();
		
		// index counts metabolites with a count of 0, including repeats that the set drops later;
		// any such count triggers the fill-in hint after writing.
		int index = 0;
		while (iterN.hasNext()) {
			
			String metabol = (String) iterN.next();
			
			int atoms = (Integer) iterA.next();
			
			String metaboliteSTRING = "";
			
			// A count of 0 is treated as unknown and written with nothing after the colon, e.g.
			// "x: ", which the user completes by hand to something like "x: 5".
			if (atoms == 0) {
				metaboliteSTRING = metabol + ": ";
				index++;
			} else
				metaboliteSTRING = metabol + ": " + Integer.toString(atoms);
			
			metaboliteString.add(metaboliteSTRING);
			
		}
		
		// On a write failure the error has already been reported, so no success message is shown.
		if (!createMetaboliteFile2(absPathfileName2, metaboliteString))
			return;
		
		MainFrame.showMessage("Metabolite file created", MessageType.INFO);
		
		if (index > 0) {
			MainFrame
								.showMessageDialog(
													"<html>Metabolite file created. There are metabolites with" +
																		"<br>missing C-atom values, please manually fill in missing data." +
																		"<br>See manual, for detailed information.",
													"Information");
		}
		
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Returns false when the file could not be written; the error is reported.
	 */
	public boolean createMetaboliteFile2(String absPathfileName2, TreeSet metaboliteString) {
		
		try (BufferedWriter MetaboliteFile = new BufferedWriter(new FileWriter(
								absPathfileName2))) {
			
			// Lines come out in the set's sorted order, one per line.
			Iterator iterN = metaboliteString.iterator();
			
			while (iterN.hasNext()) {
				
				String metabol = (String) iterN.next();
				
				MetaboliteFile.write(metabol);
				MetaboliteFile.newLine();
				
			}
			MetaboliteFile.close();
			return true;
			
		} catch (IOException e1) {
			ErrorMsg.addErrorMessage(e1);
			return false;
		}
		
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	public static TreeSet<String> getReactionNames(Collection<Node> nodes) {
		TreeSet<String> reactions = new TreeSet<String>();
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			
			String label = AttributeHelper.getLabel(n, null);
			
			if (label != null && AttributeHelper.getShape(n).contains("Rectangle"))
				reactions.add(label);
		}
		return reactions;
	}
	
	/**
	 * Returns parallel lists under "names" and "atoms"; both are empty if no labelled circle node
	 * was found.
	 */
	public static HashMap<String, ArrayList> getMetabolites(Collection<Node> nodes) {
		HashMap<String, ArrayList> metabolites = new HashMap<String, ArrayList>();
		
		ArrayList metabolitesNames = new ArrayList();
		ArrayList metabolitesCatoms = new ArrayList();
		metabolites.put("names", metabolitesNames);
		metabolites.put("atoms", metabolitesCatoms);
		
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			
			String label = AttributeHelper.getLabel(n, null);
			
			if (label != null && AttributeHelper.getShape(n).contains("circle")) {
				
				// The name is the SBML id that execute set from the label, and the same id is the
				// key passed to CompoundService; position i in both lists describes the same node.
				String metabolite = AttributeHelper.getSBMLid(node);
				
				metabolitesNames.add(metabolite);
				
				int Ccount = CompoundService.getNumberOfCarbonAtoms(metabolite);
				metabolitesCatoms.add(Ccount);
				
				metabolites.put("names", metabolitesNames);
				metabolites.put("atoms", metabolitesCatoms);
			}
			
		}
		return metabolites;
	}
	
	public static List<String> getMetaboliteNames(Collection<Node> nodes) {
		// Adds one entry per labelled circle node, keeping repeats, which check relies on when
		// comparing with the node count.
		List<String> metabolites = new ArrayList<String>();
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			
			String label = AttributeHelper.getLabel(n, null);
			
			if (label != null && AttributeHelper.getShape(n).contains("circle")) {
				String sbmlID = AttributeHelper.getSBMLid(node);
				metabolites.add(sbmlID);
			}
		}
		return metabolites;
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	public static int getNumberOfNodes(Collection<Node> nodes) {
		return nodes.size();
	}
	
	public static List<String> getSingleNodes(Collection<Node> nodes) {
		// Collects labels of labelled nodes with no edges at all, in graph order; unlabelled
		// isolated nodes are not listed.
		List<String> singleNodes = new ArrayList<String>();
		
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			String label = AttributeHelper.getLabel(n, null);
			
			if (label != null) {
				//list with all incoming edges
				Collection<Edge> inEdges = node.getAllInEdges();
				int inE = inEdges.size();
				
				//list with all outgoing edges
				Collection<Edge> outEdges = node.getAllOutEdges();
				int outE = outEdges.size();
				
				if (inE + outE == 0) {
					
					singleNodes.add(label);
				}
				
			}
		}
		return singleNodes;
	}
	
}
