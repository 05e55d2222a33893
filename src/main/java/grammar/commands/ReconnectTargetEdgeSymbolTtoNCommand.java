/*
 * Attaches the target end of an edge symbol to a node symbol by creating a new link that begins at
 * the edge symbol and ends at the node symbol, with undo and redo. The caller sets the edge and
 * the new end node, and canExecute requires both. Execute resolves the symbols, graph and rule,
 * creates one link and records the edge as incoming at the new node; redo re-adds that same link
 * object, and undo detaches it again. No link to an earlier target is touched.
 */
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

public class ReconnectTargetEdgeSymbolTtoNCommand extends Command {

	private static final String connection_Label = "move target";

	private EdgeSymbolComponents edgeSymbolComponents;

	private GraphLayout graphLayout;

	private NodeSymbolComponents newEndNodeSymbolComponents;
	
	private Graph graph;
	
	private Rule rule;
	
	private Symbol edge;
	
	private Symbol newEndSymbol;
	
	private Link endLink;
	
	private LinkType endLinkType;
	
	private RulesFactory rulesFactory = DesignerModelManager.getRulesFactory();
	
	public ReconnectTargetEdgeSymbolTtoNCommand() {
		super(connection_Label);
	}
	
	public boolean canExecute() {
		
		if(edgeSymbolComponents != null && newEndNodeSymbolComponents != null) 
			return true;
		
		return false;
	}
	
	public void execute() {
		
		this.edge = edgeSymbolComponents.getSymbol();
		this.newEndSymbol = newEndNodeSymbolComponents.getSymbol();
		this.graph = edgeSymbolComponents.getGraphLayout().getGraph();
		// The graph must be contained in a Rule, otherwise this cast throws a ClassCastException.
		this.rule = (Rule) graph.eContainer();
		
		// use the first link type beginning at the edge's symbol type
		this.endLinkType = edge.getSymbolType().getBeginLinkType().get(0);
		
		// create the link
		endLink = rulesFactory.createLink();
		// Begin is the edge symbol and end is the new node symbol; the get(0) above throws if the
		// edge's symbol type has no begin link types.
		addLink(endLinkType, endLink, rule, graph, edge, newEndSymbol);
		
		// add the instance of the edge to the incoming edges of the new node
		newEndNodeSymbolComponents.getTargetEdge().add(edgeSymbolComponents);

	}
	
	/**
	 * Sets the link's type and both ends, then adds it to the graph's link list; redo calls this
	 * again with the same link saved by execute.
	 */
	private void addLink(LinkType linkType, Link link, Rule rule, Graph graph, Symbol begin, Symbol end) {
		link.setLinkType(linkType);
		link.setBegin(begin);
		link.setEnd(end);
		graph.getLink().add(link);
	}
	
	public void redo() {
		addLink(endLinkType, endLink, rule, graph, edge, newEndSymbol);

		newEndNodeSymbolComponents.getTargetEdge().add(edgeSymbolComponents);
	}

	/**
	 * Detaches the link from the link type's links, the begin symbol's begin links, the end
	 * symbol's end links and the graph's links, covering each list it may be recorded in.
	 */
	private void removeLink(LinkType linkType, Link link, Rule rule, Graph graph, Symbol begin, Symbol end) {
		linkType.getLink().remove(link);
		begin.getBeginLink().remove(link);
		end.getEndLink().remove(link);
		graph.getLink().remove(link);
	}
	
	public void undo() {
		newEndNodeSymbolComponents.getTargetEdge().remove(edgeSymbolComponents);
		GraphLayout gl = edgeSymbolComponents.getGraphLayout();
		// Removing and re-adding the edge moves it to the end of the layout's edge list while
		// keeping it in the layout.
		gl.getEdgeSymbolComponents().remove(edgeSymbolComponents);
		gl.getEdgeSymbolComponents().add(edgeSymbolComponents);
		
		// Uses the link, type, graph and symbols captured by execute, so undo must follow execute.
		removeLink(endLinkType, endLink, rule, graph, edge, newEndSymbol);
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
	 * Sets the new target node symbol for the connection.
	 * 
	 * @param endNodeSymbolComponents
	 */
	public void setNewEndNodeSymbolComponents(NodeSymbolComponents endNodeSymbolComponents) {
		this.newEndNodeSymbolComponents = endNodeSymbolComponents;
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
