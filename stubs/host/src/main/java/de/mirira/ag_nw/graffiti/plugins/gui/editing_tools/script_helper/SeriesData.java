// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

import java.util.Collection;
import java.util.TreeMap;

/** The samples of one substance under one condition; the series is named by the condition. */
public class SeriesData implements ConditionInterface {

	private final String name;
	private final TreeMap<Integer, SampleData> samples = new TreeMap<Integer, SampleData>();

	public SeriesData(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The sample at the given time, created when missing. */
	public SampleData getOrAddSample(int time) {
		SampleData sample = samples.get(time);
		if (sample == null) {
			sample = new SampleData(time);
			samples.put(time, sample);
		}
		return sample;
	}

	/** The samples in time order. */
	public Collection<SampleData> getAverageSamples() {
		return samples.values();
	}

	@Override
	public String toString() {
		return name + samples.values();
	}
}
