// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.graphics;

/** The label of an edge, stored at "labelgraphics". */
public class EdgeLabelAttribute extends LabelAttribute {
	public EdgeLabelAttribute(String text) {
		super(text);
	}
}
