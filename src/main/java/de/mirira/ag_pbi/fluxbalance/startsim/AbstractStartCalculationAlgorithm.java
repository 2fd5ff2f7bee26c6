package de.mirira.ag_pbi.fluxbalance.startsim;

import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.FolderPanel;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;
import org.graffiti.plugin.algorithm.PreconditionException;

/**
 * Common base of the FBA commands: menu category, description image and the graph checks the
 * commands share.
 */
public abstract class AbstractStartCalculationAlgorithm extends AbstractAlgorithm implements
		AlgorithmWithComponentDescription {

	/**
	 * When true, the command maps its result but starts no visualisation afterwards.
	 */
	protected boolean isTesting;

	public AbstractStartCalculationAlgorithm() {
		this(false);
	}

	public AbstractStartCalculationAlgorithm(boolean isTesting) {
		this.isTesting = isTesting;
	}

	public String getCategory() {
		return "FBA";
	}

	/**
	 * @return name of the image below "images/" beside the command's class
	 */
	protected abstract String getImageFileName();

	public JComponent getDescriptionComponent() {
		ClassLoader cl = this.getClass().getClassLoader();
		String path = this.getClass().getPackage().getName().replace('.', '/');
		URL imageURL = cl.getResource(path + "/images/" + getImageFileName());
		if (imageURL != null)
			return FolderPanel.getBorderedComponent(new JLabel(new ImageIcon(imageURL)), 3, 3, 8, 8);
		System.err.println("Couldn't find file: " + path + "/images/" + getImageFileName());
		return FolderPanel.getBorderedComponent(new JLabel(getImageFileName()), 5, 5, 5, 5);
	}

	public void check() throws PreconditionException {
		PreconditionException errors = new PreconditionException();
		if (graph == null || graph.getNumberOfNodes() < 3)
			errors.add("No active graph or graph too small (less than 3 nodes)!");
		else if (FBAHelper.getReactionNamesUnique(graph.getNodes()).size() < 2)
			errors.add("Graph needs to contain at least 2 reactions!");
		if (!errors.isEmpty())
			throw errors;
	}

	/**
	 * Adds an error when the executable was not unpacked into the add-on folder.
	 */
	protected void checkForMatlabExecutable(PreconditionException errors, String exe) {
		if (FBASimVizAddon.pathExeAddons == null || !new File(FBASimVizAddon.pathExeAddons + exe).exists())
			errors.add("The Matlab executables can not be accessed. Please add the executable in the addon folder.");
	}
}
