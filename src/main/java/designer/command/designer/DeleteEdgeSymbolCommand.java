package designer.command.designer;

import java.util.ArrayList;
import java.util.List;

import model.EdgeSymbolComponents;

import org.eclipse.gef.commands.Command;

import vlspec.rules.Graph;
import vlspec.rules.Link;
import vlspec.rules.Rule;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

/**
 * Deletes an edge symbol: its layout, the symbol, its links and the mappings from or to it.
 * Every removal is recorded with its list and index, so undo puts each object back at the
 * position it had. Parts already removed by another command are skipped.
 */
public class DeleteEdgeSymbolCommand extends Command {

	private static final String delete_Label = "delete edge";

	private EdgeSymbolComponents edgeSymbolComponents;

	/** The removals made, in order: {list, index, element}. */
	private List<Object[]> removals = new ArrayList<Object[]>();

	public DeleteEdgeSymbolCommand() {
		super(delete_Label);
	}

	public boolean canExecute() {
		return edgeSymbolComponents != null;
	}

	public void execute() {
		removals.clear();
		removeEdge(edgeSymbolComponents);
	}

	/**
	 * Puts every removed object back at its index, last removal first.
	 */
	@SuppressWarnings("unchecked")
	public void undo() {
		for (int i = removals.size() - 1; i >= 0; i--) {
			Object[] removal = removals.get(i);
			((List<Object>) removal[0]).add((Integer) removal[1], removal[2]);
		}
		removals.clear();
	}

	/**
	 * Removes an edge layout from its graph layout and from its nodes, then its symbol. The
	 * layout goes first so that no part shows the edge once its symbol has left the graph.
	 */
	void removeEdge(EdgeSymbolComponents esc) {
		if (esc.getGraphLayout() != null)
			remove(esc.getGraphLayout().getEdgeSymbolComponents(), esc);
		if (esc.getTarget() != null)
			remove(esc.getTarget().getTargetEdge(), esc);
		if (esc.getSource() != null)
			remove(esc.getSource().getSourceEdge(), esc);
		removeSymbol(esc.getSymbol());
	}

	/**
	 * Removes a symbol with all its links and mappings from its graph, and from its container.
	 */
	void removeSymbol(Symbol symbol) {
		for (Link link : new ArrayList<Link>(symbol.getBeginLink()))
			removeLink(link);
		for (Link link : new ArrayList<Link>(symbol.getEndLink()))
			removeLink(link);
		List<SymbolMapping> mappings = new ArrayList<SymbolMapping>(symbol.getInMapping());
		mappings.addAll(symbol.getOutMapping());
		for (SymbolMapping mapping : mappings) {
			remove(((Rule) mapping.eContainer()).getMappings(), mapping);
			// the image first: its label reads the origin of its first incoming mapping
			remove(mapping.getImage().getInMapping(), mapping);
			remove(mapping.getOrigin().getOutMapping(), mapping);
		}
		if (symbol.getContainer() != null)
			remove(symbol.getContainer().getContained(), symbol);
		if (symbol.getGraph() != null)
			remove(symbol.getGraph().getSymbol(), symbol);
	}

	private void removeLink(Link link) {
		remove(((Graph) link.eContainer()).getLink(), link);
		remove(link.getLinkType().getLink(), link);
		remove(link.getBegin().getBeginLink(), link);
		remove(link.getEnd().getEndLink(), link);
	}

	/**
	 * Removes an element from a list and records where it was; does nothing if it is not there.
	 */
	void remove(List<?> list, Object element) {
		int index = list.indexOf(element);
		if (index >= 0) {
			list.remove(index);
			removals.add(new Object[] { list, index, element });
		}
	}

	/**
	 * Sets the layout of the edge symbol to delete.
	 * 
	 * @param edgeSymbolComponents
	 */
	public void setEdgeSymbolComponents(EdgeSymbolComponents edgeSymbolComponents) {
		this.edgeSymbolComponents = edgeSymbolComponents;
	}
}
