package designer.command.designer;

import designer.model.DesignerModelManager;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.ModelFactory;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

import vlspec.abstractsyntax.LinkType;
import vlspec.abstractsyntax.SymbolType;
import vlspec.rules.Graph;
import vlspec.rules.Link;
import vlspec.rules.RulesFactory;
import vlspec.rules.Symbol;

/**
 * Creates an edge symbol with its layout. It is built in two steps: the source sets the begin
 * node (or null and a start location), the target then sets the end node or an end location.
 * An end at a node gets a link between the node symbol and the edge symbol.
 */
public class CreateEdgeSymbolCommand extends Command {

	private static final String connection_Label = "create edge";

	private GraphLayout graphLayout;

	private SymbolType symbolType;

	private NodeSymbolComponents beginNodeSymbolComponents;

	private NodeSymbolComponents endNodeSymbolComponents;

	private Point startLocation;

	private Point endLocation;

	private Graph graph;

	private Symbol edge;

	private EdgeSymbolComponents edgeSymbolComponents;

	private Link beginLink;

	private Link endLink;

	private LinkType beginLinkType;

	private LinkType endLinkType;

	private RulesFactory rulesFactory = DesignerModelManager.getRulesFactory();

	public CreateEdgeSymbolCommand() {
		super(connection_Label);
	}

	/**
	 * True once the type, the layout and both ends (a node or a location each) are known.
	 */
	public boolean canExecute() {
		return graphLayout != null && symbolType != null
				&& (beginNodeSymbolComponents != null || startLocation != null)
				&& (endNodeSymbolComponents != null || endLocation != null);
	}

	/**
	 * Builds the symbol, its layout and its links once; redo adds the same objects again.
	 */
	public void execute() {
		graph = graphLayout.getGraph();
		edge = CreateNodeSymbolCommand.createSymbol(symbolType);

		edgeSymbolComponents = ModelFactory.eINSTANCE.createEdgeSymbolComponents();
		edgeSymbolComponents.setSymbol(edge);
		// Both ends get a location, an end at a node the node's location: the edge part falls back
		// to it while only one end of the new connection is attached.
		edgeSymbolComponents.setSourceLoc(createPoint(beginNodeSymbolComponents, startLocation));
		edgeSymbolComponents.setTargetLoc(createPoint(endNodeSymbolComponents, endLocation));

		// the link from the source node symbol uses the first link type ending at the edge type,
		// the link to the target node symbol the first link type beginning at it
		if (beginNodeSymbolComponents != null) {
			beginLinkType = symbolType.getEndLinkType().get(0);
			beginLink = rulesFactory.createLink();
		}
		if (endNodeSymbolComponents != null) {
			endLinkType = symbolType.getBeginLinkType().get(0);
			endLink = rulesFactory.createLink();
		}
		redo();
	}

	private vlspec.layout.Point createPoint(NodeSymbolComponents node, Point location) {
		vlspec.layout.Point point = DesignerModelManager.getVLSpecLayoutFactory().createPoint();
		if (node != null) {
			point.setX(node.getLocation().getX());
			point.setY(node.getLocation().getY());
		} else {
			point.setX(location.x);
			point.setY(location.y);
		}
		return point;
	}

	/**
	 * The symbol and links come first and the layout joins the graph layout last, so parts that
	 * refresh on the way find a complete edge.
	 */
	public void redo() {
		graph.getSymbol().add(edge);
		if (beginLink != null)
			addLink(beginLinkType, beginLink, beginNodeSymbolComponents.getSymbol(), edge);
		if (endLink != null)
			addLink(endLinkType, endLink, edge, endNodeSymbolComponents.getSymbol());
		if (beginNodeSymbolComponents != null)
			beginNodeSymbolComponents.getSourceEdge().add(edgeSymbolComponents);
		if (endNodeSymbolComponents != null)
			endNodeSymbolComponents.getTargetEdge().add(edgeSymbolComponents);
		graphLayout.getEdgeSymbolComponents().add(edgeSymbolComponents);
	}

	private void addLink(LinkType linkType, Link link, Symbol begin, Symbol end) {
		link.setLinkType(linkType);
		link.setBegin(begin);
		link.setEnd(end);
		graph.getLink().add(link);
	}

	private void removeLink(LinkType linkType, Link link, Symbol begin, Symbol end) {
		linkType.getLink().remove(link);
		begin.getBeginLink().remove(link);
		end.getEndLink().remove(link);
		graph.getLink().remove(link);
	}

	public void undo() {
		graphLayout.getEdgeSymbolComponents().remove(edgeSymbolComponents);
		if (endNodeSymbolComponents != null)
			endNodeSymbolComponents.getTargetEdge().remove(edgeSymbolComponents);
		if (beginNodeSymbolComponents != null)
			beginNodeSymbolComponents.getSourceEdge().remove(edgeSymbolComponents);
		if (endLink != null)
			removeLink(endLinkType, endLink, edge, endNodeSymbolComponents.getSymbol());
		if (beginLink != null)
			removeLink(beginLinkType, beginLink, beginNodeSymbolComponents.getSymbol(), edge);
		graph.getSymbol().remove(edge);
	}

	/**
	 * Sets the graph layout whose graph receives the edge.
	 * 
	 * @param graphLayout
	 */
	public void setGraphLayout(GraphLayout graphLayout) {
		this.graphLayout = graphLayout;
	}

	/**
	 * Sets the edge symbol type.
	 * 
	 * @param symbolType
	 */
	public void setSymbolType(SymbolType symbolType) {
		this.symbolType = symbolType;
	}

	/**
	 * Sets the source node; null for an edge that starts at the start location.
	 * 
	 * @param beginNodeSymbolComponents
	 */
	public void setBeginNodeSymbolComponents(NodeSymbolComponents beginNodeSymbolComponents) {
		this.beginNodeSymbolComponents = beginNodeSymbolComponents;
	}

	/**
	 * Sets the free source location.
	 * 
	 * @param startLocation
	 */
	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	/**
	 * Sets the target node. It replaces an end location set before (the pointer may have passed
	 * over the graph first).
	 * 
	 * @param endNodeSymbolComponents
	 */
	public void setEndNodeSymbolComponents(NodeSymbolComponents endNodeSymbolComponents) {
		this.endNodeSymbolComponents = endNodeSymbolComponents;
		this.endLocation = null;
	}

	/**
	 * Sets a free target location. It replaces a target node set before.
	 * 
	 * @param endLocation
	 */
	public void setEndLocation(Point endLocation) {
		this.endLocation = endLocation;
		this.endNodeSymbolComponents = null;
	}
}
