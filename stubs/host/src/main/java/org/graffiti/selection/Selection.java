// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.graffiti.graph.GraphElement;

/** The selected graph elements, in selection order. */
public class Selection {
	private final LinkedHashSet<GraphElement> elements = new LinkedHashSet<GraphElement>();
	
	public Selection() {
	}
	
	public Selection(Collection<? extends GraphElement> elements) {
		this.elements.addAll(elements);
	}
	
	public Collection<GraphElement> getElements() {
		return new ArrayList<GraphElement>(elements);
	}
	
	public void add(GraphElement ge) {
		elements.add(ge);
	}
	
	public void remove(GraphElement ge) {
		elements.remove(ge);
	}
	
	public void clear() {
		elements.clear();
	}
	
	public boolean isEmpty() {
		return elements.isEmpty();
	}
	
	public int size() {
		return elements.size();
	}
}
