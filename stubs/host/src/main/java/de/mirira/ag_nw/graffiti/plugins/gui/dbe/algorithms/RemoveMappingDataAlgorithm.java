// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.dbe.algorithms;

import org.graffiti.graph.GraphElement;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.GraphElementHelper;

/** Removes data mapped onto graph elements. */
public class RemoveMappingDataAlgorithm {

	public static void removeMappingDataFrom(GraphElement ge) {
		ge.removeAttribute(GraphElementHelper.MAPPING);
	}
}
