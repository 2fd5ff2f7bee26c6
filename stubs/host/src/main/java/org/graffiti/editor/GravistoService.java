// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.editor;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.graffiti.graph.Graph;
import org.graffiti.plugin.algorithm.Algorithm;
import org.graffiti.plugin.algorithm.AlgorithmWithComponentDescription;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.BooleanParameter;
import org.graffiti.plugin.parameter.IntegerParameter;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;
import org.graffiti.selection.Selection;
import org.graffiti.session.EditorSession;

import de.mirira.ag_nw.graffiti.MyInputHelper;

/** Runs algorithms on the active graph. */
public class GravistoService {
	private static final GravistoService instance = new GravistoService();
	
	public static GravistoService getInstance() {
		return instance;
	}
	
	/**
	 * Attaches the active graph and selection, asks for the parameters (a MyInputHelper dialog with one
	 * pair per parameter, so registered answers apply; cancel stops), setParameters, check (its errors are
	 * shown and stop the run), execute. Runs on the calling thread.
	 */
	public void runAlgorithm(Algorithm alg, ActionEvent event) {
		EditorSession session = MainFrame.getInstance().getActiveEditorSession();
		Graph graph = session == null ? null : session.getGraph();
		Selection selection = session == null ? new Selection() : session.getSelection();
		alg.attach(graph, selection);
		alg.setActionEvent(event);
		Parameter[] params = alg.getParameters();
		if (params == null)
			params = new Parameter[0];
		// commands with a description component show it even without parameters
		if (params.length > 0 || alg instanceof AlgorithmWithComponentDescription) {
			Object[] fields = new Object[params.length * 2];
			for (int i = 0; i < params.length; i++) {
				fields[2 * i] = params[i].getName();
				fields[2 * i + 1] = editorFor(params[i]);
			}
			JComponent header = alg instanceof AlgorithmWithComponentDescription
					? ((AlgorithmWithComponentDescription) alg).getDescriptionComponent() : null;
			Object[] res = MyInputHelper.getInput(header, alg.getDescription(), alg.getName(), fields);
			if (res == null)
				return;
			for (int i = 0; i < params.length && i < res.length; i++)
				if (res[i] != null)
					params[i].setValue(res[i]);
			alg.setParameters(params);
		}
		try {
			alg.check();
		} catch (PreconditionException e) {
			MainFrame.showMessageDialog("<html>" + String.valueOf(e.getMessage()).replace("\n", "<br>"), alg.getName() + ": Execution Aborted");
			return;
		}
		alg.execute();
	}
	
	private static Object editorFor(Parameter p) {
		if (p instanceof BooleanParameter)
			return ((BooleanParameter) p).getBoolean();
		if (p instanceof IntegerParameter) {
			IntegerParameter ip = (IntegerParameter) p;
			return new JSpinner(new SpinnerNumberModel(Math.max(ip.getMin(), Math.min(ip.getMax(), ip.getInteger())), ip.getMin(), ip.getMax(), 1));
		}
		if (p instanceof ObjectListParameter) {
			JComboBox<Object> box = new JComboBox<Object>(((ObjectListParameter) p).getPossibleValues().toArray());
			box.setSelectedItem(p.getValue());
			return box;
		}
		return p.getValue() == null ? "" : p.getValue();
	}
}
