// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.layout_control.helper_classes;

import java.util.Collection;

import org.AttributeHelper;
import org.graffiti.graph.Edge;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.w3c.dom.Document;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.Experiment;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.ExperimentInterface;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.GraphElementHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.MappingData;

/**
 * Maps the substances of an experiment onto graph elements: a substance goes to every node labelled
 * with its name and, for a name "A^B", to every edge between the nodes labelled A and B (either
 * direction). The data replaces what was mapped onto the element before. The arguments after the
 * target elements (chart and layout options of the real host) are ignored.
 */
public class Experiment2GraphHelper {

	public Experiment2GraphHelper() {
	}

	/** Maps an experiment given as document (see {@link Experiment#fromDocument(Document)}). */
	public MapResult mapDataToGraphElements(boolean considerEnzymeDb, Document doc,
			Collection<? extends GraphElement> targets, Object optSubstanceNames, boolean considerMappingToKeggMapNodes,
			int diagramStyle, int minimumLines, boolean considerSubstanceNames, boolean considerCompoundDb,
			boolean considerSpecies, boolean avoidRedundantMapping, boolean clearOldMappingData) {
		return map(Experiment.fromDocument(doc), targets);
	}

	public MapResult mapDataToGraphElements(boolean considerEnzymeDb, ExperimentInterface experiment,
			Collection<? extends GraphElement> targets, Object optSubstanceNames, boolean considerMappingToKeggMapNodes,
			String diagramStyle, int minimumLines, boolean considerSubstanceNames, boolean considerCompoundDb,
			boolean considerSpecies, boolean avoidRedundantMapping, boolean clearOldMappingData) {
		Experiment e = experiment instanceof Experiment ? (Experiment) experiment
				: Experiment.fromDocument(experiment.getDocument());
		return map(e, targets);
	}

	private static MapResult map(Experiment experiment, Collection<? extends GraphElement> targets) {
		MapResult result = new MapResult();
		for (String substance : experiment.getSubstanceNames()) {
			boolean mapped = false;
			for (GraphElement ge : targets) {
				if (matches(ge, substance)) {
					ge.setAttribute(GraphElementHelper.MAPPING,
							new MappingData(substance, experiment.getSeries(substance)));
					mapped = true;
				}
			}
			if (mapped)
				result.substanceCount++;
		}
		return result;
	}

	private static boolean matches(GraphElement ge, String substance) {
		if (ge instanceof Node)
			return substance.equals(AttributeHelper.getLabel(ge, null));
		int caret = substance.indexOf('^');
		if (ge instanceof Edge && caret >= 0) {
			String a = substance.substring(0, caret);
			String b = substance.substring(caret + 1);
			String source = AttributeHelper.getLabel(((Edge) ge).getSource(), null);
			String target = AttributeHelper.getLabel(((Edge) ge).getTarget(), null);
			return (a.equals(source) && b.equals(target)) || (a.equals(target) && b.equals(source));
		}
		return false;
	}
}
