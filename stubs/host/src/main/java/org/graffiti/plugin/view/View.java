// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.view;

/** A view of a graph; the stand-in has only its list in MainFrame. */
public interface View {
}
