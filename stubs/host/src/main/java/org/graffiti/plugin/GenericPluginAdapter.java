// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.graffiti.plugin.algorithm.Algorithm;

/** A plugin: the algorithms it brings. */
public class GenericPluginAdapter {
	protected Algorithm[] algorithms = new Algorithm[0];
	
	public Algorithm[] getAlgorithms() {
		return algorithms == null ? new Algorithm[0] : algorithms;
	}
	
	/** A plain 16x16 icon. */
	public static ImageIcon getAddonIcon() {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(60, 120, 200));
		g.fillOval(1, 1, 14, 14);
		g.dispose();
		return new ImageIcon(img);
	}
}
