package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;
import de.mirira.ag_pbi.fluxbalance.reconstruction.AppendSBMLAttributes;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.AttributeHelper;
import org.ErrorMsg;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;

/**
 * Writes the reactions of a graph as a text file next to the graph file.
 */

public class Reactionfile {

    String fileName = null;

    Reactionfile(Graph graph) {

	// The instance is not kept. Only its constructor's effect on the graph is used, and it runs
	// before any label or SBML id below is read.
	new AppendSBMLAttributes(graph);

	String absPathfileName = graph.getName(true);
	// A trailing ".gml" is replaced and any other name gets ".txt" appended, so "model.gml" becomes
	// "model.txt" in the same folder as the graph file and the graph file is never overwritten.
	String txtPath = absPathfileName.replaceAll("\\.gml$", "") + ".txt";
	fileName = txtPath;

	String modelID = graph.getName();
	String modelName = modelID.replaceAll(".gml", "");

	ArrayList listOfReactions = new ArrayList();
	listOfReactions = getReactionList(graph.getNodes());

	HashMap<String, ArrayList> resultArrays = getReactionList2(graph.getNodes());
	// Only the "listSBML" entry is written. It holds one createRctString line per reaction node.
	listOfReactions = resultArrays.get("listSBML");

	/* construct Reaction File*/
	createReactionfile(txtPath, modelName, listOfReactions);

    }

    String getName() {
	return fileName;
    }

    /**
     * creates the Reactionfile by using the ArrayList containing the Reactions
     * in Overview-simulation-Format; that will the user able to verify the created model on reaction level.
     * 
     * @param filePath     - xxx.txt
     * @param modelName
     */
    public void createReactionfile(String filePath, String modelName, ArrayList listOfReactions) {
	// The output is a "Model: " header line followed by one line per list entry. Each entry must
	// be a String or the cast below throws. An IOException is recorded through ErrorMsg and not
	// rethrown.
	try {
	    // FileWriter truncates any existing file at this path.
	    BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));

