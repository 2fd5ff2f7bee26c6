package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.ConditionInterface;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;
import de.mirira.ag_nw.graffiti.services.task.BackgroundTaskHelper;
import de.mirira.ag_pbi.fluxbalance.reconstruction.Cmatrix;
import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateCmatrix;
import de.mirira.ag_pbi.fluxbalance.reconstruction.CreateSBMLFile;
import de.mirira.ag_pbi.fluxbalance.reconstruction.SBMLfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.BackgroundTaskStatusProviderSupportingExternalCall;
import org.ErrorMsg;
import org.StringManipulationTools;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.actions.FileSaveAction;
import org.graffiti.graph.AdjListGraph;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.session.EditorSession;

/**
 * Static helpers for the FBA menu actions: classifying nodes by shape, handling files, and
 * preparing the input files for the bundled executables.
 */
public class FBAHelper {
	
	/**
	 * used for adding the simulated tag to the graph name
	 */
	private static final String GRAPH_SIMULATED = "_fluxsimulation";
	
	
	/**
	 * A node is a reaction if its shape name contains "Rectangle" or "rectangle", or if it has no
	 * shape at all, so unshaped nodes also pass isMetabolite.
	 */
	public static boolean isReaction(Node n) {
		String shape = org.AttributeHelper.getShape(n);
		if (shape == null || shape.length() <= 0 || shape.contains("Rectangle") || shape.contains("rectangle"))
			return true;
		else
			return false;
	}
	
	/**
	 * Uses the same rule with "Circle"/"circle". A null or empty shape also counts, so this test
	 * and isReaction can both be true for one node.
	 */
	public static boolean isMetabolite(Node n) {
		String shape = org.AttributeHelper.getShape(n);
		if (shape == null || shape.length() <= 0 || shape.contains("Circle") || shape.contains("circle"))
			return true;
		else
			return false;
	}
	
