/*
 * Visualizes one flux series that has been mapped onto the graph. setParameters picks the series
 * name, and execute then works through it in one listener transaction. First every edge and node
 * is reset to gray. Next each edge holding the chosen series is scaled linearly from the
 * minValue..maxValue flux range to edge thickness 1..30 and arrow size 5..36, labelled in red with
 * the absolute flux and given an arrow at the head or tail by sign. Finally, nodes touching a
 * styled edge turn black. A redraw follows, and a warning appears when a zero flux was found.
 */
package de.mirira.ag_pbi.fluxbalance.visualization;

import de.mirira.ag_nw.graffiti.GraphHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.GraphElementHelper;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.MappingData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SampleData;
import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.SeriesData;

import java.awt.Color;
import java.util.Collection;
import java.util.TreeSet;

import org.AttributeHelper;
import org.graffiti.editor.MainFrame;
import org.graffiti.editor.MessageType;
import org.graffiti.graph.Edge;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;
import org.graffiti.graphics.EdgeLabelAttribute;
import org.graffiti.plugin.algorithm.AbstractAlgorithm;
import org.graffiti.plugin.algorithm.PreconditionException;
import org.graffiti.plugin.parameter.ObjectListParameter;
import org.graffiti.plugin.parameter.Parameter;
import org.graffiti.plugins.editcomponents.defaults.EdgeArrowShapeEditComponent;

public class StartSimulationAlgorithm extends AbstractAlgorithm {
	
	//Konstruktor	
	StartSimulationAlgorithm(double minVal, double maxVal) {
		// These bounds are the flux values that execute maps onto the smallest and largest edge
		// and arrow sizes.
		this.maxValue = maxVal;
		this.minValue = minVal;
	}
	
	//Variablendeklaration und -initialisierung
	private String currentSeries = "";
	private double maxValue;
	private double minValue;

	public String getName(){
		return "Viusalize steady state flux distribution";	
	}

	public String getCategory() {
		return "FBA";
	}

	public String getDescription() {
		return "<html>With this command you may interactively visualize the steady state flux distributions<br>1. Load network<br>2. Load flux data";
	}

	//Erzeugen des ComboBoxes
	public Parameter[] getParameters() {	
		// The preselected entry is the first name in sorted order; without mapped series it is
		// empty, and check() then reports the missing data.
		TreeSet<String> knownSeriesNames = getSeriesNames(getSelectedOrAllGraphElements());
		
		// Names come from getSelectedOrAllGraphElements, while check() inspects the whole graph,
		// so the offered list can be narrower than what check accepts.
		return new Parameter[]{
				
				//erster Seriennamen als Vorauswahl
				new ObjectListParameter(knownSeriesNames.isEmpty() ? "" : knownSeriesNames.iterator().next(), 
						"Simulationsparameter", 
						"",
						knownSeriesNames)
		};  
	}

	/**
	 * Gathers every series name from every data mapping of the given elements; the TreeSet drops
	 * duplicates and sorts them, and an empty collection gives an empty set.
	 */
	public static TreeSet<String> getSeriesNames(Collection<GraphElement> elements) {
		TreeSet<String> names = new TreeSet<String>();
		for (GraphElement ge : elements) {
			GraphElementHelper geh = new GraphElementHelper(ge);
			for (MappingData md : geh.getDataMappings()) {
				for (SeriesData sd : md.getSeriesData()) {
					names.add(sd.getName());
				}
			}
		}
		return names;
	}


	public void setParameters(Parameter[] params) {
		int i = 0;
		// The chosen name is stripped as setEdgeThickness strips the mapped names: "a<*>b/c" -> "b".
		currentSeries = ((String) ((ObjectListParameter) params[i++]).getValue()).replaceFirst("/[^/]*$", "").replaceFirst("^.*<\\*>", "");
	}

	public void check() throws PreconditionException {
		if (graph == null)
			throw new PreconditionException("No active graph!");
		if (getSeriesNames(graph.getGraphElements()).isEmpty())
			throw new PreconditionException("No flux data mapped onto the graph!");
	}