	    writer.write("Model: " + modelName);
	    writer.newLine();
            // write list of reactions to file based on writer
	    Iterator iterR = listOfReactions.iterator();
	    while (iterR.hasNext()) {
		String rct = (String) iterR.next();
		writer.write(rct);
		writer.newLine();
	    }
	    writer.close();
	} catch (IOException e) {
	    ErrorMsg.addErrorMessage(e);
	}
    }

    /**
     * creates the Cmatrixfile by using the ArrayList containing the Reactions
     * in Overview-simulation-Format; that will the user able to verify the created model on reaction level.
     * 
     * @param filePath     - xxx.txt
     * @param modelName
     */
    public void createCmatrixfile(String filePath, String modelName, ArrayList listOfReactionsCmatrix, TreeSet<String> listOfMetabolites) {
	// Error handling matches createReactionfile. Rows are written unchanged after the three header
	// lines, so they should follow the column layout built by createCmatrixString.
	try {
	    BufferedWriter cMatrixWriter = new BufferedWriter(new FileWriter(filePath));
	    cMatrixWriter.write("Model:" + modelName);
	    cMatrixWriter.newLine();
	    cMatrixWriter.write(":::Matrix 1:::::::::::::::::Matrix 2::::::::::::::control");
	    cMatrixWriter.newLine();
	    cMatrixWriter.write("reaction name:reaction::1.St:1.Ed:2.St:2.Ed:3.St:3.Ed:4.St:4.Ed:1.Pst:1.Prod:2.Pst:2.Prod:3.Pst:3.Prod:4.Pst:4.Prod::1.St:1.Ed:2.St:2.Ed:3.St:3.Ed:4.St:4.Ed:1.Pst:1.Prod:2.Pst:2.Prod:3.Pst:3.Prod:4.Pst:4.Prod:sum:sum:result");
	    cMatrixWriter.newLine();
	    // write list of reactions to file based on cMatrixWriter
	    Iterator iterR = listOfReactionsCmatrix.iterator();
	    while (iterR.hasNext()) {
		String rct = (String) iterR.next();
		cMatrixWriter.write(rct);
		cMatrixWriter.newLine();
	    }
	    cMatrixWriter.close();
	} catch (IOException e) {
	    ErrorMsg.addErrorMessage(e);
	}
    }

    /**	
     * takes the complete nodeset and returns a TreeSet including only reaction names
     * @param nodes
     * @return TreeSet
     */

    public static TreeSet<String> getReactionNames(Collection<Node> nodes) {
	// The set is sorted and drops duplicates, so nodes that share an SBML id appear once.
	TreeSet<String> reactions = new TreeSet<String>();

	for (Node node : nodes) {
	    NodeHelper nodeHelper = new NodeHelper(node);
	    String label = AttributeHelper.getLabel(node, null);
	    // Reactions are recognised by shape alone, and contains is case-sensitive, so the shape
	    // name must hold "Rectangle" with that capitalisation. Unlabelled nodes are skipped.
	    if (label != null && String.valueOf(AttributeHelper.getShape(node)).contains("Rectangle")) {
		String sbmlID = AttributeHelper.getSBMLid(nodeHelper);
		reactions.add(sbmlID);
	    }
	}
	return reactions;
    }

    /**	
     * takes the complete nodeset and returns a TreeSet including only metabolite names
     * @param nodes
     * @return TreeSet
     */

    public static TreeSet<String> getMetaboliteNames(Collection<Node> nodes) {
	TreeSet<String> metabolites = new TreeSet<String>();

	for (Node node : nodes) {
	    NodeHelper nodeHelper = new NodeHelper(node);
	    String label = AttributeHelper.getLabel(node, null);
	    // Metabolites are matched on lower-case "circle". Unlabelled nodes are skipped.
	    if (label != null && String.valueOf(AttributeHelper.getShape(node)).contains("circle")) {
		String sbmlID = AttributeHelper.getSBMLid(nodeHelper);
		metabolites.add(sbmlID);
	    }
	}
	return metabolites;
    }

    /**     
     * @param depth
     * @return String
     */

    public static String getTab(int depth) {

	StringBuilder sb = new StringBuilder();
	// A depth of zero or less gives an empty string.
	for (int i = 0; i < depth; i++) {
	    sb.append("\t");
	}
	return sb.toString();
    }

    /**
     * Builds a reaction line; reactants and products hold alternating label
     * and stoichiometric coefficient.
     */
    public static String createRctString(String rctLabel, String rev, ArrayList reactants, ArrayList products) {

	// Both lists must have even length, with each label followed by its coefficient. An odd length
	// makes the second next() throw NoSuchElementException. Example: label R1, reactants [A, 1, B,
	// 2], products [C, 1] and rev "true" give "R1: \t1 A + 2 B  <==> 1 C ".
	String RctString = "";

	String labelPart = rctLabel + ": " + getTab(1);

	String reactantPart = "";
	int reactantIndex = 0;
	Iterator iter = reactants.iterator();
	while (iter.hasNext()) {
	    reactantIndex++;
	    String reactantLabel = (String) iter.next();
	    String reactantStoichcoef = (String) iter.next();
	    String reactantTerm;
	    if (reactantIndex > 1) {
		reactantTerm = "+ " + reactantStoichcoef + " " + reactantLabel + " ";
	    } else {
		reactantTerm = reactantStoichcoef + " " + reactantLabel + " ";
	    }

	    reactantPart += reactantTerm;
	}

	String arrow;
	String reversible = " <==> ";
	String irrev = " ==> ";
	// Only the exact string "true" marks a reversible reaction. Any other value gives the one-way
	// arrow.
	if (rev.equals("true")) {
	    arrow = reversible;
	} else {
	    arrow = irrev;
	}

	String productPart = "";
	int productIndex = 0;
	Iterator iterP = products.iterator();
	while (iterP.hasNext()) {
	    productIndex++;
	    String productLabel = (String) iterP.next();
	    String productStoichcoef = (String) iterP.next();
	    String productTerm;
	    if (productIndex > 1) {
		productTerm = "+ " + productStoichcoef + " " + productLabel + " ";
	    } else {
		productTerm = productStoichcoef + " " + productLabel + " ";
	    }

	    productPart += productTerm;
	}

	RctString = labelPart + reactantPart + arrow + productPart;

	return RctString;
    }

    /**
     * Builds a reaction line followed by up to four reactant and four product
     * columns for the C-matrix file.
     */

    public static String createCmatrixString(String rctLabel, String rev, ArrayList reactants, ArrayList products) {

	String CmatrixString = "";
	CmatrixString = createRctString(rctLabel, rev, reactants, products);

	String reactantPart = "";
	Iterator iter = reactants.iterator();
	int index = 0;
	while (iter.hasNext()) {
	    index++;
	    String reactantLabel = (String) iter.next();
	    String reactantStoichcoef = (String) iter.next();
	    String reactantTerm;
	    // At most four reactant pairs enter the columns. The fifth pair ends the loop, and any
	    // later pairs are dropped.
	    if (index > 1 && index <= 4) {
		reactantTerm = "+ " + reactantStoichcoef + ": " + reactantLabel + ": ";
	    } else if (index > 1) {
		break;
	    } else {
		reactantTerm = reactantStoichcoef + ": " + reactantLabel + ": ";

	    }
	    reactantPart += reactantTerm;
	}

	index++;
	String reactantFill = "";
	// This runs only when fewer than four pairs were written; the first free slot gives the fill.
	if (index <= 4) {
	    switch (index) {
	    case 1:
		reactantFill = "0::0::0::0::";
		break;
	    case 2:
		reactantFill = "0::0::0::";
		break;
	    case 3:
		reactantFill = "0::0::";
		break;
	    case 4:
		reactantFill = "0::";
		break;
	    default:
		System.out.println("Error");
	    }
	}
	String reactant = reactantPart + reactantFill;

	String productPart = "";
	int productIndex = 0;
	Iterator iterP = products.iterator();
	while (iterP.hasNext()) {
	    productIndex++;
	    String productLabel = (String) iterP.next();
	    String productStoichcoef = (String) iterP.next();
	    String productTerm;
	    // As with reactants, only the first four product pairs are written.
	    if (productIndex > 1 && productIndex <= 4) {
		productTerm = "+" + productStoichcoef + ": " + productLabel + ": ";
	    } else if (productIndex > 1) {
		break;
	    } else {
		productTerm = productStoichcoef + ": " + productLabel + ": ";
	    }
	    productPart += productTerm;
	}

	productIndex++;
	String productFill = "";
	if (productIndex <= 4) {
	    switch (productIndex) {
	    case 1:
		productFill = "0::0::0::0::";
		break;
	    case 2:
		productFill = "0::0::0::";
		break;
	    case 3:
		productFill = "0::0::";
		break;
	    case 4:
		productFill = "0::";
		break;
	    default:
		System.out.println("Error");
	    }
	}
	String product = productPart + productFill;

	String matrixSuffix = ":::::::::::::::::::^:";

	// The full reaction line from createRctString comes first, then the reactant and product
	// columns and the fixed suffix.
	CmatrixString += ": :" + reactant + product + matrixSuffix;

	return CmatrixString;
    }

    /**
     * 
     * @param nodes
     * @return list of reactions with enumeration of reversibility and
     *         stoichiometric coefficients
     */

    public static ArrayList<String> getReactionList(Collection<Node> nodes) {

	// membership rev: true -> reversible, false -> irreversible
	String rev = "";

	ArrayList listOfRcts = new ArrayList();
	for (Node n : nodes) {
	    // Only nodes whose shape contains "Rectangle" become reactions. All other nodes are
	    // skipped.
	    if (String.valueOf(AttributeHelper.getShape(n)).contains("Rectangle")) {

		// get label
		String rctLabel = AttributeHelper.getLabel(n, null);

		// get type:
		if (AttributeHelper.isSBMLreversibleReaction(n)) {
		    rev = "true";
		} else { // attribute not set -> irreversible (default)
		    rev = "false";
		}

		// lists to input reactants and products
		ArrayList reactants = new ArrayList();
		ArrayList products = new ArrayList();

		// iterate over incoming edges -> reactants and stoichiometric coef.
		for (Edge inEdge : n.getAllInEdges()) {
		    Node source = inEdge.getSource();
		    // Label and coefficient are added together, so the list keeps the alternation that
		    // createRctString reads in pairs. An edge without a source adds neither.
		    if (source != null) {
			String reactantLabel = AttributeHelper.getLabel(source, null);
			reactants.add(reactantLabel);
			String stoichCoefR = AttributeHelper.getLabel(inEdge, "");
			// An empty edge label means a coefficient of 1.
			if (stoichCoefR.equals("")) { // if not set
			    stoichCoefR = "1";
			}
			reactants.add(stoichCoefR);
		    }
		}

		// iterate over outgoing edges -> products and stoichiometric coef.
		for (Edge outEdge : n.getAllOutEdges()) {
		    Node target = outEdge.getTarget();
		    // An edge without a target adds neither label nor coefficient, which keeps the pairs
		    // aligned.
		    if (target != null) {
			String productLabel = AttributeHelper.getLabel(target, null);
			products.add(productLabel);
			String stoichCoefP = AttributeHelper.getLabel(outEdge, "");
			if (stoichCoefP.equals("")) { // if not set
			    stoichCoefP = "1";
			}
			products.add(stoichCoefP);
		    }
		}
		String sbmlString = createRctString(rctLabel, rev, reactants, products);
		listOfRcts.add(sbmlString);

	    }
	}
	return listOfRcts;
    }

    /**
     * 
     * @param nodes
     * @return list of reactions for sbml and CMatrix with enumeration of
     *         reversibility and stoichiometric coefficients
     */

    public static HashMap<String, ArrayList> getReactionList2(Collection<Node> nodes) {

	// membership rev: true -> reversible, false -> irreversible
	String rev = "";

	// HashMap to store different reaction lists
	HashMap<String, ArrayList> result = new HashMap<String, ArrayList>();

	// used for sbml output
	ArrayList listOfRcts = new ArrayList();

	// used for cmatrix output
	ArrayList listOfCmatrixRcts = new ArrayList();

	// Reaction lines are built exactly as in getReactionList.
	for (Node n : nodes) {
	    if (String.valueOf(AttributeHelper.getShape(n)).contains("Rectangle")) {
		String rctLabel = AttributeHelper.getLabel(n, null);

		// get type:
		if (AttributeHelper.isSBMLreversibleReaction(n)) {
		    // attribute set -> reversible
		    rev = "true";
		} else { // attribute not set -> irreversible (default)
		    rev = "false";
		}

		// lists to input reactants and products
		ArrayList reactants = new ArrayList();
		ArrayList products = new ArrayList();

		// iterate over incoming edges -> reactants and stoichiometric coef.
		for (Edge inEdge : n.getAllInEdges()) {
		    Node source = inEdge.getSource();
		    if (source != null) {
			String reactantLabel = AttributeHelper.getLabel(source, null);
			reactants.add(reactantLabel);
			String stoichCoefR = AttributeHelper.getLabel(inEdge, "");
			if (stoichCoefR.equals("")) { // if not set
			    stoichCoefR = "1";
			}
			reactants.add(stoichCoefR);
		    }
		}

		// iterate over outgoing edges -> products and stoichiometric coef.
		for (Edge outEdge : n.getAllOutEdges()) {
		    Node target = outEdge.getTarget();
		    if (target != null) {
			String productLabel = AttributeHelper.getLabel(target, null);
			products.add(productLabel);
			String stoichCoefP = AttributeHelper.getLabel(outEdge, "");
			if (stoichCoefP.equals("")) { // if not set
			    stoichCoefP = "1";
			}
			products.add(stoichCoefP);
		    }
		}
		/* ArrayList for SBML*/
		String sbmlString = createRctString(rctLabel, rev, reactants, products);
		listOfRcts.add(sbmlString);

	    }
	}
	// Callers look the lists up by these two keys.
	result.put("listSBML", listOfRcts);
	result.put("listCmatrix", listOfCmatrixRcts);

	return result;
    }

}
