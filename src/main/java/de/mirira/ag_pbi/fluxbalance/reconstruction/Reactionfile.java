/*
 * Writes a graph's reactions as a plain-text list, one line per reaction node, to a ".txt" file
 * beside the graph file. The constructor derives the path and model ID from the graph name and
 * builds the lines with getReactionList2. That method turns each reaction node's in-edges and
 * out-edges into reactant and product lists and formats them with createRctString. It then hands
 * the lines to createReactionfile. createCmatrixString and createCmatrixfile produce a
 * colon-separated table variant from the same inputs. A failed write leaves erroroccured set and
 * fileName null.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_pbi.fluxbalance.startsim.FBAHelper;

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

public class Reactionfile {

	/**
	 * Holds the written file's absolute path only after a successful write; otherwise it stays
	 * null, so getName returns null after a failure.
	 */
	String fileName = null;

	/**
	 * Set by createReactionfile when writing throws IOException; the constructor checks it right
	 * after the write.
	 */
	boolean erroroccured = false;

	Reactionfile(Graph graph) {

		// The reference is never used; the object is built before any label is read from the
		// graph.
		@SuppressWarnings("unused")
		AppendSBMLAttributes asa = new AppendSBMLAttributes(graph);

		String absPathfileName = getReactionFilenameFromGraph(graph);

		String modelID = graph.getName();
		// Only a trailing ".gml" extension is removed; for example, "agmlb.gml" becomes "agmlb".
		modelID = modelID.replaceAll("\\.gml$", "");

		ArrayList<String> listOfReactions = new ArrayList<String>();
		listOfReactions = getReactionList(graph.getNodes());

		HashMap<String, ArrayList<String>> resultArrays = getReactionList2(graph.getNodes());
		// The constructor uses only the "listSBML" entry, which holds the createRctString line of
		// every reaction node in node order.
		listOfReactions = resultArrays.get("listSBML");

		createReactionfile(absPathfileName, modelID, listOfReactions);
		if (!erroroccured)
			fileName = absPathfileName;

	}

	public static String getReactionFilenameFromGraph(Graph graph) {
		// A trailing ".gml" becomes ".txt"; any other name gets ".txt" appended, so the graph file
		// itself is never overwritten.
		return graph.getName(true).replaceFirst("(\\.gml)?$", ".txt");
	}

	String getName() {
		return fileName;
	}

	public void createReactionfile(String absPathfileName, String modelID, ArrayList<String> listOfReactions) {
		// FileWriter without a charset writes in the platform default encoding, and an existing
		// file at the path is truncated.
		try (BufferedWriter Reactionfile = new BufferedWriter(new FileWriter(absPathfileName))) {

			// The header comes first, so reactions start on the second line; an empty list yields
			// a file with only this line.
			Reactionfile.write("Model: " + modelID);
			Reactionfile.newLine();

			Iterator<String> iterR = listOfReactions.iterator();
			while (iterR.hasNext()) {
				String rct = iterR.next();
				Reactionfile.write(rct);
				Reactionfile.newLine();
			}
			Reactionfile.close();
		} catch (IOException e1) {
			ErrorMsg.addErrorMessage(e1);
			erroroccured = true;
		}
	}

	/**
	 * Writes three header lines, then one line per entry. Every entry is cast to String, so any
	 * other element type throws ClassCastException, which the IOException handler does not catch;
	 * the file is closed either way. A failure here does not set erroroccured.
	 */
	public void createCmatrixfile(String absPathfileName, String modelID, ArrayList<?> listOfReactionsCmatrix,
			TreeSet<String> listOfMetabolites) {
		try (BufferedWriter Cmatrixfile = new BufferedWriter(new FileWriter(absPathfileName))) {

			Cmatrixfile.write("Model:" + modelID);
			Cmatrixfile.newLine();
			Cmatrixfile.write(":::Matrix 1:::::::::::::::::Matrix 2::::::::::::::control");
			Cmatrixfile.newLine();
			Cmatrixfile
					.write("reaction name:reaction::1.St:1.Ed:2.St:2.Ed:3.St:3.Ed:4.St:4.Ed:1.Pst:1.Prod:2.Pst:2.Prod:3.Pst:3.Prod:4.Pst:4.Prod::1.St:1.Ed:2.St:2.Ed:3.St:3.Ed:4.St:4.Ed:1.Pst:1.Prod:2.Pst:2.Prod:3.Pst:3.Prod:4.Pst:4.Prod:sum:sum:result");
			Cmatrixfile.newLine();

			Iterator<?> iterR = listOfReactionsCmatrix.iterator();
			while (iterR.hasNext()) {
				String rct = (String) iterR.next();
				Cmatrixfile.write(rct);

				Cmatrixfile.newLine();
			}
			Cmatrixfile.close();
		} catch (IOException e1) {
			ErrorMsg.addErrorMessage(e1);
		}
	}

	/**
	 * Returns d tab characters; a d of zero or less gives an empty string.
	 */
	public static String getTab(int d) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < d; i++)
			sb.append("\t");
		return sb.toString();
	}

	// reactants and products hold alternating label / stoichiometric coefficient entries
	public static String createRctString(String rctLabel, String rev, ArrayList<String> reactants,
			ArrayList<String> products) {
		// Builds "label: <tab>", then the reactant terms, the arrow and the product terms. For
		// example, label R1, rev "true", reactants [A, 1, B, 2] and products [C, 1] give "R1: \t1
		// A + 2 B  <==> 1 C ". Each list must have even length, because each pass calls next()
		// twice and an odd count throws NoSuchElementException.
		String RctString = "";
		String append1 = rctLabel + ": " + getTab(1);

		String append2 = "";

		Iterator<String> iter = reactants.iterator();
		int index = 0;
		while (iter.hasNext()) {
			index++;
			String reactantLabel = iter.next();
			String reactantStoichcoef = iter.next();
			String append3;
			// Only terms after the first get a leading "+ "; every term ends with a space, which
			// is why the arrow follows a double space.
			if (index > 1) {
				append3 = "+ " + reactantStoichcoef + " " + reactantLabel + " ";
			} else {
				append3 = reactantStoichcoef + " " + reactantLabel + " ";
			}

			append2 = append2 + append3;
		}

		final String reversible = " <==> ";
		final String irrev = " ==> ";

		String append4;

		// Only the exact string "true" yields the reversible arrow; "false", other text or a
		// different case all give " ==> ".
		if (rev.equals("true")) {
			append4 = reversible;
		} else {
			append4 = irrev;
		}

		String append5 = "";

		int index1 = 0;
		Iterator<String> iterP = products.iterator();
		while (iterP.hasNext()) {
			index1++;
			String productLabel = iterP.next();
			String productStoichcoef = iterP.next();
			String append6;
			if (index1 > 1) {
				append6 = "+ " + productStoichcoef + " " + productLabel + " ";
			} else {
				append6 = productStoichcoef + " " + productLabel + " ";
			}

			append5 = append5 + append6;
		}

		RctString = append1 + append2 + append4 + append5;

		return RctString;
	}

	/**
	 * Appends to the createRctString line a reactant block and a product block of exactly four
	 * "coefficient: label: " slots each, then a fixed tail. Lists with more than four pairs are
	 * cut to their first four, and shorter ones are padded with "0::" slots.
	 */
	public static String createCmatrixString(String rctLabel, String rev, ArrayList<String> reactants,
			ArrayList<String> products) {
		String CmatrixString = "";

		CmatrixString = createRctString(rctLabel, rev, reactants, products);

		String append2 = "";

		Iterator<String> iter = reactants.iterator();
		int index = 0;
		while (iter.hasNext()) {
			index++;
			String reactantLabel = iter.next();
			String reactantStoichcoef = iter.next();
			String append3;
			// index counts pairs read; at the fifth pair the loop breaks before appending, so at
			// most four terms enter.
			if (index > 1 && index <= 4) {
				append3 = "+ " + reactantStoichcoef + ": " + reactantLabel + ": ";
			} else if (index > 1) {
				break;
			} else {
				append3 = reactantStoichcoef + ": " + reactantLabel + ": ";
			}

			append2 = append2 + append3;
		}
		// After this increment, 1 pair gives index 2 and fill adds three "0::" slots; 0 pairs
		// gives four slots, and 4 or more pairs give none.
		index++;

		String fill = "";
		if (index <= 4) {
			switch (index) {
			case 1:
				fill = "0::0::0::0::";
				break;
			case 2:
				fill = "0::0::0::";
				break;
			case 3:
				fill = "0::0::";
				break;
			case 4:
				fill = "0::";
				break;
			default:
				System.out.println("Error");
				break;
			}
		}

		String reactant = append2 + fill;

		String append5 = "";

		int index1 = 0;
		Iterator<String> iterP = products.iterator();
		while (iterP.hasNext()) {
			index1++;
			String productLabel = iterP.next();
			String productStoichcoef = iterP.next();
			String append6;
			if (index1 > 1 && index1 <= 4) {
				// Product terms after the first take "+" without the space that reactant terms
				// use.
				append6 = "+" + productStoichcoef + ": " + productLabel + ": ";
			} else if (index1 > 1) {
				break;
			} else {
				append6 = productStoichcoef + ": " + productLabel + ": ";
			}
			append5 = append5 + append6;
		}
		index1++;

		String fill1 = "";
		if (index1 <= 4) {
			switch (index1) {
			case 1:
				fill1 = "0::0::0::0::";
				break;
			case 2:
				fill1 = "0::0::0::";
				break;
			case 3:
				fill1 = "0::0::";
				break;
			case 4:
				fill1 = "0::";
				break;
			default:
				System.out.println("Error");
				break;
			}
		}
		String product = append5 + fill1;

		String matrix2 = ":::::::::::::::::::^:";

		// The createRctString text and the two slot blocks are joined by ": :", and matrix2 closes
		// the row.
		CmatrixString = CmatrixString + ": :" + reactant + product + matrix2;

		return CmatrixString;
	}

	/**
	 * Returns one createRctString line per reaction node, in the collection's iteration order;
	 * nodes that FBAHelper.isReaction rejects are skipped.
	 */
	public static ArrayList<String> getReactionList(Collection<Node> nodes) {
		String rev = "";
		ArrayList<String> listOfRcts = new ArrayList<String>();

		for (Node n : nodes) {

			if (!FBAHelper.isReaction(n)) {
				continue;
			}

			String rctLabel = AttributeHelper.getLabel(n, "");

			if (AttributeHelper.isSBMLreversibleReaction(n)) {
				rev = "true";

			} else {
				rev = "false";

			}
			ArrayList<String> reactants = new ArrayList<String>();
			ArrayList<String> products = new ArrayList<String>();

			// Each in-edge adds its source's label, then the coefficient from the edge label,
			// keeping the label/coefficient alternation createRctString expects. An edge without a
			// label counts as coefficient "1", and edges lacking a source node are passed over.
			for (Edge inEdge : n.getAllInEdges()) {
				Node nS = inEdge.getSource();
				if (nS == null)
					continue;

				String reactantLabel = AttributeHelper.getLabel(nS, "");
				reactants.add(reactantLabel);
				String stoichCoefR = AttributeHelper.getLabel(inEdge, "");
				if (stoichCoefR.equals("")) {
					stoichCoefR = "1";
				}
				reactants.add(stoichCoefR);

			}

			// Out-edges mirror this for products, using the target node.
			for (Edge outEdge : n.getAllOutEdges()) {
				Node nT = outEdge.getTarget();
				if (nT == null)
					continue;
				String productLabel = AttributeHelper.getLabel(nT, "");

				products.add(productLabel);
				String stoichCoefP = AttributeHelper.getLabel(outEdge, "");
				if (stoichCoefP.equals("")) {
					stoichCoefP = "1";
				}
				products.add(stoichCoefP);

			}

			String SBMLString = createRctString(rctLabel, rev, reactants, products);

			listOfRcts.add(SBMLString);

		}
		return listOfRcts;
	}

	/**
	 * Does the same per-node work as getReactionList and returns it under "listSBML"; the map
	 * always holds both the "listSBML" and "listCmatrix" keys.
	 */
	public static HashMap<String, ArrayList<String>> getReactionList2(Collection<Node> nodes) {
		String rev = "";
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		ArrayList<String> listOfRcts = new ArrayList<String>();
		ArrayList<String> listOfCmatrixRcts = new ArrayList<String>();

		for (Node n : nodes) {

			if (!FBAHelper.isReaction(n)) {
				continue;
			}

			String rctLabel = AttributeHelper.getLabel(n, "");

			if (AttributeHelper.isSBMLreversibleReaction(n)) {
				rev = "true";

			} else {
				rev = "false";

			}
			ArrayList<String> reactants = new ArrayList<String>();
			ArrayList<String> products = new ArrayList<String>();

			for (Edge inEdge : n.getAllInEdges()) {
				Node nS = inEdge.getSource();
				if (nS == null)
					continue;

				String reactantLabel = AttributeHelper.getLabel(nS, "");
				reactants.add(reactantLabel);
				String stoichCoefR = AttributeHelper.getLabel(inEdge, "");
				if (stoichCoefR.equals("")) {
					stoichCoefR = "1";
				}
				reactants.add(stoichCoefR);

			}

			for (Edge outEdge : n.getAllOutEdges()) {
				Node nT = outEdge.getTarget();
				if (nT == null)
					continue;
				String productLabel = AttributeHelper.getLabel(nT, "");

				products.add(productLabel);
				String stoichCoefP = AttributeHelper.getLabel(outEdge, "");
				if (stoichCoefP.equals("")) {
					stoichCoefP = "1";
				}
				products.add(stoichCoefP);

			}

			String SBMLString = createRctString(rctLabel, rev, reactants, products);
			listOfRcts.add(SBMLString);
		}

		result.put("listSBML", listOfRcts);
		result.put("listCmatrix", listOfCmatrixRcts);
		return result;
	}

}
