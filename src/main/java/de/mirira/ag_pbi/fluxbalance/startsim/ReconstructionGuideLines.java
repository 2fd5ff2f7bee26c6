/*
 * Supplies an algorithm entry in the "FBA" category whose only effect is a description: an HTML
 * name, HTML help text and an image loaded from the class's own package folder on the classpath.
 * It takes no parameters, and check and execute do nothing, so the description component is all it
 * offers.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.FolderPanel;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.Parameter;

/**
 * Shows some information about model reconstruction
 */

public class ReconstructionGuideLines extends AbstractAlgorithm implements AlgorithmWithComponentDescription {

    public String getName() {
	return "<html><font color=\"#04B4AE\">Reconstruction Guidelines</font>";
    }

    public String getCategory() {
	return "FBA";
    }

    public String getDescription() {

	// Words are hyphenated by hand at the <br> breaks to keep the HTML lines short.
	String s = "<html><b>FBA-SimVis offers an interactive model reconstruction en-"
		+ "<br>vironment.</b><br><br>" 
		+ "Via the graphical user interface, a metabolic model can be created<br>and edited by using <br>";

	String point1 = "<b><font color=\"#0404B4\">(1) </font></b>a simple drag-and drop mechanism for network creation<br>";
	String point2 = "<b><font color=\"#0404B4\">(2) </font></b>a text menu for network refinement. <br><br>" + "A summary of graphical elements allowed for metabolic model re-" + "<br>"
		+ "construction is given on the left side. A more detailed description"+ "<br>"
		+ "of the model reconstruction process is given in the user manual." + "<br><br>";

	return s + point1 + point2;
    }

    public JComponent getDescriptionComponent() {
	ClassLoader cl = this.getClass().getClassLoader();
	// Turning the dots into slashes gives a classpath-relative folder, e.g.
	// de/mirira/ag_pbi/fluxbalance/startsim, under which images/reconstrGuidelines1_12.png is
	// looked up.
	String path = this.getClass().getPackage().getName().replace('.', '/');

	URL imageURL = cl.getResource(path + "/images/reconstrGuidelines1_12.png");

	// getResource returns null when the image is not bundled, so a bordered text label is shown
	// instead and the panel still renders.
	if (imageURL != null) {
	    ImageIcon icon = new ImageIcon(imageURL);
	    return FolderPanel.getBorderedComponent(new JLabel(icon), 3, 3, 8, 8);
	} else {
	    System.err.println("Couldn't find file: " + path);
	    return FolderPanel.getBorderedComponent(new JLabel("Kein File gefunden"), 5, 5, 5, 5);
	}

    }

    public Parameter[] getParameters() {
	return new Parameter[] {};
    }

    public void setParameters(Parameter[] params) {
    }

    public void check() throws PreconditionException {
    }

    public void execute() {
    }
}
