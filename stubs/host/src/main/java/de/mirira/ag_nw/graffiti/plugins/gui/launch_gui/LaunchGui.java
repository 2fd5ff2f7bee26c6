// Stand-in for the host program (graph editor), not the real one.
package de.mirira.ag_nw.graffiti.plugins.gui.launch_gui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.graffiti.editor.GravistoService;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.Algorithm;

import de.mirira.ag_nw.graffiti.MyInputHelper;
import info.clearthought.layout.TableLayout;

/**
 * A command that shows a description and one button per algorithm; a button closes the dialog and
 * runs its algorithm through GravistoService. The dialog is a MyInputHelper dialog with the pair
 * ("Commands", panel of buttons named by getName()), so a registered answer can press a button.
 */
public abstract class LaunchGui extends AbstractAlgorithm {
	
	protected abstract Collection<Algorithm> getAlgorithms();
	
	public abstract String getLaunchGuiDescription();
	
	/** The algorithms offered (getAlgorithms() is protected in the subclasses). */
	public Collection<Algorithm> getLaunchAlgorithms() {
		Collection<Algorithm> algs = getAlgorithms();
		return algs == null ? new ArrayList<Algorithm>() : algs;
	}
	
	@Override
	public void execute() {
		ArrayList<JComponent> buttons = new ArrayList<JComponent>();
		for (final Algorithm alg : getLaunchAlgorithms()) {
			if (alg == null || alg.getName() == null)
				continue;
			final JButton b = new JButton(alg.getName());
			b.addActionListener(e -> {
				Window w = SwingUtilities.getWindowAncestor(b);
				if (w != null)
					w.dispose();
				GravistoService.getInstance().runAlgorithm(alg, e);
			});
			buttons.add(b);
		}
		MyInputHelper.getInput("[OK]" + getLaunchGuiDescription(), getName(),
				new Object[] { "Commands", TableLayout.getMultiSplit(buttons) });
	}
}
