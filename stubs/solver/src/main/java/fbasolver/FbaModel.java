// Stand-in for the solver executables (compiled MATLAB programs in the original), not the real ones.
package fbasolver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Steady-state flux model read from the SBML file the add-on writes: S·v = 0 over all species,
 * one flux per reaction (SBML order), bounds lo/up. Solves LPs and the sum-of-squares QP with
 * ojAlgo.
 */
public class FbaModel {
	
	/** Thrown for bad input; the message goes to stderr and the program exits with 2. */
	public static class InputException extends Exception {
		public InputException(String msg) {
			super(msg);
		}
	}
	
	final List<String> reactions = new ArrayList<String>();
	final List<Boolean> reversible = new ArrayList<Boolean>();
	/** species id -> (reaction index -> net stoichiometric coefficient) */
	final Map<String, Map<Integer, Double>> rows = new LinkedHashMap<String, Map<Integer, Double>>();
	double[] lo;
	double[] up;
	
	public FbaModel(String sbmlFile) throws InputException {
		File f = new File(sbmlFile);
		if (!f.isFile())
			throw new InputException("SBML file not found: " + sbmlFile);
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		} catch (Exception e) {
			throw new InputException("cannot read SBML file " + sbmlFile + ": " + e.getMessage());
		}
		NodeList species = doc.getElementsByTagName("species");
		for (int i = 0; i < species.getLength(); i++)
			rows.put(((Element) species.item(i)).getAttribute("id"), new LinkedHashMap<Integer, Double>());
		NodeList rcts = doc.getElementsByTagName("reaction");
		for (int j = 0; j < rcts.getLength(); j++) {
			Element r = (Element) rcts.item(j);
			String id = r.getAttribute("id");
			if (reactions.contains(id))
				throw new InputException("reaction id used twice: " + id);
			reactions.add(id);
			reversible.add("true".equalsIgnoreCase(r.getAttribute("reversible").trim()));
			addRefs(r, "listOfReactants", j, -1);
			addRefs(r, "listOfProducts", j, 1);
		}
		if (reactions.isEmpty())
			throw new InputException("no reactions in " + sbmlFile);
		lo = new double[reactions.size()];
		up = new double[reactions.size()];
		for (int j = 0; j < lo.length; j++) {
			lo[j] = reversible.get(j) ? -1000 : 0;
			up[j] = 1000;
		}
	}
	
	private void addRefs(Element reaction, String list, int j, double sign) throws InputException {
		NodeList lists = reaction.getElementsByTagName(list);
		for (int l = 0; l < lists.getLength(); l++) {
			NodeList refs = ((Element) lists.item(l)).getElementsByTagName("speciesReference");
			for (int k = 0; k < refs.getLength(); k++) {
				Element ref = (Element) refs.item(k);
				String s = ref.getAttribute("species");
				String st = ref.getAttribute("stoichiometry").trim();
				double c;
				try {
					c = st.isEmpty() ? 1 : Double.parseDouble(st);
				} catch (NumberFormatException e) {
					throw new InputException("bad stoichiometry '" + st + "' in reaction " + reactions.get(j));
				}
				// a species referenced but not listed still gets its balance row
				Map<Integer, Double> row = rows.computeIfAbsent(s, x -> new LinkedHashMap<Integer, Double>());
				row.merge(j, sign * c, Double::sum);
			}
		}
	}
	
	public int index(String reaction) throws InputException {
		int j = reactions.indexOf(reaction);
		if (j < 0)
			throw new InputException("unknown reaction: " + reaction);
		return j;
	}
	
	/** Reads UB.txt / LB.txt (one number per line, reaction order); "null" keeps the defaults. */
	public void readBounds(String ubFile, String lbFile) throws InputException {
		readBounds(ubFile, up);
		readBounds(lbFile, lo);
	}
	
	private void readBounds(String file, double[] target) throws InputException {
		if (file.equals("null"))
			return;
		List<String> lines = readLines(file);
		if (lines.size() != target.length)
			throw new InputException(file + " has " + lines.size() + " lines, the model " + target.length + " reactions");
		for (int j = 0; j < target.length; j++) {
			String t = lines.get(j).trim();
			// an empty entry keeps the default bound
			if (t.isEmpty() || t.equals("null") || t.equals("NaN"))
				continue;
			if (t.equalsIgnoreCase("inf") || t.equalsIgnoreCase("+inf"))
				target[j] = Double.POSITIVE_INFINITY;
			else if (t.equalsIgnoreCase("-inf"))
				target[j] = Double.NEGATIVE_INFINITY;
			else
				try {
					target[j] = Double.parseDouble(t.replace(',', '.'));
				} catch (NumberFormatException e) {
					throw new InputException("bad number '" + t + "' in " + file + " line " + (j + 1));
				}
		}
	}
	
	public static List<String> readLines(String file) throws InputException {
		try {
			return Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new InputException("cannot read file " + file);
		}
	}
	
	/**
	 * Minimises coef·v[obj], or the sum of squared fluxes when obj < 0, within the bounds lo/up.
	 * Returns the fluxes, or null when there is no optimal solution. When fixed fluxes (lo = up)
	 * make it infeasible, they are widened by a tiny tolerance and it is tried once more, since a
	 * value taken from an earlier optimum may lie just outside the feasible set numerically.
	 */
	public double[] solve(double[] lo, double[] up, int obj, double coef) {
		double[] v = solveOnce(lo, up, obj, coef);
		boolean fixed = false;
		double[] l = lo.clone(), u = up.clone();
		for (int j = 0; j < l.length; j++)
			if (l[j] == u[j]) {
				double tol = 1e-7 * Math.max(1, Math.abs(l[j]));
				l[j] -= tol;
				u[j] += tol;
				fixed = true;
			}
		return v != null || !fixed ? v : solveOnce(l, u, obj, coef);
	}
	
	private double[] solveOnce(double[] lo, double[] up, int obj, double coef) {
		ExpressionsBasedModel m = new ExpressionsBasedModel();
		Variable[] v = new Variable[lo.length];
		for (int j = 0; j < v.length; j++) {
			v[j] = m.addVariable("v" + j);
			if (!Double.isInfinite(lo[j]))
				v[j].lower(lo[j]);
			if (!Double.isInfinite(up[j]))
				v[j].upper(up[j]);
		}
		int i = 0;
		for (Map<Integer, Double> row : rows.values()) {
			Expression e = m.addExpression("s" + i++).level(0);
			for (Map.Entry<Integer, Double> c : row.entrySet())
				if (c.getValue() != 0)
					e.set(v[c.getKey()], c.getValue());
		}
		if (obj >= 0)
			v[obj].weight(coef);
		else {
			Expression q = m.addExpression("sumOfSquares").weight(1);
			for (Variable x : v)
				q.set(x, x, 1);
		}
		Optimisation.Result r = m.minimise();
		if (!r.getState().isOptimal() && !r.getState().isApproximate())
			return null;
		double[] res = new double[v.length];
		for (int j = 0; j < res.length; j++)
			res[j] = r.doubleValue(j);
		return res;
	}
	
	/** Fixes reaction j at x. */
	public static void fix(double[] lo, double[] up, int j, double x) {
		lo[j] = x;
		up[j] = x;
	}
	
	/**
	 * FBA: minimises coef·v[of]; with nlopt, then minimises the sum of squared fluxes with v[of]
	 * held at its optimum. Null when infeasible.
	 */
	public double[] fba(double[] lo, double[] up, int of, double coef, boolean nlopt) {
		double[] v = solve(lo, up, of, coef);
		if (v == null || !nlopt)
			return v;
		double[] l = lo.clone(), u = up.clone();
		fix(l, u, of, v[of]);
		double[] w = solve(l, u, -1, 0);
		return w == null ? v : w;
	}
	
	/** {min, max} of reaction j within the given bounds, null when infeasible or unbounded. */
	public double[] range(double[] lo, double[] up, int j) {
		double[] a = solve(lo, up, j, 1);
		double[] b = solve(lo, up, j, -1);
		if (a == null || b == null)
			return null;
		return new double[] { a[j], b[j] };
	}
}
