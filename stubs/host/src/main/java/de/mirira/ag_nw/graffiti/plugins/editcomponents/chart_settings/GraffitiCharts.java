// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.editcomponents.chart_settings;

/** Chart styles for mapped data. */
public enum GraffitiCharts {
	HIDDEN("hidden"), LINE("chart2d_type1"), BAR("chart2d_type2");

	private final String name;

	GraffitiCharts(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
