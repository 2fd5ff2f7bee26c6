package de.mirira.ag_pbi.fluxbalance.startsim;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.AttributeHelper;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;

/**
 * Writes the reaction bounds (lower bound = node label 1, upper bound = node label 2) for the
 * solver, one number per line in C-matrix row order.
 */
public class Constraints {

	/**
	 * @param rctNameArray row 0: the reaction names in C-matrix row order; rows 1 and 2 are filled
	 *           with each reaction's lower and upper bound
	 */
	public void generateUbLbFiles(Graph graph, String path, String[][] rctNameArray) throws IOException {
		for (int i = 0; i < rctNameArray[0].length; i++) {
			// An empty label takes the default of the Parameter setting command.
			rctNameArray[1][i] = "0";
			rctNameArray[2][i] = "1000";
			for (Node n : graph.getNodes()) {
				if (FBAHelper.isReaction(n) && rctNameArray[0][i].equals(AttributeHelper.getLabel(n, null))) {
					if (AttributeHelper.isSBMLreversibleReaction(n))
						rctNameArray[1][i] = "-1000";
					String lb = AttributeHelper.getLabel(1, n, "");
					String ub = AttributeHelper.getLabel(2, n, "");
					if (!lb.equals(""))
						rctNameArray[1][i] = lb;
					if (!ub.equals(""))
						rctNameArray[2][i] = ub;
				}
			}
		}
		writeLines(path + "LB.txt", rctNameArray[1]);
		writeLines(path + "UB.txt", rctNameArray[2]);
	}

	private static void writeLines(String file, String[] values) throws IOException {
		try (Writer w = new FileWriter(file)) {
			for (String v : values)
				w.write(v.trim() + System.lineSeparator());
		}
	}
}
