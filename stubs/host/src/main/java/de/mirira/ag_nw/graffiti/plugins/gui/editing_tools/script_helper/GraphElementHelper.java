// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper;

import java.util.Collections;
import java.util.List;

import org.AttributeHelper;
import org.graffiti.graph.GraphElement;

/** Reads the label and the mapped data of a graph element. */
public class GraphElementHelper {

	/** The attribute that holds the {@link MappingData} of an element. */
	public static final String MAPPING = "mapping";

	private final GraphElement ge;

	public GraphElementHelper(GraphElement ge) {
		this.ge = ge;
	}

	/** The mapped data; empty when nothing is mapped. */
	public List<MappingData> getDataMappings() {
		Object mapping = ge.getAttribute(MAPPING);
		if (mapping instanceof MappingData)
			return Collections.singletonList((MappingData) mapping);
		return Collections.emptyList();
	}

	/** The element's label, "" when it has none. */
	public String getLabel() {
		return AttributeHelper.getLabel(ge, "");
	}
}
