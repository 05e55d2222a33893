package grammar.commands;

import designer.model.DesignerModelManager;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;

import org.eclipse.gef.commands.Command;

import vlspec.abstractsyntax.LinkType;
import vlspec.rules.Graph;
import vlspec.rules.Link;
import vlspec.rules.Rule;
import vlspec.rules.RulesFactory;
import vlspec.rules.Symbol;

/**
 * Connects the source of an edge symbol to a node symbol by creating a new
 * begin link. Nothing is removed from an old source.
 *
 */
public class ReconnectSourceEdgeSymbolTtoNCommand extends Command {

	private static final String connection_Label = "move source";

	private EdgeSymbolComponents edgeSymbolComponents;

	private GraphLayout graphLayout;

	private NodeSymbolComponents newBeginNodeSymbolComponents;
	
	private Graph graph;
	
	private Rule rule;
	
	private Symbol edge;
	
	private Symbol newBeginSymbol;
	
	private Link beginLink;
	
	private LinkType beginLinkType;
	
	private RulesFactory rulesFactory = DesignerModelManager.getRulesFactory();
	
	public ReconnectSourceEdgeSymbolTtoNCommand() {
		super(connection_Label);
	}
	
	public boolean canExecute() {
		
		if(edgeSymbolComponents != null && newBeginNodeSymbolComponents != null) 
			return true;
		
		return false;
	}
	
	public void execute() {
		
		this.edge = edgeSymbolComponents.getSymbol();
		this.newBeginSymbol = newBeginNodeSymbolComponents.getSymbol();
		this.graph = edgeSymbolComponents.getGraphLayout().getGraph();
		// The graph's container must be a Rule or the cast fails. The link type taken below is the
		// first end link type of the edge's symbol type, and an empty list throws.
		this.rule = (Rule) graph.eContainer();
		
		// use the first link type ending at the edge's symbol type
		this.beginLinkType = edge.getSymbolType().getEndLinkType().get(0);
		
		// create the link
		beginLink = rulesFactory.createLink();
		// The new link begins at the new source node symbol and ends at the edge symbol. Nothing
		// is removed from any previous source.
		addLink(beginLinkType, beginLink, rule, graph, newBeginSymbol, edge);
		
		// add the instance of the edge to the new begin node
		newBeginNodeSymbolComponents.getSourceEdge().add(edgeSymbolComponents);

	}
	
	private void addLink(LinkType linkType, Link link, Rule rule, Graph graph, Symbol begin, Symbol end) {
		link.setLinkType(linkType);
		link.setBegin(begin);
		link.setEnd(end);
		graph.getLink().add(link);
	}
	
	public void redo() {
		// Re-adds the same link object created in execute, so the link type, begin and end stay as
		// they were.
		addLink(beginLinkType, beginLink, rule, graph, newBeginSymbol, edge);

		newBeginNodeSymbolComponents.getSourceEdge().add(edgeSymbolComponents);
	}

	/**
	 * Takes the link out of the link type's list, both symbols' lists and the graph's list,
	 * whichever of them hold it.
	 */
	private void removeLink(LinkType linkType, Link link, Rule rule, Graph graph, Symbol begin, Symbol end) {
		linkType.getLink().remove(link);
		begin.getBeginLink().remove(link);
		end.getEndLink().remove(link);
		graph.getLink().remove(link);
	}
	
	public void undo() {
		newBeginNodeSymbolComponents.getSourceEdge().remove(edgeSymbolComponents);
		GraphLayout gl = edgeSymbolComponents.getGraphLayout();
		// Removing and re-adding fires a remove and an add notification on the layout's list and
		// leaves the edge at the end of that list.
		gl.getEdgeSymbolComponents().remove(edgeSymbolComponents);
		gl.getEdgeSymbolComponents().add(edgeSymbolComponents);
		
		removeLink(beginLinkType, beginLink, rule, graph, newBeginSymbol, edge);
	}

	/**
	 * Set the model edge symbol of the connection.
	 * 
	 * @param edgeSymbolComponents
	 */
	public void setEdgeSymbolComponents(EdgeSymbolComponents edgeSymbolComponents) {
		this.edgeSymbolComponents = edgeSymbolComponents;
	}

	/**
	 * Sets the new source node symbol for the connection.
	 * 
	 * @param beginNodeSymbolComponents
	 */
	public void setNewBeginNodeSymbolComponents(NodeSymbolComponents beginNodeSymbolComponents) {
		this.newBeginNodeSymbolComponents = beginNodeSymbolComponents;
	}

	/**
	 * Set the graph layout.
	 * 
	 * @param graphLayout
	 */
	public void setGraphLayout(GraphLayout graphLayout) {
		this.graphLayout = graphLayout;
	}

	/**
	 * Get the graph layout.
	 * 
	 * @return graphLayout
	 */
	public GraphLayout getGraphLayout() {
		return graphLayout;
	}
}
