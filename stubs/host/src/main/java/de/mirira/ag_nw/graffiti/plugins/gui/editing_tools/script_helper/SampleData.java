// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

import java.util.ArrayList;
import java.util.List;

/** The values (replicates) measured at one time point of a series. */
public class SampleData {

	private final int time;
	private final List<Double> values = new ArrayList<Double>();

	public SampleData(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	public List<Double> getValues() {
		return values;
	}

	public void addValue(double value) {
		values.add(value);
	}

	/** The mean of the values; NaN when there is none or one of them is NaN. */
	public double calcMean() {
		if (values.isEmpty())
			return Double.NaN;
		double sum = 0;
		for (double v : values)
			sum += v;
		return sum / values.size();
	}

	@Override
	public String toString() {
		return time + ":" + values;
	}
}
