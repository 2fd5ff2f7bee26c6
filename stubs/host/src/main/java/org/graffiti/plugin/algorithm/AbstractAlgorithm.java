// Stand-in for the host program (graph editor), not the real one.
package org.graffiti.plugin.algorithm;

import java.awt.event.ActionEvent;
import java.util.Collection;

import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.plugin.parameter.Parameter;
import org.graffiti.selection.Selection;

public abstract class AbstractAlgorithm implements Algorithm {
	protected Graph graph;
	protected Selection selection;
	protected Parameter[] parameters;
	private ActionEvent actionEvent;
	
	protected AbstractAlgorithm() {
	}
	
	@Override
	public abstract String getName();
	
	@Override
	public abstract void execute();
	
	@Override
	public String getCategory() {
		return null;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public void attach(Graph graph, Selection selection) {
		this.graph = graph;
		this.selection = selection;
	}
	
	@Override
	public Parameter[] getParameters() {
		return parameters;
	}
	
	@Override
	public void setParameters(Parameter[] params) {
		this.parameters = params;
	}
	
	@Override
	public void check() throws PreconditionException {
	}
	
	@Override
	public void setActionEvent(ActionEvent event) {
		this.actionEvent = event;
	}
	
	public ActionEvent getActionEvent() {
		return actionEvent;
	}
	
	/** The selected elements, or all elements of the graph when nothing is selected. */
	public Collection<GraphElement> getSelectedOrAllGraphElements() {
		if (selection != null && !selection.isEmpty())
			return selection.getElements();
		return graph == null ? new java.util.ArrayList<GraphElement>() : graph.getGraphElements();
	}
}
