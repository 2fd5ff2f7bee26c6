package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.plugins.gui.webstart.Main;

/**
 * This class is used to run VANTED together with this add-on
 * during the development process of this add-on.
 */
public class StartVantedWithAddon {
	/**
	 * Development launcher: args are passed to VANTED unchanged, and the add-on's xml file is
	 * loaded on top of the default plugins.
	 */
	public static void main(String args[]) {
		System.out.println("Starting VANTED with Add-on "+getAddonName()+" for development...");
		Main.startVanted(args, getAddonName());
	}
	
	public static String getAddonName() {
		// name of the add-on's xml file, loaded in addition to the default plugins
		return "FBASimViz.xml";
	}
}
