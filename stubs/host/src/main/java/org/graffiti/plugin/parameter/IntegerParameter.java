// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.parameter;

public class IntegerParameter extends AbstractSingleParameter {
	private final int min, max;
	
	public IntegerParameter(int value, int min, int max, String name, String description) {
		super(Integer.valueOf(value), name, description);
		this.min = min;
		this.max = max;
	}
	
	public int getInteger() {
		return ((Number) getValue()).intValue();
	}
	
	public int getMin() {
		return min;
	}
	
	public int getMax() {
		return max;
	}
	
	/** Numbers are kept as Integer, clamped to min..max. */
	@Override
	public void setValue(Object value) {
		int v = ((Number) value).intValue();
		super.setValue(Integer.valueOf(Math.max(min, Math.min(max, v))));
	}
}
