/*
 * Builds a carbon-balance matrix file (C-matrix) from the active graph. Labelled rectangle nodes
 * are reactions, and the nodes joined to them by in and out edges are their reactants and
 * products. execute reads a user-chosen metabolite file of "name: count" lines into a map.
 * createMatrix then places each reaction into four reactant and four product slots via
 * getRecProdStoiLists, multiplies each slot's carbon count by its edge coefficient, compares the
 * two sums and writes the file through createfile. check enforces the unique reaction labels and
 * the limit of at most four edges each way that this slot layout assumes, and the unbalanced
 * reactions found are shown to the user.
 */
package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.AttributeHelper;
import org.ErrorMsg;
import org.OpenFileDialogService;
import org.graffiti.editor.MainFrame;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.Parameter;

public class CreateCmatrix
					extends AbstractAlgorithm {
	
	private double computationTime;
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	public String getName() {
		return "<html><font color=\"#0101DF\">Create C-matrix file</font>";
	}
	
	public String getCategory() {
		return "FBA";
	}
	
	public String getDescription() {
		String description = "<html><b>With this command you may create the C-matrix file required<br>" +
				"for model analysis.<br><br>";
		return description;
	}
	
	public Parameter[] getParameters() {
			return new Parameter[] {
			};
	}
	
	public void setParameters(Parameter[] params) {
	}
	
	/**
	 * Requires at least 3 nodes, at least 2 labelled rectangle (reaction) nodes, unique labels
	 * among rectangle nodes, because reaction labels name the rows and tags of the output, and at
	 * most 4 reactants and 4 products per reaction, the slots each row has.
	 */
	public void check()
						throws PreconditionException {
		// All problems are collected into one exception so the user sees every violation at once;
		// it is thrown at the end only if something was added.
		PreconditionException errors = new PreconditionException();
		if (graph == null || graph.getNumberOfNodes() < 3)
			errors.add("No active graph or graph too small (less than 3 nodes)!");
		
		TreeSet<String> reactionNames = null;
		if (graph != null) {
			//list with all reactions
			reactionNames = getReactionNames(graph.getNodes());
			// The TreeSet drops repeated labels, so this counts distinct labelled reactions; two
			// reactions both named "R1" count as one.
			if (reactionNames.size() < 2)
				errors.add("Graph needs to contain at least 2 reactions!");
		}
		
		HashSet<String> label = new HashSet<String>();
		
		if (graph != null) {
			for (Node n : graph.getNodes()) {
				if (AttributeHelper.getShape(n).contains("Rectangle")) {
					// Rectangles without a label get "" here, so two unlabelled rectangles also
					// trigger the duplicate-label error.
					String l = AttributeHelper.getLabel(n, "");
					// Four is the number of reactant slots and of product slots per row in
					// getRecProdStoiLists, so a fifth edge in either direction has no place in the
					// matrix.
					if (n.getAllInEdges().size() > 4 || n.getAllOutEdges().size() > 4)
						errors.add("Reaction " + l + " has more than 4 reactants or products, please correct.");
					if (label.contains(l))
						errors
											.add("Label "
																+ l
																+ " is used more than once");
					label.add(l);
				}
			}
		}
		
		if (!errors.isEmpty())
			throw errors;
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------	
	
	public void execute() {
		new AppendSBMLAttributes(graph);
		File file = OpenFileDialogService.getFile(new String[] { ".txt" },
					"Metabolite File (*.csv)", "Select Metabolite File");
		
		// A null file means no file was chosen, and nothing is written then.
		if (file == null) {
			MainFrame.showMessageDialog("Please select a Metabolite File (*.txt)!",
					"Error");
			return;
		}
		
		FileReader myFile = null;
		BufferedReader buff = null;
		
		List<String> lines = new ArrayList<String>();
		String line;
		
		try {
			myFile = new FileReader(file);
			buff = new BufferedReader(myFile);
			
			// All lines are read first so the reader is closed before parsing starts; on a read
			// error the error is reported and no matrix is written.
			while ((line = buff.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			ErrorMsg.addErrorMessage(e);
			return;
		} finally {
			try {
				if (buff != null)
					buff.close();
				if (myFile != null)
					myFile.close();
			} catch (IOException e) {
				System.err.println("Error2 :" + e);
			}
		}
		
		// Maps metabolite name to carbon count; a name repeated in the file keeps the last value
		// read.
		HashMap<String, Integer> metabolites = new HashMap<String, Integer>();
		
		int cnt = 0;
		
		for (String line_ : lines) {
			
			// Text before the first colon is the metabolite name and the text after it is the
			// carbon count, so "glc: 6" gives key "glc" and value 6. The name is not trimmed, so
			// it has to match the node label exactly. Lines without a colon, such as blank lines,
			// are skipped.
			String[] fields = line_.split(":", -1);
			if (fields.length < 2)
				continue;
			
			int valueInt = 0;
			
			for (int i = 0; i < 2; i++) {
				String key = fields[0];
				String value = fields[1];
				String value2 = value.trim();
				// trim already strips surrounding whitespace; tabs inside the value are removed as
				// well before parsing.
				if (value2.contains("\t")) {
					value2 = value2.replaceAll("\t", "");
				}
				// A count that is not an integer, such as the blank left after "name: " by the
				// metabolite file writer for unknown compounds, reports an error and stores 0, so
				// that metabolite adds no carbons to either side of the balance.
				try {
					valueInt = Integer.parseInt(value2);
				} catch (NumberFormatException e) {
					ErrorMsg
										.addErrorMessage("Please check Metabolite file: uncorrect C-atom completion.");
				}
				metabolites.put(key, valueInt);
			}
		}
		
		String rcts = "";
		
		//saving the C-matrix file
		rcts = createMatrix(metabolites);
		// null means createfile failed and has already reported the error, so no success message
		// is shown.
		if (rcts == null)
			return;
		MainFrame.showMessageDialog("C-matrix file created", "Information");
		// The string lists unbalanced reaction labels, each followed by "; ", for example "R1; R3;
		// ".
		if (!rcts.equals(""))
			MainFrame.showMessageDialog(
					"<html>C-matrix: the following reactions are unbalanced: "
							+ rcts
							+ ".<br>"
							+ "Please check!", "Information");
		
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * The output path is the graph file name with a trailing ".gml" replaced, e.g. "model.gml"
	 * becomes "modelCmatrix.csv"; any other name gets "Cmatrix.csv" appended.
	 */
	public static String getMatrixFilenameFromGraph(Graph graph) {
		return graph.getName(true).replaceFirst("(\\.gml)?$", "Cmatrix.csv");
	}

	/**
	 * @return the C-matrix file the user selects, or the given file when the dialog is cancelled
	 */
	public static File askUserForCMatrixFile(File defaultFile) {
		File file = OpenFileDialogService.getFile(new String[] { ".csv" }, "C-matrix File (*.csv)",
				"Select C-matrix File");
		return file == null ? defaultFile : file;
	}

	/**
	 * @return the unbalanced reactions ("" if none), or null when the file could not be written
	 */
	public String createMatrix(HashMap<String, Integer> metabolites) {
		
		String unbalancedrcts = "";
		
		String absPathfileName2 = getMatrixFilenameFromGraph(graph);
		
		// This list and getRecProdStoiLists select the same nodes (labelled rectangles) in the
		// same graph order, so entry i names row i of every table; duplicates are kept so the size
		// equals the row count.
		ArrayList<String> reactionNames = getReactionNames2(graph.getNodes());
		reactionNames.size();
		
		int row = reactionNames.size();
		
		// Columns 0 to 3 hold reactants and columns 4 to 7 hold products.
		int col = 8;
		HashMap<String, String[][]> result = new HashMap<String, String[][]>();
		//filling of the different matrix, including matrix with list of metabolites per reaction Matom2
		result = getRecProdStoiLists(graph.getNodes(), row, col);
		
		//substituting metabolites in matrix (Matom2) by their correspondent number of C
		String[][] metaboliteMatrix = new String[row][col];
		Integer[][] SubstituteMatrix = new Integer[row][col];
		
		metaboliteMatrix = result.get("met");
		
		// Slots whose metabolite is not in the map get 0 carbons.
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				String meta = metaboliteMatrix[i][j];
				if (metabolites.containsKey(meta)) {
					int x = metabolites.get(meta);
					SubstituteMatrix[i][j] = x;
				} else
					SubstituteMatrix[i][j] = 0;
			}
		}
		//creating matrix with the stoichiometric coefficients for each reactant/product, Mstoich 
		String[][] StoichCoefMatrix = new String[row][col];
		Integer[][] resultMatrix = new Integer[row][col];
		
		StoichCoefMatrix = result.get("stoich");
		
		// Each cell becomes coefficient times carbon count; for example, coefficient "2" on a
		// metabolite with 3 carbons gives 6. Padded slots carry coefficient "0" and so give 0
		// whatever their name. An edge label that is not an integer makes parseInt throw here.
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				String stoich = StoichCoefMatrix[i][j];
				Integer stoichCoef = Integer.parseInt(stoich);
				Integer subst = SubstituteMatrix[i][j];
				resultMatrix[i][j] = stoichCoef * subst;
				
			}
		}
		
		//checking for unbalanced reactions
		ArrayList<String> unbalancedRcts = new ArrayList<String>();
		// A reaction is unbalanced when its reactant carbons differ from its product carbons; 6
		// carbons in against 2 × 3 carbons out gives 6 − 6 = 0, which is balanced.
		for (int i = 0; i < row; i++) {
			int sumEducts = 0;
			int sumProducts = 0;
			int diff = 0;
			for (int j = 0; j < col; j++) {
				int res = resultMatrix[i][j];
				if (j < 4) {
					sumEducts = sumEducts + res;
				}
				if (j >= 4) {
					sumProducts = sumProducts + res;
				}
			}
			diff = sumEducts - sumProducts;
			if (diff != 0)
				unbalancedRcts.add(reactionNames.get(i));
		}
		
		//giving tag to the reactants/products to be saved in the matrix
		int col2 = 2 * col;
		String[][] resultMatrixFinal = new String[row][col2];
		String[][] VANTEDMatrix = new String[row][col];
		
		VANTEDMatrix = result.get("Vanted");
		
		// indexes[j] is j / 2, so each source column feeds two output columns: even columns take
		// the tag and odd columns the weighted carbon count. A row thus reads like
		// "R1^glc;6;R1^;0;...", with 16 cells each ending in ";".
		int[] indexes = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7,
				7 };
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col2; j++) {
				if (j % 2 == 0) {
					resultMatrixFinal[i][j] = VANTEDMatrix[i][indexes[j]] + ";";
				} else
					resultMatrixFinal[i][j] = new Integer(resultMatrix[i][indexes[j]])
										.toString() + ";";
			}
		}
		
		// The file is written before the unbalanced list is returned, so a model with unbalanced
		// reactions still gets its file.
		if (!createfile(absPathfileName2, row, col2, resultMatrixFinal))
			return null;
		
		if (unbalancedRcts.size() > 0) {
			for (int i = 0; i < unbalancedRcts.size(); i++) {
				String rct = unbalancedRcts.get(i) + "; ";
				unbalancedrcts = unbalancedrcts + rct;
			}
			return unbalancedrcts;
		}
		return unbalancedrcts;
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	public static TreeSet<String> getReactionNames(Collection<Node> nodes) {
		// Sorted and without duplicates; used for counting distinct reactions, not for row order.
		TreeSet<String> reactions = new TreeSet<String>();
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			
			String label = AttributeHelper.getLabel(n, null);
			
			if (label != null && AttributeHelper.getShape(n).contains("Rectangle"))
				reactions.add(label);
		}
		return reactions;
	}
	
	public static ArrayList<String> getReactionNames2(Collection<Node> nodes) {
		// Unlike getReactionNames, this keeps graph order and duplicates, which createMatrix needs
		// so that names line up with rows.
		ArrayList<String> reactions = new ArrayList<String>();
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			
			String label = AttributeHelper.getLabel(n, null);
			
			if (label != null && AttributeHelper.getShape(n).contains("Rectangle"))
				reactions.add(label);
		}
		return reactions;
	}
	
	public static TreeSet<String> getMetaboliteNames(Collection<Node> nodes) {
		// Nodes whose shape name contains "circle" count as metabolites; unlabelled nodes are
		// skipped.
		TreeSet<String> metabolites = new TreeSet<String>();
		
		for (Node n : nodes) {
			NodeHelper node = new NodeHelper(n);
			
			String label = AttributeHelper.getLabel(n, null);
			
			if (label != null && AttributeHelper.getShape(n).contains("circle"))
				metabolites.add(label);
		}
		return metabolites;
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------
	
	public static int getNumberOfNodes(Collection<Node> nodes) {
		return nodes.size();
	}
	
	public static TreeSet<String> getSingleNodes(Collection<Node> nodes) {
		// Collects labels of labelled nodes with neither in nor out edges, sorted and without
		// repeats; unlabelled isolated nodes are not listed.
		TreeSet<String> singleNodes = new TreeSet<String>();
		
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
	
	/**
	 * Builds three row-by-col tables keyed "met" (metabolite names), "stoich" (coefficients) and
	 * "Vanted" (tags), one row per labelled rectangle node in graph order.
	 */
	public static HashMap<String, String[][]> getRecProdStoiLists(Collection<Node> nodes, int row, int col) {
		
		String rev = "";
		
		HashMap<String, String[][]> result = new HashMap<String, String[][]>();
		// index is the row being filled and advances once per reaction node, so row must be at
		// least the number of labelled rectangles.
		int index = 0;
		
		String[][] metaboliteMatrix = new String[row][col];
		String[][] StoichCoefMatrix = new String[row][col];
		String[][] VANTEDMatrix = new String[row][col];
		
		for (Node n : nodes) {
			if (AttributeHelper.getShape(n).contains("Rectangle") && AttributeHelper.getLabel(n, null) != null) {
				
				String rctLabel = AttributeHelper.getLabel(n, null);
				
				ArrayList reacProd = new ArrayList();
				ArrayList stoich = new ArrayList();
				
				//inEdges
				for (Edge inEdge : n.getAllInEdges()) {
					// Each in-edge source is a reactant; an unlabelled edge means coefficient 1,
					// otherwise the edge label text is used as the coefficient.
					Node nS = inEdge.getSource();
					if (nS != null) {
						String reactantLabel = AttributeHelper.getLabel(nS, null);
						reacProd.add(reactantLabel);
						
						String stoichCoefR = AttributeHelper.getLabel(inEdge, "");
						String stoichCoefR2 = "";
						if (stoichCoefR.equals(""))
							stoichCoefR2 = "1";
						else
							stoichCoefR2 = stoichCoefR;
						stoich.add(stoichCoefR2);
					}
					
				}
				
				// The reactant list is padded to 4 entries with "" and coefficient "0" so that
				// products always start at slot 4; check rejects more than 4 reactants beforehand,
				// and here that case is only reported.
				int size = reacProd.size();
				if (size > 4) {
					ErrorMsg
								.addErrorMessage("Reactions containing more than 4 reactants are not allowed, please correct.");
				}
				
				while (size < 4) {
					reacProd.add("");
					stoich.add("0");
					size++;
				}
				
				//outEdges
				for (Edge outEdge : n.getAllOutEdges()) {
					Node nT = outEdge.getTarget();
					if (nT != null) {
						String productLabel = AttributeHelper.getLabel(nT, null);
						reacProd.add(productLabel);
						
						String stoichCoefP = AttributeHelper.getLabel(outEdge, "");
						String stoichCoefP2 = "";
						if (stoichCoefP.equals(""))
							stoichCoefP2 = "1";
						else
							stoichCoefP2 = stoichCoefP;
						stoich.add(stoichCoefP2);
						
					}
				}
				
				int size1 = reacProd.size();
				if (size1 > 8) {
					ErrorMsg
								.addErrorMessage("Reactions containing more than 4 products are not allowed, please correct.");
				}
				
				// The list is padded to 8 entries the same way, and only the first 8 entries are
				// copied below.
				while (size1 < 8) {
					reacProd.add("");
					stoich.add("0");
					size1++;
				}
				
				// Tags join the reaction label and the metabolite name with "^", e.g. "R1^glc";
				// padded slots give just "R1^".
				String si = "^";
				for (int i = 0; i < 8; i++) {
					String name = (String) reacProd.get(i);
					metaboliteMatrix[index][i] = name;
					StoichCoefMatrix[index][i] = (String) stoich.get(i);
					String tagFinal = rctLabel + si + name;
					VANTEDMatrix[index][i] = tagFinal;
				}
				
				index++;
			}
		}
		result.put("met", metaboliteMatrix);
		result.put("stoich", StoichCoefMatrix);
		result.put("Vanted", VANTEDMatrix);
		
		return result;
	}
	
	/**
	 * Writes each row's cells back to back, each already ending in ";", one row per line. Write
	 * errors go to ErrorMsg and return false.
	 */
	public boolean createfile(String absPathfileName2, int row, int col2,
						String[][] resultMatrixFinal) {
		
		// try-with-resources closes the writer even when a write fails, and the failure is turned
		// into a false return.
		try (BufferedWriter Cmatrixfile = new BufferedWriter(new FileWriter(
								absPathfileName2))) {
			
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col2; j++) {
					String fin = resultMatrixFinal[i][j];
					Cmatrixfile.write(fin);
				}
				Cmatrixfile.newLine();
			}
			// Close output stream:
			Cmatrixfile.close();
			return true;
		} catch (IOException e1) {
			ErrorMsg.addErrorMessage(e1);
			return false;
		}
	}
	
}
