// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.algorithm;

import java.awt.event.ActionEvent;

import org.graffiti.graph.Graph;
import org.graffiti.plugin.parameter.Parameter;
import org.graffiti.selection.Selection;

/** What GravistoService needs to run a command: attach, parameters, check, execute. */
public interface Algorithm {
	String getName();
	
	String getCategory();
	
	String getDescription();
	
	void attach(Graph graph, Selection selection);
	
	void setActionEvent(ActionEvent event);
	
	Parameter[] getParameters();
	
	void setParameters(Parameter[] params);
	
	void check() throws PreconditionException;
	
	void execute();
}
