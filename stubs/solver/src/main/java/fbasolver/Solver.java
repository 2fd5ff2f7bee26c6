// Stand-in for the solver executables (compiled MATLAB programs in the original), not the real ones.
package fbasolver;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fbasolver.FbaModel.InputException;

/**
 * Entry point of every stand-in executable: {@code Solver <program name> <its arguments>}. Each
 * program writes {@code <base><suffix>.txt} (base = SBML file name with ".xml"/".sbml" replaced
 * by "_") in the working directory, lines {@code dataset<TAB>identifier<TAB>value}.
 * Exit codes: 0 success, 1 wrong arguments, 2 bad input, 3 failure.
 */
public class Solver {
	
	private final StringBuilder out = new StringBuilder();
	
	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: fbasolver.Solver <program name> <arguments>");
			System.exit(1);
		}
		String prog = args[0];
		String[] a = Arrays.copyOfRange(args, 1, args.length);
		Solver s = new Solver();
		try {
			switch (prog) {
				case "test.exe":
					Files.write(Paths.get("test.txt"), "stand-in solver runtime test\n".getBytes(StandardCharsets.UTF_8));
					return;
				case "FBAmultiJan.exe":
					s.usage(a, 17, "SBML nlopt OF coef VP1 VP2 VP3 min1 min2 min3 max1 max2 max3 NM VM UB LB");
					s.fbaMulti(a);
					s.write(a[0], "CarbonFluxData");
					break;
				case "VfluxVariabilityJan.exe":
					s.usage(a, 5, "SBML OF coef UB LB");
					s.fluxVariability(a);
					s.write(a[0], "FluxVariability");
					break;
				case "VrobSpecJan.exe":
					s.usage(a, 9, "SBML nlopt OF coef VP NM VM UB LB");
					s.robustnessSpec(a);
					s.write(a[0], "RobustnessAnalysisSpec");
					break;
				case "VrobCompleteJan.exe":
					s.usage(a, 5, "SBML OF coef UB LB");
					s.robustnessComplete(a);
					s.write(a[0], "RobustnessAnalysisComplete");
					break;
				case "VdelCompleteJan.exe":
					s.usage(a, 5, "SBML OF coef UB LB");
					s.deletionComplete(a);
					s.write(a[0], "DeletionComplete");
					break;
				case "VdelSpecJan.exe":
					s.usage(a, 9, "SBML nlopt OF coef DEL NM VM UB LB");
					s.deletionSpec(a);
					s.write(a[0], "DeletionSpec");
					break;
				default:
					System.err.println("unknown program: " + prog);
					System.exit(1);
			}
		} catch (InputException e) {
			System.err.println(prog + ": " + e.getMessage());
			System.exit(2);
		} catch (Exception e) {
			System.err.println(prog + ": " + e);
			System.exit(3);
		}
	}
	
	private void usage(String[] a, int n, String text) {
		if (a.length != n) {
			System.err.println("expected " + n + " arguments: " + text + " (got " + a.length + ")");
			System.exit(1);
		}
	}
	
	// ----- the programs -------------------------------------------------------------------------
	
	/** One dataset per combination of the varied reactions' integer values. */
	void fbaMulti(String[] a) throws InputException {
		FbaModel m = model(a[0], a[15], a[16]);
		boolean nlopt = flag(a[1]);
		int of = m.index(a[2]);
		double coef = number(a[3]);
		Tags tags = new Tags(m, a[13], a[14]);
		List<Integer> vp = new ArrayList<Integer>();
		List<int[]> lim = new ArrayList<int[]>();
		for (int i = 0; i < 3; i++) {
			String r = a[4 + i];
			if (r.startsWith("nots") || r.trim().isEmpty() || r.trim().equals("not specified"))
				continue;
			int min = (int) number(a[7 + i]);
			int max = (int) number(a[10 + i]);
			vp.add(m.index(r));
			lim.add(new int[] { Math.min(min, max), Math.max(min, max) });
		}
		int n = vp.size();
		int[] val = new int[n];
		for (int i = 0; i < n; i++)
			val[i] = lim.get(i)[0];
		while (true) {
			double[] lo = m.lo.clone(), up = m.up.clone();
			StringBuilder name = new StringBuilder();
			for (int i = 0; i < n; i++) {
				FbaModel.fix(lo, up, vp.get(i), val[i]);
				name.append(i > 0 ? "," : "").append(m.reactions.get(vp.get(i))).append('=').append(val[i]);
			}
			tags.carbonFlux(n == 0 ? "optimum" : name.toString(), m.fba(lo, up, of, coef, nlopt));
			int i = n - 1;
			while (i >= 0 && val[i] == lim.get(i)[1]) {
				val[i] = lim.get(i)[0];
				i--;
			}
			if (i < 0)
				break;
			val[i]++;
		}
	}
	
	/** Datasets min and max: each reaction's range with the objective held at its optimum. */
	void fluxVariability(String[] a) throws InputException {
		FbaModel m = model(a[0], a[3], a[4]);
		int of = m.index(a[1]);
		double[] v = m.solve(m.lo, m.up, of, number(a[2]));
		double[] lo = m.lo.clone(), up = m.up.clone();
		if (v != null)
			FbaModel.fix(lo, up, of, v[of]);
		for (int j = 0; j < m.reactions.size(); j++) {
			double[] r = v == null ? null : m.range(lo, up, j);
			line("min", m.reactions.get(j), r == null ? Double.NaN : r[0]);
			line("max", m.reactions.get(j), r == null ? Double.NaN : r[1]);
		}
	}
	
	/** VP fixed at 11 values over its feasible range; carbon flux per edge tag. */
	void robustnessSpec(String[] a) throws InputException {
		FbaModel m = model(a[0], a[7], a[8]);
		boolean nlopt = flag(a[1]);
		int of = m.index(a[2]);
		double coef = number(a[3]);
		int vp = m.index(a[4]);
		Tags tags = new Tags(m, a[5], a[6]);
		double[] range = m.range(m.lo, m.up, vp);
		if (range == null) {
			tags.carbonFlux(a[4] + "=NaN", null);
			return;
		}
		for (int k = 0; k <= 10; k++) {
			double x = step(range, k);
			double[] lo = m.lo.clone(), up = m.up.clone();
			FbaModel.fix(lo, up, vp, x);
			tags.carbonFlux(a[4] + "=" + text(x), m.fba(lo, up, of, coef, nlopt));
		}
	}
	
	/** Datasets 0..10: per reaction, 100·optimum with it fixed at step k of its range / optimum. */
	void robustnessComplete(String[] a) throws InputException {
		FbaModel m = model(a[0], a[3], a[4]);
		int of = m.index(a[1]);
		double coef = number(a[2]);
		double full = optimum(m, m.lo, m.up, of, coef);
		for (int j = 0; j < m.reactions.size(); j++) {
			double[] range = m.range(m.lo, m.up, j);
			for (int k = 0; k <= 10; k++) {
				double value = Double.NaN;
				if (range != null) {
					double[] lo = m.lo.clone(), up = m.up.clone();
					FbaModel.fix(lo, up, j, step(range, k));
					value = percent(optimum(m, lo, up, of, coef), full);
				}
				line(Integer.toString(k), m.reactions.get(j), value);
			}
		}
	}
	
	/** Dataset deletion: per reaction, 100·optimum without it / optimum. */
	void deletionComplete(String[] a) throws InputException {
		FbaModel m = model(a[0], a[3], a[4]);
		int of = m.index(a[1]);
		double coef = number(a[2]);
		double full = optimum(m, m.lo, m.up, of, coef);
		for (int j = 0; j < m.reactions.size(); j++) {
			double[] lo = m.lo.clone(), up = m.up.clone();
			lo[j] = 0;
			up[j] = 0;
			line("deletion", m.reactions.get(j), percent(optimum(m, lo, up, of, coef), full));
		}
	}
	
	/** One dataset per deleted reaction (named by it): carbon flux per edge tag. */
	void deletionSpec(String[] a) throws InputException {
		FbaModel m = model(a[0], a[7], a[8]);
		boolean nlopt = flag(a[1]);
		int of = m.index(a[2]);
		double coef = number(a[3]);
		Tags tags = new Tags(m, a[5], a[6]);
		List<String> del = new ArrayList<String>();
		for (String d : a[4].split(","))
			if (!d.trim().isEmpty())
				del.add(d.trim());
		if (del.isEmpty())
			throw new InputException("no reaction to delete");
		for (String d : del)
			m.index(d);
		for (String d : del) {
			int j = m.index(d);
			double[] lo = m.lo.clone(), up = m.up.clone();
			lo[j] = 0;
			up[j] = 0;
			tags.carbonFlux(d, m.fba(lo, up, of, coef, nlopt));
		}
	}
	
	// ----- helpers ------------------------------------------------------------------------------
	
	/** Carbon flux of edge tags R^m: NM.txt line k (tag), VM.txt line k (carbon value). */
	class Tags {
		final List<String> tag = new ArrayList<String>();
		final List<Integer> rct = new ArrayList<Integer>();
		final List<Double> carbon = new ArrayList<Double>();
		
		Tags(FbaModel m, String nm, String vm) throws InputException {
			List<String> names = FbaModel.readLines(nm);
			List<String> values = FbaModel.readLines(vm);
			if (names.size() != values.size())
				throw new InputException(nm + " and " + vm + " differ in length");
			for (int k = 0; k < names.size(); k++) {
				String t = names.get(k).trim();
				if (t.isEmpty() || t.endsWith("^"))
					continue;
				int hat = t.indexOf('^');
				if (hat < 0)
					throw new InputException("bad edge tag '" + t + "' in " + nm + " line " + (k + 1));
				tag.add(t);
				rct.add(m.index(t.substring(0, hat)));
				carbon.add(number(values.get(k).trim()));
			}
		}
		
		void carbonFlux(String dataset, double[] v) {
			for (int k = 0; k < tag.size(); k++)
				line(dataset, tag.get(k), v == null ? Double.NaN : v[rct.get(k)] * carbon.get(k));
		}
	}
	
	private static FbaModel model(String sbml, String ub, String lb) throws InputException {
		FbaModel m = new FbaModel(sbml);
		m.readBounds(ub, lb);
		return m;
	}
	
	private static double optimum(FbaModel m, double[] lo, double[] up, int of, double coef) {
		double[] v = m.solve(lo, up, of, coef);
		return v == null ? Double.NaN : v[of];
	}
	
	private static double percent(double value, double full) {
		if (Double.isNaN(value) || Double.isNaN(full) || Math.abs(full) < 1e-9)
			return Double.NaN;
		return 100 * value / full;
	}
	
	private static double step(double[] range, int k) {
		return k == 10 ? range[1] : range[0] + k * (range[1] - range[0]) / 10;
	}
	
	private static boolean flag(String s) {
		return s.trim().equalsIgnoreCase("true");
	}
	
	private static double number(String s) throws InputException {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			throw new InputException("not a number: '" + s + "'");
		}
	}
	
	/** Rounded to 6 decimals, -0 as 0. */
	private static double clean(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v))
			return v;
		return Math.rint(v * 1e6) / 1e6 + 0.0;
	}
	
	/** Value text for dataset names: "4" for integers, else "2.5". */
	private static String text(double v) {
		v = clean(v);
		return v == Math.rint(v) && Math.abs(v) < 1e15 ? Long.toString((long) v) : Double.toString(v);
	}
	
	private void line(String dataset, String id, double value) {
		out.append(dataset).append('\t').append(id).append('\t').append(Double.toString(clean(value))).append('\n');
	}
	
	private void write(String sbml, String suffix) throws IOException {
		String base = sbml.replaceAll(".xml", "_").replaceAll(".sbml", "_");
		try (Writer w = Files.newBufferedWriter(Paths.get(base + suffix + ".txt"), StandardCharsets.UTF_8)) {
			w.write("# stand-in solver result: dataset<TAB>identifier<TAB>value\n");
			w.write(out.toString());
		}
	}
}
