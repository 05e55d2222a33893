package grammar.commands;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;

import org.eclipse.gef.commands.Command;

import vlspec.rules.Link;
import vlspec.rules.Symbol;

/**
 * Moves the target of an edge symbol from one node symbol to another by
 * moving the existing end link.
 *
 */
public class ReconnectTargetEdgeSymbolNtoNCommand extends Command {

	private static final String connection_Label = "move target";

	private EdgeSymbolComponents edgeSymbolComponents;

	private GraphLayout graphLayout;

	private NodeSymbolComponents oldEndNodeSymbolComponents;
	
	private NodeSymbolComponents newEndNodeSymbolComponents;
	
	private Symbol edge;
	
	private Symbol oldEndSymbol;
	private Symbol newEndSymbol;
	
	private Link endLink;
	
	public ReconnectTargetEdgeSymbolNtoNCommand() {
		super(connection_Label);
	}
	
	/**
	 * Only the edge is checked. The new target must also be set before execute, or it fails on a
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
		this.oldEndNodeSymbolComponents = edgeSymbolComponents.getTarget();
		this.oldEndSymbol = oldEndNodeSymbolComponents.getSymbol();
		this.newEndSymbol = newEndNodeSymbolComponents.getSymbol();
		
		// move the instance of the edge to the incoming edges of the new end
		// node
		oldEndNodeSymbolComponents.getTargetEdge().remove(edgeSymbolComponents);
		newEndNodeSymbolComponents.getTargetEdge().add(edgeSymbolComponents);
		
		// move the link beginning at the edge symbol from the old to the new end symbol
		endLink = edge.getBeginLink().get(0);
		// endLink is the first link beginning at the edge symbol. If there is none, the call above
		// throws after the target-edge lists have already changed.
		oldEndSymbol.getEndLink().remove(endLink);
		newEndSymbol.getEndLink().add(endLink);
	}
	
	/**
	 * The same two moves as execute, in reverse order, using the captured values.
	 */
	public void redo() {
		oldEndSymbol.getEndLink().remove(endLink);
		newEndSymbol.getEndLink().add(endLink);
		
		oldEndNodeSymbolComponents.getTargetEdge().remove(edgeSymbolComponents);
		newEndNodeSymbolComponents.getTargetEdge().add(edgeSymbolComponents);
	}

	public void undo() {
		newEndNodeSymbolComponents.getTargetEdge().remove(edgeSymbolComponents);
		oldEndNodeSymbolComponents.getTargetEdge().add(edgeSymbolComponents);

		newEndSymbol.getEndLink().remove(endLink);
		oldEndSymbol.getEndLink().add(endLink);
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
