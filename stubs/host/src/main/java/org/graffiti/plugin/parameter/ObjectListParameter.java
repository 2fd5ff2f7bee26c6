// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.parameter;

import java.util.ArrayList;
import java.util.Collection;

/** One value out of a list (shown as a combo box). */
public class ObjectListParameter extends AbstractSingleParameter {
	private final Collection<?> possibleValues;
	
	public ObjectListParameter(Object value, String name, String description, Collection<?> possibleValues) {
		super(value, name, description);
		this.possibleValues = new ArrayList<Object>(possibleValues);
	}
	
	public Collection<?> getPossibleValues() {
		return possibleValues;
	}
}
