// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.webstart;

import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.ErrorMsg;
import org.graffiti.editor.MainFrame;
import org.graffiti.plugin.GenericPluginAdapter;
import org.graffiti.plugin.algorithm.Algorithm;

import de.mirira.ag_nw.graffiti.plugins.addons.AddonAdapter;

/** Starts the stand-in editor with one add-on. */
public class Main {
	private static Algorithm[] addonAlgorithms = new Algorithm[0];
	
	/**
	 * Reads the add-on descriptor (a classpath resource with the add-on class in &lt;main&gt;),
	 * creates the add-on, registers its algorithms, opens the window (not headless) and loads each
	 * .gml argument. Problems are reported through ErrorMsg.
	 */
	public static void startVanted(String[] args, String addonXmlName) {
		try {
			addonAlgorithms = loadAddon(addonXmlName);
		} catch (Exception e) {
			ErrorMsg.addErrorMessage(e);
		}
		final MainFrame mf = MainFrame.getInstance();
		mf.setAlgorithms(Arrays.asList(addonAlgorithms));
		if (!MainFrame.isHeadless()) {
			try {
				SwingUtilities.invokeAndWait(() -> {
					JFrame frame = new JFrame("Graph editor (stand-in host)");
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.setJMenuBar(mf.createMenuBar());
					frame.getContentPane().add(mf);
					frame.setSize(new Dimension(900, 600));
					frame.setLocationRelativeTo(null);
					frame.setVisible(true);
				});
			} catch (Exception e) {
				ErrorMsg.addErrorMessage(e);
			}
		}
		if (args != null)
			for (String a : args)
				if (a.toLowerCase().endsWith(".gml"))
					mf.loadGraph(new File(a));
	}
	
	/** The algorithms of the add-on loaded by startVanted. */
	public static Algorithm[] getAddonAlgorithms() {
		return addonAlgorithms.clone();
	}
	
	private static Algorithm[] loadAddon(String addonXmlName) throws Exception {
		InputStream in = Main.class.getClassLoader().getResourceAsStream(addonXmlName);
		if (in == null)
			throw new IllegalArgumentException("Add-on descriptor not found on the class path: " + addonXmlName);
		String xml;
		try {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
		Matcher m = Pattern.compile("<main>\\s*([^<\\s]+)\\s*</main>").matcher(xml);
		if (!m.find())
			throw new IllegalArgumentException("No <main> class in " + addonXmlName);
		Object addon = Class.forName(m.group(1)).getDeclaredConstructor().newInstance();
		if (addon instanceof AddonAdapter)
			return ((AddonAdapter) addon).initialize();
		return ((GenericPluginAdapter) addon).getAlgorithms();
	}
}
