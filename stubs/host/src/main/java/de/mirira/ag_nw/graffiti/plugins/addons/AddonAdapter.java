// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.addons;

import javax.swing.ImageIcon;

import org.graffiti.plugin.algorithm.Algorithm;

import de.mirira.ag_nw.graffiti.IPK_PluginAdapter;

/** An add-on: initializeAddon() fills the algorithms. */
public abstract class AddonAdapter extends IPK_PluginAdapter {
	protected abstract void initializeAddon();
	
	/** Calls initializeAddon() and returns the algorithms it registered (used by Main). */
	public Algorithm[] initialize() {
		initializeAddon();
		return getAlgorithms();
	}
	
	public ImageIcon getIcon() {
		return getAddonIcon();
	}
}