	public void execute() {
		/* Parameter Variablendeklaration */
		double minVal = minValue;
		double maxVal = maxValue;

		//Target edge thickness
		double minimumTargetValueT = 1;
		double maximumTargetValueT = 30;
		//Target Arrowsize
		double minimumTargetValueA = 5;
		double maximumTargetValueA = 36;

		long startO = System.currentTimeMillis();
		long start = 0;
		long dauer = 0;

		// Only the exact string NoOptSol returned by setEdgeThickness triggers the warning; this
		// starting value never does.
		String checkOptSol = "optSol";

		// All attribute changes are batched into one transaction, and the finally block ends it
		// even if styling throws.
		try{
			graph.getListenerManager().transactionStarted(this);

			// The reset must come first: elements without data for the chosen series lose styling
			// from an earlier run, and setColorForNodesWithMappingData then sees black only on
			// edges styled now.
			changeColorToGray();

			//no negative fluxes
			if(minVal < 0.0001) {
				// Fluxes are scaled by absolute value, so any lower bound below 0.0001, negative
				// ones included, is raised to 0; for example -5 becomes 0.
				minVal = 0;				
			}

			checkOptSol = setEdgeThickness(minVal, maxVal, minimumTargetValueT, maximumTargetValueT, minimumTargetValueA, maximumTargetValueA);

			setColorForNodesWithMappingData();
		}


		finally
		{

			long curr1 = System.currentTimeMillis();
			graph.getListenerManager().transactionFinished(this, true);
			long curr2 = System.currentTimeMillis();
			System.out.println("Transaction Finished Time: "+(curr2-curr1));

		}


		// Redrawn only after the transaction has ended, so the view shows the final attributes.
		GraphHelper.issueCompleteRedrawForGraph(graph);

		long endO = System.currentTimeMillis();

		MainFrame.showMessage("Complete Processing Time: "+(endO-startO)+" ms", MessageType.INFO);

		// Warns when at least one matching sample had a mean of exactly zero; a NaN mean does not
		// count.
		if(checkOptSol.equals("NoOptSol"))//Checkt ob es eine optimalen Lösung gibt und sagt dies in einer Messagebox aus
			MainFrame.showMessageDialog("Warning: No optimal solution found!","Information");
	}// END METH: exectute

	/**
	 * A node turns black when any of its edges has a black outline, which after the reset is true
	 * only of edges styled by setEdgeThickness, so this must run after that method.
	 */
	private void setColorForNodesWithMappingData() {
		long start = System.currentTimeMillis();
		/* Sets the color black of the mapped nodes */
		for (GraphElement ge : graph.getGraphElements()) {
			if (ge instanceof Node) {
				Node n = (Node) ge;	
				for (Edge e : n.getEdges()) {
					if ((AttributeHelper.getOutlineColor(e)).equals(Color.BLACK)) {
						AttributeHelper.setOutlineColor(n, Color.BLACK);
						AttributeHelper.setLabelColor(-1, n, Color.BLACK);
					}
				}
			}
		}
		
		long dauer = System.currentTimeMillis() - start;
	}

