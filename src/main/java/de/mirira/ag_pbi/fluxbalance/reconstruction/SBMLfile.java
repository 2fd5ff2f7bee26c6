/*
 * Writes a graph's metabolic network as an SBML Level 2 Version 1 XML file beside the graph file.
 * The constructor derives the path and model ID from the graph name and turns each reaction node
 * into a reaction element via getReactionList and createSBMLString. It collects the species IDs,
 * sorted and without duplicates, through getMetaboliteList. It passes both to createSBMLfile,
 * which wraps them in the model, compartment and species lists. Every label and ID written into an
 * attribute goes through xml.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.ios.sbml.SBMLHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.AttributeHelper;
import org.ErrorMsg;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;

public class SBMLfile {

	/**
	 * Absolute path of the written file, set only when no error occurred, so getName returns null
	 * after any failure.
	 */
	String fileName = null;

	boolean erroroccured = false;

	/**
	 * Any exception raised while building or writing is reported and sets erroroccured, and
	 * fileName stays null.
	 */
	public SBMLfile(Graph graph) {
		try {
			// The reference is never used; the object is built before any species ID or
			// stoichiometry is read.
			@SuppressWarnings("unused")
			AppendSBMLAttributes asa = new AppendSBMLAttributes(graph);

			String absPathfileName = getSBMLFilenameFromGraph(graph);

			String modelID = graph.getName();
			// Only a trailing ".gml" extension is removed.
			modelID = modelID.replaceAll("\\.gml$", "");

			ArrayList<?> listOfReactions = new ArrayList<String>();
			listOfReactions = getReactionList(SBMLHelper.getReactionNodes(graph));

			TreeSet<String> listOfMetabolites = new TreeSet<String>();
			listOfMetabolites = getMetaboliteList(SBMLHelper.getSpeciesNodes(graph));

			createSBMLfile(absPathfileName, modelID, listOfReactions, listOfMetabolites);

			// createSBMLfile reports an IOException itself and sets erroroccured instead of
			// throwing, so this check is what keeps fileName null in that case.
			if (!erroroccured)
				fileName = absPathfileName;
		} catch (Exception err) {
			ErrorMsg.addErrorMessage(err);
			erroroccured = true;
		}
	}

	public static String getSBMLFilenameFromGraph(Graph graph) {
		// A trailing ".gml" becomes ".xml"; any other name gets ".xml" appended, so the graph file
		// itself is never overwritten.
		return graph.getName(true).replaceFirst("(\\.gml)?$", ".xml");
	}

	String getName() {
		return fileName;
	}

	/**
	 * All species go into the single compartment "Internal_Species" with
	 * boundaryCondition="false". An IOException is reported and sets erroroccured.
	 */
	public void createSBMLfile(String absPathfileName, String modelID, ArrayList<?> listOfReactions,
			TreeSet<String> listOfMetabolites) {
		// The file is written as UTF-8, matching the encoding named in the XML declaration written
		// first; an existing file at the path is truncated.
		try (BufferedWriter SBMLfile = new BufferedWriter(new FileWriter(absPathfileName, StandardCharsets.UTF_8))) {

			SBMLfile.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			SBMLfile.newLine();

			SBMLfile.write("<sbml xmlns=\"http://www.sbml.org/sbml/level2\" level=\"2\" version=\"1\">");
			SBMLfile.newLine();
			SBMLfile.write(getTab(1) + "<model id=\"" + xml(modelID) + "\" name=\"" + xml(modelID) + "\">");
			SBMLfile.newLine();
			SBMLfile.write(getTab(2) + "<listOfCompartments>");
			SBMLfile.newLine();
			SBMLfile.write(getTab(3) + "<compartment id=\"Internal_Species\"/>");
			SBMLfile.newLine();
			SBMLfile.write(getTab(2) + "</listOfCompartments>");
			SBMLfile.newLine();
			SBMLfile.write(getTab(2) + "<listOfSpecies>");
			SBMLfile.newLine();

			// TreeSet iteration gives the species in ascending string order, one element each.
			Iterator<String> iterM = listOfMetabolites.iterator();
			while (iterM.hasNext()) {
				String metabol = iterM.next();
				SBMLfile.write(getTab(3) + "<species id=\"" + xml(metabol) + "\" name=\"" + xml(metabol)
						+ "\" boundaryCondition=\"false\" compartment=\"Internal_Species\"/>");
				SBMLfile.newLine();
			}

			SBMLfile.write(getTab(2) + "</listOfSpecies>");
			SBMLfile.newLine();
			SBMLfile.write(getTab(2) + "<listOfReactions>");
			SBMLfile.newLine();

			Iterator<?> iterR = listOfReactions.iterator();
			while (iterR.hasNext()) {
				String rct = (String) iterR.next();
				// Each fragment from createSBMLString already ends with "\n", so no newLine call
				// follows it.
				SBMLfile.write(rct);
			}
			SBMLfile.write(getTab(2) + "</listOfReactions>");
			SBMLfile.newLine();
			SBMLfile.write(getTab(1) + "</model>");
			SBMLfile.newLine();
			SBMLfile.write("</sbml>");
			SBMLfile.close();
		} catch (IOException e1) {
			ErrorMsg.addErrorMessage(e1);
			erroroccured = true;
		}
	}

	/** Escapes the characters that XML does not allow as they are inside an attribute value. */
	static String xml(String s) {
		// "&" must be replaced first; done later, it would also turn the "&" of each entity just
		// inserted into "&amp;", so "<" would end as "&amp;lt;". Apostrophes are left alone, since
		// every attribute here is quoted with double quotes.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Returns d tabs, so the indentation depth matches the nesting depth in the written XML; a d
	 * of zero or less gives "".
	 */
	public static String getTab(int d) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < d; i++)
			sb.append("\t");
		return sb.toString();
	}

	public static String createSBMLString(String rctLabel, String rev, ArrayList<String> reactants,
			ArrayList<String> products) {
		String SBMLString = "";
		// rev is inserted as given, without escaping; getReactionList passes only "true" or
		// "false".
		String append1 = getTab(3) + "<reaction id=\"" + xml(rctLabel) + "\" reversible=\"" + rev + "\">" + "\n";

		String append2 = getTab(4) + "<listOfReactants>" + "\n";

		String append3 = "";

		// Both lists alternate species ID and stoichiometry, so an odd length makes the second
		// next() throw NoSuchElementException. For example, reactants [A, 2] give one
		// speciesReference with species="A" and stoichiometry="2".
		Iterator<String> iter = reactants.iterator();
		while (iter.hasNext()) {
			String reactantLabel = iter.next();
			String reactantStoichcoef = iter.next();
			String append4 = getTab(5) + "<speciesReference species=\"" + xml(reactantLabel) + "\" stoichiometry=\""
					+ xml(reactantStoichcoef) + "\"/>" + "\n";

			append3 = append3 + append4;
		}

		String append5 = getTab(4) + "</listOfReactants>" + "\n";

		String append6 = getTab(4) + "<listOfProducts>" + "\n";

		String append7 = "";

		Iterator<String> iterP = products.iterator();
		while (iterP.hasNext()) {
			String productLabel = iterP.next();
			String productStoichcoef = iterP.next();
			String append8 = getTab(5) + "<speciesReference species=\"" + xml(productLabel) + "\" stoichiometry=\""
					+ xml(productStoichcoef) + "\"/>" + "\n";

			append7 = append7 + append8;
		}

		String append9 = getTab(4) + "</listOfProducts>" + "\n";

		String append10 = getTab(3) + "</reaction>" + "\n";

		SBMLString = append1 + append2 + append3 + append5 + append6 + append7 + append9 + append10;

		return SBMLString;
	}

	/**
	 * No reaction filter is applied: every node passed in becomes a reaction named by its label.
	 * Species come from SBMLHelper.getSpeciesID and coefficients from SBMLHelper.getStoichiometry,
	 * with no default filled in.
	 */
	public static ArrayList<String> getReactionList(Collection<Node> nodes) {
		String rev = "";
		ArrayList<String> listOfRcts = new ArrayList<String>();

		for (Node n : nodes) {

			String rctLabel = AttributeHelper.getLabel(n, "");

			if (SBMLHelper.getReactionReversible(n)) {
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

				String reactantLabel = SBMLHelper.getSpeciesID(nS);
				reactants.add(reactantLabel);
				String stoichCoefR = SBMLHelper.getStoichiometry(inEdge);
				reactants.add(stoichCoefR);

			}

			for (Edge outEdge : n.getAllOutEdges()) {
				Node nT = outEdge.getTarget();
				if (nT == null)
					continue;
				String productLabel = SBMLHelper.getSpeciesID(nT);

				products.add(productLabel);
				String stoichCoefP = SBMLHelper.getStoichiometry(outEdge);
				products.add(stoichCoefP);

			}

			String SBMLString = createSBMLString(rctLabel, rev, reactants, products);

			listOfRcts.add(SBMLString);

		}
		return listOfRcts;
	}

	public static TreeSet<String> getMetaboliteList(Collection<Node> nodes) {
		ArrayList<String> metabolites = new ArrayList<String>();

		for (Node n : nodes) {
			String label = SBMLHelper.getSpeciesID(n);
			metabolites.add(label);
		}

		// The TreeSet drops duplicate IDs, so a species ID carried by several nodes is declared
		// once.
		return new TreeSet<String>(metabolites);

	}

}