	/**
	 * 
	 * @param graph - the to be checked graph
	 * @return - true if all reactions have either a lower or upper bound value, false otherwise
	 */
	public static boolean checkConstraints(Graph graph) {
		// Label index 1 is read as the lower bound and index 2 as the upper bound, and a missing
		// label counts as "". The loop stops at the first reaction with both empty. A graph
		// without reactions yields true.
		boolean res = true;
		for (GraphElement ge : graph.getGraphElements()) {
			if (ge instanceof Node && isReaction((Node) ge)) {
				Node n = (Node) ge;
				String lb = org.AttributeHelper.getLabel(1, n, "");
				String ub = org.AttributeHelper.getLabel(2, n, "");
				if (lb.equals("") && ub.equals("")) {
					res = false;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Lists only labelled reactions, in the collection's iteration order, and keeps duplicates.
	 */
	public static ArrayList<String> getReactionNames(Collection<Node> col) {
		ArrayList<String> reactions = new ArrayList<String>();
		for(Iterator it=col.iterator();it.hasNext();){
			Node n = (Node) it.next();
			String label = org.AttributeHelper.getLabel(n, null);
			if (label != null && isReaction(n))
				reactions.add(label);
		}
		return reactions;
	}
	
	
	/**
	 * @param col - A collection of Nodes
	 * @return - Returns a TreeSet of the collection's (of nodes) reactions names. The TreeSet operates as a sorted set of unique items.
	 */
	public static TreeSet<String> getReactionNamesUnique(Collection<Node> col) {
		return new TreeSet<String>(getReactionNames(col));
	}
	
	/**
	 * @param col - A collection of Nodes
	 * @return - Returns a TreeSet of the collection's (of nodes) metabolite names. The TreeSet operates as a sorted set of unique items.
	 */
	public static TreeSet<String> getMetaboliteNamesUnique(Collection<Node> col) {
		return new TreeSet<String>(getMetaboliteNames(col));
	}
	
	/**
	 * 
	 * @param col - of nodes
	 * @return labels of all labelled nodes with a circle shape
	 */
	public static ArrayList<String> getMetaboliteNames(Collection<Node> col) {
		ArrayList<String> metabolites = new ArrayList<String>();
		for(Iterator it=col.iterator();it.hasNext();){
			Node n = (Node) it.next();
			String label = org.AttributeHelper.getLabel(n, null);
			// Unlike isMetabolite, this matches only a lower-case "circle" and does not treat an
			// empty or missing shape as a metabolite.
			if (label != null && String.valueOf(org.AttributeHelper.getShape(n)).contains("circle"))
				metabolites.add(label);
		}
		return metabolites;
	}
	
	/**
	 * 
	 * @param col - A collection of nodes
	 * @return - Get the number of nodes
	 */
	public static int getNumberOfNodes(Collection<Node> col){
		return col.size();
	}
	
	/**
	 * 
	 * @param col - A list of nodes
	 * @return - A list of the single nodes
	 */
	public static ArrayList<String> getSingleNodes(Collection<Node> col) {
		ArrayList<String> singleNodes = new ArrayList<String>();

		Iterator nodes = col.iterator();
		while(nodes.hasNext()){
			Node n = (Node) nodes.next();
			NodeHelper node = new NodeHelper(n);
			String label = org.AttributeHelper.getLabel(n, null);
			if (label != null) {
				// get all in edges
				Collection inEdges = node.getAllInEdges();
				int inE = inEdges.size();
				// get all out edges
				Collection outEdges = node.getAllOutEdges();
				int outE = outEdges.size();
				// if the node is a single node
				// add it to all single nodes to be deleted
				if(inE + outE == 0){
					singleNodes.add(label);
					// Side effect: the node is relabelled "Delete" after its original label was
					// recorded. Callers get the old names, while the graph keeps the marker.
					node.setLabel("Delete");
				}
			}
		}

		return singleNodes;
	}
	
	/**
	 * @param col - A collection of Nodes
	 * @return - Returns a TreeSet of the collection's (of nodes) single node names. The TreeSet operates as a sorted set of unique items.
	 */
	public static TreeSet<String> getSingleNodesUnique(Collection<Node> col) {
		return new TreeSet<String>(getSingleNodes(col));
	}
	
	
	/**
	 * 
	 * @param file - the to be deleted file
	 */
	public static void deleteFile(String file){
		File f1 = new File(file);
		boolean success = f1.delete();
		if (!success)
		{
			System.err.println("File deletion failed. " + file);
		}
	}
	
	/**
	 * Moves a specified file to a target
	 * @param src - the source file path 
	 * @param dest - the target file path
	 */
	public static void moveFile(String src, String dest) {	
		// An existing target is deleted first because File.renameTo can fail when the destination
		// exists. Failure only goes to stderr; nothing is thrown.
		File quelle = new File(src); 
		File ziel = new File(dest);
		if (ziel.exists())
			ziel.delete();
		boolean success = quelle.renameTo(ziel);
		if(!success) System.err.println ("Error: File cannot be removed");	
	}
	
	/**
	 * Copies in 1024-byte chunks until end of stream. Neither stream is closed here; the caller
	 * owns both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int i = 0;
		while ((i = in.read(buffer)) != -1) {
			out.write(buffer, 0, i);
		}
	}
	
	/**
	 * Returns false only when opening or copying throws. Errors while closing are logged, but the
	 * result stays true. An existing dest file is truncated and overwritten.
	 */
	public static boolean copyFile(String src, String dest) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(dest);
			copy(fis, fos);
		} catch (IOException e) {
			ErrorMsg.addErrorMessage(e);
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					ErrorMsg.addErrorMessage(e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					ErrorMsg.addErrorMessage(e);
				}
			}
		}
		return true;
	}
	
	/**
	 * Looks for the SBML and C-Matrix files derived from the graph name. If both are readable, the
	 * user confirms each, and any unticked one is chosen manually. Returns null on cancel, if
	 * either file is still unreadable, or if preparing them fails.
	 */
	public static ExecutionParameter prepareExecution(Graph graph, boolean filesAndArray) {
		
		File sbmlf = new File(SBMLfile.getSBMLFilenameFromGraph(graph));
		File cmatrixf = new File(CreateCmatrix.getMatrixFilenameFromGraph(graph));
		boolean askUserForSBML = true;
		boolean askUserForCMatrix = true;
		
		if (sbmlf.canRead() && cmatrixf.canRead()) {
			Object res[] = MyInputHelper.getInput("<html>The following SBML- and C-Matrix-file were detected.<br>" +
					"Please specify, if you want to use them for calculation,<br>" +
					"otherwise you have to select them manually.<br>&nbsp;", 
					"Select Configuration Files", 
					new Object[] {
						"SBML:  "  + sbmlf.getName(), 
						Boolean.valueOf(true), 
						"Matrix: " + cmatrixf.getName(), 
						Boolean.valueOf(true)
					}
			);
			if (res == null)
				return null;
			// The two results are the SBML and matrix check boxes, in that order.
			if ((Boolean)res[0] == true)
				askUserForSBML = false;
			if ((Boolean)res[1] == true)
				askUserForCMatrix = false;
			if (askUserForSBML)
				sbmlf = CreateSBMLFile.askUserForSBMLFile(sbmlf);
			if (askUserForCMatrix)
				cmatrixf = CreateCmatrix.askUserForCMatrixFile(cmatrixf);
		}
		
		// A graph renamed by renameGraphAfterFluxSimulation has no files of its own, so the user
		// is offered its original graph instead of the plain error.
		if (!sbmlf.canRead()) {
			if (isSimulated(graph)) {
				checkForAlreadySimulated("SBML", graph);
			} else {
				MainFrame.showMessageDialog(
						"<html>No SBML-file available, can't proceed...<br>Please reconstruct the file using menu entry<br>\"FBA\"&rarr;\"Model Reconstruction\"!", "Error");
			}
			return null;
		}

		if (!cmatrixf.canRead()) {
			if (isSimulated(graph)) {
				checkForAlreadySimulated("C-Matrix", graph);
			} else {
				MainFrame.showMessageDialog(
						"<html>No C-Matrix-file available, can't proceed...<br>Please reconstruct the file using menu entry<br>\"FBA\"&rarr;\"Model Reconstruction\"!", "Error");
			}
			return null;
		}
		
		return prepareExecution(graph, filesAndArray, sbmlf, cmatrixf);
	}
	
	
	/**
	 * Checks if a given graph was already simulated with FBA vis (i.e. if the name ends with {@value #GRAPH_SIMULATED})
	 * @param graph
	 * @return true, if the name ends with {@value #GRAPH_SIMULATED}, otherwise false
	 */
	private static boolean isSimulated(Graph graph) {
		// Strips the extension before testing the suffix, so "net_fluxsimulation.gml" counts as
		// simulated. The name is lower-cased; GRAPH_SIMULATED is already lower-case.
		String gname = graph.getName().toLowerCase();
		String end = FileSaveAction.getFileExt(gname);
		if (end != null && end.length() > 0) {
			gname = StringManipulationTools.stringReplace(gname, end, "");
		}
		
		return gname.endsWith(GRAPH_SIMULATED);
	}
	
	/**
	 * Prepare the files for the execution of a binary
	 * Copy the SBML file to the add-on directory, write the
	 * C-Matrix (and, if needed, the bound) files there and get
	 * the filename/path in the resulting ExecutionParameter object
	 * @param graph - graph whose constraints are used
	 * @param filesAndArray - whether the C-Matrix files are written as well as read
	 * @param fileSBML - SBML file for execution
	 * @param cmatrix C-Matrix file for execution
	 * @return ExecutionParameter, or null if a file is missing or can't be copied, read or written
	 */
	public static ExecutionParameter prepareExecution(Graph graph, boolean filesAndArray, File fileSBML, File cmatrix) {
		if (fileSBML == null || cmatrix == null)
			return null;
		
		ExecutionParameter par = new ExecutionParameter();
		
		par.filenameSBML = fileSBML.getName();
		// Directory part of the SBML path, with trailing separator, e.g. "/data/net.xml" gives
		// "/data/".
		String absPath = fileSBML.getAbsolutePath();
		String filename = fileSBML.getName();
		int index = absPath.indexOf(filename);
		par.path = absPath.substring(0, index);
		
		// The SBML file is copied into the add-on directory, where the matrix and bound files are
		// also written.
		if (!copyFile(par.path + par.filenameSBML, FBASimVizAddon.pathExeAddons + par.filenameSBML))
			return null;
		
		String [][] rctNameArray = null;
		par.additionalConstraints = FBAHelper.checkConstraints(graph);
		Cmatrix matrix = new Cmatrix();
		
		try {
			// The reaction-name array is needed only for the bound files. Without bounds, only the
			// matrix files are written and rctNameArray stays null.
			if (par.additionalConstraints) {
				if (filesAndArray) {
					rctNameArray = matrix.getFilesAndArray(cmatrix, FBASimVizAddon.pathExeAddons);
				}
				else {
					rctNameArray = matrix.getArray(cmatrix, FBASimVizAddon.pathExeAddons);
				}
			}
			else {
				matrix.getFiles(cmatrix, FBASimVizAddon.pathExeAddons);
			}
		} catch (IOException e1) {
			ErrorMsg.addErrorMessage(e1);
			return null;
		}
		
		if (par.additionalConstraints) {
			Constraints cons = new Constraints();
			try {
				cons.generateUbLbFiles(graph, FBASimVizAddon.pathExeAddons, rctNameArray);
			} catch (IOException e1) {
				ErrorMsg.addErrorMessage(e1);
				return null;
			}
		}
		
		return par;
	}
	
	/**
	 * Runs the runnable as a background task. maxRun is 1, so the loop runs once. A stop request
	 * before the start skips the run, and the final status text tells an abort from a normal
	 * finish.
	 */
	static public void runCalculation(
			final BackgroundTaskStatusProviderSupportingExternalCall status, String name,
			final Runnable runnable) {
		
		final int maxRun = 1;
		
		BackgroundTaskHelper.issueSimpleTask(name, "", new Runnable() {
			public void run() {
				if (status.wantsToStop())
					return;
				status.setCurrentStatusText1("Start Simulation...");
				for (int run = 1; run <= maxRun; run++) {
					status.setCurrentStatusText2("Run simulation ");
					runnable.run();
					if (status.wantsToStop())
						break;
				}
				if (status.wantsToStop())
					status.setCurrentStatusText1("Processing aborted!");
				else
					status.setCurrentStatusText1("Processing finished");
			}
		}, null, status);
	}

	/**
	 * "Open original graph" is the second option, so it maps to NO_OPTION and is also the default.
	 * The original file name is the full graph name with every occurrence of the suffix removed.
	 */
	public static void checkForAlreadySimulated(String fname, Graph g) {

		Object options[] = {
				"Stop",
				"Open original graph"
		};
		int n = JOptionPane.showOptionDialog(MainFrame.getInstance(), 
				"<html>No " + fname + "-file available, but the graph name ends with<br>\"" + GRAPH_SIMULATED + "\", which indicates, that a simulation was performed<br>" +
				"on the original graph and the actual new (renamed) graph was created<br>" +
				"in order to prevent overwriting original graphs. You still may continue<br>" +
				"to simulate the actual graph by reconstructing the model using menu entry<br>" +
				"\"FBA\"&rarr;\"Model Reconstruction\" beforehand. Alternatively you can<br>" +
				"open the original graph.", "Warning",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]);
		if (n == JOptionPane.NO_OPTION) {
			File file = new File(StringManipulationTools.stringReplace(g.getName(true), GRAPH_SIMULATED, ""));
			MainFrame.getInstance().loadGraph(file);
		}
	}

