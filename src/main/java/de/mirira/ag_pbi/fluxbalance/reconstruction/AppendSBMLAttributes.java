package de.mirira.ag_pbi.fluxbalance.reconstruction;

import de.mirira.ag_nw.graffiti.plugins.gui.editing_tools.script_helper.NodeHelper;

import java.util.Collection;
import java.util.Iterator;

import org.AttributeHelper;
import org.ErrorMsg;
import org.graffiti.graph.Edge;
import org.graffiti.graph.Graph;
import org.graffiti.graph.GraphElement;
import org.graffiti.graph.Node;

/**
 * This class defines the handling of all information to be meta-annotated in SBML-format.
 * 
 */
public class AppendSBMLAttributes
{	
	/**
	 * @param graph the Graph used for handling node names, etc.
	 * <br>
	 * Class handles all annotation information needed for the export to the SBML-File
	 */
	public AppendSBMLAttributes(Graph graph)
	{
		try{
			boolean temp = false; // used for determining the type of a reaction node(reversible or irreversible)
			for(GraphElement ge: graph.getGraphElements())
			{
				//sets name of the model as attribute modelID
				String modelName = graph.getName();
				// Only a trailing ".gml" extension is removed; "glycolysis.gml" becomes "glycolysis".
				String modelId = modelName.replaceAll("\\.gml$", "");
				// Every graph element, nodes and edges alike, carries the same model ID.
				AttributeHelper.setSBMLmodelID(ge, modelId);

				//handle node-specific informations
				if(ge instanceof Node)
				{
	
					//label of the nodes is set as id for the nodes in the SBML-File
					String label = AttributeHelper.getLabel(ge, null);
					AttributeHelper.setSBMLid(ge, label);
					
					//determines whether it is a model reaction or an external in/output by surrounding node shape
					Node n = (Node)ge;
					// A rectangle shape marks a reaction node; nodes of any other shape keep only
					// their SBML id.
					if(AttributeHelper.getShape(n).contains("Rectangle"))
					{
						NodeHelper node = new NodeHelper(n);
						label = AttributeHelper.getLabel(node, null);
			
						//type of reaction node (reversible vs. irreversible) is determined by the given gml-file
						Collection<Edge> inEdges = node.getAllInEdges();
						Collection<Edge> outEdges = node.getAllOutEdges();
						int sizeIn = inEdges.size();
						int sizeOut = outEdges.size();
						
						//No entering of a reaction node is possible and therefore only edges for products are present in a graph.
						if(sizeIn <= 0)
						{
							// Each out-edge overwrites the flag, so the last out-edge visited
							// decides reversibility.
							for(Edge outEdge: node.getAllOutEdges())
							{
								String shape = (String)outEdge.getString("graphics.arrowtail");
								String reversible = ("org.graffiti.plugins.views.defaults.StandardArrowShape");
								if(shape.equals(reversible))
								{
									
									AttributeHelper.setAttribute(ge, "sbml", "reversible", true);
									temp = false;
								}
								else
									AttributeHelper.setAttribute(ge, "sbml", "reversible", false);	
							}
						}
						else
						{
							Iterator<Edge> iterator = node.getAllInEdges().iterator();
							// Only the first in-edge decides reversibility; further in-edges are
							// not checked.
							if(iterator.hasNext())
							{
								Edge inEdge = iterator.next();
								String shape = (String)inEdge.getString("graphics.arrowtail");
								String reversible = ("org.graffiti.plugins.views.defaults.StandardArrowShape");
								if(shape.equals(reversible))
								{
									
									AttributeHelper.setAttribute(ge, "sbml", "reversible", true);
									temp = false;
								}
								else
									AttributeHelper.setAttribute(ge, "sbml", "reversible", false);
							}
							
						}
					}	
					
				}
				
				//handle edge-specific informations
				if(ge instanceof Edge)
				{
				
					//Check if there is a label to the edge. If not, then set an empty label to avoid null
					String EdgeLabel = AttributeHelper.getLabel(ge, "noLabel");
					if(EdgeLabel.equals("noLabel"))
						AttributeHelper.setLabel(ge, "");
	
					//type of reaction (reversible vs. irreversible) is determined by the gml-file
					Edge e = (Edge)ge;
					String shape = (String)e.getString("graphics.arrowtail");
					String reversible = ("org.graffiti.plugins.views.defaults.StandardArrowShape");
					if(shape.equals(reversible))
						AttributeHelper.setAttribute(ge, "sbml", "reversible", true);
					else
						AttributeHelper.setAttribute(ge, "sbml", "reversible", false);
						
					// An edge gets its SBML id from the label of the reaction node it touches: the
					// target for a reactant, the source for a product.
					Node nT = e.getTarget();
					if(nT != null )
					{
							
						//a metabolite is a reactant if the edge points to a reaction node, otherwise a product
						if(AttributeHelper.getShape(nT).contains("Rectangle"))
						{
							AttributeHelper.setSBMLrole(e, "reactant");
							String label = AttributeHelper.getLabel(nT, null);
							AttributeHelper.setSBMLid(e, label);
						}
						else
						{
							AttributeHelper.setSBMLrole(e, "product");
							Node nS = e.getSource();
							String label = AttributeHelper.getLabel(nS, null);
							AttributeHelper.setSBMLid(e, label);
						}						
					}
					
				}
			}

		
		}
		catch (Exception err)
		{
			// One exception ends the whole pass; attributes already set on earlier elements stay
			// in place.
			org.ErrorMsg.addErrorMessage(err);
		}
	}
}
