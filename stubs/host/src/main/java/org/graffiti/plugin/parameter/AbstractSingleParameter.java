// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.parameter;

public abstract class AbstractSingleParameter implements Parameter {
	private final String name, description;
	private Object value;
	
	protected AbstractSingleParameter(Object value, String name, String description) {
		this.value = value;
		this.name = name;
		this.description = description;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public Object getValue() {
		return value;
	}
	
	@Override
	public void setValue(Object value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return name + " = " + value;
	}
}
