// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

import java.util.List;

/**
 * The data of one substance mapped onto a graph element (stored as its "mapping" attribute).
 */
public class MappingData {

	private final String substanceName;
	private final List<SeriesData> series;

	public MappingData(String substanceName, List<SeriesData> series) {
		this.substanceName = substanceName;
		this.series = series;
	}

	public String getSubstanceName() {
		return substanceName;
	}

	public List<SeriesData> getSeriesData() {
		return series;
	}

	@Override
	public String toString() {
		return substanceName + ": " + series;
	}
}