	/**
	 * 
	 * @return graph to be used within the add-on
	 */
	public static Graph getGraph() {
		// Never returns null: with no active session, an empty AdjListGraph is returned after the
		// message.
		EditorSession es = MainFrame.getInstance().getActiveEditorSession();
		if (es != null && es.getGraph() != null) {
			return es.getGraph();
		} else {
			MainFrame.showMessageDialog("All graphs closed, please also close this dialog.", "Error");
		}
		return new AdjListGraph();
	}

	/**
	 * 
	 * @param sd {@link ConditionInterface} for which the series name is requested
	 * @return series name part for the data mapping
	 */
	public static String getSeriesNameForComparison(ConditionInterface sd) {
		// Returns the text after the first ": ", e.g. "Control: wt" gives "wt"; a name without it
		// is returned whole.
		String sdName = sd.getName();
		int sep = sdName.indexOf(": ");
		return sep < 0 ? sdName : sdName.substring(sep+": ".length());
	}

	/**
	 * 
	 * @param ed edge which is checked
	 * @return 2 if edge has an arrowhead and arrowtail, 1 if just arrowhead or arrowtail and 0 if edge is undirected
	 */
	public static int getNbrOfHeads(Edge ed) {
		// An arrowhead or arrowtail counts when its attribute is non-null and non-empty.
		int i = 0;
		String head1 = org.AttributeHelper.getArrowhead(ed);
		if (head1 != null && head1.length() > 0)
			i = i + 1;
		String head2 = org.AttributeHelper.getArrowtail(ed);
		if (head2 != null && head2.length() > 0)
			i = i + 1;
		return i;
	}

