package designer.command.designer;

import java.util.ArrayList;
import java.util.List;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;

import org.eclipse.gef.commands.Command;

import vlspec.rules.Symbol;

/**
 * Deletes a node symbol with its layout, the node symbols nested in it (recursively), every edge
 * attached to any of them, and all their links and mappings. Undo restores everything at the
 * same list positions.
 */
public class DeleteNodeSymbolCommand extends Command {

	private static final String delete_Label = "delete node";

	private NodeSymbolComponents nodeSymbolComponents;

	/** Records the removals and undoes them (see DeleteEdgeSymbolCommand). */
	private DeleteEdgeSymbolCommand removals;

	public DeleteNodeSymbolCommand() {
		super(delete_Label);
	}

	public boolean canExecute() {
		return nodeSymbolComponents != null;
	}

	/**
	 * Removes the edges first, then the node layouts, then the symbols. A node already removed
	 * by an earlier command (e.g. with its container) is left alone.
	 */
	public void execute() {
		removals = new DeleteEdgeSymbolCommand();
		GraphLayout graphLayout = nodeSymbolComponents.getGraphLayout();
		if (graphLayout == null)
			return;
		List<NodeSymbolComponents> nodes = new ArrayList<NodeSymbolComponents>();
		List<Symbol> symbols = new ArrayList<Symbol>();
		nodes.add(nodeSymbolComponents);
		if (nodeSymbolComponents.getSymbol() != null)
			collect(nodeSymbolComponents.getSymbol(), graphLayout, nodes, symbols);

		for (NodeSymbolComponents node : nodes) {
			for (EdgeSymbolComponents esc : new ArrayList<EdgeSymbolComponents>(node.getSourceEdge()))
				removals.removeEdge(esc);
			for (EdgeSymbolComponents esc : new ArrayList<EdgeSymbolComponents>(node.getTargetEdge()))
				removals.removeEdge(esc);
		}
		for (NodeSymbolComponents node : nodes)
			removals.remove(graphLayout.getNodeSymbolComponents(), node);
		for (Symbol symbol : symbols)
			removals.removeSymbol(symbol);
	}

	/**
	 * Adds the symbol and, recursively, the symbols nested in it with their layouts.
	 */
	private void collect(Symbol symbol, GraphLayout graphLayout, List<NodeSymbolComponents> nodes,
			List<Symbol> symbols) {
		symbols.add(symbol);
		for (Symbol child : symbol.getContained()) {
			for (NodeSymbolComponents nsc : graphLayout.getNodeSymbolComponents())
				if (nsc.getSymbol() == child)
					nodes.add(nsc);
			collect(child, graphLayout, nodes, symbols);
		}
	}

	public void undo() {
		removals.undo();
	}

	/**
	 * Sets the layout of the node symbol to delete.
	 * 
	 * @param nodeSymbolComponents
	 */
	public void setNodeSymbolComponents(NodeSymbolComponents nodeSymbolComponents) {
		this.nodeSymbolComponents = nodeSymbolComponents;
	}
}
