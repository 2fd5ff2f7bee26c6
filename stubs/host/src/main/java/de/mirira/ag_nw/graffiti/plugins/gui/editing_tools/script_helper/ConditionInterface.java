// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

/** A condition of an experiment (a series is named by its condition). */
public interface ConditionInterface {
	String getName();
}
