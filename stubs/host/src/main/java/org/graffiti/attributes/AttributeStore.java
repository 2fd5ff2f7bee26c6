// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** Nested attribute levels as maps; a dotted path walks down the levels. */
public class AttributeStore implements Attributable {
	private final Map<String, Object> root = new LinkedHashMap<String, Object>();
	
	@Override
	public Object getAttribute(String path) {
		Map<String, Object> level = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object o = level.get(keys[i]);
			if (!(o instanceof Map))
				return null;
			level = asMap(o);
		}
		return level.get(keys[keys.length - 1]);
	}
	
	@Override
	public void setAttribute(String path, Object value) {
		Map<String, Object> level = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object o = level.get(keys[i]);
			if (!(o instanceof Map)) {
				o = new LinkedHashMap<String, Object>();
				level.put(keys[i], o);
			}
			level = asMap(o);
		}
		level.put(keys[keys.length - 1], value);
	}
	
	@Override
	public void removeAttribute(String path) {
		int dot = path.lastIndexOf('.');
		Object level = dot < 0 ? root : getAttribute(path.substring(0, dot));
		if (level instanceof Map)
			asMap(level).remove(path.substring(dot + 1));
	}
	
	/** All leaf values by their full path, in insertion order. */
	public Map<String, Object> getAllAttributes() {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		flatten("", root, res);
		return res;
	}
	
	private static void flatten(String prefix, Map<String, Object> level, Map<String, Object> res) {
		for (Map.Entry<String, Object> e : level.entrySet()) {
			if (e.getValue() instanceof Map)
				flatten(prefix + e.getKey() + ".", asMap(e.getValue()), res);
			else
				res.put(prefix + e.getKey(), e.getValue());
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		return (Map<String, Object>) o;
	}
}
