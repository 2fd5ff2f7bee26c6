// Stand-in for the host program (graph editor), not the real one.
package org;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class FolderPanel {
	/** The component inside a panel with an empty border of the given widths. */
	public static JComponent getBorderedComponent(JComponent c, int top, int left, int bottom, int right) {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(new EmptyBorder(top, left, bottom, right));
		p.add(c, BorderLayout.CENTER);
		return p;
	}
}
