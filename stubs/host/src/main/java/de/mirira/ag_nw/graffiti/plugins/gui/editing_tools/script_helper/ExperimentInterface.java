// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

import org.w3c.dom.Document;

/** Measured data: substances, each with series (one per condition) of samples. */
public interface ExperimentInterface {
	/** The experiment as XML document (see {@link Experiment#fromDocument(Document)}). */
	Document getDocument();
}
