// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes;

/** The outcome of a data mapping. */
public class MapResult {
	/** The number of substances mapped onto at least one graph element. */
	public int substanceCount;
}
