// Stand-in for the host program (graph editor), not the real one.
package org;

/** Where a node label sits; only stored, not rendered. */
public enum AlignmentSetting {
	CENTERED, BELOW, BELOWRIGHT, ABOVERIGHT
}
