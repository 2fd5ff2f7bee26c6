// Stand-in for the host program (graph editor), not the real one.
package org;

import java.awt.Color;

import org.graffiti.attributes.Attributable;
import org.graffiti.graph.Edge;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.graphics.EdgeLabelAttribute;
import org.graffiti.graphics.LabelAttribute;

/**
 * Reads and writes the attributes the add-on uses. The main label is the LabelAttribute at
 * "labelgraphics" (an EdgeLabelAttribute on edges); node label k (1..3) is at "labelgraphics"+k.
 * Look (colours, sizes, arrows, ...) is only stored under "graphics", nothing is rendered.
 */
public class AttributeHelper {
	
	// ---------------- labels
	
	private static String labelPath(int index) {
		return index < 1 ? "labelgraphics" : "labelgraphics" + index;
	}
	
	private static LabelAttribute getLabelAttribute(GraphElement ge, int index, boolean create) {
		Object o = ge.getAttribute(labelPath(index));
		if (o instanceof LabelAttribute || !create)
			return o instanceof LabelAttribute ? (LabelAttribute) o : null;
		LabelAttribute la = ge instanceof Edge && index < 1 ? new EdgeLabelAttribute("") : new LabelAttribute("");
		ge.setAttribute(labelPath(index), la);
		return la;
	}
	
	/** The element's (main) label, or the default when it has none. */
	public static String getLabel(GraphElement ge, String defaultValue) {
		LabelAttribute la = getLabelAttribute(ge, -1, false);
		return la == null || la.getText() == null ? defaultValue : la.getText();
	}
	
	/** Label number index (1..3), or the default when there is none. */
	public static String getLabel(int index, Node n, String defaultValue) {
		LabelAttribute la = getLabelAttribute(n, index, false);
		return la == null || la.getText() == null ? defaultValue : la.getText();
	}
	
	public static void setLabel(GraphElement ge, String label) {
		getLabelAttribute(ge, -1, true).setText(label);
	}
	
	public static void setLabel(int index, Node n, String label, String fontName, Object unused) {
		LabelAttribute la = getLabelAttribute(n, index, true);
		la.setText(label);
		la.setFontName(fontName);
	}
	
	public static void setLabelAlignment(int index, Node n, AlignmentSetting alignment) {
		getLabelAttribute(n, index, true).setAlignment(alignment);
	}
	
	public static void setLabelColor(int index, Node n, Color color) {
		getLabelAttribute(n, index, true).setTextcolor(color);
	}
	
	// ---------------- shape and look
	
	/** The text of graphics.shape, "" when not set. */
	public static String getShape(Node n) {
		Object o = n.getAttribute("graphics.shape");
		return o == null ? "" : o.toString();
	}
	
	public static Color getOutlineColor(GraphElement ge) {
		Object o = ge.getAttribute("graphics.outline");
		if (o instanceof Color)
			return (Color) o;
		if (o instanceof String && ((String) o).startsWith("#"))
			return Color.decode((String) o);
		return Color.BLACK;
	}
	
	public static void setOutlineColor(GraphElement ge, Color color) {
		ge.setAttribute("graphics.outline", color);
	}
	
	public static void setFillColor(GraphElement ge, Color color) {
		ge.setAttribute("graphics.fill", color);
	}
	
	public static void setBorderWidth(GraphElement ge, double width) {
		ge.setAttribute("graphics.frameThickness", width);
	}
	
	public static void setFrameThickNess(GraphElement ge, double thickness) {
		ge.setAttribute("graphics.frameThickness", thickness);
	}
	
	public static void setArrowSize(Edge e, double size) {
		e.setAttribute("graphics.arrowSize", size);
	}
	
	public static String getArrowhead(Edge e) {
		return (String) e.getString("graphics.arrowhead");
	}
	
	public static String getArrowtail(Edge e) {
		return (String) e.getString("graphics.arrowtail");
	}
	
	public static void setArrowhead(Edge e, String shape) {
		e.setAttribute("graphics.arrowhead", shape);
	}
	
	public static void setArrowtail(Edge e, String shape) {
		e.setAttribute("graphics.arrowtail", shape);
	}
	
	public static void setSize(Node n, double width, double height) {
		n.setAttribute("graphics.width", width);
		n.setAttribute("graphics.height", height);
	}
	
	public static void setToolTipText(Node n, String text) {
		n.setAttribute("tooltip", text);
	}
	
	// ---------------- general attributes
	
	/** Stores value at path.name (just name when the path is empty); works on graphs and elements. */
	public static void setAttribute(Attributable target, String path, String name, Object value) {
		target.setAttribute(path == null || path.length() == 0 ? name : path + "." + name, value);
	}
	
	// ---------------- SBML
	
	/** The sbml.id text, "" when not set. */
	public static String getSBMLid(GraphElement ge) {
		Object o = ge.getAttribute("sbml.id");
		return o == null ? "" : o.toString();
	}
	
	public static void setSBMLid(GraphElement ge, String id) {
		ge.setAttribute("sbml.id", id);
	}
	
	public static void setSBMLmodelID(GraphElement ge, String id) {
		ge.setAttribute("sbml.modelID", id);
	}
	
	public static void setSBMLrole(Edge e, String role) {
		e.setAttribute("sbml.role", role);
	}
	
	/** sbml.reversible as Boolean, number (non-zero) or text ("true"/"1"). */
	public static boolean isSBMLreversibleReaction(GraphElement ge) {
		return isTrue(ge.getAttribute("sbml.reversible"));
	}
	
	public static boolean isTrue(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		return o != null && (o.toString().equalsIgnoreCase("true") || o.toString().equals("1"));
	}
}
