/*
 * Turns a list of expression datasets into one TableData sheet with one row per gene and one
 * column per dataset. getDescriptionDataFromUser must run first: it derives an organism id,
 * genotype label, time point and replicate for each dataset and stores them in four maps keyed by
 * file name. getDatasetTable reads those maps to build column headers and skips any dataset
 * without an entry. Genes already placed by an earlier dataset reuse their row, so values from
 * several datasets line up side by side.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.TableData;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.kegg_expression.KeggExpressionDatapoint;
import de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.kegg_expression.KeggExpressionDataset;

import java.util.ArrayList;
import java.util.HashMap;

import org.ErrorMsg;

public class KeggExpressionConverterEva {

	ArrayList<KeggExpressionDataset> datasets;

	/**
	 * Each of the four maps is keyed by the dataset's raw file name, which may be null.
	 */
	HashMap<String, String> filename2organism = new HashMap<String, String>();
	HashMap<String, String> filename2organismId = new HashMap<String, String>();
	HashMap<String, String> filename2time = new HashMap<String, String>();
	HashMap<String, String> filename2replicate = new HashMap<String, String>();
	String expName = "expression analysis";
	String coordinator = "experiment coordinator";
	String startOfExp = "";
	String timeUnit = "-1";
	String measurementUnit = "expression";

	public KeggExpressionConverterEva(
			ArrayList<KeggExpressionDataset> datasets) {
		this.datasets = datasets;
	}

	public String getDesiredExperimentName() {
		return expName;
	}

	public String getDesiredCoordinatorValue() {
		return coordinator;
	}

	public String getDesiredTimeUnit() {
		return timeUnit;
	}

	public String getDesiredMeasurementUnit() {
		return measurementUnit;
	}

	/**
	 * Derives each dataset's description from its file name alone, with no dialog. For "'12.0'"
	 * the quotes and trailing ".0" are removed, giving time "12" and genotype "genotype". For
	 * "wt.csv" parsing fails, so the time is "-1" and the genotype is the cleaned name "wt.csv".
	 */
	public void getDescriptionDataFromUser() {
		for (KeggExpressionDataset dataset : datasets) {
			String filename = dataset.getFileName();
			if (filename == null)
				filename = "";
			String organismName = dataset.getOrganismName();
			if (organismName == null)
				organismName = "";

			String organismId = organismName;
			String defaultTime = "-1";

			try {
				filename = ErrorMsg.stringReplace(filename, "\"", "");
				filename = ErrorMsg.stringReplace(filename, "'", "");

				if (filename.endsWith(".0"))
					filename = filename.substring(0, filename.length()
							- ".0".length());

				defaultTime = "" + Integer.parseInt(filename);
			} catch (Exception e) {
				defaultTime = "-1";
			}
			String genotype = "genotype";
			// A time of -1 means no number was parsed, so the file name itself becomes the
			// genotype label.
			if (defaultTime.equalsIgnoreCase("-1"))
				genotype = filename;
			String organismInput = genotype;
			String timePointInput = defaultTime;
			String replicateInput = "1";

			// The file name as given is the key, as getDatasetTable looks it up; the cleaned name
			// only yields the time and genotype.
			String key = dataset.getFileName();
			filename2organismId.put(key, organismId);

			filename2organism.put(key, organismInput);
			filename2time.put(key, timePointInput);
			filename2replicate.put(key, replicateInput);

		}
	}

	/**
	 * Row 0 holds the headers: "clust-ID" and "info" in columns 0 and 1, and datasets from column
	 * 2 on, since col starts at 3 and each write uses col - 1. Data rows start at index 1.
	 */
	public TableData getDatasetTable() {
		TableData tab = new TableData();

		int row;
		int col;

		row = 1;
		tab.addCellData(0, row - 1, "clust-ID");
		tab.addCellData(1, row - 1, "info");
		row++;

		col = 3;
		HashMap<String, Integer> knownGene2row = new HashMap<String, Integer>();
		for (KeggExpressionDataset dataset : datasets) {
			String filename = dataset.getFileName();
			// Datasets with no stored description get no column, so col is not advanced for them.
			if (filename2organismId.get(filename) == null)
				continue;
			String organism = filename2organismId.get(filename);
			String plant = filename2organism.get(filename);
			String time = filename2time.get(filename);
			String repl = filename2replicate.get(filename);

			if (dataset.isTrueKeggExpressionFormatControlTarget()) {
				// Header parts are joined without separators; time 12, genotype "genotype" and
				// replicate 1 give "12genotype-control_1" and "12genotype-target_1" in two
				// adjacent columns.
				String columnHeaderA = time + plant + "-control" + "_" + repl;
				String columnHeaderB = time + plant + "-target" + "_" + repl;
				tab.addCellData(col - 1, 0, columnHeaderA);
				tab.addCellData(col + 1 - 1, 0, columnHeaderB);
			} else {
				String columnHeader = time + plant + "_" + repl;
				tab.addCellData(col - 1, 0, columnHeader);
			}

			String orgPrefix;
			if (organism != null && organism.length() > 0)
				orgPrefix = organism + ":";
			else
				orgPrefix = "";

			for (KeggExpressionDatapoint datapoint : dataset.getDataPoints()) {
				// Organism "ath" and gene "X1" give "ath:X1"; an empty organism leaves the id
				// unprefixed.
				String activeGeneId = orgPrefix + datapoint.getGeneId();

				if (datapoint.getGeneId().indexOf("^") >= 0) {
					// Each "^" also gets the prefix after it, so "a^b" becomes "ath:a^ath:b".
					activeGeneId = ErrorMsg
							.stringReplace(activeGeneId, "^", "^" + orgPrefix);
				}
				// A gene seen before writes into its existing row in this dataset's column; a gene
				// repeated within one dataset overwrites its own cell.
				if (knownGene2row.containsKey(activeGeneId)) {
					int knownRow = knownGene2row.get(activeGeneId);
					if (dataset.isTrueKeggExpressionFormatControlTarget()) {
						tab.addCellData(col - 1, knownRow - 1,
								datapoint.getC());
					} else {
						// Single-value datasets store the value followed by its optional quality
						// tag; control/target datasets store the raw control and target values.
						tab.addCellData(col - 1, knownRow - 1, datapoint.getC()
								+ datapoint.getOptQualityTag(":", ""));
					}
					if (dataset.isTrueKeggExpressionFormatControlTarget())
						tab.addCellData(col + 1 - 1, knownRow - 1,
								datapoint.getT());

					continue;
				}
				knownGene2row.put(activeGeneId, row);
				tab.addCellData(0, row - 1, activeGeneId);
				// The info column is filled only when both optional values are present, as "x:y".
				if (datapoint.getOptX() != null && datapoint.getOptY() != null) {
					tab.addCellData(1, row - 1, datapoint.getOptX() + ":"
							+ datapoint.getOptY());
				}

				if (dataset.isTrueKeggExpressionFormatControlTarget()) {
					tab.addCellData(col - 1, row - 1, datapoint.getC());
				} else {
					tab.addCellData(col - 1, row - 1, datapoint.getC()
							+ datapoint.getOptQualityTag(":", ""));
				}
				if (dataset.isTrueKeggExpressionFormatControlTarget())
					tab.addCellData(col + 1 - 1, row - 1, datapoint.getT());

				row++;
			}
			// Control/target datasets take two columns, so the next dataset starts two columns
			// further on.
			col++;
			if (dataset.isTrueKeggExpressionFormatControlTarget())
				col++;
		}

		return tab;
	}

}
