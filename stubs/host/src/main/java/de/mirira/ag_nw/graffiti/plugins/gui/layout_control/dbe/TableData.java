// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.Experiment;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.ExperimentInterface;

/**
 * A table of cells (column, row) that becomes an experiment: row 0 holds the headers, column 0 the
 * substance ids, column 1 an info text, and the columns from index 2 the values. A value column's
 * header is {@code <time><condition>_<replicate>}, e.g. "-1min_1" (series "min", time -1) or
 * "3genotype_1" (series "genotype", time 3).
 */
public class TableData {

	private static final Pattern HEADER = Pattern.compile("(-?[0-9]*)(.*)_([^_]*)");

	/** row -> column -> value */
	private final TreeMap<Integer, TreeMap<Integer, Object>> rows = new TreeMap<Integer, TreeMap<Integer, Object>>();

	public TableData() {
	}

	public void addCellData(int col, int row, Object value) {
		TreeMap<Integer, Object> cells = rows.get(row);
		if (cells == null) {
			cells = new TreeMap<Integer, Object>();
			rows.put(row, cells);
		}
		cells.put(col, value);
	}

	/**
	 * The table as experiment. Empty cells and cells that hold no number (an optional
	 * ":quality" suffix is ignored) are skipped, as are value columns without a header and rows
	 * without a substance id.
	 */
	public ExperimentInterface getExperiment(String experimentName, String coordinator, String timeUnit,
			String measurementUnit) {
		Experiment experiment = new Experiment(experimentName, coordinator, timeUnit, measurementUnit);
		TreeMap<Integer, Object> headers = rows.get(0);
		if (headers == null)
			return experiment;
		for (Map.Entry<Integer, TreeMap<Integer, Object>> row : rows.entrySet()) {
			if (row.getKey() < 1)
				continue;
			Object id = row.getValue().get(0);
			if (id == null || id.toString().trim().isEmpty())
				continue;
			String substance = id.toString().trim();
			for (Map.Entry<Integer, Object> cell : row.getValue().entrySet()) {
				if (cell.getKey() < 2 || headers.get(cell.getKey()) == null)
					continue;
				Double value = toNumber(cell.getValue());
				if (value == null)
					continue;
				String header = headers.get(cell.getKey()).toString().trim();
				Matcher m = HEADER.matcher(header);
				String condition = header;
				int time = -1;
				if (m.matches()) {
					condition = m.group(2);
					if (m.group(1).length() > 0 && !m.group(1).equals("-")) {
						try {
							time = Integer.parseInt(m.group(1));
						} catch (NumberFormatException e) {
							condition = m.group(1) + condition; // too many digits for a time
						}
					} else
						condition = m.group(1) + condition;
				}
				experiment.getOrAddSeries(substance, condition).getOrAddSample(time).addValue(value);
			}
		}
		return experiment;
	}

	private static Double toNumber(Object cell) {
		if (cell == null)
			return null;
		if (cell instanceof Number)
			return ((Number) cell).doubleValue();
		String text = cell.toString();
		int colon = text.indexOf(':');
		if (colon >= 0)
			text = text.substring(0, colon);
		text = text.trim();
		if (text.isEmpty())
			return null;
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
