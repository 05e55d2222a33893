package grammar.commands;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;

import org.eclipse.gef.commands.Command;

import vlspec.rules.Link;
import vlspec.rules.Symbol;

/**
 * Moves the source of an edge symbol to another node symbol. The edge's components move between
 * the nodes' source-edge lists, and the link ending at the edge symbol moves between the node
 * symbols' begin links.
 */
public class ReconnectSourceEdgeSymbolNtoNCommand extends Command {

	private static final String connection_Label = "move source";

	private EdgeSymbolComponents edgeSymbolComponents;

	private GraphLayout graphLayout;

	private NodeSymbolComponents oldBeginNodeSymbolComponents;
	
	private NodeSymbolComponents newBeginNodeSymbolComponents;
	
	private Symbol edge;
	
	private Symbol oldBeginSymbol;
	private Symbol newBeginSymbol;
	
	private Link beginLink;
	
	public ReconnectSourceEdgeSymbolNtoNCommand() {
		super(connection_Label);
	}
	
	/**
	 * Only the edge is checked. The new source must also be set before execute, or it fails on a
	 * null.
	 */
	public boolean canExecute() {
		
		if(edgeSymbolComponents != null) 
			return true;
		
		return false;
	}
	
	public void execute() {
		
		// The edge, the old and new nodes and their symbols are captured before anything changes,
		// so undo and redo replay from these values without reading the model again.
		this.edge = edgeSymbolComponents.getSymbol();
		this.oldBeginNodeSymbolComponents = edgeSymbolComponents.getSource();
		this.oldBeginSymbol = oldBeginNodeSymbolComponents.getSymbol();
		this.newBeginSymbol = newBeginNodeSymbolComponents.getSymbol();
		
		// move the instance of the edge to the outgoing edges of the new begin
		// node
		oldBeginNodeSymbolComponents.getSourceEdge().remove(edgeSymbolComponents);
		newBeginNodeSymbolComponents.getSourceEdge().add(edgeSymbolComponents);
		
		// move the link ending at the edge symbol from the old to the new begin symbol
		beginLink = edge.getEndLink().get(0);
		// beginLink is the first link ending at the edge symbol. If there is none, the call above
		// throws after the source-edge lists have already changed.
		oldBeginSymbol.getBeginLink().remove(beginLink);
		newBeginSymbol.getBeginLink().add(beginLink);
	}
	
	/**
	 * The same two moves as execute, in reverse order, using the values captured there.
	 */
	public void redo() {
		oldBeginSymbol.getBeginLink().remove(beginLink);
		newBeginSymbol.getBeginLink().add(beginLink);
		
		oldBeginNodeSymbolComponents.getSourceEdge().remove(edgeSymbolComponents);
		newBeginNodeSymbolComponents.getSourceEdge().add(edgeSymbolComponents);
	}

	public void undo() {
		newBeginNodeSymbolComponents.getSourceEdge().remove(edgeSymbolComponents);
		oldBeginNodeSymbolComponents.getSourceEdge().add(edgeSymbolComponents);

		newBeginSymbol.getBeginLink().remove(beginLink);
		oldBeginSymbol.getBeginLink().add(beginLink);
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
