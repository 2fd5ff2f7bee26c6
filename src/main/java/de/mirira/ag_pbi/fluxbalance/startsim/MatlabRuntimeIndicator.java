/*
 * Menu entry in the FBA category that is installed instead of the simulation algorithms when the
 * runtime check fails. Running it shows a dialog with installation instructions and a link. It
 * holds no state and is active for every view.
 */
package de.mirira.ag_pbi.fluxbalance.startsim;

import de.mirira.ag_nw.graffiti.JLabelHTMLlink;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.graffiti.editor.MainFrame;
import org.graffiti.plugin.algorithm.AbstractEditorAlgorithm;
import org.graffiti.plugin.view.View;

public class MatlabRuntimeIndicator extends AbstractEditorAlgorithm {

	@Override
	public boolean activeForView(View v) {
		return true;
	}

	@Override
	public void execute() {

		// The dialog is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JPanel msg = new JPanel();
				// A vertical box places the instruction text above the link.
				msg.setLayout(new BoxLayout(msg, BoxLayout.Y_AXIS));
				JLabel text = new JLabel("<html>Apparently you did not install the MATLAB Component Runtime (MCR).<br>"
						+ "If you want to perform simulations, please extract the MCRInstaller.exe<br>"
						+ "from the FBASimVis.zip folder, and proceed as detailed in the<br>"
						+ "installation instructions:<br><br>");

				JLabelHTMLlink link = new JLabelHTMLlink("Installation instruction", "http://docs.example/installation.html");
				msg.add(text);
				msg.add(link);

				MainFrame.showMessageDialogPlain("Missing MATLAB Component Runtime (MCR)", msg);
			}
		});
	}

	@Override
	public String getName() {
		// This is the label of the FBA menu entry.
		return "I.  Matlab Runtime";
	}

	@Override
	public String getCategory() {
		return "FBA";
	}
}
