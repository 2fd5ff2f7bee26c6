// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.editcomponents.xml_attribute;

/** Node component types (how a node shows its mapped data). */
public class XMLAttribute {
	public static final String nodeTypeChart2D_type1_line = "chart2d_type1";
	public static final String nodeTypeChart2D_type2_bar = "chart2d_type2";
	public static final String nodeTypeChart2D_type3_bar_flat = "chart2d_type3";
	public static final String nodeTypeChart_hide = "hidden";
}
