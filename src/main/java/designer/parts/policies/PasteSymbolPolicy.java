package designer.parts.policies;

import grammar.parts.rule.GraphGraphicalEditPart;

import java.util.ArrayList;
import java.util.List;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.LayoutContainer;
import model.NodeSymbolComponents;

import org.eclipse.emf.ecore.util.EcoreUtil.Copier;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.ui.actions.Clipboard;

import vlspec.rules.Graph;
import vlspec.rules.Link;
import vlspec.rules.Symbol;

/**
 * Paste policy of a rule graph part. Answers the "paste" request with a command that copies the
 * node symbols on the GEF clipboard, and the edge symbols between them, into the part's graph.
 */
public class PasteSymbolPolicy extends AbstractEditPolicy {

	/**
	 * Null unless the request is "paste" and the clipboard holds a list (of Symbols).
	 */
	public Command getCommand(Request request) {
		Object contents = Clipboard.getDefault().getContents();
		if (!"paste".equals(request.getType()) || !(contents instanceof List)) {
			return null;
		}
		return new PasteCommand((GraphGraphicalEditPart) getHost(), (List<?>) contents);
	}

	/**
	 * Makes the copies when first executed; undo takes them out of the graph and its layout, redo
	 * puts the same copies back.
	 */
	private static class PasteCommand extends Command {
		private final List<?> clipboard;
		private final Graph graph;
		private final GraphLayout layout;
		private final LayoutContainer layoutContainer;
		private final List<Symbol> symbols = new ArrayList<Symbol>();
		private final List<Link> links = new ArrayList<Link>();
		private final List<NodeSymbolComponents> nodes = new ArrayList<NodeSymbolComponents>();
		private final List<EdgeSymbolComponents> edges = new ArrayList<EdgeSymbolComponents>();

		PasteCommand(GraphGraphicalEditPart host, List<?> clipboard) {
			super("paste");
			this.clipboard = clipboard;
			this.graph = host.getGraph();
			this.layout = host.getGraphLayout();
			this.layoutContainer = host.getLayoutContainer();
		}

		/**
		 * Node symbols are copied with their attributes and layout (moved by 20,20 unless nested),
		 * edge symbols only when both their nodes are copied, with their layout and links. One
		 * copier maps all references among the originals to the copies; link types are set by hand
		 * because the copier leaves two-way references to objects it has not copied unset. Copies
		 * are no parameters. Symbols no longer in a graph are skipped.
		 */
		public void execute() {
			Copier copier = new Copier();
			List<NodeSymbolComponents> originalNodes = new ArrayList<NodeSymbolComponents>();
			for (Object symbol : clipboard) {
				GraphLayout from = layoutContainer.getGraphLayout(((Symbol) symbol).getGraph());
				if (from != null) {
					for (NodeSymbolComponents node : from.getNodeSymbolComponents()) {
						if (node.getSymbol() == symbol) {
							originalNodes.add(node);
						}
					}
				}
			}
			for (NodeSymbolComponents node : originalNodes) {
				symbols.add((Symbol) copier.copy(node.getSymbol()));
				nodes.add((NodeSymbolComponents) copier.copy(node));
			}
			List<Link> originalLinks = new ArrayList<Link>();
			for (NodeSymbolComponents node : originalNodes) {
				for (EdgeSymbolComponents edge : node.getSourceEdge()) {
					if (copier.containsKey(edge.getTarget())) {
						symbols.add((Symbol) copier.copy(edge.getSymbol()));
						edges.add((EdgeSymbolComponents) copier.copy(edge));
						originalLinks.addAll(edge.getSymbol().getEndLink());
						originalLinks.addAll(edge.getSymbol().getBeginLink());
					}
				}
			}
			for (Link link : originalLinks) {
				links.add((Link) copier.copy(link));
			}
			copier.copyReferences();
			for (int i = 0; i < links.size(); i++) {
				links.get(i).setLinkType(originalLinks.get(i).getLinkType());
			}
			for (Symbol symbol : symbols) {
				symbol.setParameter(null);
			}
			for (NodeSymbolComponents node : nodes) {
				if (node.getSymbol().getContainer() == null) {
					node.getLocation().setX(node.getLocation().getX() + 20);
					node.getLocation().setY(node.getLocation().getY() + 20);
				}
			}
			redo();
		}

		/**
		 * Edge layouts go in before node layouts, so the node parts find complete edges when they
		 * build their connections.
		 */
		public void redo() {
			graph.getSymbol().addAll(symbols);
			graph.getLink().addAll(links);
			layout.getEdgeSymbolComponents().addAll(edges);
			layout.getNodeSymbolComponents().addAll(nodes);
		}

		public void undo() {
			layout.getNodeSymbolComponents().removeAll(nodes);
			layout.getEdgeSymbolComponents().removeAll(edges);
			graph.getLink().removeAll(links);
			graph.getSymbol().removeAll(symbols);
		}
	}
}
