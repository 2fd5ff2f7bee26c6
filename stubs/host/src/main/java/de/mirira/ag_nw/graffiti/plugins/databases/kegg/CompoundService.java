// Stand-in for the host program (graph editor), not the real one: instead of the KEGG compound
// database it reads the small table compounds.tsv (beside this class).
package de.mirira.ag_nw.graffiti.plugins.databases.kegg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

/** Looks up compounds of central carbon metabolism by KEGG id or name. */
public class CompoundService {

	/** normalized id or name -> formula */
	private static HashMap<String, String> formulas;

	/**
	 * The number of carbon atoms of the compound with the given KEGG id or name (case-insensitive,
	 * '_' and '-' count as space); 0 when the compound is unknown.
	 */
	public static int getNumberOfCarbonAtoms(String nameOrId) {
		if (nameOrId == null)
			return 0;
		String formula = getFormulas().get(normalize(nameOrId));
		return formula == null ? 0 : countCarbon(formula);
	}

	/** The number after each "C" element symbol (1 when none), summed; Cl, Ca, Co, Cu... don't count. */
	static int countCarbon(String formula) {
		int count = 0;
		int i = 0;
		while (i < formula.length()) {
			char c = formula.charAt(i++);
			if (!Character.isUpperCase(c))
				continue;
			boolean carbon = c == 'C';
			while (i < formula.length() && Character.isLowerCase(formula.charAt(i))) {
				carbon = false;
				i++;
			}
			int start = i;
			while (i < formula.length() && Character.isDigit(formula.charAt(i)))
				i++;
			if (carbon)
				count += start == i ? 1 : Integer.parseInt(formula.substring(start, i));
		}
		return count;
	}

	private static String normalize(String s) {
		return s.toLowerCase(Locale.ROOT).replace('_', ' ').replace('-', ' ').trim().replaceAll("\\s+", " ");
	}

	private static synchronized HashMap<String, String> getFormulas() {
		if (formulas != null)
			return formulas;
		HashMap<String, String> table = new HashMap<String, String>();
		InputStream in = CompoundService.class.getResourceAsStream("compounds.tsv");
		if (in == null)
			throw new IllegalStateException("compounds.tsv missing beside " + CompoundService.class.getName());
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				// KEGG id, names separated by ';', formula
				String[] fields = line.split("\t");
				if (fields.length < 3)
					throw new IllegalStateException("compounds.tsv: bad line: " + line);
				String formula = fields[2].trim();
				table.putIfAbsent(normalize(fields[0]), formula);
				for (String name : fields[1].split(";"))
					if (!name.trim().isEmpty())
						table.putIfAbsent(normalize(name), formula);
			}
		} catch (IOException e) {
			throw new IllegalStateException("compounds.tsv can't be read", e);
		}
		formulas = table;
		return formulas;
	}
}
