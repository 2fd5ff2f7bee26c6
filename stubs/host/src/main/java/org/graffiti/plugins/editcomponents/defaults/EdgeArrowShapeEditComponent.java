// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugins.editcomponents.defaults;

public class EdgeArrowShapeEditComponent {
	/** The arrow shape text stored in graphics.arrowhead/arrowtail. */
	public static final String standardArrow = "org.graffiti.plugins.views.defaults.StandardArrowShape";
}
