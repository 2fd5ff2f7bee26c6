// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.kegg_expression;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The values of one dataset of a solver result file. Such a file has tab-separated lines
 * {@code dataset<TAB>identifier<TAB>value}; lines starting with '#' and blank lines are skipped.
 */
public class KeggExpressionDataset {

	private final String fileName;
	private final List<KeggExpressionDatapoint> dataPoints = new ArrayList<KeggExpressionDatapoint>();

	KeggExpressionDataset(String fileName) {
		this.fileName = fileName;
	}

	/** The dataset's name. */
	public String getFileName() {
		return fileName;
	}

	public String getOrganismName() {
		return "";
	}

	public boolean isTrueKeggExpressionFormatControlTarget() {
		return false;
	}

	public List<KeggExpressionDatapoint> getDataPoints() {
		return dataPoints;
	}

	/**
	 * One dataset per distinct dataset name, in order of first appearance.
	 * 
	 * @throws IOException
	 *            when the file can't be read or a line is not of the form above
	 */
	public static ArrayList<KeggExpressionDataset> read(File f) throws IOException {
		LinkedHashMap<String, KeggExpressionDataset> datasets = new LinkedHashMap<String, KeggExpressionDataset>();
		try (BufferedReader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			String line;
			int lineNumber = 0;
			while ((line = in.readLine()) != null) {
				lineNumber++;
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] fields = line.split("\t");
				if (fields.length != 3)
					throw new IOException(f.getName() + ", line " + lineNumber
							+ ": expected dataset, identifier and value separated by tabs");
				String name = fields[0].trim();
				double value;
				try {
					value = fields[2].trim().equalsIgnoreCase("nan") ? Double.NaN : Double.parseDouble(fields[2].trim());
				} catch (NumberFormatException e) {
					throw new IOException(f.getName() + ", line " + lineNumber + ": not a number: " + fields[2]);
				}
				KeggExpressionDataset dataset = datasets.get(name);
				if (dataset == null) {
					dataset = new KeggExpressionDataset(name);
					datasets.put(name, dataset);
				}
				dataset.dataPoints.add(new KeggExpressionDatapoint(fields[1].trim(), value));
			}
		}
		return new ArrayList<KeggExpressionDataset>(datasets.values());
	}
}
