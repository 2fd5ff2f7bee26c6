// Stand-in for the host program (graph editor), not the real one.
package info.clearthought.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A small table layout: components are added with "col,row" constraints. A column or row size
 * of -1 fills the space left, -2 (or any other value below 1) takes the preferred size, a value
 * of 1 or more is pixels.
 */
public class TableLayout implements LayoutManager2 {
	public static final double FILL = -1, PREFERRED = -2;
	private final double[] cols, rows;
	private final Map<Component, int[]> cells = new HashMap<Component, int[]>();
	
	private TableLayout(double[] cols, double[] rows) {
		this.cols = cols;
		this.rows = rows;
	}
	
	public static LayoutManager2 getLayout(double column, double[] rows) {
		return new TableLayout(new double[] { column }, rows);
	}
	
	/** The components side by side, each with the same width. */
	public static JComponent getMultiSplit(Collection<? extends JComponent> components) {
		JPanel p = new JPanel(new GridLayout(1, Math.max(1, components.size()), 5, 0));
		for (JComponent c : components)
			p.add(c);
		return p;
	}
	
	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		int[] cell = { 0, 0 };
		if (constraints instanceof String) {
			String[] parts = ((String) constraints).split(",");
			// Only the first two numbers are read, so an end cell or the alignment letters that
			// the library's constraint strings can also carry are ignored here, and each component
			// takes exactly one cell.
			cell[0] = Integer.parseInt(parts[0].trim());
			if (parts.length > 1)
				cell[1] = Integer.parseInt(parts[1].trim());
		}
		cells.put(comp, cell);
	}
	
	@Override
	public void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}
	
	@Override
	public void removeLayoutComponent(Component comp) {
		cells.remove(comp);
	}
	
	/** Preferred sizes: index 0 = widths of the columns, 1 = heights of the rows. */
	private int[][] preferred(Container parent) {
		int[] w = new int[cols.length], h = new int[rows.length];
		for (Component c : parent.getComponents()) {
			int[] cell = cells.get(c);
			if (cell == null || cell[0] >= cols.length || cell[1] >= rows.length)
				continue;
			Dimension d = c.getPreferredSize();
			w[cell[0]] = Math.max(w[cell[0]], d.width);
			h[cell[1]] = Math.max(h[cell[1]], d.height);
		}
		for (int i = 0; i < cols.length; i++)
			if (cols[i] >= 1)
				w[i] = (int) cols[i];
		for (int i = 0; i < rows.length; i++)
			if (rows[i] >= 1)
				h[i] = (int) rows[i];
		return new int[][] { w, h };
	}
	
	/**
	 * Sizes between 0 and 1 keep the preferred size in this stub, whereas the library reads them
	 * as fractions of the available space.
	 */
	private static int[] distribute(int[] sizes, double[] spec, int available) {
		int used = 0, fills = 0;
		for (int i = 0; i < sizes.length; i++) {
			if (spec[i] == FILL)
				fills++;
			else
				used += sizes[i];
		}
		int[] res = sizes.clone();
		for (int i = 0; i < sizes.length; i++)
			if (spec[i] == FILL)
				res[i] = Math.max(0, (available - used) / fills);
		return res;
	}
	
	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int[][] p = preferred(parent);
		int[] w = distribute(p[0], cols, parent.getWidth() - in.left - in.right);
		int[] h = distribute(p[1], rows, parent.getHeight() - in.top - in.bottom);
		for (Component c : parent.getComponents()) {
			int[] cell = cells.get(c);
			if (cell == null || cell[0] >= cols.length || cell[1] >= rows.length)
				continue;
			int x = in.left, y = in.top;
			for (int i = 0; i < cell[0]; i++)
				x += w[i];
			for (int i = 0; i < cell[1]; i++)
				y += h[i];
			c.setBounds(x, y, w[cell[0]], h[cell[1]]);
		}
	}
	
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int[][] p = preferred(parent);
		int w = in.left + in.right, h = in.top + in.bottom;
		for (int x : p[0])
			w += x;
		for (int y : p[1])
			h += y;
		return new Dimension(w, h);
	}
	
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
	
	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}
	
	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}
	
	@Override
	public void invalidateLayout(Container target) {
	}
}
