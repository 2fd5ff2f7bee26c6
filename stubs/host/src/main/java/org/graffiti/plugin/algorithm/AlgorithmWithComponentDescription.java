// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.algorithm;

import javax.swing.JComponent;

/** An algorithm whose parameter dialog shows this component on top. */
public interface AlgorithmWithComponentDescription {
	JComponent getDescriptionComponent();
}
