// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.parameter;

public class BooleanParameter extends AbstractSingleParameter {
	public BooleanParameter(boolean value, String name, String description) {
		super(Boolean.valueOf(value), name, description);
	}
	
	public boolean getBoolean() {
		return Boolean.TRUE.equals(getValue());
	}
}