	/**
	 * Returns NoOptSol if any matching sample's mean is zero, otherwise OptSol.
	 */
	private String setEdgeThickness(double minValue, double maxValue, double minimumTargetValueT, double maximumTargetValueT, double minimumTargetValueA, double maximumTargetValueA) {

		String checkOptSol = "OptSol";
		long start = System.currentTimeMillis(); //Starttime FUNCTION

		/* Geht alle Graphelemente durch */
		for(GraphElement ge : graph.getGraphElements()) {
			// go through all Series
			GraphElementHelper geh = new GraphElementHelper(ge);
			for (MappingData md : geh.getDataMappings()) {
				for (SeriesData sd : md.getSeriesData()) {
					// Each sample of a matching series restyles the edge again, so with several
					// samples the last one decides the final look.
					for (SampleData sampleData : sd.getAverageSamples()) {

						//Cutting last Token
						String sdName = sd.getName();
						// Series names can carry a trailing "/..." part and a leading "...<*>"
						// part. Both are stripped before comparing with the selected series (stripped
						// the same way in setParameters), so "a<*>b/c" becomes "b".
						int slashIndex = sdName.lastIndexOf("/", sdName.length());
						String trimmedName;
						if (slashIndex == -1) {
							trimmedName = sdName;
						}
						else{
							trimmedName = sdName.substring(0, slashIndex); 
						}

						//Cutting first Token
						String seriesName;
						int markerIndex = trimmedName.lastIndexOf("<*>", trimmedName.length());
						if (markerIndex == -1) {
							seriesName = trimmedName;
						}
						else{
							// The offset 3 skips the three characters of the marker itself.
							seriesName = trimmedName.substring(markerIndex+3,trimmedName.length());
						}

						if (seriesName.equals(currentSeries)) {
							/* rechnet den Mittelwert */
							double value = sampleData.calcMean();
							double absValue = Math.abs(value);
							String label = String.valueOf(absValue);

							// A zero flux still gets styled below, at the minimum sizes when
							// minValue is 0.
							if(absValue == 0) 
								checkOptSol = "NoOptSol";		
							// Only edges are styled here; nodes are coloured by setColorForNodesWithMappingData.
							if(!Double.isNaN(absValue) && ge instanceof Edge) {
								// Equal bounds would divide by zero in the formula below, so the
								// midpoints are used instead: thickness 15.5 and arrow size 20.5.
								if (minValue == maxValue) {
									AttributeHelper.setArrowSize((Edge) ge, (maximumTargetValueA + minimumTargetValueA)/2);
									AttributeHelper.setFrameThickNess(ge, (maximumTargetValueT + minimumTargetValueT)/2);
									AttributeHelper.setOutlineColor(ge, Color.BLACK);
									AttributeHelper.setLabel(ge, label);
									EdgeLabelAttribute la = (EdgeLabelAttribute) (ge.getAttribute("labelgraphics"));
									if (la != null) {
										la.setTextcolor(Color.RED);
									}
								}
								else {
									// Linear map onto the target ranges: with bounds 0 and 100, a
									// flux of 50 gives thickness 29*50/100+1 = 15.5 and arrow size
									// 31*0.5+5 = 20.5. Values outside the bounds are not clamped.
									double resT = ((maximumTargetValueT - minimumTargetValueT) * (Math.abs(absValue) - minValue)) / (maxValue - minValue) + minimumTargetValueT;
									double resA = ((maximumTargetValueA - minimumTargetValueA) * (Math.abs(absValue) - minValue)) / (maxValue - minValue) + minimumTargetValueA;
									AttributeHelper.setArrowSize((Edge) ge, resA);
									AttributeHelper.setFrameThickNess(ge, resT);
									AttributeHelper.setOutlineColor(ge, Color.BLACK);
									AttributeHelper.setLabel(ge, label);
									EdgeLabelAttribute la = (EdgeLabelAttribute) (ge.getAttribute("labelgraphics"));
									if (la != null) {
										la.setTextcolor(Color.RED);
									}
								}
							}

							if(ge instanceof Edge) {
								if (AttributeHelper.isSBMLreversibleReaction(ge))
									AttributeHelper.setArrowtail((Edge) ge, "");

								// A negative flux moves the arrow to the tail so that it points
								// against the edge direction; zero and NaN fall to the else
								// branch, which puts the arrow at the head.
								if(value < 0) { 
									AttributeHelper.setArrowhead((Edge) ge, "");
									AttributeHelper.setArrowtail((Edge) ge, EdgeArrowShapeEditComponent.standardArrow);
									AttributeHelper.setFillColor(ge, Color.BLACK);
								}
								else {
									AttributeHelper.setArrowhead((Edge) ge, EdgeArrowShapeEditComponent.standardArrow);
									AttributeHelper.setArrowtail((Edge) ge, "");	
								}
							}
						}
					}
				}
			}
		}
		long dauer = System.currentTimeMillis()-start;
		return checkOptSol;
	}


	/*	Setzt Kanten und Knoten wieder auf grau zurück	*/

	private void changeColorToGray() {
		long start = System.currentTimeMillis();
		for (GraphElement ge : graph.getGraphElements()) {
			if (ge instanceof Edge) {	
				AttributeHelper.setOutlineColor(ge, Color.GRAY);
				AttributeHelper.setArrowSize((Edge)ge, 1.0);
				AttributeHelper.setFrameThickNess(ge, 1.0);
				AttributeHelper.setLabel(ge, "0");
				EdgeLabelAttribute la = (EdgeLabelAttribute) (ge.getAttribute("labelgraphics"));
				if (la != null)
					la.setTextcolor(Color.GRAY);
			}	

			if (ge instanceof Node) {
				Node n = (Node) ge;
				AttributeHelper.setOutlineColor(ge, Color.GRAY);
				AttributeHelper.setLabelColor(-1, n, Color.GRAY);
				AttributeHelper.setBorderWidth(ge, 1);
			}
		}
		double dauer = System.currentTimeMillis() - start;
	}
}