	/**
	 * 
	 * @param ed The edge to check
	 * @return Whether edge is drawn inverted, i.e. an arrowtail but no arrowhead, a.k.a. "<-".
	 */
	public static boolean isVisuallyInvertedEdge(Edge ed) {
		String head = org.AttributeHelper.getArrowhead(ed);
		String tail = org.AttributeHelper.getArrowtail(ed);
		if ((head == null || head.length() <= 0) && tail != null && tail.length() > 0)
			return true;
		else
			return false;
	}
	
	public static void renameGraphAfterFluxSimulation(Graph graph) {
		// Example: "/data/net.gml" with short name "net.gml" becomes "/data/net_fluxsimulation"
		// plus the extension. An existing suffix is removed first, so repeated runs don't stack
		// it. The short name is cut at its first dot.
		String gname = graph.getName(true);
		String shortname = graph.getName(false);
		String end = FileSaveAction.getFileExt(gname);
		if (end != null && end.length() > 0) {
			String name = shortname.substring(0, shortname.indexOf("."));
			name = StringManipulationTools.stringReplace(name, GRAPH_SIMULATED, "");
			String newname = StringManipulationTools.stringReplace(gname, shortname, "") + name + GRAPH_SIMULATED + end;
			graph.setName(newname);
			// Refreshes the session so the new name is shown.
			MainFrame.getInstance().sessionChanged(MainFrame.getInstance().getActiveEditorSession());
		} else {
			ErrorMsg.addErrorMessage("Could not rename the graph. Please save this graph in another file.");
		}
	}
	
	
}
