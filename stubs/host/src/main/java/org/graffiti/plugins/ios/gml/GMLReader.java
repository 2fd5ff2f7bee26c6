// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugins.ios.gml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.AttributeHelper;
import org.graffiti.attributes.Attributable;
import org.graffiti.graph.AdjListGraph;
import org.graffiti.graph.Graph;
import org.graffiti.graph.Node;

/**
 * Reads GML: graph [ directed 1 node [ id 1 label "A" graphics [ shape "circle" ] ]
 * edge [ source 1 target 2 label "2" graphics [ arrowhead "..." ] ] ].
 * In node, edge and graph, "label" is the element's label (AttributeHelper.setLabel), id/source/target
 * link nodes and edges, every other key is stored as an attribute, nested lists as nested levels
 * (graphics.shape, sbml.reversible, ...). Integers become Integer, other numbers Double, quoted text String
 * (the entities &quot; &amp; &lt; &gt; are decoded); '#' starts a comment line.
 */
public class GMLReader {
	private final String text;
	private int pos;
	
	private GMLReader(String text) {
		this.text = text;
	}
	
	/** Reads the file; the graph's name is the file's path. */
	public static Graph read(File file) throws IOException {
		Graph g = read(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		g.setName(file.getPath());
		return g;
	}
	
	public static Graph read(String gml) throws IOException {
		List<Object[]> top = new GMLReader(gml).parseList(false);
		for (Object[] kv : top)
			if (kv[0].equals("graph") && kv[1] instanceof List)
				return buildGraph(asList(kv[1]));
		throw new IOException("GML: no graph [ ... ] found");
	}
	
	private static Graph buildGraph(List<Object[]> items) throws IOException {
		Graph g = new AdjListGraph();
		Map<Object, Node> nodesById = new HashMap<Object, Node>();
		boolean directed = false;
		for (Object[] kv : items)
			if (kv[0].equals("directed"))
				directed = AttributeHelper.isTrue(kv[1]);
		for (Object[] kv : items)
			if (kv[0].equals("node") && kv[1] instanceof List) {
				Node n = g.addNode();
				for (Object[] a : asList(kv[1])) {
					if (a[0].equals("id"))
						nodesById.put(key(a[1]), n);
					else if (a[0].equals("label") && !(a[1] instanceof List))
						AttributeHelper.setLabel(n, a[1].toString());
					else
						store(n, (String) a[0], a[1]);
				}
			}
		for (Object[] kv : items) {
			if (kv[0].equals("edge") && kv[1] instanceof List) {
				Node s = null, t = null;
				for (Object[] a : asList(kv[1])) {
					if (a[0].equals("source"))
						s = nodesById.get(key(a[1]));
					if (a[0].equals("target"))
						t = nodesById.get(key(a[1]));
				}
				if (s == null || t == null)
					throw new IOException("GML: edge with unknown source or target");
				org.graffiti.graph.Edge e = g.addEdge(s, t, directed);
				for (Object[] a : asList(kv[1])) {
					if (a[0].equals("source") || a[0].equals("target") || a[0].equals("id"))
						continue;
					if (a[0].equals("label") && !(a[1] instanceof List))
						AttributeHelper.setLabel(e, a[1].toString());
					else
						store(e, (String) a[0], a[1]);
				}
			} else if (!kv[0].equals("node") && !kv[0].equals("edge"))
				store(g, (String) kv[0], kv[1]);
		}
		return g;
	}
	
	private static Object key(Object id) {
		return id instanceof Number ? (Object) Long.valueOf(((Number) id).longValue()) : id;
	}
	
	private static void store(Attributable target, String path, Object value) {
		if (value instanceof List) {
			for (Object[] a : asList(value))
				store(target, path + "." + a[0], a[1]);
		} else
			target.setAttribute(path, value);
	}
	
	@SuppressWarnings("unchecked")
	private static List<Object[]> asList(Object o) {
		return (List<Object[]>) o;
	}
	
	// ---------------- parsing: a list is key-value pairs, a value is a number, a string or [ list ]
	
	private List<Object[]> parseList(boolean nested) throws IOException {
		List<Object[]> res = new ArrayList<Object[]>();
		while (true) {
			skipSpace();
			if (pos >= text.length()) {
				if (nested)
					throw new IOException("GML: missing ]");
				return res;
			}
			if (text.charAt(pos) == ']') {
				if (!nested)
					throw new IOException("GML: unexpected ] at " + pos);
				pos++;
				return res;
			}
			int start = pos;
			while (pos < text.length() && Character.isLetterOrDigit(text.charAt(pos)) || pos < text.length() && text.charAt(pos) == '_')
				pos++;
			if (start == pos)
				throw new IOException("GML: key expected at " + pos);
			String key = text.substring(start, pos);
			res.add(new Object[] { key, parseValue() });
		}
	}
	
	private Object parseValue() throws IOException {
		skipSpace();
		if (pos >= text.length())
			throw new IOException("GML: value expected at end");
		char c = text.charAt(pos);
		if (c == '[') {
			pos++;
			return parseList(true);
		}
		if (c == '"') {
			int end = text.indexOf('"', pos + 1);
			if (end < 0)
				throw new IOException("GML: unterminated string at " + pos);
			String s = text.substring(pos + 1, end);
			pos = end + 1;
			return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		}
		int start = pos;
		while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != ']')
			pos++;
		String num = text.substring(start, pos);
		try {
			if (num.matches("[+-]?\\d{1,9}"))
				return Integer.valueOf(num.startsWith("+") ? num.substring(1) : num);
			return Double.valueOf(num);
		} catch (NumberFormatException e) {
			throw new IOException("GML: bad value '" + num + "' at " + start);
		}
	}
	
	private void skipSpace() {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '#') {
				while (pos < text.length() && text.charAt(pos) != '\n')
					pos++;
			} else if (Character.isWhitespace(c))
				pos++;
			else
				return;
		}
	}
}
