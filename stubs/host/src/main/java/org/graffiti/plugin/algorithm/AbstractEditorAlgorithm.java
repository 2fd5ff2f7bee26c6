// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.algorithm;

import org.graffiti.plugin.view.View;

/** An algorithm bound to an editor view. */
public abstract class AbstractEditorAlgorithm extends AbstractAlgorithm {
	public abstract boolean activeForView(View v);
}
