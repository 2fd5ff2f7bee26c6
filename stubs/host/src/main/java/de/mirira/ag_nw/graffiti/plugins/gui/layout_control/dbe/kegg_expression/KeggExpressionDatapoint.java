// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.layout_control.dbe.kegg_expression;

/** One value of a dataset: an identifier (e.g. an edge tag "R1^glc") and its value. */
public class KeggExpressionDatapoint {

	private final String geneId;
	private final double value;

	KeggExpressionDatapoint(String geneId, double value) {
		this.geneId = geneId;
		this.value = value;
	}

	public String getGeneId() {
		return geneId;
	}

	/** The value. */
	public double getC() {
		return value;
	}

	/** The target value of the control/target format, which the result files don't use: NaN. */
	public double getT() {
		return Double.NaN;
	}

	/** The result files carry no quality tags: the default. */
	public String getOptQualityTag(String separator, String defaultValue) {
		return defaultValue;
	}

	/** No position is given: null. */
	public String getOptX() {
		return null;
	}

	/** No position is given: null. */
	public String getOptY() {
		return null;
	}
}
