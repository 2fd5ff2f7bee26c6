// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.editor;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

/** A (HTML) text in a scroll pane of the given size. */
public class MyScrollLabel extends JScrollPane {
	private static final long serialVersionUID = 1L;
	
	public MyScrollLabel(String text, int width, int height) {
		super(new JLabel(text));
		setPreferredSize(new Dimension(width, height));
	}
}
